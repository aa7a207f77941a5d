// Stand-in for org.videolan.libvlc.MediaPlayer (org.videolan.android:libvlc-all), whose native code
// can't load under Robolectric: a plain player state (media, playing, time, chosen tracks) that tells
// its listener of each change on the main thread, with no decoding, no tracks found and no length known.
// As libVLC does, it opens its input before it plays: an address that gives no bytes ends in EncounteredError.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import org.videolan.libvlc.interfaces.IVLCVout;

public class MediaPlayer {
    /** A player event; the type codes are libVLC's. */
    public static class Event {
        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int TimeChanged = 0x10b;

        public final int type;
        private final long arg;

        Event(int type, long arg) {
            this.type = type;
            this.arg = arg;
        }

        public long getTimeChanged() {
            return arg;
        }

        public float getBuffering() {
            return arg;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    /** An audio or subtitle track: its id and its name. */
    public static class TrackDescription {
        public final int id;
        public final String name;

        TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final LibVLC libVlc;
    private final Vout vout = new Vout();
    private Media media;
    private EventListener listener;
    private boolean playing;
    private long time;
    private int audioTrack = -1;
    private int spuTrack = -1;

    public MediaPlayer(LibVLC libVlc) {
        this.libVlc = libVlc;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    private void send(int type, long arg) {
        EventListener l = listener;
        if (l != null) l.onEvent(new Event(type, arg));
    }

    public synchronized void setMedia(Media media) {
        if (media != null) media.retain();
        if (this.media != null) this.media.release();
        this.media = media;
        time = 0L;
    }

    /** The current media, retained for the caller, who releases it. */
    public synchronized Media getMedia() {
        if (media != null) media.retain();
        return media;
    }

    public void play() {
        final Media abierta = media;
        if (abierta == null) return;
        send(Event.Opening, 0L);
        for (String option : abierta.options) {
            if (option.startsWith(":start-time=")) {
                time = (long) (Double.parseDouble(option.substring(12)) * 1000);
            }
        }
        new Thread(() -> {
            boolean leida = abierta.abrir();
            new Handler(Looper.getMainLooper()).post(() -> {
                if (media != abierta) return;
                playing = leida;
                send(leida ? Event.Playing : Event.EncounteredError, 0L);
            });
        }, "vlc-entrada").start();
    }

    public void pause() {
        if (!playing) return;
        playing = false;
        send(Event.Paused, 0L);
    }

    public void stop() {
        if (media == null) return;
        playing = false;
        send(Event.Stopped, 0L);
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = Math.max(0L, time);
        send(Event.TimeChanged, this.time);
    }

    /** The length is known once the media is demuxed, which the stand-in never does. */
    public long getLength() {
        return -1L;
    }

    public Media.VideoTrack getCurrentVideoTrack() {
        return null;
    }

    public TrackDescription[] getAudioTracks() {
        return null;
    }

    public TrackDescription[] getSpuTracks() {
        return null;
    }

    public int getAudioTrack() {
        return audioTrack;
    }

    public boolean setAudioTrack(int index) {
        audioTrack = index;
        return true;
    }

    public int getSpuTrack() {
        return spuTrack;
    }

    public boolean setSpuTrack(int index) {
        spuTrack = index;
        return true;
    }

    public void release() {
        playing = false;
        listener = null;
        setMedia(null);
    }

    private static final class Vout implements IVLCVout {
        SurfaceView video;
        SurfaceView subtitles;
        boolean attached;

        @Override public void setVideoView(SurfaceView view) { video = view; }
        @Override public void setSubtitlesView(SurfaceView view) { subtitles = view; }
        @Override public void attachViews(OnNewVideoLayoutListener listener) { attached = video != null; }
        @Override public void detachViews() { attached = false; }
        @Override public void setWindowSize(int width, int height) { }
    }
}
