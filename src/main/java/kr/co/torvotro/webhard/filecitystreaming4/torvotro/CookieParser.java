/*
 * Parses Cookie header strings into a name-to-value map that callers query by name and empty with
 * clear.
 */
package kr.co.torvotro.webhard.filecitystreaming4.torvotro;

import java.net.URLDecoder;
import java.util.HashMap;

/**
 * Keeps the cookies of the last page read, from a Cookie header such as
 * "USER_ID=abc; log_id=a%40b" (what CookieManager.getCookie returns).
 */
public class CookieParser {

    /**
     * Entries build up across parseCookieString calls until clear is called, so a name missing
     * from a later header keeps its older value.
     */
    private final HashMap<String, String> mCookies = new HashMap<String, String>();

    /**
     * Adds each name=value pair of the header; a later pair of the same name wins. Values are
     * URL-decoded, as the site encodes them ("a%40b" gives "a@b"). A null header adds nothing.
     * The url is the page the header was read for; the header itself carries no domain.
     */
    public void parseCookieString(String url, String cookieHeader) {
        if (cookieHeader == null)
            return;
        for (String pair : cookieHeader.split(";")) {
            int eq = pair.indexOf('=');
            // Skips pieces with no '=' or a leading '=', so "flag" or "=x" are dropped.
            if (eq <= 0)
                continue;
            String name = pair.substring(0, eq).trim();
            String value = pair.substring(eq + 1).trim();
            if (name.length() == 0)
                continue;
            try {
                // URLDecoder also turns '+' into a space.
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                // A malformed escape keeps the value as sent.
            }
            mCookies.put(name, value);
        }
    }

    /**
     * Returns the value of the named cookie, or null when the last page did not have it.
     */
    public String getValue(String name) {
        return mCookies.get(name);
    }

    public void clear() {
        mCookies.clear();
    }
}
