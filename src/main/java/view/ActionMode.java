package view;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

/**
 * A contextual mode of the user interface, shown in place of the action bar.
 */
public abstract class ActionMode {

    /** Whether the title may be left out when space is short. */
    public boolean titleOptional;

    public abstract void finishMode();

    public abstract View getCustomView();

    public abstract Menu getMenu();

    public abstract MenuInflater getMenuInflater();

    public abstract CharSequence getSubtitle();

    public abstract CharSequence getTitle();

    /**
     * Asks the mode to refresh its menu, for example after its items' state changes.
     */
    public abstract void invalidate();

    public abstract boolean isTitleOptional();

    public abstract void setCustomView(View view);

    /**
     * The resource id form; implementations resolve it to text.
     */
    public abstract void setSubtitle(int id);

    public abstract void setSubtitle(CharSequence subtitle);

    public abstract void setTitle(int id);

    public abstract void setTitle(CharSequence title);

    /**
     * Only a hint; isTitleOptional reports whether the mode honours it.
     */
    public abstract void setTitleOptionalHint(boolean titleOptional);
}
