// Stand-in for the OneStore in-app payment SDK (com.skplanet.dodo): a proprietary jar, not
// served. Billing stand-in written from this project's calls: every payment request is answered
// unpaid (the callback's onError) unless a test's own call to setPaidForTest makes it pay.
package com.skplanet.dodo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.skplanet.dodo.helper.PaymentParams;

public class IapPlugin {

    public static final String ERROR_UNPAID = "-1";

    public interface RequestCallback {
        void onError(String reqid, String errcode, String errmsg);

        void onResponse(IapResponse data);
    }

    private static volatile String sPaidContent = null;
    private static int sRequestId = 0;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mExited = false;

    private IapPlugin() {
    }

    /**
     * mode is "release" or "development"; the stand-in answers both alike.
     */
    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin();
    }

    /**
     * For tests only: with content set, payment requests succeed and answer with it as the
     * response's content; null goes back to unpaid.
     */
    public static void setPaidForTest(String content) {
        sPaidContent = content;
    }

    /**
     * Answers on the main thread, later, as the SDK does. Returns the request id.
     */
    public int sendPaymentRequest(final RequestCallback callback, final PaymentParams params) {
        final int requestId;
        synchronized (IapPlugin.class) {
            requestId = ++sRequestId;
        }
        final String paid = sPaidContent;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mExited)
                    return;
                if (paid != null)
                    callback.onResponse(new IapResponse(paid));
                else
                    callback.onError(String.valueOf(requestId), ERROR_UNPAID, "payment not made");
            }
        });
        return requestId;
    }

    /**
     * After exit no more answers are delivered.
     */
    public void exit() {
        mExited = true;
    }
}
