/*
 * Opens the SQLite database behind DesktopContentProvider and creates its recommends and labels
 * tables. The database name, the provider authority and both content URIs come from native methods
 * in the "security-jni" library, which is loaded when the class initializes, so the provider and
 * RecommendStore share the same values. Any change of schema version, whether up or down, drops
 * both tables, recreates them empty and clears the "label" preferences that RecommendStore keeps
 * alongside them.
 */
package com.yunos.tv.launchercust.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import anetwork.channel.monitor.speed.LauncherLog;

import com.yunos.tv.launchercust.util.DeviceInfo;

/**
 * the database helper, creating both recommends and label database.
 */
public class DBHelper extends SQLiteOpenHelper {

    static {
  		// If the library cannot be loaded, System.loadLibrary throws UnsatisfiedLinkError, class
  		// initialization fails, and none of the static URIs below can be used.
  		System.loadLibrary("security-jni");
  	}
  	public static native String aFromJNI();
  	public static native String bFromJNI();
  	public static native String cFromJNI();
  	public static native String dFromJNI();
  	private static final String dbName = aFromJNI();
  	public static final String recommendAuthority = bFromJNI();
    public static final Uri recommendsUri = Uri.parse(cFromJNI());
    public static final Uri labelsUri = Uri.parse(dFromJNI());
    /**
     * Changing this number triggers onUpgrade or onDowngrade on existing installs, and both erase
     * all stored recommends and labels.
     */
    private static final int dbVersion = 18;

    /**
    * create a database helper
    */
    public DBHelper(Context context) {
        super(context, dbName, null, dbVersion);
    }
    
    /**
     * create the database
     */
    public void onCreate(SQLiteDatabase db) {
        LauncherLog.debug("DBHelper onCreate() called", DBHelper.class);
        // Each launcher code holds at most one row per position, so an insert on an existing
        // (launcher_code, position) fails. The executor column holds serialized action bytes, and
        // the column name verfify_code is matched as written by RecommendStore.
        db.execSQL("CREATE TABLE IF NOT EXISTS recommends ("
                + "launcher_code char Not Null,"
                + "position char Not Null,"
                + "title char,"
                + "summary char,"
                + "picMulti char,"
                + "stream char,"
                + "pic_urls char,"
                + "meta_id char,"
                + "action char,"
                + "verfify_code char,"
                + "extra_info char,"
                + "executor blob, "
                + "Primary Key (launcher_code,position)"
                + ")"
        ); 
        // One launcher code cannot store the same lab_key twice, even with different types.
        db.execSQL("CREATE TABLE IF NOT EXISTS labels (" 
                + "launcher_code char Not Null,"
                + "lab_type char Not Null,"  
                + "lab_key char Not Null, "    
                + "Primary Key (launcher_code,lab_key)" 
                + ")"
        );
    }
    
    /**upgrade a recommend database
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LauncherLog.debug("DBHelper onUpgrade() called", DBHelper.class);
        db.execSQL("DROP TABLE IF EXISTS recommends");
        db.execSQL("DROP TABLE IF EXISTS labels");
        onCreate(db);
        // The preferences are cleared together with the tables so that label strings saved by
        // saveLabels do not outlive their rows. This relies on DeviceInfo.getAppContext()
        // returning a context.
        Context context =  DeviceInfo.getAppContext();
        context.getSharedPreferences("label", Context.MODE_PRIVATE).edit().clear().commit();
    }
    
    /**
     * @see android.database.sqlite.SQLiteOpenHelper#onDowngrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Same reset as onUpgrade. Without this override, SQLiteOpenHelper's default onDowngrade
        // throws when the stored version is newer.
        LauncherLog.debug("SQLiteHelper onDowngrade");
        db.execSQL("DROP TABLE IF EXISTS recommends");
        db.execSQL("DROP TABLE IF EXISTS labels");
        onCreate(db);
        Context context =  DeviceInfo.getAppContext();
        context.getSharedPreferences("label", Context.MODE_PRIVATE).edit().clear().commit();
    }
    
}
