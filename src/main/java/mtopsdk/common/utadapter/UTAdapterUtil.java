/*
 * Formats and forwards tracking events. describeEvent turns one event into a readable string. The
 * commit overloads flatten a key-value map into "key=value" strings and pass them to
 * UTAdapter.commit; the String overload catches and logs any Throwable, so tracking never breaks
 * its caller.
 */
package mtopsdk.common.utadapter;

import java.util.Map;

import mtopsdk.common.util.StackTraceUtil;
import mtopsdk.common.util.TBSdkLog;
import mtopsdk.common.util.UTAdapter;

public final class UTAdapterUtil {

    private UTAdapterUtil() {};

    /**
     * UT埋点信息描述
     * 
     * @param eventId
     * @param arg1
     * @param arg2
     * @param arg3
     * @param args
     * @return string value
     */
    public static String describeEvent(int eventId, String arg1, String arg2, String arg3, Map args) {
        // Builds text such as eventId=7;arg1=a;arg2=b;arg3=c, where a null arg prints as "null";
        // ";args=" plus the map's toString is added only when args is non-null.
        final StringBuilder sb = new StringBuilder();
        sb.append("eventId=").append(eventId);
        sb.append(";").append("arg1=").append(arg1);
        sb.append(";").append("arg2=").append(arg2);
        sb.append(";").append("arg3=").append(arg3);
        if (args != null) {
            sb.append(";").append("args=").append(args.toString());
        }
        return sb.toString();
    }

    public static void commit(String pageName, int eventId, int param1, String param2,
                               String param3, Map<String, String> args) {
        // Only converts param1 to text, so 200 becomes "200", and then delegates to the String
        // overload.
        commit(pageName, eventId, String.valueOf(param1), param2, param3, args);
    }

    public static void commit(String pageName, int eventId, String param1, String param2,
                               String param3, Map<String, String> args) {
        try {
            String[] array;
            // A null or empty map still sends an empty array rather than null.
            if (args == null || args.isEmpty()) {
                array = new String[0];
            } else {
                array = new String[args.size()];
                int i = 0;
                for (Map.Entry<String, String> entry : args.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // A null key yields an empty string, so the array keeps exactly one slot per
                    // entry; a null value under a non-null key becomes "key=null" through string
                    // concatenation.
                    if (key == null) {
                        array[i] = "";
                    } else {
                        array[i] = key + "=" + value;
                    }
                    i++;
                }
            }
            UTAdapter.commit(pageName, eventId, param1, param2, param3, array);
        } catch (Throwable e) {
            TBSdkLog.e(
                       "mtopsdk.UTAdapterUtil",
                       StackTraceUtil
                               .getCustomStackTrace(
                                                    e,
                                                    "UTAdapterUtil commit(String pageName, int eventId, String arg1, String arg2, String arg3, Map<String,String> args) failed. ---"));
        }
    }
}
