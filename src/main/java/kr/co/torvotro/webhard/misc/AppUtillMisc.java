/*
 * Static helpers that classify an archive path by its extension and check whether a package is
 * installed.
 */
package kr.co.torvotro.webhard.misc;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * File-type checks for the comic parsers and the installed-app check.
 */
public class AppUtillMisc {

    /**
     * endsWith is case-sensitive, so "a.ZIP" gives false; a null path throws.
     */
    public static boolean isZip(String path) {
        return path.endsWith(".zip") || path.endsWith(".cbz");
    }

    public static boolean isRar(String path) {
        return path.endsWith(".rar") || path.endsWith(".cbr");
    }

    public static boolean isTarball(String path) {
        return path.endsWith(".tar") || path.endsWith(".cbt");
    }

    public static boolean isSevenZ(String path) {
        return path.endsWith(".7z") || path.endsWith(".cb7");
    }

    /**
     * Any installed package is found, whether or not it has activities; only NameNotFoundException
     * gives false, and other exceptions propagate.
     */
    public static boolean isExistApp(Context context, String pkgName) {
        boolean isExist = false;

        PackageManager pkgMgr = context.getPackageManager();

        try {
            pkgMgr.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
            isExist = true;
        } catch (PackageManager.NameNotFoundException e) {
            isExist = false;
        }

        return isExist;
    }
}
