/*
 * Answers whether the current thread is the main looper thread and whether this package declares a
 * shared user ID, caching the second answer after its first lookup.
 */
package com.taobao.android.runtime;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.TextUtils;

public final class AppEnv {

  private static final Thread mainThread = Looper.getMainLooper().getThread();

  public static boolean isMainThread() {
    return Thread.currentThread() == mainThread;
  }

  private static Boolean cachedSharedUserId;

  /**
   * Check whether this application has shareUserId.
   * 
   * @param context the context.
   */
  public static boolean hasSharedUserId(final Context context) {
    // The cache is filled once; a failed lookup is cached as false, so later calls never retry the
    // package query.
    if (cachedSharedUserId == null) {
      try {
        final PackageInfo info =
            context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        cachedSharedUserId = !TextUtils.isEmpty(info.sharedUserId);
      } catch (final PackageManager.NameNotFoundException e) {
        // unexpected.
        cachedSharedUserId = false;
      }
    }
    return cachedSharedUserId.booleanValue();
  }

}
