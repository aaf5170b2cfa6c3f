/* Stand-in for a library's notification manager wrapper; b is the system NotificationManager. */
package r;

import android.app.NotificationManager;
import android.content.Context;

public final class C_2 {
    public final NotificationManager b;

    public C_2(Context context) {
        b = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
