/*
 * Holds app-wide state in one shared instance: menu-refresh and login flags, a device id and a
 * cookie parser. initInstance must run first, because getInstance returns null until it does.
 */
package kr.co.torvotro.webhard.filecitystreaming4.model;

import kr.co.torvotro.webhard.filecitystreaming4.torvotro.CookieParser;

public class GlobalData {

    private static GlobalData instance = null;
    public boolean bMenuUpdate = true;
    public boolean bIsLogin = false;
    public String mAndroidId = new String();
    public CookieParser mCookieParser = new CookieParser();

    public static void initInstance() {
        if (instance == null) {
            // Create the instance
            instance = new GlobalData();
        }
    }

    public static GlobalData getInstance() {
        // Return the instance
        return instance;
    }

}
