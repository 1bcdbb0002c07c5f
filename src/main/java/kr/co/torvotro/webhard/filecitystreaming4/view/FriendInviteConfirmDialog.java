/*
 * Shows a confirmation window over a dimmed background, with a message text and send and cancel
 * buttons. The caller passes the message and number to Show; either button dismisses the dialog,
 * and mbSendOk then tells whether send was chosen. mPhoneNumber is only stored for the caller to
 * read.
 */
package kr.co.torvotro.webhard.filecitystreaming4.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import kr.co.torvotro.webhard.filecitystreaming4.R;

public class FriendInviteConfirmDialog extends Dialog implements View.OnClickListener {

    private static String TAG = "FriendInviteConfirmDialog";

    public FriendInviteConfirmDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mContext = context;
    }

    public Context getContext2(){
        return mContext;
    }

    public TextView mMessageView;
    /**
     * Starts empty so onCreate sets an empty text, not null, if the dialog is shown with plain
     * show().
     */
    public String mSMSMessage = new String();
    public String mPhoneNumber = new String();

    /**
     * Read by the caller after dismissal; only the send button sets it to true.
     */
    public boolean mbSendOk = false;

    private Context mContext;
    public Activity mActivity;
    public Fragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh LayoutParams replaces the window attributes; FLAG_DIM_BEHIND with dimAmount 0.3
        // dims what lies behind the dialog by 30 percent.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.3f;

        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.invite_confirm_dialog);

        Button cancelBtn = findViewById(R.id.btnCancel);
        cancelBtn.setOnClickListener(this);

        Button okBtn = findViewById(R.id.btnSend);
        okBtn.setOnClickListener(this);

        // onCreate runs on the first show only; Show sets the text on later shows.
        mMessageView = findViewById(R.id.confirm_message);
        mMessageView.setText(mSMSMessage);



    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel: {
                mbSendOk = false;

                break;
            }
            case R.id.btnSend: {
                mbSendOk = true;
                break;
            }
        }

        // Any click reaching here closes the dialog, after the flag has been set.
        dismiss();
    }

    /**
     * Resets mbSendOk so that closing any other way counts as not sent. The message must be set
     * before super.show(), because onCreate reads it on the first show.
     */
    public void Show(String sSMSMessage, String sNumber)
    {
        mbSendOk = false;
        mSMSMessage = sSMSMessage;
        mPhoneNumber = sNumber;
        if (mMessageView != null)
            mMessageView.setText(mSMSMessage);
        super.show();
    }




    /**
     * Returning false skips Dialog's default handling, which cancels on a touch outside the
     * window, so such touches don't close it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
