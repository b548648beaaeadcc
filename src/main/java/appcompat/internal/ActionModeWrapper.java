/*
 * Acts as an action mode that shows its title, subtitle and custom view in the host's context view
 * and forwards menu events to an ActionModeCallback. The constructor registers this object as its
 * menu's callback, so item selections and menu mode changes come back here and go on to the
 * callback. finishMode and invalidate act only while this instance is the host's active mode.
 * finishMode nulls the callback, after which selections return false and menu mode changes are
 * ignored.
 */
package appcompat.internal;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;

import java.lang.ref.WeakReference;

import view.ActionMode;
import view.ActionModeCallback;

public final class ActionModeWrapper extends ActionMode implements MenuBuilder.Callback {

    public final Context context;

    public ActionModeCallback callback;
    public WeakReference viewRef;
    public final MenuBuilder menu;

    public final ActionBarHost host;

    public ActionModeWrapper(ActionBarHost actionBarHost, Context context, ActionModeCallback callback) {
        this.host = actionBarHost;
        this.context = context;
        this.callback = callback;
        MenuBuilder defaultMenu = new MenuBuilder(context);
        // New items show as actions when there is room, unless an item sets otherwise.
        defaultMenu.setDefaultShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        this.menu = defaultMenu;
        this.menu.setCallback(this);
    }

    @Override
    public final void finishMode() {
        if (this.host.activeMode != this) {
            return;
        }

        ActionBarHost actionBarHost = this.host;

        // While the content or the window is hidden, onDestroyActionMode is not called here; the
        // mode and its callback are parked in the host's pending fields instead.
        if (actionBarHost.contentHidden || actionBarHost.windowHidden) {
            this.host.pendingMode = this;
            this.host.pendingCallback = this.callback;
        } else {
            this.callback.onDestroyActionMode(this);
        }
        this.callback = null;

        actionBarHost.setContextViewHidden(false);
        actionBarHost.contextView.closeMode();

        // Gives the overlay layout back the host's own hide-on-scroll setting.
        this.host.overlayLayout.setHideOnContentScrollEnabled(this.host.hideOnContentScroll);

        // Clearing activeMode last turns a second finishMode, or a later invalidate, into a no-op.
        actionBarHost.activeMode = null;
    }

    @Override
    public final View getCustomView() {
        // The view is held weakly, so this returns null if none was set or it has been collected.
        WeakReference weakReference = this.viewRef;
        if (weakReference != null) {
            return (View) weakReference.get();
        }
        return null;
    }

    @Override
    public final Menu getMenu() {
        return this.menu;
    }

    @Override
    public final MenuInflater getMenuInflater() {
        return new SupportMenuInflater(this.context);
    }

    @Override
    public final boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
        ActionModeCallback callback = this.callback;
        if (callback != null) {
            return callback.onActionItemClicked(this, menuItem);
        }
        return false;
    }

    @Override
    public final CharSequence getSubtitle() {
        return this.host.contextView.getSubtitle();
    }

    @Override
    public final CharSequence getTitle() {
        return this.host.contextView.getTitle();
    }

    @Override
    public final void invalidate() {
        if (this.host.activeMode != this) {
            return;
        }
        MenuBuilder menuBuilder = this.menu;
        // Item-change dispatch is paused while the callback prepares the menu and resumed even if
        // the callback throws.
        menuBuilder.stopDispatchingItemsChanged();
        try {
            // callback is not null-checked here; finishMode nulls it only when it also clears
            // activeMode, so the guard above covers this call.
            this.callback.onPrepareActionMode(this, menuBuilder);
        } finally {
            menuBuilder.startDispatchingItemsChanged();
        }
    }

    @Override
    public final boolean isTitleOptional() {
        return host.contextView.isTitleOptional();
    }

    @Override
    public final void setCustomView(View view) {
        host.contextView.setCustomView(view);
        viewRef = new WeakReference(view);
    }

    @Override
    public final void setSubtitle(int id) {
        // The string comes from the host's context, not from this mode's own context.
        setSubtitle(host.context.getResources().getString(id));
    }

    @Override
    public final void setSubtitle(CharSequence subtitle) {
        host.contextView.setSubtitle(subtitle);
    }

    @Override
    public final void setTitle(int id) {
        setTitle(host.context.getResources().getString(id));
    }

    @Override
    public final void setTitle(CharSequence title) {
        host.contextView.setTitle(title);
    }

    @Override
    public final void setTitleOptionalHint(boolean titleOptional) {
        this.titleOptional = titleOptional;
        host.contextView.setTitleOptional(titleOptional);
    }

    @Override
    public final void onMenuModeChange(MenuBuilder menuBuilder) {
        if (this.callback == null) {
            return;
        }
        invalidate();

        // The overflow menu is shown after the menu is prepared again.
        this.host.contextView.showOverflowMenu();
    }
}
