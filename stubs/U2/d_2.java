/* Stand-in for the host's activity type, the one the permission helpers take. */
package U2;

import android.app.Activity;

public class d_2 extends Activity {
}
