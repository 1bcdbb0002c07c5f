// Stand-in for the Fabric SDK (io.fabric.sdk.android): not served on Maven Central. Plain
// stand-in written from this project's calls; it starts no kit and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric sInstance;

    public static synchronized Fabric with(Context context, Object... kits) {
        if (sInstance == null)
            sInstance = new Fabric();
        return sInstance;
    }
}
