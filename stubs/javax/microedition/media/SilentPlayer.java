/*
 * Stand-in for the phone's media engine and speaker: a JSR-135 Player with its VolumeControl that
 * decodes the stream with Java Sound only to learn its duration, then runs its media time on a
 * clock while started. It makes no sound. Part of stubs/, never of the suite jar.
 */
package javax.microedition.media;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.media.control.VolumeControl;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

final class SilentPlayer implements Player, VolumeControl {
    private final Vector listeners = new Vector();
    private final Timer clock = new Timer(true);
    private TimerTask endTask = null;
    private final long duration;
    private int state = UNREALIZED;
    /** Media time reached before the last start, in microseconds. */
    private long elapsed = 0;
    private long startedAt = 0;
    private int level = 100;
    private boolean muted = false;

    SilentPlayer(InputStream stream) throws IOException, MediaException {
        try {
            AudioInputStream audio = AudioSystem.getAudioInputStream(new BufferedInputStream(stream));
            AudioFormat format = audio.getFormat();
            long frames = audio.getFrameLength();
            if (frames == AudioSystem.NOT_SPECIFIED) {
                // A stream such as MP3 tells no length: decode it to PCM and count the frames.
                format = new AudioFormat(format.getSampleRate(), 16, format.getChannels(), true, false);
                audio = AudioSystem.getAudioInputStream(format, audio);
                byte[] buffer = new byte[64 * 1024];
                long bytes = 0;
                for (int n; (n = audio.read(buffer)) > 0;) {
                    bytes += n;
                }
                frames = bytes / format.getFrameSize();
            }
            duration = (long)(frames * 1000000.0 / format.getFrameRate());
        } catch (UnsupportedAudioFileException e) {
            throw new MediaException(e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new MediaException(e.getMessage());
        }
    }

    public synchronized void realize() {
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    /**
     * JSR-135 throws IllegalStateException from realize and prefetch on a closed player; here
     * neither throws, and since CLOSED is the lowest state, this moves a closed player to
     * PREFETCHED.
     */
    public synchronized void prefetch() {
        if (state < PREFETCHED) {
            state = PREFETCHED;
        }
    }

    /**
     * JSR-135 start realizes and prefetches first and throws on a closed player; this stub jumps
     * straight to STARTED and ignores a closed one.
     */
    public void start() {
        synchronized (this) {
            if (state == STARTED || state == CLOSED) {
                return;
            }
            if (elapsed >= duration) {
                elapsed = 0;
            }
            startedAt = System.currentTimeMillis();
            state = STARTED;
            endTask = new TimerTask() {
                public void run() {
                    reachEnd();
                }
            };
            clock.schedule(endTask, (duration - elapsed) / 1000);
        }
        notifyListeners(PlayerListener.STARTED, new Long(elapsed));
    }

    public void stop() {
        synchronized (this) {
            if (state != STARTED) {
                return;
            }
            elapsed = getMediaTime();
            endTask.cancel();
            state = PREFETCHED;
        }
        notifyListeners(PlayerListener.STOPPED, new Long(elapsed));
    }

    private void reachEnd() {
        synchronized (this) {
            if (state != STARTED) {
                return;
            }
            elapsed = duration;
            state = PREFETCHED;
        }
        notifyListeners(PlayerListener.END_OF_MEDIA, new Long(duration));
    }

    public void close() {
        synchronized (this) {
            if (state == CLOSED) {
                return;
            }
            clock.cancel();
            state = CLOSED;
        }
        notifyListeners(PlayerListener.CLOSED, null);
    }

    public synchronized long getMediaTime() {
        if (state != STARTED) {
            return elapsed;
        }
        return Math.min(duration, elapsed + (System.currentTimeMillis() - startedAt) * 1000);
    }

    public long getDuration() {
        return duration;
    }

    public synchronized int getState() {
        return state;
    }

    public void addPlayerListener(PlayerListener listener) {
        listeners.addElement(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    /** Listeners are called outside the lock, so they may call back into the player. */
    private void notifyListeners(String event, Object data) {
        for (int i = 0; i < listeners.size(); i++) {
            ((PlayerListener)listeners.elementAt(i)).playerUpdate(this, event, data);
        }
    }

    public Control getControl(String type) {
        return type.endsWith("VolumeControl") ? this : null;
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public int setLevel(int newLevel) {
        newLevel = Math.max(0, Math.min(100, newLevel));
        if (newLevel != level) {
            level = newLevel;
            notifyListeners(PlayerListener.VOLUME_CHANGED, this);
        }
        return level;
    }

    public int getLevel() {
        return level;
    }

    public void setMute(boolean mute) {
        if (mute != muted) {
            muted = mute;
            notifyListeners(PlayerListener.VOLUME_CHANGED, this);
        }
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * Does nothing, where JSR-135 stops a started player and returns it to REALIZED.
     */
    public void deallocate() {
    }

    /**
     * Ignores the time asked for, where JSR-135 seeks to it.
     */
    public long setMediaTime(long time) {
        return getMediaTime();
    }

    public String getContentType() {
        return null;
    }

    /**
     * The count is ignored, so every start plays once.
     */
    public void setLoopCount(int count) {
    }
}
