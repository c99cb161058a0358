/*
 * Lets a menu item's action view expand and collapse freely. On collapse it posts a
 * MenuActionRunnable to the handler from ToolUtils.getMainHandler.
 */
package pl.mirotro;

import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

import pl.mirotro.tools.ToolUtils;

class MenuItemListener implements MenuItemCompat.OnActionExpandListener {
    final MiroTroActivity activity;

    MenuItemListener(final MiroTroActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemActionExpand(final MenuItem item) {
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(final MenuItem item) {
        // Posting delays the fragment's onHideError until after this collapse callback has
        // returned.
        final Handler handler = ToolUtils.getMainHandler();
        handler.post(new MenuActionRunnable(this));
        return true;
    }
}
