/* Stand-in for a preferences data store's default migrations: a context gives no migrations. */
package L;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import kotlin.jvm.functions.Function1;

public final class a_2 {
    public static final Function1<Context, List<Object>> m = context -> Collections.emptyList();
}
