/*
 * Keeps the recommend entries and labels for the current launcher code in DesktopContentProvider's
 * tables, going through the ContentResolver with DBHelper's URIs. A process-wide singleton holds
 * the launcher code, which must be set with setLauncherCode before use, and every query, insert,
 * update and delete filters or tags rows by it. All public methods synchronize on the instance, so
 * multi-step sequences such as saveLabels' delete-then-insert do not interleave within the
 * process. Saves and updates report the entry through AnalyticsReporter.logItemStored, and the
 * executor action is stored as serialized bytes and rebuilt on read.
 */
package com.yunos.tv.launchercust.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import anetwork.channel.monitor.speed.LauncherLog;

import com.yunos.tv.launchercust.action.LaunchAction;
import com.yunos.tv.launchercust.action.RecommendEntry;
import com.yunos.tv.launchercust.analytics.AnalyticsReporter;
import com.yunos.tv.launchercust.util.ObjectSerializer;

import java.util.ArrayList;
import java.util.List;

/**
 * the store of the recommends information
 *
 */
public class RecommendStore{
    
    /**
     * Created once per process. The context passed to the first getInstance call is kept, and the
     * context argument of later calls is ignored.
     */
    private static RecommendStore instance = null;
    private RecommendStore(Context context) { 
        
    	this.context = context;
    	
    }

    public static RecommendStore getInstance(Context context) {
        
        if (instance == null) {
            synchronized (RecommendStore.class) {
                if (instance == null) {
                    instance = new RecommendStore(context);
                }
            }
        }
        return instance;
    }
    
    
    /**
     * delete all labels of the current launcher code
     */
    private synchronized void deleteLabels() {
        // Deletes by launcher code only. A failure is logged and swallowed, so saveLabels still
        // goes on to insert.
        ContentResolver resolver = this.context.getContentResolver();
        try {
            int count = resolver.delete(DBHelper.labelsUri, "launcher_code=?", new String[]{getLauncherCode()}); 
            LauncherLog.debug("Delete count:" + count);
        } catch (Exception e) {
            LauncherLog.debug("Delete Label failed: ", RecommendStore.class, e);
        }

    }
    
    
    /**
     * get the launcher code
     */
    public synchronized final String getLauncherCode() {
        // Null until setLauncherCode is called. A null value here makes every filtered query match
        // no rows.
        return launcherCode;
    }
    
    private final Context context;
       
