/* Stand-in for a library's version-specific receiver registration (API 33 and up, API 26 to 32). */
package D;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public final class e_2 {
    public static void o(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    public static void n(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, null, null, 0);
    }
}
