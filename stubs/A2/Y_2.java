/* Stand-in for a library's immutable map holder: r is the empty header map of a data spec. */
package A2;

import java.util.Collections;
import java.util.Map;

public final class Y_2 {
    public static final Map<String, String> r = Collections.emptyMap();
}
