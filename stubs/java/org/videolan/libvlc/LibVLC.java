// Stand-in for libvlc's org.videolan.libvlc.LibVLC (the real one runs on Android devices' native
// libraries). It only keeps the options it is given; written from the callers in this project.
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;

public class LibVLC {
    final Context mContext;
    final ArrayList<String> mOptions;

    public LibVLC(Context context, ArrayList<String> options) {
        mContext = context.getApplicationContext();
        mOptions = options == null ? new ArrayList<String>() : new ArrayList<String>(options);
    }

    /** The real one frees its native instance; this one holds nothing native. */
    public void release() {
    }
}
