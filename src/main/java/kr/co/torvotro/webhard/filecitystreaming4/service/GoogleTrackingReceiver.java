/*
 * Handles the install-referrer broadcast: it reads the referrer extra and hands it to
 * FCApplication to store as the campaign code. It then sends an install log with the device id and
 * package name, and finally passes the same intent to Google Analytics' CampaignTrackingReceiver.
 * A missing extra gives a null referrer, which is passed on unchanged.
 */
package kr.co.torvotro.webhard.filecitystreaming4.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

import kr.co.torvotro.webhard.filecitystreaming4.torvotro.FCApplication;

public class GoogleTrackingReceiver extends BroadcastReceiver {
	private static final String PLAY_STORE_REFERRER_KEY = "referrer";
    private static final String TAG = "GoogleTrackingReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra(PLAY_STORE_REFERRER_KEY);
        Log.d(TAG, "Campaing Package: " + intent.getPackage());

		FCApplication.setCampaignCode(referrer, context);

        Log.d(TAG, "CampaignCode: " + referrer);

        String myPackageName = context.getApplicationContext().getPackageName();
        FCApplication.SendLogInstall(FCApplication.getAndroidID(context.getApplicationContext()), myPackageName, referrer);

		CampaignTrackingReceiver googleCampaignReceiver = new CampaignTrackingReceiver();
		googleCampaignReceiver.onReceive(context, intent);
		
	}


}
