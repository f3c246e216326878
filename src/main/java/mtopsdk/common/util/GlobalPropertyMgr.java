/*
 * Lazily creates one shared manager and, on the first call that supplies a Context, copies the
 * "mtopsdk.property" asset into a static table of string pairs. The instance holds no state of its
 * own: every read goes to the static globalProp, so getProperty finds values only after
 * getInstance has loaded them.
 */
package mtopsdk.common.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class GlobalPropertyMgr {

    private static final String TAG = "mtopsdk.GlobalPropertyMgr";
    private static GlobalPropertyMgr instance = null;
    /**
     * Static and shared by the whole process; filled only by loadProperties.
     */
    private static Hashtable globalProp = new Hashtable();
    /**
     * 全局环境变量是否已读取的标志
     */
    private static boolean isInitSuccess = false;

    private GlobalPropertyMgr() {
    }

    /**
     * @param context 
     * @return
     */
    public static synchronized GlobalPropertyMgr getInstance(Context context) {
        if (instance == null) {
            instance = new GlobalPropertyMgr();
        }
        // A null context leaves isInitSuccess false, so a later call that passes a context can
        // still load the file.
        if (!isInitSuccess) {
            if (context == null) {
                TBSdkLog.e(TAG, "miss context argument,load property file failed");
            }else {
                initMtopSdkProperty(context);                
            }
        }
        return instance;
    }

    /**
     * init mtopsdk Global property
     * 
     * @param context
     */
    private static void initMtopSdkProperty(Context context) {

        AssetManager asm = context.getAssets();
        InputStream inStream = null;
        try {
            inStream = asm.open("mtopsdk.property");
            Properties prop = new Properties();
            prop.load(inStream);
            loadProperties(prop);
            isInitSuccess = true;
            TBSdkLog.d(TAG, "load property file succeed");
        } catch (Exception e) {
            // 读取失败也标记为已初始化，不再重复读取
            isInitSuccess = true;
            TBSdkLog.e(TAG, "read mtopsdk.property failed!");
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * load properties
     * 
     * @param prop
     */
    private static void loadProperties(Properties prop) {
        // Null or empty properties leave the table unchanged.
        if (null == prop || prop.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<Object, Object>> it = prop.entrySet().iterator();

        while (it.hasNext()) {
            // Each entry is guarded on its own, so a bad entry is logged and skipped while the
            // rest still load.
            try {
                Map.Entry<Object, Object> entry = it.next();
                Object key = entry.getKey();
                Object value = entry.getValue();
                globalProp.put(key.toString(), value.toString());
            } catch (Exception e) {
                TBSdkLog.e(TAG, "[loadPropertiesIgnoreCase] load  property error" + e.toString());
            }
        }
    }

    /**
     * Returns the live shared table, so a caller's changes are seen by every other user.
     */
    public Hashtable getProperties() {
        return globalProp;
    }

    public String getProperty(String key) {
        // A blank key gives an empty string, while a key that is not in the table gives null.
        return StringUtils.isBlank(key) ? "" : (String)globalProp.get(key);
    }
}
