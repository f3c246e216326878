package com.yunos.tv.launchercust.action.app;

import android.content.Context;
import android.content.pm.PackageManager;

import com.yunos.tv.launchercust.util.StringUtils2;

public final class PackageChecker {

    /**
     * True when the package is installed, or when no package is named (nothing to check).
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (StringUtils2.isBlank(packageName)) {
            return true;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
