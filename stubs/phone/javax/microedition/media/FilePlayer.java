/*
 * Stand-in for the phone's video player and its renderer: it draws no video. It keeps the Player's
 * states and the volume it is given, and once it has been started for the part's playing time (one
 * millisecond a byte of the file) it sends END_OF_MEDIA to its listeners.
 */
package javax.microedition.media;

import java.util.Vector;

import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

final class FilePlayer implements Player {
    private final long duration;
    private final Vector listeners = new Vector();
    private final Video video = new Video();
    private final Volume volume = new Volume();
    private int state = UNREALIZED;
    private long played;
    private long startedAt;
    private int runs;

    FilePlayer(long size) {
        this.duration = size;
    }

    public synchronized void realize() {
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public synchronized void prefetch() {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public synchronized void start() {
        prefetch();
        if (state != PREFETCHED) {
            return;
        }
        if (played >= duration) {
            played = 0;
        }
        state = STARTED;
        startedAt = System.currentTimeMillis();
        final int run = ++runs;
        new Thread() {
            public void run() {
                playTo(run);
            }
        }.start();
    }

    private void playTo(int run) {
        synchronized (this) {
            long left;
            while (state == STARTED && runs == run && (left = duration - elapsed()) > 0) {
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    return;
                }
            }
            if (state != STARTED || runs != run) {
                return;
            }
            played = duration;
            state = PREFETCHED;
        }
        for (int i = 0; i < listeners.size(); i++) {
            ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, PlayerListener.END_OF_MEDIA, new Long(duration * 1000));
        }
    }

    private long elapsed() {
        return state == STARTED ? played + System.currentTimeMillis() - startedAt : played;
    }

    public synchronized void stop() {
        if (state == STARTED) {
            played = elapsed();
            state = PREFETCHED;
            notifyAll();
        }
    }

    /**
     * This only stops the player and leaves it PREFETCHED, while a JSR-135 deallocate brings it
     * back to REALIZED.
     */
    public synchronized void deallocate() {
        stop();
    }

    /**
     * Sends no CLOSED event, and a later start just returns instead of throwing
     * IllegalStateException as JSR-135 does. Start and stop send no STARTED or STOPPED events
     * either.
     */
    public synchronized void close() {
        state = CLOSED;
        notifyAll();
    }

    public long setMediaTime(long now) throws MediaException {
        throw new MediaException("Seeking is not supported");
    }

    public synchronized long getMediaTime() {
        return elapsed() * 1000;
    }

    public synchronized int getState() {
        return state;
    }

    public long getDuration() {
        return duration * 1000;
    }

    public String getContentType() {
        return "video/3gpp";
    }

    /**
     * The count is ignored, so each start plays the part once, while a JSR-135 player plays it
     * count times.
     */
    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
        listeners.addElement(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    public Control[] getControls() {
        return new Control[] {video, volume};
    }

    public Control getControl(String type) {
        String name = type.indexOf('.') < 0 ? "javax.microedition.media.control." + type : type;
        if (name.equals(VideoControl.class.getName())) {
            return video;
        }
        return name.equals(VolumeControl.class.getName()) ? volume : null;
    }

    /** Takes the display mode once, as JSR-135 does; with no video to draw, the rest does nothing. */
    static final class Video implements VideoControl {
        private boolean initialized;

        public synchronized Object initDisplayMode(int mode, Object arg) {
            if (initialized) {
                throw new IllegalStateException("display mode already set");
            }
            initialized = true;
            return null;
        }

        public void setVisible(boolean visible) {
        }

        public void setDisplaySize(int width, int height) {
        }

        public void setDisplayFullScreen(boolean fullScreen) {
        }
    }

    static final class Volume implements VolumeControl {
        private int level = 100;
        private boolean muted;

        public void setMute(boolean muted) {
            this.muted = muted;
        }

        public boolean isMuted() {
            return muted;
        }

        public int setLevel(int level) {
            this.level = Math.max(0, Math.min(100, level));
            return this.level;
        }

        public int getLevel() {
            return level;
        }
    }
}
