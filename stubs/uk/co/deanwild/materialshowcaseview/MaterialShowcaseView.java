// Stands in for MaterialShowcaseView: a dimming overlay with a hole around its
// target view and a content box (title, content, dismiss, skip), shown over an activity.
package uk.co.deanwild.materialshowcaseview;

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
import uk.co.deanwild.materialshowcaseview.shape.CircleShape;
import uk.co.deanwild.materialshowcaseview.target.ViewTarget;

public class MaterialShowcaseView extends FrameLayout implements View.OnTouchListener, View.OnClickListener {
    /** Padding around the target. */
    public int l;
    public boolean v, w, x, A, B, H, I;
    /** Fade duration and delay before showing, in ms. */
    public long C, D;
    public int E;
    /** Mask colour. */
    public int y;
    public ArrayList<Object> F;
    public UpdateOnGlobalLayout G;
    public View m;
    public TextView n, o, p, r;
    public CircleShape i;
    public ViewTarget h;
    public Object z;
    private final Paint erase = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaterialShowcaseView(Context context) {
        super(context);
        erase.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /** Delay before showing. */
    public static void e(MaterialShowcaseView view, int delay) { view.D = delay; }

    /** Fade-in duration. */
    public static void f(MaterialShowcaseView view, int duration) { view.C = duration; }

    /** A touch on the target dismisses the overlay. */
    public static void a(MaterialShowcaseView view) { view.w = true; }

    /** The content box's colour; the mask keeps its own. */
    public static void d(MaterialShowcaseView view, int color) { view.m.setBackgroundColor(color); }

    /** Shows the title, the content and the skip button. */
    public static void g(MaterialShowcaseView view) { view.n.setVisibility(VISIBLE); }

    public static void c(MaterialShowcaseView view) { view.o.setVisibility(VISIBLE); }

    public static void b(MaterialShowcaseView view) { view.r.setVisibility(VISIBLE); }

    public void setTarget(ViewTarget target) { h = target; }

    public void setShape(CircleShape shape) { i = shape; }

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
