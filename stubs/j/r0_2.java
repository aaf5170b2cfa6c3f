/*
 * Stand-in for a library's tooltip handler below API 26: it hooks itself to its anchor view a,
 * becomes the active one (k) on a long click and the pending one (j) on hover, and a() hides it.
 */
package j;

import android.view.MotionEvent;
import android.view.View;

public final class r0_2 implements View.OnLongClickListener, View.OnHoverListener {
    public static r0_2 j;
    public static r0_2 k;
    public final View a;
    public final CharSequence text;

    public r0_2(CharSequence text, View anchor) {
        this.text = text;
        this.a = anchor;
        anchor.setOnLongClickListener(this);
        anchor.setOnHoverListener(this);
    }

    public static void b(r0_2 handler) {
        j = handler;
    }

    public void a() {
        if (k == this) k = null;
        if (j == this) j = null;
    }

    @Override
    public boolean onLongClick(View view) {
        k = this;
        return true;
    }

    @Override
    public boolean onHover(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) a();
        else b(this);
        return false;
    }
}
