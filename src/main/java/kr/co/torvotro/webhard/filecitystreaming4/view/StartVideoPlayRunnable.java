/*
 * Starts playback of one video described by a JSON string. It runs on a Runnable given the owning
 * MainFragment. It reads and URL-decodes the fields, tells the page in mWebView to call
 * contents_view2 with the board number, then picks a path. With no cast session it hands the
 * stream URL to the in-app player or to any external video app. With a cast session it loads the
 * media on the receiver, with a subtitle track when one is given, resuming from the position
 * stored in mPlayerDB, and opens the expanded controls after the first status update. Every
 * failure is caught and printed, so nothing propagates to the code that runs it.
 */
package kr.co.torvotro.webhard.filecitystreaming4.view;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

import java.util.Collections;
import java.util.Locale;

import kr.co.torvotro.webhard.filecitystreaming4.torvotro.FCApplication;
import kr.co.torvotro.webhard.vlcvideo.ExpandedControlsActivity;
import kr.co.torvotro.webhard.vlcvideo.PlayerCoachMarkActivity;
import kr.co.torvotro.webhard.vlcvideo.SubtitleWebServer;

import org.apache.commons.codec.net.URLCodec;
import org.json.JSONObject;

class StartVideoPlayRunnable implements Runnable {
    /**
     * Supplies the web view, the cast session, the player position store and the context used to
     * start activities.
     */
    final MainFragment mainFragment;
    /**
     * The raw JSON payload. Required keys are bbsno, title, filename, url, img_url, fileno and
     * userid.
     */
    final String strJson;
    StartVideoPlayRunnable(MainFragment mainFragment,String strJson){
       this.mainFragment = mainFragment;
       this.strJson = strJson;
    }

