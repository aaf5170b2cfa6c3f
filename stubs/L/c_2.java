/* Stand-in for a preferences data-store delegate: its file name, migrations and coroutine scope. */
package L;

import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineScope;

public final class c_2 {
    public final String name;
    public final Function1<?, ?> produceMigrations;
    public final CoroutineScope scope;

    public c_2(String name, Function1<?, ?> produceMigrations, CoroutineScope scope) {
        this.name = name;
        this.produceMigrations = produceMigrations;
        this.scope = scope;
    }
}
