package view;

import android.view.Menu;
import android.view.MenuItem;

/**
 * Builds and prepares an action mode's menu and handles its item clicks and its end.
 */
public interface ActionModeCallback {
    boolean onCreateActionMode(ActionMode mode, Menu menu);

    boolean onPrepareActionMode(ActionMode mode, Menu menu);

    boolean onActionItemClicked(ActionMode mode, MenuItem item);

    void onDestroyActionMode(ActionMode mode);
}
