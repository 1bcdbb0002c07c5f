/*
 * Runs the media server's HTTP server inside an Android foreground service that is driven by START
 * and STOP intents. Callers use StartHttpService and StopHttpService, which send those intents. A
 * START creates the server on MediaServer.PORT only while none is running. A STOP shuts the server
 * down, removes notification 777 and stops the service. mIsStartedServer and mHttpServer together
 * track whether a server is live, and onDestroy stops any server that no STOP shut down.
 */
package kr.co.torvotro.webhard.dlna.dms;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

import kr.co.torvotro.webhard.dlna.view.NotificationMediaServerControl;
import kr.co.torvotro.webhard.filecitystreaming4.torvotro.FCApplication;

public class DMSServerService extends Service {

	public static final String TAG = "DMSServerService";
	/**
	 * Keeps a repeated START from creating a second server on the same port.
	 */
	private boolean mIsStartedServer = false;
	private HttpServer mHttpServer = null;

	public static final String ACTION_START = "START";
	public static final String ACTION_STOP = "STOP";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void StartHttpService(Context context) {
		Intent startIntent = new Intent(context, DMSServerService.class);
		startIntent.setAction(ACTION_START);
		context.startService(startIntent);
	}

	/**
	 * Calls stop() on the application's DMC control, if there is one, before the STOP intent is
	 * sent.
	 */
	public static void StopHttpService(Context context) {
		Intent startIntent = new Intent(context, DMSServerService.class);
		startIntent.setAction(ACTION_STOP);
		if(FCApplication.getDmcControl() != null)
			FCApplication.getDmcControl().stop();
		context.startService(startIntent);
	}

	@Override
	public void onCreate() {
		// Runs once per service instance, so the foreground notification with id 777 is shown
		// before the first intent is handled.
		super.onCreate();
		//시작과 동시에 노티피케이션 시작.
		startForeground(777, new NotificationMediaServerControl(getApplicationContext()).getNoti());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		if (intent != null) {
			String action = intent.getAction();

			if (ACTION_START.equals(action)) {
				if (!mIsStartedServer) {
					try {

						// If construction throws IOException, the flag stays false and a later
						// START tries again.
						mHttpServer = new HttpServer(MediaServer.PORT);
						Log.d(TAG, "Started Http Server on port " + MediaServer.PORT);
						mIsStartedServer = true;
					} catch (IOException e) {
						e.printStackTrace();
						Log.e(TAG, "Couldn't start server:\n" + e);
						mIsStartedServer = false;
					}
				}

				// START_NOT_STICKY means the system does not recreate the service after it is
				// killed.
				return START_NOT_STICKY;

			} else if (ACTION_STOP.equals(action)) {
				Log.d(TAG, "DMSServerService Stop");
				// A STOP sent while no server runs still ends the service and its foreground
				// notification.
				if (mIsStartedServer) {
					mIsStartedServer = false;
					mHttpServer.stop();
					mHttpServer = null;
				}

				// The notification is cleared twice, once by stopForeground(true) and once by
				// cancelling id 777 directly, before the service stops itself.
				stopForeground(true);
				NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			    if(nm != null) nm.cancel(777);
				stopSelf();
			}
		} else {
			// A null intent is only logged, and the service keeps running.
			Log.w(TAG, "Tried to onStartCommand() with a null intent.");
		}

		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// After STOP, mHttpServer is already stopped and null, so this block is skipped.
		if (mHttpServer != null) {
			// This branch handles a service that is destroyed while a server is still running.
			mHttpServer.stop();
			mHttpServer = null;
			mIsStartedServer = false;
			stopForeground(true);
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		    if(nm != null) nm.cancel(777);
		}
		super.onDestroy();
	}

}
