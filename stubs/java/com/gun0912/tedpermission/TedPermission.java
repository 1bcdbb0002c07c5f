// Stand-in for TedPermission 1.x (com.gun0912.tedpermission): that version is not on Maven
// Central, and 3.x changed its packages and API. A small working replacement of the builder this
// project calls, written from its calls.
package com.gun0912.tedpermission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;

/**
 * check() reports granted at once when every permission is held (SYSTEM_ALERT_WINDOW is held when
 * Settings.canDrawOverlays says so). Otherwise it shows the rationale message, if any, asks for
 * the missing permissions (the overlay one through its settings screen), and reports granted, or
 * denied with the list of refused permissions after showing the denied message, if any. Asking
 * needs an Activity; from any other context the missing permissions are reported denied.
 */
public class TedPermission {

    private final Context mContext;
    private PermissionListener mListener;
    private String mRationaleMessage;
    private String mDeniedMessage;
    private String[] mPermissions = new String[0];

    public TedPermission(Context context) {
        mContext = context;
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        mListener = listener;
        return this;
    }

    public TedPermission setRationaleMessage(String message) {
        mRationaleMessage = message;
        return this;
    }

    public TedPermission setDeniedMessage(String message) {
        mDeniedMessage = message;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    public void check() {
        ArrayList<String> missing = missingPermissions(mContext, mPermissions);
        if (missing.isEmpty()) {
            if (mListener != null)
                mListener.onPermissionGranted();
            return;
        }
        // From a context that is not an Activity, the missing permissions are reported denied at
        // once; the real library asks through its own activity, which it starts from any context.
        if (!(mContext instanceof Activity)) {
            if (mListener != null)
                mListener.onPermissionDenied(missing);
            return;
        }
        // This stub asks through a fragment with no view added to the caller's activity; the real
        // library starts its own translucent activity instead.
        RequestFragment fragment = new RequestFragment();
        fragment.mOwner = this;
        FragmentManager fm = ((Activity) mContext).getFragmentManager();
        fm.beginTransaction().add(fragment, "TedPermission").commitAllowingStateLoss();
    }

    static ArrayList<String> missingPermissions(Context context, String[] permissions) {
        ArrayList<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            boolean granted;
            if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission))
                granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
            else
                granted = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            if (!granted)
                missing.add(permission);
        }
        return missing;
    }

    /**
     * A fragment with no view that asks on the activity's behalf and gets the answers.
     */
    public static class RequestFragment extends Fragment {
        private static final int REQUEST_PERMISSIONS = 2000;
        private static final int REQUEST_OVERLAY = 2001;

        TedPermission mOwner;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mOwner == null) {
                // Recreated by the system after the request was lost: nobody to report to.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            if (mOwner.mRationaleMessage != null) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(mOwner.mRationaleMessage)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestRuntimePermissions();
                            }
                        })
                        .show();
            } else {
                requestRuntimePermissions();
            }
        }

        private void requestRuntimePermissions() {
            ArrayList<String> runtime = missingPermissions(getActivity(), mOwner.mPermissions);
            runtime.remove(Manifest.permission.SYSTEM_ALERT_WINDOW);
            if (runtime.isEmpty())
                requestOverlay();
            else
                requestPermissions(runtime.toArray(new String[0]), REQUEST_PERMISSIONS);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode == REQUEST_PERMISSIONS)
                requestOverlay();
        }

        private void requestOverlay() {
            boolean wanted = false;
            for (String permission : mOwner.mPermissions)
                wanted |= Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission);
            if (wanted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getActivity())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getActivity().getPackageName()));
                try {
                    startActivityForResult(intent, REQUEST_OVERLAY);
                    return;
                } catch (Exception e) {
                    // No settings screen to ask with: the permission stays refused.
                }
            }
            finishRequest();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == REQUEST_OVERLAY)
                finishRequest();
        }

        private void finishRequest() {
            final Activity activity = getActivity();
            final ArrayList<String> denied = missingPermissions(activity, mOwner.mPermissions);
            final PermissionListener listener = mOwner.mListener;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (denied.isEmpty()) {
                if (listener != null)
                    listener.onPermissionGranted();
                return;
            }
            if (mOwner.mDeniedMessage == null) {
                if (listener != null)
                    listener.onPermissionDenied(denied);
                return;
            }
            new AlertDialog.Builder(activity)
                    .setMessage(mOwner.mDeniedMessage)
                    .setCancelable(false)
                    .setNegativeButton("닫기", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null)
                                listener.onPermissionDenied(denied);
                        }
                    })
                    .setPositiveButton("설정", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.parse("package:" + activity.getPackageName())));
                            } catch (Exception e) {
                                // No settings screen: the user is only told.
                            }
                            if (listener != null)
                                listener.onPermissionDenied(denied);
                        }
                    })
                    .show();
        }
    }
}
