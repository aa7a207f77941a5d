// Stand-in for org.videolan.libvlc.Media (org.videolan.android:libvlc-all), whose native code can't
// load under Robolectric: it holds the address and the options of a media and demuxes nothing, so it
// reports no statistics.
package org.videolan.libvlc;

import android.net.Uri;
import java.util.ArrayList;
import java.util.List;

public class Media {
    /** The decoding statistics of a media; the stand-in decodes nothing, so it has none. */
    public static class Stats {
        public int displayedPictures;
    }

    /** The video elementary stream of a media. */
    public static class VideoTrack {
        public String codec;
        public String originalCodec;
        public int width;
        public int height;
    }

    final LibVLC libVlc;
    final Uri uri;
    final List<String> options = new ArrayList<>();
    boolean hwDecoderEnabled = true;
    int refs = 1;

    public Media(LibVLC libVlc, Uri uri) {
        this.libVlc = libVlc;
        this.uri = uri;
    }

    public void addOption(String option) {
        options.add(option);
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
        hwDecoderEnabled = enabled;
    }

    public Stats getStats() {
        return null;
    }

    synchronized void retain() {
        refs++;
    }

    public synchronized void release() {
        if (refs > 0) refs--;
    }
}
