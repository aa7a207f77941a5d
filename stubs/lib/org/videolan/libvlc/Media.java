// Stand-in for org.videolan.libvlc.Media (org.videolan.android:libvlc-all), whose native code can't
// load under Robolectric: it holds the address and the options of a media, opens an HTTP address and reads
// its first bytes as libVLC's input does, and demuxes nothing, so it reports no statistics.
package org.videolan.libvlc;

import android.net.Uri;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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

    /** Opens the address (an HTTP one with a Range from its start) and reads its first bytes: whether any came. */
    boolean abrir() {
        if (!"http".equals(uri.getScheme())) return true;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(uri.toString()).openConnection();
            c.setRequestProperty("Range", "bytes=0-");
            c.setConnectTimeout(10_000);
            c.setReadTimeout(30_000);
            try (InputStream in = c.getInputStream()) {
                boolean leida = c.getResponseCode() / 100 == 2 && in.read(new byte[4096]) > 0;
                android.util.Log.i("libVLC", "entrada " + uri + ": " + c.getResponseCode() + (leida ? " leida" : " vacia"));
                return leida;
            } finally {
                c.disconnect();
            }
        } catch (IOException e) {
            return false;
        }
    }

    synchronized void retain() {
        refs++;
    }

    public synchronized void release() {
        if (refs > 0) refs--;
    }
}
