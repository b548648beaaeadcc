/*
 * Holds an action bar's context bar and overlay layout, plus mutable state that other code reads
 * and sets directly: the current and next action mode, the pending callback and three visibility
 * flags. setContextViewHidden switches the context bar between GONE and VISIBLE.
 */
package appcompat.internal;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionBarOverlayLayout;

import view.ActionModeCallback;

/**
 * The action bar whose context bar shows an ActionModeWrapper.
 */
public class ActionBarHost {
    public final Context context;
    public final ActionBarContextView contextView;
    public final ActionBarOverlayLayout overlayLayout;

    public ActionModeWrapper activeMode;
    public ActionModeWrapper pendingMode;
    public ActionModeCallback pendingCallback;

    public boolean contentHidden;
    public boolean windowHidden;
    public boolean hideOnContentScroll;

    public ActionBarHost(Context context, ActionBarContextView contextView, ActionBarOverlayLayout overlayLayout) {
        this.context = context;
        this.contextView = contextView;
        this.overlayLayout = overlayLayout;
    }

    public void setContextViewHidden(boolean hidden) {
        // GONE rather than INVISIBLE, so a hidden bar takes no layout space.
        contextView.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }
}
