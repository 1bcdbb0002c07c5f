/*
 * Runs two kinds of transfer through the DownManager instance: a whole-file download tracked under
 * one fixed object name, and a streaming session whose local playback URL is written back into a
 * JSON parameter string. Both paths build a StreamContentInfo for a fixed server and port. Its
 * server path is the given URL's path prefixed with "/volume01", and it also carries a
 * minute-resolution request time and a key hashed from the time, 240 and that path. After
 * startDownload, callers poll getCurrentFileSize, getDownloadStatus and getSpeedStatus.
 * startStreaming stops the previous stream, rewrites the JSON and hands it to a callback.
 */
package kr.co.torvotro.webhard.filecitystreaming4.control;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kr.co.torvotro.webhard.filecitystreaming4.torvotro.CommonUtils;
import kr.co.torvotro.webhard.filecitystreaming4.service.NetworkStateReceiver;
import kr.co.torvotro.webhard.misc.subtitle.SubtitleHelper;
import kr.co.torvotro.webhard.vlcvideo.SubtitleWebServer;
import kr.co.brarania.libnexgs.manager.DownManager;
import kr.co.brarania.libnexgs.vo.SpeedStatus;
import kr.co.brarania.libnexgs.vo.StreamContentInfo;

import okhttp3.OkHttpClient;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.net.URLCodec;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GridControl {
    private static final String TAG = "MGridControl";
    /**
     * Each whole-download call passes this name, so start, poll and stop all address the same
     * download entry, and a new startDownload replaces the info of the previous one.
     */
    private static final String DOWN_OBJ_NAME = "download1";
    /**
     * Replaced on each startStreaming call, and kept only as the last info handed to the manager.
     */
    private StreamContentInfo mStreamContentInfo;
    private StreamContentInfo mDownloadContentInfo;

    // OkHttp For Log Sending
    static OkHttpClient mLogSendHttpClient = new OkHttpClient.Builder()
            .retryOnConnectionFailure(true)
            .followSslRedirects(false)
            .connectTimeout(3000, TimeUnit.MILLISECONDS)
            .readTimeout(3000, TimeUnit.MILLISECONDS)
            .cache(null)
            .build();

    /**
     * Mirrors the integer codes returned by DownManager.getStatus, and getValue returns the code
     * back.
     */
    public enum GRID_DOWN_STATUS {
        REDY(0), CONNECTING(1), SENDING(2), COMPLETED(3), STOPED(4), ERROR(5), FILE_EXIST(6), UNKOWN(7);
        private final int value;
        GRID_DOWN_STATUS(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }

        /**
         * Overload of the generated valueOf(String) that maps raw codes, so any code outside 0–6,
         * such as -1 or 9, becomes UNKOWN instead of throwing.
         */
        public static GRID_DOWN_STATUS valueOf(int value) {
            switch (value) {
                case 0:
                    return REDY;
                case 1:
                    return CONNECTING;
                case 2:
                    return SENDING;
                case 3:
                    return COMPLETED;
                case 4:
                    return STOPED;
                case 5:
                    return ERROR;
                case 6:
                    return FILE_EXIST;
                default:
                    return UNKOWN;
            }
        }
    }

    public enum GRID_DOWN_START_RESULT {
        SUCESS, DOWNLOADED, FAILD
    }

    private DownManager mDownSteramingManger = null;
    /**
     * Set from getHashInfo(3) only after a streaming info is accepted, so it keeps its old value
     * when setStreamContentInfo fails.
     */
    private String mDownSteramingHash = null;

    /**
     * The manager comes from DownManager.getInstance(), and the context given here is set on it
     * before any download or stream call.
     */
    public GridControl(Context context) {
        mDownSteramingManger = DownManager.getInstance();
        mDownSteramingManger.setContext(context);
    }

    public synchronized GRID_DOWN_START_RESULT startDownload(String index, String flashUrl, String filename, String downloadPath, long filesize) {
        try {
            String shareUrl = flashUrl;
            URL url = new URL(shareUrl);
            String shareUrlPath = url.getPath();
            String serverfilepath = "/volume01" + shareUrlPath;
            String rTime = makeRTime();
            String MK = makeMK(serverfilepath, rTime);
            mDownloadContentInfo = new StreamContentInfo();
            mDownloadContentInfo.setFilename(filename);
            mDownloadContentInfo.setServerdomain("stream.example");
            mDownloadContentInfo.setServerport(18808);
            mDownloadContentInfo.setServerfilepath(serverfilepath);
            mDownloadContentInfo.setSiteid("FILE_CITY");
            mDownloadContentInfo.setFileid(Long.parseLong(index));
            mDownloadContentInfo.setFilesize(filesize);
            mDownloadContentInfo.setMk(MK);
            mDownloadContentInfo.setRtime(rTime);
            mDownloadContentInfo.setEtime(240);
            mDownloadContentInfo.setDownloadFileName(downloadPath);
            // Only a negative code counts as failure here, so zero or any positive value goes on
            // to the start call.
            int setContentInfo = mDownSteramingManger.setDownloadInfoWhole(mDownloadContentInfo, DOWN_OBJ_NAME);
            if (setContentInfo < 0) {
                Log.d(TAG, "startDownload: setDownloadInfoWhole Faild : " + setContentInfo);
                return GRID_DOWN_START_RESULT.FAILD;
            }

            String startResult = mDownSteramingManger.startDownloadWhole(DOWN_OBJ_NAME);
            // The reply is matched by substring with "succ_down" tested first, and any other text
            // is logged and falls through to FAILD.
            if (startResult.contains("succ_down")) {
                return GRID_DOWN_START_RESULT.SUCESS;
            } else if (startResult.contains("downloaded")) {
                return GRID_DOWN_START_RESULT.DOWNLOADED;
            } else {
                Log.d(TAG, "startDownloadWhole Error  : " + startResult);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return GRID_DOWN_START_RESULT.FAILD;
    }

    /**
     * Any exception is swallowed and yields 0, so a 0 can mean either that nothing is written yet
     * or that the query failed.
     */
    public long getCurrentFileSize() {
        long filesize = 0;
        try {
            filesize = mDownSteramingManger.getCurrentFileSize(DOWN_OBJ_NAME);
        } catch (Exception e) {

        }
        return filesize;
    }

    public GRID_DOWN_STATUS getDownloadStatus() {
        int status = mDownSteramingManger.getStatus(DOWN_OBJ_NAME);
        return GRID_DOWN_STATUS.valueOf(status);
    }

    /**
     * getSpeed fills the passed object in place, so a fresh SpeedStatus is made on every call.
     */
    public SpeedStatus getSpeedStatus() {
        SpeedStatus status = new SpeedStatus();
        mDownSteramingManger.getSpeed(status, DOWN_OBJ_NAME);
        return status;
    }

    /**
     * If the JSON lacks img_url, url, hash, filename, fileno or filesize, the JSONException is
     * caught and the listener is never called.
     */
    public synchronized void startStreaming(Activity context, String params, GridStreamingCallbackListener listener) {
        try {
            // Ends any earlier stream before the manager is given new content info.
            stopStreaming();
            JSONObject jsonParams = new JSONObject(params);
            String thumUrl = jsonParams.getString("img_url");
            jsonParams.put("img_url", new String(URLCodec.decodeUrl(thumUrl.getBytes())));

            // For a non-GRID type the original params string is passed on, so the img_url decoding
            // above is not applied.
            if (jsonParams.has("type") == false || jsonParams.getString("type").contains("GRID") == false) {
                listener.onCallback(params);
                return;
            }

            String url = jsonParams.getString("url");
            // URLCodec decoding also turns '+' into a space, and the decoded URL only feeds the
            // path below.
            url = new String(URLCodec.decodeUrl(url.getBytes()));
            // "hash" must be present, otherwise a JSONException is thrown
            jsonParams.getString("hash");
            String filename = jsonParams.getString("filename");
            String fileno = jsonParams.getString("fileno");
            String filesize = jsonParams.getString("filesize");

            URL shareUrl = new URL(url);
            String shareUrlPath = shareUrl.getPath();
            String serverfilepath = "/volume01" + shareUrlPath;

            Log.d(TAG, "ServerFile Path :" + serverfilepath);

            String filepath = context.getApplicationContext().getExternalFilesDir(null).getPath() + "/caches/" + filename;
            String rTime = makeRTime();
            String MK = makeMK(serverfilepath, rTime);
            mStreamContentInfo = new StreamContentInfo();

            mStreamContentInfo.setFilename(filename);
            mStreamContentInfo.setServerdomain("stream.example");
            mStreamContentInfo.setServerport(18808);
            mStreamContentInfo.setServerfilepath(serverfilepath);
            mStreamContentInfo.setSiteid("FILE_CITY");
            mStreamContentInfo.setFileid(Long.parseLong(fileno));
            mStreamContentInfo.setFilesize(Long.parseLong(filesize));
            mStreamContentInfo.setMk(MK);
            mStreamContentInfo.setRtime(rTime);
            mStreamContentInfo.setEtime(240);
            // On a non-zero code the error is logged but the method carries on, so "url" keeps its
            // incoming value.
            int setContentInfo = mDownSteramingManger.setStreamContentInfo(mStreamContentInfo);
            if (setContentInfo != 0) {
                Log.d(TAG, "mDownSteramingManger.setStreamContentInfo Error code: " + setContentInfo);
            } else {
                mDownSteramingHash = mDownSteramingManger.getHashInfo(3);

                String streamingUrl = mDownSteramingManger.getStreamingUrl();
                Log.d(TAG, "startStreaming: Pre Process Streaming Url  = " + streamingUrl);
                if (NetworkStateReceiver.getCurrentState(context.getApplicationContext()) == NetworkStateReceiver.TYPE_WIFI)
                    streamingUrl = streamingUrl.replace("127.0.0.1", SubtitleWebServer.get().getLocalIpAddress()).replace("localhost", SubtitleWebServer.get().getLocalIpAddress());
                Log.d(TAG, "Grid Streaming Url : " + streamingUrl);
                // Stored URL-encoded as UTF-8, the same form the incoming "url" had before
                // decoding.
                jsonParams.put("url", URLEncoder.encode(streamingUrl, "UTF-8"));
            }

            // If either subtitle key is missing or empty, both are blanked together, so consumers
            // see them as a pair.
            if (!jsonParams.has("subtitle_url") || !jsonParams.has("subtitle_filename")
                    || jsonParams.getString("subtitle_url").equals("") || jsonParams.getString("subtitle_filename").equals("")) {
                jsonParams.put("subtitle_url", "");
                jsonParams.put("subtitle_filename", "");
            } else {
                String subtitleUrl = URLDecoder.decode(jsonParams.getString("subtitle_url"), "UTF-8");
                String subtitleFileName = jsonParams.getString("subtitle_filename");
                SubtitleHelper subtitleHelper = new SubtitleHelper(context.getApplicationContext());
                // A fixed cache file is used, so each GRID start overwrites the previous subtitle.
                String tempSubtitle = context.getApplicationContext().getCacheDir() + "/" + "fca" + ".vtt";
                // The lowercased extension tells the converter the source format, so "Movie.SMI"
                // gives "smi".
                String subExt = FilenameUtils.getExtension(subtitleFileName).toLowerCase();
                Log.d(TAG, "startStreaming: Download Subtile  : " + subtitleUrl);
                boolean result = subtitleHelper.DownloadConvertSubtitleToVTT(subtitleUrl, subExt, tempSubtitle);
                if (!result) {
                    jsonParams.put("subtitle_url", "");
                    jsonParams.put("subtitle_filename", "");
                } else {
                    // On success the local subtitle server's URL replaces the remote one, and the
                    // filename becomes the converted local file path.
                    jsonParams.put("subtitle_url", SubtitleWebServer.get().subtitle_url());
                    jsonParams.put("subtitle_filename", tempSubtitle);
                }

            }

            String modifyJsonParamString = jsonParams.toString();
            Log.d(TAG, "Grid Mode Json -> \n" + modifyJsonParamString);
            listener.onCallback(modifyJsonParamString);


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (DecoderException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the string as rTime, then "240", then the site name, then the server path, with no
     * separators. It Base64-encodes that string and returns the checksum of the result. Because
     * rTime has minute resolution, two calls within the same minute for the same path give the
     * same key.
     */
    private String makeMK(String serverfilepath, String rTime) {
        // Must equal the 240 passed to setEtime, since the server is given both.
        int etime_minute = 240;
        String SITE_NAME = "SITE_KEY_PLACEHOLDER";
        String rt = rTime;
        int etime = etime_minute;
        String sn = SITE_NAME;
        String path = serverfilepath;
        String MK = String.format(Locale.US, "%s%d%s%s", rt, etime, sn, path);
        MK = CommonUtils.getBase64encode(MK);
        MK = CommonUtils.checksumString(MK);
        return MK;
    }

    private String makeRTime() {
        // Uses device local time in a 12-digit year-to-minute form, and the same string goes into
        // both setRtime and makeMK.
        String rTime = (new SimpleDateFormat("yyyyMMddHHmm", Locale.US)).format(new Date());
        Log.d(TAG, "RtTime : " + rTime);
        return rTime;
    }

    /**
     * Uses the manager's unnamed stopDownload, apart from the named stopDownloadWhole used for the
     * whole-file download. Exceptions are only logged, so startStreaming always carries on.
     */
    private void stopStreaming() {
        try {
            mDownSteramingManger.stopDownload();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops only the entry under DOWN_OBJ_NAME, with exceptions logged rather than passed to the
     * caller.
     */
    public void stopDownload() {
        try {
            mDownSteramingManger.stopDownloadWhole(DOWN_OBJ_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the JSON text to use for playback, either the untouched input or the rewritten GRID
     * parameters.
     */
    public interface GridStreamingCallbackListener {
        public void onCallback(String newParams);

    }
}
