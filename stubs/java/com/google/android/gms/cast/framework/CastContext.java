// Stand-in for the Cast framework (play-services-cast-framework), which loads its work from Google
// Play services that these machines lack; a Chromecast is a device. Plain stand-in written from the
// callers in this project.
// The options come from the class named in the manifest's meta-data OPTIONS_PROVIDER_CLASS_NAME;
// without it getSharedInstance throws IllegalStateException. One instance per application (a
// process has one; a new test run's application gets a new one, with no session).
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class CastContext {
    public static final String OPTIONS_PROVIDER_CLASS_NAME_KEY =
            "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    private static CastContext sInstance;

    private Context mApp;
    private final CastOptions mCastOptions;
    private final SessionManager mSessionManager = new SessionManager();

    private CastContext(CastOptions castOptions) {
        mCastOptions = castOptions;
    }

    /**
     * No thread check here; the library's getSharedInstance throws IllegalStateException when
     * called off the main thread.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        if (sInstance == null || sInstance.mApp != context.getApplicationContext()) {
            Context app = context.getApplicationContext();
            String name = null;
            try {
                ApplicationInfo info = app.getPackageManager()
                        .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
                Bundle meta = info.metaData;
                if (meta != null) name = meta.getString(OPTIONS_PROVIDER_CLASS_NAME_KEY);
            } catch (PackageManager.NameNotFoundException e) {
                name = null;
            }
            if (name == null) {
                throw new IllegalStateException("The manifest names no " + OPTIONS_PROVIDER_CLASS_NAME_KEY);
            }
            try {
                OptionsProvider provider = (OptionsProvider) Class.forName(name).getDeclaredConstructor().newInstance();
                sInstance = new CastContext(provider.getCastOptions(app));
                sInstance.mApp = app;
            } catch (ReflectiveOperationException | ClassCastException e) {
                throw new IllegalStateException("Cannot use options provider " + name, e);
            }
        }
        return sInstance;
    }

    public SessionManager getSessionManager() {
        return mSessionManager;
    }

    public CastOptions getCastOptions() {
        return mCastOptions;
    }
}
