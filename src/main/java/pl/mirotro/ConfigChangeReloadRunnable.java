/*
 * Redraws the current page after a configuration change. On a paused activity it only sets
 * pendingReload. Otherwise it shows currentFragment again through showPage and updates the menu.
 * Any exception is printed and swallowed, so it never reaches the handler that runs it.
 */
package pl.mirotro;

class ConfigChangeReloadRunnable implements Runnable {
    final MiroTroActivity activity;

    ConfigChangeReloadRunnable(final MiroTroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // While paused, only pendingReload is set.
            if (activity.isPaused()) {
                activity.pendingReload = true;
            } else {
                if (activity.currentFragment != null) {
                    // Suspending first makes the fragment's next onResume skip WebView resume once
                    // and clear the flag.
                    activity.currentFragment.setSuspended(true);
                    activity.showPage(activity.currentFragment, 0);
                    activity.updateMenu();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
