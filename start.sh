#!/usr/bin/env bash
# Builds what is missing, then starts the MIDlet in MicroEmulator's window.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -DskipTests package
home="$PWD/target/emulator-home"
mkdir -p "$home/.microemulator/filesystem/c/videos"
exec java -Duser.home="$home" -Dfileconn.dir.videos=file:///c/videos/ \
    -cp target/movie-player-phone.jar:target/lib/microemulator-2.0.4.jar:target/lib/microemu-jsr-75-2.0.4.jar \
    org.microemu.app.Main --impl org.microemu.cldc.file.FileSystem \
    --appclasspath target/movie-player.jar playerMidlet --propertiesjad src/main/jad/movie-player.jad
