/*
 * Deferred task for MenuItemListener that tells the activity's current fragment, when one is set,
 * to hide its error.
 */
package pl.mirotro;

class MenuActionRunnable implements Runnable {
    final MenuItemListener menuItemListener;

    MenuActionRunnable(final MenuItemListener menuItemListener) {
        this.menuItemListener = menuItemListener;
    }

    @Override
    public void run() {
        if (menuItemListener.activity.currentFragment != null) {
            menuItemListener.activity.currentFragment.onHideError();
        }
    }
}
