/*
 * Drawer listener that stops both drawers from staying open together and ties the left drawer to
 * the options menu and the current fragment. Opening the right drawer only closes the left one.
 * Any other drawer id is handled as the left drawer.
 */
package pl.mirotro;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

class DrawerToggle extends ActionBarDrawerToggle {
    final BaseActivity activity;

    DrawerToggle(final BaseActivity activity, final Activity hostActivity, final DrawerLayout drawerLayout,
            final Toolbar toolbar, final int openDrawerContentDescRes, final int closeDrawerContentDescRes) {
        super(hostActivity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.activity = activity;
    }

    @Override
    public void onDrawerOpened(final View drawerView) {
        switch (drawerView.getId()) {
        case R.id.right_drawer:
            activity.closeLeftDrawer();
            break;
        default:
            activity.closeRightDrawer();
            // Opening the left drawer hides the fragment's progress, and closing it later calls
            // the fragment's onShowError.
            if (activity.currentFragment != null) {
                activity.currentFragment.onHideProgress();
            }
            activity.supportInvalidateOptionsMenu();
            break;
        }
    }
    
    @Override
    public void onDrawerSlide(final View drawerView, final float slideOffset) {
        switch (drawerView.getId()) {
        case R.id.right_drawer:
            break;
        default:
            // Only non-right drawers pass their slide offset to the base toggle, so the toolbar
            // indicator animates for the left drawer alone.
            super.onDrawerSlide(drawerView, slideOffset);
            break;
        }
    }

    @Override
    public void onDrawerClosed(final View drawerView) {
        switch (drawerView.getId()) {
        case R.id.right_drawer:
            break;
        default:
            // The menu is invalidated on close as well as on open, so it is rebuilt for each
            // drawer state.
            activity.supportInvalidateOptionsMenu();
            if (activity.currentFragment != null) {
                activity.currentFragment.onShowError();
            }
            break;
        }
    }
}
