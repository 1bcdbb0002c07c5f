/*
 * Displays the two version strings passed as extras and offers back and update buttons. openUpdate
 * picks the platform branch from C.MARKET_FLATFORMS flags, starts a view intent built from
 * update_arg1 or update_arg2, and always closes the screen afterwards.
 */
package kr.co.torvotro.webhard.filecitystreaming4.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import kr.co.torvotro.webhard.filecitystreaming4.R;
import kr.co.torvotro.webhard.filecitystreaming4.model.C;

/**
 * Shows the installed and the store version. The update button opens the store page, or the
 * download link, for the platform the app was built for:
 * Google: update_arg1 is the package name (market://, then the Play web page);
 * OneStore: update_arg1 is the link, update_arg2 the link used when the first cannot be opened;
 * Direct: update_arg1 is the link.
 */
public class VersionActivity extends Activity {

    private String mUpdateArg1;
    private String mUpdateArg2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);

        Intent intent = getIntent();
        // Any of these extras may be absent; the version texts then show "Unknown".
        String curVersion = intent.getStringExtra("curVersion");
        String storeVersion = intent.getStringExtra("storeVersion");
        mUpdateArg1 = intent.getStringExtra("update_arg1");
        mUpdateArg2 = intent.getStringExtra("update_arg2");

        ((TextView) findViewById(R.id.version_cur_text)).setText(curVersion != null ? "V " + curVersion : "Unknown");
        ((TextView) findViewById(R.id.version_store_text)).setText(storeVersion != null ? "V " + storeVersion : "Unknown");

        findViewById(R.id.version_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.version_update_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUpdate();
            }
        });
    }

    private void openUpdate() {
        try {
            // The branches are tried in order and the first flag whose value is 1 wins; when none
            // is 1, nothing opens and the screen still closes.
            if (1 == C.MARKET_FLATFORMS.GOOGLE_STORE.getValue()) {
                // A null or empty argument falls back to this app's own package name.
                String appPackageName = (mUpdateArg1 == null || mUpdateArg1.equals("")) ? getPackageName() : mUpdateArg1;
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            } else if (1 == C.MARKET_FLATFORMS.ONE_STORE.getValue()) {
                try {
                    // A null link makes Uri.parse throw, which the outer catch absorbs, as it does
                    // a failing fallback start.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUpdateArg1)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUpdateArg2)));
                }
            } else if (1 == C.MARKET_FLATFORMS.DIRECT.getValue()) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUpdateArg1)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after success and after any caught failure alike, so the screen never stays open.
        finish();
    }
}
