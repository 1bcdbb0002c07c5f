package kr.co.torvotro.webhard.misc;

import java.net.URLDecoder;

/**
 * Reads query parameters from a URL string.
 */
public class UrlUtils {

    /**
     * Returns the URL-decoded value of the first parameter of that name, or null when the query
     * has none. Example: ("http://a/v.php?bbs_no=12&title=a%20b", "title") gives "a b". A
     * fragment after '#' is not read.
     */
    public static String getQueryParameter(String url, String key) {
        return getQueryParameter(url, key, null);
    }

    /**
     * Same as above, with defaultValue when the parameter is missing.
     */
    public static String getQueryParameter(String url, String key, String defaultValue) {
        if (url == null || key == null)
            return defaultValue;
        int start = url.indexOf('?');
        if (start < 0)
            return defaultValue;
        String query = url.substring(start + 1);
        int hash = query.indexOf('#');
        if (hash >= 0)
            query = query.substring(0, hash);
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            if (!name.equals(key))
                continue;
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                return URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                return value;
            }
        }
        return defaultValue;
    }
}
