// Stands in for MaterialShowcaseView (shrunk as cj.e_2): a dimming overlay with a hole around its
// target view and a content box (title, content, dismiss, skip), shown over an activity.
package cj;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import java.util.ArrayList;

public class e_2 extends FrameLayout implements View.OnTouchListener, View.OnClickListener {
    /** Padding around the target. */
    public int l;
    public boolean v, w, x, A, B, H, I;
    /** Fade duration and delay before showing, in ms. */
    public long C, D;
    public int E;
    /** Mask colour. */
    public int y;
    public ArrayList<Object> F;
    public n.e_2 G;
    public View m;
    public TextView n, o, p, r;
    public s8.i_2 i;
    public ej.b_2 h;
    public Object z;
    private final Paint erase = new Paint(Paint.ANTI_ALIAS_FLAG);

    public e_2(Context context) {
        super(context);
        erase.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /** Delay before showing. */
    public static void e(e_2 view, int delay) { view.D = delay; }

    /** Fade-in duration. */
    public static void f(e_2 view, int duration) { view.C = duration; }

    /** A touch on the target dismisses the overlay. */
    public static void a(e_2 view) { view.w = true; }

    /** The content box's colour; the mask keeps its own. */
    public static void d(e_2 view, int color) { view.m.setBackgroundColor(color); }

    /** Shows the title, the content and the skip button. */
    public static void g(e_2 view) { view.n.setVisibility(VISIBLE); }

    public static void c(e_2 view) { view.o.setVisibility(VISIBLE); }

    public static void b(e_2 view) { view.r.setVisibility(VISIBLE); }

    public void setTarget(ej.b_2 target) { h = target; }

    public void setShape(s8.i_2 shape) { i = shape; }

    public void setAnimationFactory(Object factory) { z = factory; }

    /** Shows the overlay over the activity after the delay, fading in. */
    public void k(Activity activity) {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this, new LayoutParams(-1, -1));
        postDelayed(() -> {
            setVisibility(VISIBLE);
            ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).setDuration(C).start();
        }, D);
    }

    /** Hides the overlay and takes it off the screen. */
    public void i() {
        setVisibility(GONE);
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawColor(y);
        if (h != null && i != null) {
            int[] at = new int[2];
            int[] own = new int[2];
            h.view.getLocationInWindow(at);
            getLocationInWindow(own);
            float cx = at[0] - own[0] + h.view.getWidth() / 2f;
            float cy = at[1] - own[1] + h.view.getHeight() / 2f;
            canvas.drawCircle(cx, cy, Math.max(h.view.getWidth(), h.view.getHeight()) / 2f + i.padding, erase);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (w && h != null && event.getAction() == MotionEvent.ACTION_UP) {
            int[] at = new int[2];
            h.view.getLocationOnScreen(at);
            if (event.getRawX() >= at[0] && event.getRawX() <= at[0] + h.view.getWidth()
                    && event.getRawY() >= at[1] && event.getRawY() <= at[1] + h.view.getHeight()) i();
        }
        return true;
    }

    @Override
    public void onClick(View view) { i(); }
}
