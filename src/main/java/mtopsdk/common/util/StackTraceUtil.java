/*
 * Builds one text report of a failure, a heading line followed by the throwable's stack trace, for
 * logging.
 */
package mtopsdk.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTraceUtil {

    /**
     * The heading followed by the throwable's full stack trace.
     */
    public static String getCustomStackTrace(Throwable t, String heading) {
        StringWriter result = new StringWriter();
        result.append(heading).append('\n');
        if (t != null) {
            // A null throwable leaves only the heading and its newline.
            t.printStackTrace(new PrintWriter(result));
        }
        return result.toString();
    }
}
