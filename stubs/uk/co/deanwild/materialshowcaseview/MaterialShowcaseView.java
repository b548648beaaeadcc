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
    public int shapePadding;
    public boolean v, dismissOnTargetTouch, x, A, useFadeAnimation, H, I;
    /** Fade duration and delay before showing, in ms. */
    public long fadeDurationInMillis, delayInMillis;
    public int E;
    /** Mask colour. */
    public int maskColour;
    public ArrayList<Object> listeners;
    public UpdateOnGlobalLayout layoutListener;
    public View contentBox;
    public TextView titleTextView, contentTextView, dismissButton, skipButton;
    public CircleShape shape;
    public ViewTarget target;
    public Object animationFactory;
    private final Paint erase = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaterialShowcaseView(Context context) {
        super(context);
        erase.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /** Delay before showing. */
    public static void setDelay(MaterialShowcaseView view, int delay) { view.delayInMillis = delay; }

    /** Fade-in duration. */
    public static void setFadeDuration(MaterialShowcaseView view, int duration) { view.fadeDurationInMillis = duration; }

    /** A touch on the target dismisses the overlay. */
    public static void setDismissOnTargetTouch(MaterialShowcaseView view) { view.dismissOnTargetTouch = true; }

    /** The content box's colour; the mask keeps its own. */
    public static void setContentBoxColour(MaterialShowcaseView view, int color) { view.contentBox.setBackgroundColor(color); }

    /** Shows the title, the content and the skip button. */
    public static void showTitle(MaterialShowcaseView view) { view.titleTextView.setVisibility(VISIBLE); }

    public static void showContent(MaterialShowcaseView view) { view.contentTextView.setVisibility(VISIBLE); }

    public static void showSkip(MaterialShowcaseView view) { view.skipButton.setVisibility(VISIBLE); }

    public void setTarget(ViewTarget target) { this.target = target; }

    public void setShape(CircleShape shape) { this.shape = shape; }

    public void setAnimationFactory(Object factory) { animationFactory = factory; }

    /** Shows the overlay over the activity after the delay, fading in. */
    public void show(Activity activity) {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        postDelayed(() -> {
            setVisibility(VISIBLE);
            ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).setDuration(fadeDurationInMillis).start();
        }, delayInMillis);
    }

    /** Hides the overlay and takes it off the screen. */
    public void hide() {
        // Removes at once with no fade-out, unlike the library, whose hide animates out when
        // animation is on.
        setVisibility(GONE);
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawColor(maskColour);
        if (target != null && shape != null) {
            int[] at = new int[2];
            int[] own = new int[2];
            target.view.getLocationInWindow(at);
            getLocationInWindow(own);
            float cx = at[0] - own[0] + target.view.getWidth() / 2f;
            float cy = at[1] - own[1] + target.view.getHeight() / 2f;
            canvas.drawCircle(cx, cy, Math.max(target.view.getWidth(), target.view.getHeight()) / 2f + shape.padding, erase);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (dismissOnTargetTouch && target != null && event.getAction() == MotionEvent.ACTION_UP) {
            int[] at = new int[2];
            target.view.getLocationOnScreen(at);
            if (event.getRawX() >= at[0] && event.getRawX() <= at[0] + target.view.getWidth()
                    && event.getRawY() >= at[1] && event.getRawY() <= at[1] + target.view.getHeight()) hide();
        }
        return true;
    }

    /**
     * Any click hides; the library hides on the dismiss button and skips the sequence on skip.
     */
    @Override
    public void onClick(View view) { hide(); }
}
