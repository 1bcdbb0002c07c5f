/*
 * Runs an embedded NanoHTTPD server on port 43675 that hands out one WebVTT subtitle file. A
 * single instance is built on first use and starts listening in its constructor. Callers set the
 * file path, then give subtitle_url() to a player; every request, whatever its path, gets that
 * file's bytes with a wildcard CORS header. Until a path is set, requests go to NanoHTTPD's own
 * serve.
 */
package kr.co.torvotro.webhard.vlcvideo;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import kr.co.torvotro.webhard.filecitystreaming4.torvotro.FCApplication;

public class SubtitleWebServer extends NanoHTTPD {
	private static final String TAG = "SubtitleWebServer";
	/**
	 * An empty string means no file is chosen; serve checks for it on each request.
	 */
	private String mVttFilePath = "";


	/**
	 * The holder class is initialized once, on the first call to get(), which creates and starts
	 * the server.
	 */
	private static class Singleton {
		private static final SubtitleWebServer instance = new SubtitleWebServer();
	}

	private SubtitleWebServer() {
		// The port here must match the one written into subtitle_url.
		super(43675);
		try {
			this.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static SubtitleWebServer get() {
		return SubtitleWebServer.Singleton.instance;
	}

	public void setVttFilePath(String vttFilePath) {
		this.mVttFilePath = vttFilePath;
	}

	public String subtitle_url() {
		String ip = this.getLocalIpAddress();
		if (ip != null)
			return "http://" + ip + ":43675/fca.vtt";
		else
			return null;
	}

	/**
	 * When the application context exists it always returns the Wi-Fi address without scanning
	 * interfaces; otherwise it returns the first non-loopback IPv4 address of any interface, or
	 * null if none exists or the scan throws.
	 */
	public String getLocalIpAddress() {
		// for WIFI
		if (FCApplication.mContext != null) {
			WifiManager wifiManager = (WifiManager) FCApplication.mContext.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();

			return Formatter.formatIpAddress(ipAddress);
		}
		// for any network
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						if (inetAddress instanceof Inet4Address) {
							return inetAddress.getHostAddress();
						}
					}
				}
			}
		} catch (SocketException ex) {
			Log.d(TAG, ex.toString());
		}
		return null;
	}

	@Override
	public Response serve(IHTTPSession session) {
		if (mVttFilePath.equals("")) {
			return super.serve(session);
		} else {
			try {
				Log.d(TAG, "URL REQUEST : " + session.getUri());

				File vtt_file = new File(mVttFilePath);
				// The file is opened again for each request, and its length sets the fixed body
				// size.
				Response res = (newFixedLengthResponse(Response.Status.OK, "text/vtt", new FileInputStream(vtt_file), vtt_file.length()));
				// The wildcard lets a player on any origin fetch the track.
				res.addHeader("Access-Control-Allow-Origin", "*");
				res.addHeader("content-type", "text/vtt");
				return res;
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
		}
		return null;
	}
}
