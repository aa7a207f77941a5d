// Stand-in for org.videolan.libvlc.LibVLC (org.videolan.android:libvlc-all), whose native code can't
// load under Robolectric: it keeps the options and the user agent it is given and decodes nothing.
package org.videolan.libvlc;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class LibVLC {
    final Context context;
    final List<String> options;
    String userAgentName;
    String userAgentHttp;
    boolean released;

    public LibVLC(Context context, List<String> options) {
        this.context = context;
        this.options = options == null ? new ArrayList<>() : new ArrayList<>(options);
    }

    public void setUserAgent(String name, String http) {
        userAgentName = name;
        userAgentHttp = http;
    }

    public void release() {
        released = true;
    }
}
