/* Stand-in for a library's lenient %s formatting; hands on to Guava's Strings.lenientFormat. */
package android.support.v4.media.session;

import com.google.common.base.Strings;

public final class b_2 {
    public static String R(String template, Object... args) {
        return Strings.lenientFormat(template, args);
    }
}