    /**
     * add a item recommend from this way
     */
    public synchronized final void saveRecommend(RecommendEntry recommendEntry) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // launcher_code and position form the primary key, so saving a position that is already
        // stored fails in the provider. The exception is caught and logged, and no analytics event
        // is sent, so use updateRecommend to change an existing row.
        values.put("launcher_code", getLauncherCode());
        values.put("position", recommendEntry.getPosition());
        values.put("title", (String)recommendEntry.getEntry().get("title"));
        values.put("summary", (String)recommendEntry.getEntry().get("summary"));
        values.put("picMulti", (String)recommendEntry.getEntry().get("picMulti"));
        // "action" is set first from the entry's "type" and then overwritten by getAction(), so
        // the stored action is always getAction().
        values.put("action", (String)recommendEntry.getEntry().get("type"));
        values.put("stream", (String)recommendEntry.getEntry().get("stream"));
        values.put("pic_urls", recommendEntry.getPictureUrls());
        values.put("meta_id", recommendEntry.getMetaId());
        values.put("action", recommendEntry.getAction());
        values.put("verfify_code", recommendEntry.getVerifyCode());
        values.put("extra_info", "");
        // getRecommend casts these bytes back to LaunchAction, so the executor must survive
        // ObjectSerializer's round trip.
        values.put("executor", ObjectSerializer.serialize(recommendEntry.getExecutor()));
        try {
            Uri result = resolver.insert(DBHelper.recommendsUri, values);
            LauncherLog.debug("insert uri: " + result, RecommendStore.class);
            // Reached only when the insert did not throw.
            AnalyticsReporter.logItemStored(recommendEntry);
        } catch (Exception e) {
            LauncherLog.debug("add recommend failed : ", RecommendStore.class, e);
        }
    }
    
    /**
     * Changing this value switches which rows every later call reads, updates and deletes.
     */
    private String launcherCode = null;
    
    public synchronized final void setLauncherCode(String launcherCode) {
        this.launcherCode = launcherCode;
    }
    
    /**
     * replace the labels of the current launcher code
     */
    public synchronized final void saveLabels(List labels, String labelStr) {
        // Old labels are removed first. If that delete fails, the inserts below still run and may
        // clash on (launcher_code, lab_key).
        deleteLabels();
        
        ContentResolver resolver = context.getContentResolver();
        Uri result;
        // A single ContentValues is reused. Each pass overwrites all three keys, so nothing is
        // carried over from the previous label.
        ContentValues values = new ContentValues();
            
        for (int i = 0; i < labels.size(); i++) {
            Label label = (Label) labels.get(i);
            values.put("launcher_code", getLauncherCode());
            values.put("lab_key", label.getKey());
            values.put("lab_type", label.getType());
            try {
                // A failed insert, such as a duplicate key within the list, is logged, and the
                // loop moves on to the next label.
                result = resolver.insert(DBHelper.labelsUri, values);
                LauncherLog.debug("insert uri: " + result, RecommendStore.class);
            } catch (Exception e) {
                LauncherLog.debug("add Label failed : ", RecommendStore.class, e);
            }
            
        }
        // The raw label string is saved under the launcher code even if some inserts failed.
        // DBHelper clears these preferences on a schema change.
        context.getSharedPreferences("label", Context.MODE_PRIVATE).edit().putString(getLauncherCode(), labelStr).commit();
    }
    
    /***
     * get the information of recommend
     * 
     * @return recommendEntry
     */
    public synchronized final RecommendEntry getRecommend(String position){
        
        RecommendEntry recommendEntry = null;
        // Returns null when the position or the launcher code is null or empty, or when no row
        // matches.
        if (position != null && !position.equalsIgnoreCase("") 
                && getLauncherCode() != null && !getLauncherCode().equalsIgnoreCase("")) {
            LauncherLog.debug("getRecommend position: " + position + " launchcode=" + getLauncherCode(), RecommendStore.class);
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = null;
            try {
                cursor = resolver.query(DBHelper.recommendsUri, null, "launcher_code=? and position=?",
                        new String[]{getLauncherCode(), position}, "launcher_code,position asc");
                // The primary key allows at most one matching row. Query exceptions propagate to
                // the caller, and finally still closes the cursor.
                if (cursor.moveToNext()) {
                    recommendEntry = new RecommendEntry();
                    String launcherCode = cursor.getString(cursor.getColumnIndex("launcher_code"));
                    recommendEntry.setLauncherCode(launcherCode);
                    position = cursor.getString(cursor.getColumnIndex("position"));
                    recommendEntry.setPosition(position);
                    recommendEntry.getEntry().put("title", cursor.getString(cursor.getColumnIndex("title")));
                    recommendEntry.getEntry().put("summary", cursor.getString(cursor.getColumnIndex("summary")));
                    recommendEntry.getEntry().put("picMulti", cursor.getString(cursor.getColumnIndex("picMulti")));
                    // The entry's "type" is filled from the action column, so after a round trip
                    // it holds the getAction() value that was saved.
                    recommendEntry.getEntry().put("type", cursor.getString(cursor.getColumnIndex("action")));
                    recommendEntry.getEntry().put("stream", cursor.getString(cursor.getColumnIndex("stream")));
                    recommendEntry.loadPictureUrls(cursor.getString(cursor.getColumnIndex("pic_urls")));
                    recommendEntry.setMetaId(cursor.getString(cursor.getColumnIndex("meta_id")));
                    recommendEntry.setAction(cursor.getString(cursor.getColumnIndex("action")));
                    recommendEntry.setVerifyCode(cursor.getString(cursor.getColumnIndex("verfify_code")));
                    String extraStr = cursor.getString(cursor.getColumnIndex("extra_info"));
                    byte[] blobValue = cursor.getBlob(cursor.getColumnIndex("executor"));
                    // A blob that deserializes to another class throws ClassCastException out of
                    // this method.
                    LaunchAction executor = (LaunchAction)ObjectSerializer.deserialize(blobValue);
                    recommendEntry.setExecutor(executor);
                    
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return recommendEntry;
    }
    
    /**
     * get the information of positions which position the store of the recommend;
     * @return positions
     */
    public synchronized final ArrayList getPositions() {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        ArrayList positions;
        try {
            // position is a char column and so compares as text: "10" sorts before "2". A cursor
            // with no rows gives an empty list, and query exceptions propagate.
            cursor = resolver.query(DBHelper.recommendsUri, null, "launcher_code=?", 
                    new String[]{getLauncherCode()}, "launcher_code,position asc");
            positions = new ArrayList();
            if (cursor.moveToFirst()){
                do {            
                   String position = cursor.getString(cursor.getColumnIndex("position"));
                   positions.add(position);                  
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            
        }

        return positions;
    }

    /**
     * update the information of the store;
     */
    public synchronized final void updateRecommend(RecommendEntry recommendEntry) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("title", (String)recommendEntry.getEntry().get("title"));
        values.put("summary", (String)recommendEntry.getEntry().get("summary"));
        values.put("picMulti", (String)recommendEntry.getEntry().get("picMulti"));
        values.put("action", (String)recommendEntry.getEntry().get("type"));
        values.put("stream", (String)recommendEntry.getEntry().get("stream"));
        values.put("pic_urls", recommendEntry.getPictureUrls());
        values.put("meta_id", recommendEntry.getMetaId());
        values.put("action", recommendEntry.getAction());
        values.put("extra_info", "");
        values.put("executor", ObjectSerializer.serialize(recommendEntry.getExecutor()));
        values.put("verfify_code", recommendEntry.getVerifyCode());
        try {
            // Only the row with the current launcher code and this entry's position is changed.
            // The key columns are not in values, so a row never moves. When nothing matches, 0 is
            // logged and logItemStored still runs.
            int affected = resolver.update(DBHelper.recommendsUri, values, "launcher_code= ? and position=?", 
                    new String[]{getLauncherCode(), recommendEntry.getPosition()});
            LauncherLog.debug("update count: " + affected, RecommendStore.class);
            AnalyticsReporter.logItemStored(recommendEntry);
        } catch (Exception e) {
            LauncherLog.debug("updateRecommend failed: ", RecommendStore.class, e);
        }
    }

    /**
     * get the information about the label
     * @return labels
     */
    public synchronized ArrayList getLabels() {
        ArrayList results = null;
        // Returns null rather than an empty list when no launcher code is set.
        if (getLauncherCode() == null || getLauncherCode().equalsIgnoreCase("")) {
            return null;
        }
        LauncherLog.debug("Get Labels from launchcode:" + getLauncherCode(), RecommendStore.class);
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        Label label = null;
        results = new ArrayList();
       
        try {
            // All rows share one launcher code, so sorting by it leaves their order unspecified.
            // Query errors are printed, and the labels read so far are returned.
            cursor = resolver.query(DBHelper.labelsUri, null, "launcher_code=?", 
                    new String[]{getLauncherCode()}, "launcher_code asc");
            while (cursor.moveToNext()){
                label = new Label();
                label.setType(cursor.getString(cursor.getColumnIndex("lab_type"))) ;
                label.setKey(cursor.getString(cursor.getColumnIndex("lab_key")));
                results.add(label);
                LauncherLog.debug("get label:key=" + label.getKey() + ",type=" + label.getType());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;  
        
    }

    /**
     * delete the specific position 
     */
    public synchronized final void deleteRecommend(String position) {
        ContentResolver resolver = context.getContentResolver();
        try {            
            // The count is 0 when the position is absent. Failures are logged and not rethrown.
            int count = resolver.delete(DBHelper.recommendsUri, "launcher_code=? and position=?", 
                    new String[]{getLauncherCode(), position}); 
            LauncherLog.debug("Delete count:" + count);
        } catch (Exception e) {
            LauncherLog.debug("Delete Recommend failed: ", RecommendStore.class, e);
        }
   }
}
