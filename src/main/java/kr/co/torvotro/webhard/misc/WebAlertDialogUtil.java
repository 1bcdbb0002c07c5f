package kr.co.torvotro.webhard.misc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebView;

/**
 * Builds the dialogs for a page's alert() and confirm(). The caller shows them. Every way out of
 * a dialog answers the JsResult, so the page never waits forever.
 */
public class WebAlertDialogUtil {

    /**
     * OK confirms; cancel, back and a touch outside cancel.
     */
    public static AlertDialog onJsConfirm(WebView view, String url, String message, final JsResult result) {
        return new AlertDialog.Builder(view.getContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                })
                .create();
    }

    /**
     * OK, back and a touch outside all confirm, as an alert has only one answer.
     */
    public static AlertDialog onJsAlert(WebView view, String url, String message, final JsResult result) {
        return new AlertDialog.Builder(view.getContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.confirm();
                    }
                })
                .create();
    }
}
