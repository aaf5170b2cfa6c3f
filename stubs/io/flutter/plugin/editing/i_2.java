/* Stand-in for the host's tooltip helper from API 26 on. */
package io.flutter.plugin.editing;

import android.view.View;

public final class i_2 {
    public static void l(CharSequence text, View view) {
        view.setTooltipText(text);
    }
}
