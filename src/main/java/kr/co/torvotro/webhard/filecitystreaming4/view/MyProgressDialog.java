/*
 * A small progress dialog that shows a bare spinner. The static show overloads each fill in
 * defaults and pass through to the six-argument version, which builds the dialog, adds a
 * ProgressBar as its only content and displays it at once. The caller gets back a dialog that is
 * already visible and must dismiss it itself.
 */
package kr.co.torvotro.webhard.filecitystreaming4.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.ProgressBar;

import kr.co.torvotro.webhard.filecitystreaming4.R;

public class MyProgressDialog extends Dialog {
    /**
     * Uses the defaults non-indeterminate, not cancelable and no cancel listener.
     */
    public static MyProgressDialog show(Context context, CharSequence title,
                                CharSequence message) {
        return show(context, title, message, false);
    }

    public static MyProgressDialog show(Context context, CharSequence title,
                                CharSequence message, boolean indeterminate) {
        return show(context, title, message, indeterminate, false, null);
    }

    public static MyProgressDialog show(Context context, CharSequence title,
                                CharSequence message, boolean indeterminate,
                                boolean cancelable) {
        return show(context, title, message, indeterminate, cancelable, null);
    }

    /**
     * The ProgressBar is added with addContentView rather than setContentView, so it is placed
     * inside the window the dialog style provides.
     */
    public static  MyProgressDialog show(Context context, CharSequence title,
                                CharSequence message, boolean indeterminate,
                                boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        MyProgressDialog dialog = new MyProgressDialog(context);
        dialog.setTitle(title);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        // WRAP_CONTENT in both directions keeps the spinner at its natural size instead of
        // stretching it across the dialog.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(new ProgressBar(context), params);

        dialog.show();

        return dialog;
    }


    public MyProgressDialog(Context context) {
        // All dialogs made here use the NewDialog style resource.
        super(context, R.style.NewDialog);
    }
}
