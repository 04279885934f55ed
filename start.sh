#!/usr/bin/env bash
# Builds what is missing, starts the content server stand-in on a loopback port, then starts the
# MIDlet in MicroEmulator's window with its requests sent to that server; the server stops with it.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -DskipTests package
port="${CONTENT_SERVER_PORT:-8642}"
home="$PWD/target/emulator-home"
mkdir -p "$home/.microemulator/filesystem/c/videos"
java -cp target/classes contentserver.ContentServer "$port" stubs/server/data &
server=$!
trap 'kill $server' EXIT
java -Duser.home="$home" -Dfileconn.dir.videos=file:///c/videos/ \
    -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" \
    -cp target/movie-player-phone.jar:target/lib/microemulator-2.0.4.jar:target/lib/microemu-jsr-75-2.0.4.jar \
    org.microemu.app.Main --impl org.microemu.cldc.file.FileSystem \
    --appclasspath target/movie-player.jar playerMidlet --propertiesjad src/main/jad/movie-player.jad
