/* Stand-in for a library's assertions and URI resolution; resolution hands on to java.net.URI. */
package Z;

import android.net.Uri;

import java.net.URI;

public final class a_2 {
    public static void d(boolean expression) {
        if (!expression) throw new IllegalArgumentException();
    }

    public static Uri v(String base, String reference) {
        return Uri.parse(URI.create(base).resolve(reference).toString());
    }

    public static Object j(Object reference, String message) {
        if (reference == null) throw new NullPointerException(message);
        return reference;
    }
}
