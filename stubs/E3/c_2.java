/* Stand-in for a library's duration unit, which holds the matching TimeUnit in l. */
package E3;

import java.util.concurrent.TimeUnit;

public final class c_2 {
    public final TimeUnit l;

    public c_2(TimeUnit l) {
        this.l = l;
    }
}
