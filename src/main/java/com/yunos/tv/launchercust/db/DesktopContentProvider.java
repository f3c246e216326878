/*
 * Exposes DBHelper's recommends and labels tables through a ContentProvider. URIs under DBHelper's
 * authority match code 1 for lcts/recommends or code 2 for lcts/labels, and each operation picks
 * its table by that code and throws IllegalArgumentException for any other URI. onCreate only
 * builds the helper, so the database is opened on the first call that needs it. Selection strings
 * and arguments go straight to SQLite, so callers such as RecommendStore decide which rows are
 * touched.
 */
package com.yunos.tv.launchercust.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import anetwork.channel.monitor.speed.LauncherLog;

/**
 * the provider of desktop content
 * 
 */
public class DesktopContentProvider extends ContentProvider {

    /**
     * Codes 1 and 2 are used by the switch in all four operations, so a new table needs a case
     * added in each of them.
     */
    private static final UriMatcher uriMatcher;

    static{
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(DBHelper.recommendAuthority, "lcts/recommends", 1);
        uriMatcher.addURI(DBHelper.recommendAuthority, "lcts/labels", 2);
    }

    /**
     * Set in onCreate, which the system calls before any query or change reaches the provider.
     */
    private DBHelper dbHelper = null;
    

    /**
     * delete a item of recommend or label
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
        int affected = 0;
        switch(uriMatcher.match(uri)){
            case 1:
                // Returns the number of rows removed. A null selection removes every row in the
                // table.
                affected = sqliteDB.delete("recommends", selection, selectionArgs);
                break;
            case 2:
                affected = sqliteDB.delete("labels", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Error Uri: " + uri);
        }
        if (affected < 0){
            throw new SQLiteException("Unable to delete " + selection + " for " + uri);
        }        
        return affected;
    }

    public String getType(Uri uri) {
        // No MIME type is reported for either URI.
        return null;
    }

    /**
     * insert a item of recommend or lable to database
     */
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
        long rowId = 0;
        switch (uriMatcher.match(uri)){
           case 1:
               // The second argument names the column SQLite sets to NULL when values is empty:
               // meta_id for recommends and lab_type for labels.
               rowId = sqliteDB.insert("recommends", "meta_id", values);
               break;
           case 2:
               rowId = sqliteDB.insert("labels", "lab_type", values);
               break;
           default:
               throw new IllegalArgumentException("Error Uri: " + uri);
               
        }
        // SQLiteDatabase.insert returns -1 on failure, such as a primary-key clash, and this turns
        // it into SQLiteException. On success the row id is appended, so row 5 gives
        // ".../lcts/recommends/5".
        if (rowId < 0){
           throw new SQLiteException("Unable to insert " + values + " for " + uri);                               
        }
        return ContentUris.withAppendedId(uri, rowId);
    }

    /**
     * create a database provider
     */
    public boolean onCreate() {
        Context context = getContext();
        dbHelper = new DBHelper(context);
        LauncherLog.debug("DesktopContentProvider Provider Create");
        return true;
    }

    /**
     * query the database
     */
    public Cursor query(Uri uri, 
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder){
        // The caller owns and must close the returned cursor. There is no grouping or limit, and
        // no notification URI is set.
        SQLiteDatabase sqliteDB = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)){
            case 1:
                queryBuilder.setTables("recommends");
                break;
            case 2:
                queryBuilder.setTables("labels");
                break;
            default:
                throw new IllegalArgumentException("Error Uri: " + uri);
        }
        Cursor cursor = queryBuilder.query(sqliteDB, projection, selection, 
                selectionArgs, null, null, sortOrder, null);
        return cursor;
    }

    /** update a item of the database
     */
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
        int affected = 0;
        switch (uriMatcher.match(uri)){
            case 1:
                affected = sqliteDB.update("recommends", values, selection, selectionArgs);
                break;
            case 2:
                affected = sqliteDB.update("labels", values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Error Uri: " + uri);
                
        }
        // Returns 0 without an exception when no row matches the selection.
        return affected;
    }
}
