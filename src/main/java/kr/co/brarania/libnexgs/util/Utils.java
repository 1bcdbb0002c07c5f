/*
 * Two static helpers: one returns the app's label from its ApplicationInfo, the other writes a
 * millisecond duration as [-][h:]mm:ss, using a DecimalFormat that the static block fixes to two
 * digits.
 */
package kr.co.brarania.libnexgs.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class Utils {
	private static DecimalFormat format = (DecimalFormat)NumberFormat.getInstance(Locale.KOREA);

	static {
		format.applyPattern("00");
	}

	public static String getApplicationName(Context context) {
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		int stringId = applicationInfo.labelRes;
	    // A labelRes of 0 means there is no string resource, so the plain nonLocalizedLabel is
	    // used instead.
	    return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
	}

	public static String millisToString(long millis) {
	    StringBuilder sb = new StringBuilder();
	    if (millis < 0) {
	        millis = -millis;
	        sb.append("-");
	    }

	    long seconds =(int) ((millis / 1000) % 60);
	    long minutes =(int) ((millis / (1000 * 60)) % 60);
	    // Example: 3,725,000 ms gives 1 h, 2 min and 5 s, printed "1:02:05". 65,000 ms has no
	    // hours and prints "01:05".
	    long hours   =(int) (millis / (1000 * 60 * 60));

	    if (hours > 0) {
	        sb.append(hours).append(':');
	    }

        return sb.append(format.format(minutes)).append(':').append(format.format(seconds)).toString();
	}
}
