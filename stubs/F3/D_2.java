/* Stand-in for the coroutine dispatchers holder: b is the IO dispatcher of kotlinx-coroutines-core. */
package F3;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Dispatchers;

public final class D_2 {
    public static final CoroutineContext b = Dispatchers.getIO();
}