    private static String toJsStringLiteral(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    @Override
    public void run() {
        try {
            Log.d("MainFragment", "startVideoPlay : json log = " + strJson);

            JSONObject jobj = new JSONObject(strJson);
            // getString throws JSONException when any required key is missing. The outer catch
            // then ends run before the web view call or any playback starts.
            String bbsno = jobj.getString("bbsno");
            String title = jobj.getString("title");
            String filename = jobj.getString("filename");

            String strUrl = jobj.getString("url");
            String strImgUrl = jobj.getString("img_url");

            // decodeUrl turns %xx sequences into bytes and + into spaces, so "a%20b+c" becomes "a
            // b c". The bytes are read back with the platform default charset. A malformed escape
            // throws, which also ends run.
            strUrl = new String(URLCodec.decodeUrl(strUrl.getBytes()));

            String fileno = jobj.getString("fileno");
            String userid = jobj.getString("userid");

            // Stays empty when the key is absent. The empty value later selects the cast path
            // without subtitles.
            String subtitle_url = "";
            if (jobj.has("subtitle_url")) {
                subtitle_url = jobj.getString("subtitle_url");
            }

            // optString returns "" for a missing key, and decoding "" yields "", so these two
            // optional fields never throw.
            String imgRight_Recommend = jobj.optString("right_recommend_img");
            imgRight_Recommend = new String(URLCodec.decodeUrl(imgRight_Recommend.getBytes()));

            String strSeekbar_thumbnail = jobj.optString("seekbar_thumbnail");
            strSeekbar_thumbnail = new String(URLCodec.decodeUrl(strSeekbar_thumbnail.getBytes()));

            Log.d("MainFragment", "startVideoPlay: Image Url = " + strImgUrl);
            // The page is notified before any player starts, so the call happens even when
            // starting playback later fails.
            mainFragment.mWebView.loadUrl("javascript:contents_view2(" + toJsStringLiteral(bbsno) +
                    ");");

            String strVCodec = "";
            String strACodec ="";
            if (jobj.has("type")) //Type Grid 일때만 코덱 받아옴 .
            {
                String strType = jobj.getString("type");
                // The check is a substring match, so any type containing "GRID" reads the codec
                // keys, and each codec stays "" when its key is absent.
                if (strType.contains("GRID"))
                {
                    if (jobj.has("vcodec")) {
                        strVCodec = jobj.getString("vcodec");
                    }
                    if (jobj.has("acodec")) {
                        strACodec = jobj.getString("acodec");
                    }
                }
            }
            // A null session keeps playback on the device. Otherwise the stream goes to the
            // receiver.
            CastSession castSession = mainFragment.getCastSession();
            if (castSession == null) {

                if (FCApplication.isUseInnerPlayer()) {
                    Log.d("MainFragment", "Play Url :" + strUrl);

                    // The in-app player is reached through an implicit custom action, with the
                    // whole JSON passed along as an extra.
                    Intent intent = new Intent("kr.co.torvotro.webhard.vlcvideo.action.VIEW", Uri.parse(strUrl));

                    intent.putExtra("json", jobj.toString());
                    // setClass turns the intent into an explicit one for the coach-mark screen
                    // while keeping the action, the data URI and the json extra.
                    if (FCApplication.isShowCoachMarkPlayer()) {
                        intent.setClass(mainFragment.getContext(), PlayerCoachMarkActivity.class);
                    }
                    // The play-open log is sent before the activity starts, whether or not the
                    // start succeeds.
                    FCApplication.SendLogPlayOpen(userid, bbsno, fileno);
                    mainFragment.startActivity(intent);

                }
                else //External Player
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
                    intent.setDataAndType(Uri.parse(strUrl), "video/*");

                    mainFragment.startActivity(intent);
                }
                // Returns so the cast branch below is not reached.
                return;
            } else {
                RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
                // Subtitles are used only when subtitle_url is present and not empty.
                if(subtitle_url.equals(""))
                {
                    MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                    movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
                    movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, filename);
                    movieMetadata.addImage(new WebImage(Uri.parse(strImgUrl)));

                    MediaInfo mediaInfo = new MediaInfo.Builder(strUrl)
                            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                            .setContentType("video/*")
                            .setMetadata(movieMetadata).build();

                    boolean autoPlay = true;
                    // The stored position is passed as the start position, so casting resumes
                    // where this file was last left.
                    long control_point = mainFragment.mPlayerDB.GetVideoPlayerPoint(fileno, userid, bbsno, title, filename);
                    remoteMediaClient.load(mediaInfo
                            , autoPlay, control_point);
                }
                else
                {
                    // Failures in this block, such as a missing subtitle_filename, are only
                    // logged. Execution then continues to the listener registration below without
                    // loading any media.
                    try {
                        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                        movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
                        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, filename);
                        movieMetadata.addImage(new WebImage(Uri.parse(strImgUrl)));

                        //자막설정
                        String filename_forsubtitle = jobj.getString("subtitle_filename");
                        // The shared SubtitleWebServer is pointed at the local VTT file. The track
                        // itself uses the subtitle_url from the JSON as its content id.
                        SubtitleWebServer.get().setVttFilePath(filename_forsubtitle);

                        Log.d("MainFragment", "Subtitle Url..................... " + SubtitleWebServer.get().subtitle_url());

                        // Track id 1 must match the active track id passed to load, which turns
                        // this subtitle on as soon as playback starts.
                        MediaTrack subtitleTrack = new MediaTrack.Builder(
                                1, MediaTrack.TYPE_TEXT)
                                .setName("한국어 자막")
                                .setSubtype(MediaTrack.SUBTYPE_SUBTITLES)
                                .setContentId(subtitle_url)
                                .setLanguage(Locale.getDefault())
                                .build();


                        // Starts from the user's system caption settings and falls back to a
                        // default style when there are none, then overrides the colors, the edge,
                        // the window and the scale.
                        TextTrackStyle captionStyle = TextTrackStyle.fromSystemSettings(mainFragment.getActivity().getApplicationContext());
                        if(captionStyle ==null)
                            captionStyle = new TextTrackStyle();

                        captionStyle.setForegroundColor(Color.WHITE);//글씨색
                        captionStyle.setWindowType(TextTrackStyle.WINDOW_TYPE_NONE);
                        captionStyle.setEdgeType(TextTrackStyle.EDGE_TYPE_OUTLINE);
                        captionStyle.setEdgeColor(Color.BLACK);
                        captionStyle.setWindowColor(Color.TRANSPARENT);
                        captionStyle.setBackgroundColor(Color.parseColor("#00000001"));
                        captionStyle.setFontScale(1.2f);
                        MediaInfo mediaInfo = new MediaInfo
                                .Builder(strUrl)
                                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                                .setContentType("video/*")
                                .setMetadata(movieMetadata)
                                .setMediaTracks(Collections.singletonList(subtitleTrack))
                                .build();
                        mediaInfo.setTextTrackStyle(captionStyle);
                        boolean autoPlay = true;
                        long control_point = mainFragment.mPlayerDB.GetVideoPlayerPoint(fileno, userid, bbsno, title, filename);

                        // new long[]{1} activates the subtitle track built above, and the custom
                        // data is null.
                        remoteMediaClient.load(mediaInfo, autoPlay, control_point, new long[]{1}, null);
                    } catch (Exception e) {
                        Log.e("MainFragment", "eeeeeeeeeeeeeeeeror....................");
                        e.printStackTrace();
                    }
                }

                //Start Chromecast Contorl Expaned Screen
                if (remoteMediaClient == null) {
                    return;
                }
                // The listener opens the expanded controls on the first status update after
                // loading, then removes itself so later updates do not open the screen again.
                remoteMediaClient.addListener(new RemoteMediaClient.Listener() {
                    @Override
                    public void onStatusUpdated() {

                        Intent intent = new Intent(mainFragment.getActivity(), ExpandedControlsActivity.class);
                        mainFragment.startActivity(intent);
                        remoteMediaClient.removeListener(this);
                    }

                    @Override
                    public void onMetadataUpdated() {
                    }

                    @Override
                    public void onQueueStatusUpdated() {
                    }

                    @Override
                    public void onPreloadStatusUpdated() {
                    }

                    @Override
                    public void onSendingRemoteMediaRequest() {
                    }

                    @Override
                    public void onAdBreakStatusUpdated() {

                    }
                });
            }
        } catch (Exception e) {
            // Any JSON, decoding or start-activity failure ends up here and is only printed.
            e.printStackTrace();
        } }
}
