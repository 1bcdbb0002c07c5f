/*
 * A caller constructs this once, takes getNoti() (for example to post it first), then calls
 * setMaxProgress and repeated updateProgress. Every post uses id 888, so each one replaces the
 * previous notification. The constructor chooses which builder and whether a RemoteViews exists,
 * and the update methods branch on the same API levels to reach the state that exists. mMaxValue
 * carries the total from setMaxProgress into each later updateProgress.
 */
package kr.co.torvotro.webhard.filecitystreaming4.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.util.Locale;

import kr.co.torvotro.webhard.filecitystreaming4.R;

/**
 * Builds and updates notification 888 showing file-move progress. From Android 8 it uses the
 * platform builder with channel "torvotro". Below Lollipop it uses the compat builder's own
 * progress and title. In between it uses the compat builder with a custom RemoteViews.
 */
public class NotificationIntegrationStorageControl {
    /**
     * Used for the system service, the builders and the intents that target
     * NotificationIntegrationStorageActivity.
     */
    private Context context;

    /**
     * Set only below Android 8. From Android 8 on it stays null and oreoNotiBuilder is used
     * instead.
     */
    private NotificationCompat.Builder nBuilder;
    private Notification.Builder oreoNotiBuilder;

    /**
     * Custom layout with the progress bar, the count text and the close button. It stays null
     * below Lollipop because the constructor returns before creating it.
     */
    private RemoteViews rView;
    private NotificationManager mNotificationManager;

    public NotificationIntegrationStorageControl(Context context){
        this.context = context;

        mNotificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        //노티피케이션 세팅
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // No content intent is set here. Stopping the service goes through the close button
            // wired up further down.
            oreoNotiBuilder = new Notification.Builder(this.context, "torvotro")
                    .setContentTitle("GUNMAN SERVICE")
                    .setSmallIcon(R.mipmap.torvotro_d)
                    .setOnlyAlertOnce(true)
                    .setOngoing(true);
        }
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
            // Tapping the whole notification opens the activity that stops the service.
            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0.
            Intent intent = new Intent(context.getApplicationContext(), NotificationIntegrationStorageActivity.class); //실행하고자 하는 액티비티 등록

            PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            // An indeterminate bar with max 100 is shown until setMaxProgress switches it to a
            // determinate one.
            nBuilder = new NotificationCompat.Builder(this.context)
                    .setContentTitle("파일 이동 준비 중")
                    .setContentText(this.context.getString(R.string.tv_show_integration_storage))
                    .setTicker("파일시티에서 파일을 이동하고 있습니다.")
                    .setSmallIcon(R.drawable.torvotro_s)
                    .setProgress(100, 0, true)

                    .setContentIntent(pendingIntent)
                    .setPriority(Notification.PRIORITY_HIGH);

            // Returning here skips the RemoteViews setup, which is why the update methods use
            // nBuilder directly below Lollipop.
            return;
        }
        else {
            nBuilder = new NotificationCompat.Builder(this.context)
                    .setContentTitle("GUNMAN SERVICE")
                    .setSmallIcon(R.mipmap.torvotro_d)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setOnlyAlertOnce(true)
                    .setOngoing(true);
        }


        // From this point only Lollipop and later run. The RemoteViews starts at 0 of 100 and
        // "0/0" until setMaxProgress sets the real total.
        rView = new RemoteViews(context.getPackageName(), R.layout.notification_integration_storage);

        rView.setProgressBar(R.id.integration_storage_progress, 100, 0, false);
        rView.setTextViewText(R.id.file_count, "0/0");


        // The "code" extra carries "INTEGATION_STOP". The close button launches the same activity
        // that stops the service.
        Intent closeIntent = new Intent(this.context, NotificationIntegrationStorageActivity.class ); //실행하고자 하는 액티비티 등록
        closeIntent.putExtra("code", "INTEGATION_STOP" );

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, closeIntent, 0);

        rView.setOnClickPendingIntent(R.id.integration_storage_close_btn,
                pendingIntent);

        // The same RemoteViews is attached to whichever builder this API level uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            oreoNotiBuilder.setCustomContentView(rView);
        } else {
            nBuilder.setContent(rView);
        }
    }

    /**
     * Stays 0 until setMaxProgress is called. Calling updateProgress before that shows a bar with
     * max 0 and text such as "3/0".
     */
    private int mMaxValue = 0;

    /**
     * Builds a new Notification from the current builder state, so it reflects the latest
     * RemoteViews or title changes.
     */
    public Notification getNoti(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return oreoNotiBuilder.build();
        } else {
            return nBuilder.build();
        }
    }

    /**
     * Resets the shown progress to 0 of the new total and reposts the notification. For example,
     * maxValue 12 shows "0/12" on Lollipop and later, and "파일 이동 중 0/12" as the title below
     * Lollipop.
     */
    public void setMaxProgress(int maxValue){
        mMaxValue = maxValue;

        // Lollipop and later must edit rView, because the compat builder's own progress is not
        // shown when the custom content view is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rView.setProgressBar(R.id.integration_storage_progress, mMaxValue, 0, false);

            String contentTitle = String.format(Locale.KOREA,"%d/%d", 0, mMaxValue);
            rView.setTextViewText(R.id.file_count, contentTitle);
        } else {
            nBuilder.setProgress(mMaxValue, 0, false);

            String contentTitle = String.format(Locale.KOREA,"파일 이동 중 %d/%d", 0, mMaxValue);
            nBuilder.setContentTitle(contentTitle);

            mNotificationManager.notify(888, getNoti() );

        }

        // Issues the notification
        mNotificationManager.notify(888, getNoti() );
    }

    /**
     * Shows updateValue against the stored mMaxValue and reposts under id 888. After
     * setMaxProgress(12), updateProgress(5) shows "5/12".
     */
    public void updateProgress(int updateValue){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.d("notication", "updateProgress" + updateValue );
            // updateValue is passed through unchecked, so any clamping or ordering of values is up
            // to the caller.
            rView.setProgressBar(R.id.integration_storage_progress, mMaxValue, updateValue, false);
            String contentTitle = String.format(Locale.KOREA,"%d/%d", updateValue, mMaxValue);
            rView.setTextViewText(R.id.file_count, contentTitle);
        } else {
            nBuilder.setProgress(mMaxValue, updateValue, false);

            String contentTitle = String.format(Locale.KOREA,"파일 이동 중 %d/%d", updateValue, mMaxValue);
            nBuilder.setContentTitle(contentTitle);
        }

        // Issues the notification
        mNotificationManager.notify(888, getNoti() );
    }
}
