/*
 * Builds an ongoing, low-priority notification whose custom layout carries a close button that
 * opens NotificationMediaServerActivity with a "STOP" code. The constructor picks the platform
 * builder on API 26 and later or the compat builder below that, wires the button through
 * setListener, and then attaches the views to that builder. getNoti builds from whichever builder
 * the same SDK test selected, since only that field is non-null.
 */
package kr.co.torvotro.webhard.dlna.view;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import tv.torvotro.webhard.filecitystreaming5.R;

public class NotificationMediaServerControl {

    /**
     * Set only below API 26; stays null on newer releases.
     */
    private NotificationCompat.Builder nBuilder;
    /**
     * Set only on API 26 and later; stays null below that.
     */
    private Notification.Builder oreoNotiBuilder;
    private Context context;
    
    private RemoteViews rView;

    public NotificationMediaServerControl(Context context){
    	this.context = context;

    	// On API 26 and later the platform builder takes the channel id "torvotro". Older releases
    	// use the compat builder, with minimum priority in place of a channel.
    	if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            oreoNotiBuilder = new Notification.Builder(this.context, "torvotro")
                    .setContentTitle("GUNMAN SERVICE")
                    .setSmallIcon(R.mipmap.torvotro_d).setOngoing(true);
            
        }else if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
        	this.nBuilder = new NotificationCompat.Builder(this.context)
        	.setContentTitle("GUNMAN SERVICE")
        	.setSmallIcon(R.mipmap.torvotro_d)
        	.setPriority(Notification.PRIORITY_MIN)
        	.setOngoing(true);
        }else{
        	// Releases below Jelly Bean get the same settings as the branch above.
        	nBuilder = new NotificationCompat.Builder(this.context)
        	.setContentTitle("GUNMAN SERVICE")
        	.setSmallIcon(R.mipmap.torvotro_d)
        	.setPriority(Notification.PRIORITY_MIN)
        	.setOngoing(true);
        }
            

        rView = new RemoteViews(context.getPackageName(), R.layout.notification_media_server);
        // The close button's click intent is set on the views before they are handed to the
        // builder at the next step.
        this.setListener(rView);
       
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            oreoNotiBuilder.setCustomContentView(rView);
        }else{
            nBuilder.setContent(rView);
        }

    }
	/**
	 * Builds a new Notification from the builder chosen in the constructor each time it is called,
	 * using the same SDK test so that it never reaches the null builder field.
	 */
	public Notification getNoti(){
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
			return oreoNotiBuilder.build();
		}else{
			return nBuilder.build();
		}
		
	}
	
	public void setListener(RemoteViews view){
		
		// Tapping the close button launches NotificationMediaServerActivity with the extra "code"
		// set to "STOP".
		Intent btnIntent = new Intent(context, NotificationMediaServerActivity.class);
		PendingIntent pendingBtnIntent;
		
		btnIntent.putExtra("code", "STOP");
		// With request code 0 and no flags, a matching PendingIntent that already exists is
		// returned as it is rather than replaced.
		pendingBtnIntent = PendingIntent.getActivity(context, 0, btnIntent, 0);
		view.setOnClickPendingIntent(R.id.media_server_close_btn, pendingBtnIntent);

	}
}
