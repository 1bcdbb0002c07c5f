/*
 * Turns incoming Firebase data messages into one system notification, always posted with id 1, so
 * each push replaces the one before. The "type" field picks the layout. "img" downloads "img_url"
 * and shows it with the text, retrying up to nine times before it falls back to a plain
 * notification. "big" shows expanded text, and any other value shows a plain title and message. On
 * API 26 and up, builders post to the "torvotro_event" channel, and older versions use
 * NotificationCompat or the channel-less builder. Any exception that escapes is caught at the end
 * and only logged.
 */
package kr.co.torvotro.webhard.filecitystreaming4;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.BufferedInputStream;
import java.net.URL;
import java.net.URLConnection;

import kr.co.torvotro.webhard.filecitystreaming4.torvotro.FCApplication;
import kr.co.torvotro.webhard.filecitystreaming4.view.MainActivity;

public class AppFirebaseMessagingService extends FirebaseMessagingService {
    private static String TAG="FCM";

    private int number = 1;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            // With push disabled in the app settings, the message is dropped before any field is
            // read.
            if(!FCApplication.isUsePushMessage()){
                return;
            }

            NotificationManager notifier;
            Log.d("TAGss", remoteMessage.getData().toString());
            String msg = remoteMessage.getData().get("message");
            String title = remoteMessage.getData().get("title");
            String subtitleurl = remoteMessage.getData().get("subtitle_url");
            // If "type" is absent, stype is null and the equals calls below throw; the outer catch
            // then logs it and no notification appears.
            String stype = remoteMessage.getData().get("type"); //big - 3줄 메시지, img : 이미지까지 노출, 나머지는 테두리 이미지만 노출

            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Tapping opens MainActivity with "subtitle_url" supplied under two keys,
            // "subtitle_url" and "runurl", along with the flag isrunurl=1.
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra("subtitle_url",subtitleurl);
            intent.putExtra("runurl",subtitleurl);
            intent.putExtra("isrunurl",1);
            // Request code 0 is the same for every push, and the same PendingIntent is used by
            // every branch below.
            PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);

            // Below API 16 every type takes the single basic branch at the end.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Log.d("TAGss", stype);
                if(stype.equals("img")) {
                    // retry counter for loading the image
                    number = 1;
                    // The field number counts attempts. It starts at 1 and is raised on each
                    // failure, and the fallback runs when it reaches 10, so there are nine
                    // attempts with no delay between them. Any exception inside the block counts
                    // as a failure, including ones thrown while building the notification.
                    while(true) {
                        try {
                            String imgurl = remoteMessage.getData().get("img_url");

                            // A missing "img_url" makes new URL(null) throw, which spends all nine
                            // attempts and ends in the plain fallback.
                            URL url = new URL(imgurl);
                            URLConnection conn = url.openConnection();
                            conn.connect();
                            BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                            Bitmap bp = BitmapFactory.decodeStream(bis);
                            bis.close();

                            // On API 26 and up, the collapsed view is the small text layout and
                            // the expanded view adds the downloaded bitmap.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //오레오버전
                                // On API 26+ the notification goes to channel "torvotro_event"; if
                                // that channel does not exist, the system does not show it.
                                Notification.Builder builder = new Notification.Builder(AppFirebaseMessagingService.this, "torvotro_event");
                                builder.setSmallIcon(R.drawable.torvotro_s).setTicker(title).setSubText(msg).setContentTitle(title).setAutoCancel(true)
                                        .setContentIntent(pending)
                                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

                                // DecoratedCustomViewStyle lets the system draw the header and
                                // icon around the custom layouts.
                                builder.setStyle(new Notification.DecoratedCustomViewStyle())
                                        .setCustomContentView(remoteView(title, msg))
                                        .setCustomBigContentView(remoteView(title, msg, bp))
                                        ;
                                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                if (notificationManager != null) {
                                    // The fixed id 1 makes this notification overwrite any earlier
                                    // push still on screen.
                                    notificationManager.notify(1, builder.build());
                                }
                            } else {
                                // Before API 26 there is no channel, so vibration (four 200 ms
                                // steps) and PRIORITY_MAX are set on the notification itself.
                                NotificationCompat.Builder builder = new NotificationCompat.Builder(AppFirebaseMessagingService.this).setSmallIcon(R.drawable.torvotro_s).setTicker(title).setSubText(msg).setContentTitle(title)
                                        .setVibrate(new long[]{200, 200, 200, 200}).setPriority(NotificationCompat.PRIORITY_MAX).setAutoCancel(true);
                                // BigPictureStyle shows the bitmap when expanded, with the title
                                // and the message as summary.
                                NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                                style.setBigContentTitle(title);
                                style.setSummaryText(msg);
                                style.bigPicture(bp);
                                builder.setStyle(style);

                                builder.setContentIntent(pending);
                                builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
                                notifier = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                if (notifier != null) {
                                    notifier.notify(1, builder.build());
                                }
                            }
                            // Leaves the retry loop after the first successful post.
                            break;

                        } catch (Exception e) {
                            number++;

                            // The ninth failure raises number to 10 and posts a text-only
                            // notification instead.
                            if(number == 10) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //오레오버전
                                    // This builder sets no sound, because on API 26 and up sound
                                    // comes from the channel's settings.
                                    Notification.Builder builder = new Notification.Builder(getApplicationContext(), "torvotro_event");
                                    builder.setSmallIcon(R.drawable.torvotro_s)
                                            .setContentTitle(title)
                                            .setContentText(msg)
                                            .setAutoCancel(true);

                                    builder.setContentIntent(pending);
                                    if (nm != null) {
                                        nm.notify(1, builder.build());
                                    }
                                } else {
                                    // The Context-only Notification.Builder constructor, which
                                    // takes no channel, is used here for API 16 to 25.
                                    Notification.Builder builder = new Notification.Builder(getApplicationContext());
                                    builder.setSmallIcon(R.drawable.torvotro_s)
                                            .setContentTitle(title)
                                            .setContentText(msg)
                                            .setAutoCancel(true)
                                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

                                    builder.setContentIntent(pending);
                                    if (nm != null) {
                                        nm.notify(1, builder.build());
                                    }
                                }
                                // Without this break the loop would keep retrying after the
                                // fallback.
                                break;
                            }
                        }
                    }
                } else if(stype.equals("big")) {
                    // Any failure while building the rich text notification falls through to the
                    // plain one in the catch.
                    try{
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //오레오버전
                            //채널 아이디
                            Notification.Builder builder = new Notification.Builder(getApplicationContext(), "torvotro_event");
                            builder.setSmallIcon(R.drawable.torvotro_s).setTicker(title).setSubText(msg).setContentTitle(title).setAutoCancel(true)
                                    .setContentIntent(pending)
                                    .setVibrate(new long[]{200,200, 200,200})
                                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

                            // The heads-up and collapsed views use the small layout, and the
                            // expanded view uses the text layout, so long messages show in full.
                            builder
                                    .setCustomHeadsUpContentView(remoteView(title, msg))
                                    .setCustomContentView(remoteView(title, msg))
                                    .setCustomBigContentView(remoteViewText(title, msg))
                                    .setStyle(new Notification.DecoratedCustomViewStyle())
                                    ;
                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            if (notificationManager != null) {
                                notificationManager.notify(1, builder.build());
                            }
                        } else {
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(AppFirebaseMessagingService.this).setSmallIcon(R.drawable.torvotro_s).setTicker(title).setContentTitle(title)
                                    .setVibrate(new long[]{200, 200, 200, 200}).setContentText(msg).setPriority(NotificationCompat.PRIORITY_MAX).setAutoCancel(true);

                            // BigTextStyle shows the whole message when expanded on versions below
                            // API 26.
                            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
                            builder.setContentIntent(pending);
                            builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
                            notifier = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            if (notifier != null) {
                                notifier.notify(1, builder.build());
                            }
                        }
                    } catch (Exception e) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //오레오버전
                            Notification.Builder builder = new Notification.Builder(getApplicationContext(), "torvotro_event");
                            builder.setSmallIcon(R.drawable.torvotro_s)
                                    .setContentTitle(title)
                                    .setContentText(msg)
                                    .setAutoCancel(true);

                            builder.setContentIntent(pending);
                            if (nm != null) {
                                nm.notify(1, builder.build());
                            }
                        } else {
                            Notification.Builder builder = new Notification.Builder(getApplicationContext());
                            builder.setSmallIcon(R.drawable.torvotro_s)
                                    .setContentTitle(title)
                                    .setContentText(msg)
                                    .setAutoCancel(true)
                                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

                            builder.setContentIntent(pending);
                            if (nm != null) {
                                nm.notify(1, builder.build());
                            }
                        }
                    }

                }else{
                    // Any type other than "img" or "big" gets a plain notification.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //오레오버전
                        Notification.Builder builder = new Notification.Builder(getApplicationContext(), "torvotro_event");
                        builder.setSmallIcon(R.drawable.torvotro_s)
                                .setContentTitle(title)
                                .setContentText(msg)
                                .setAutoCancel(true);

                        builder.setContentIntent(pending);
                        if (nm != null) {
                            nm.notify(1, builder.build());
                        }
                    } else {
                        Notification.Builder builder = new Notification.Builder(getApplicationContext());
                        builder.setSmallIcon(R.drawable.torvotro_s)
                                .setContentTitle(title)
                                .setContentText(msg)
                                .setAutoCancel(true)
                                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

                        builder.setContentIntent(pending);
                        if (nm != null) {
                            nm.notify(1, builder.build());
                        }
                    }
                }
            } else {
                // Covers devices below API 16, whatever the type.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());

                builder.setSmallIcon(R.drawable.torvotro_s)
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

                builder.setContentIntent(pending);

                // getNotification builds the notification on these old versions. nm is not
                // null-checked here, so a null manager throws, and the outer catch handles it.
                nm.notify(1, builder.getNotification());
            }
        } catch (Exception e){
            // Only the message is logged; the push is not retried or shown.
            Log.d(TAG, "Exception: " + e.getMessage());
        }

    }

    /**
     * Small layout with title and message, used for the collapsed and heads-up views.
     */
    private RemoteViews remoteView(String title, String contents) {
        RemoteViews simpleLayout = new RemoteViews(getPackageName(),R.layout.notification_layout_push_mini);
        simpleLayout.setTextViewText(R.id.push_title_mini ,title);
        simpleLayout.setTextViewText(R.id.push_message_mini,contents);

        return simpleLayout;
    }
    
    /**
     * Text-only layout used as the expanded view for the "big" type.
     */
    private RemoteViews remoteViewText(String title, String contents) {
        RemoteViews simpleLayout = new RemoteViews(getPackageName(),R.layout.notification_layout_push_text);
        simpleLayout.setTextViewText(R.id.push_title_text ,title);
        simpleLayout.setTextViewText(R.id.push_message_text,contents);

        return simpleLayout;
    }

    /**
     * Image layout for the expanded "img" notification. The downloaded bitmap is placed as given,
     * without scaling here.
     */
    private RemoteViews remoteView(String title, String contents, Bitmap bp) {
        RemoteViews simpleLayout = new RemoteViews(getPackageName(),R.layout.notification_layout_push_img);
        simpleLayout.setTextViewText(R.id.push_title ,title);
        simpleLayout.setTextViewText(R.id.push_message,contents);

        simpleLayout.setImageViewBitmap(R.id.push_img,bp);

        return simpleLayout;
    }
}
