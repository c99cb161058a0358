/*
 * Wraps BaseActivity.closeRightDrawer in a Runnable that holds the activity, so only the right
 * drawer closes when it runs.
 */
package pl.mirotro;

class CloseRightDrawerRunnable implements Runnable {
    final BaseActivity activity;

    CloseRightDrawerRunnable(final BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Lets closeRightDrawer be posted to a handler and run later.
     */
    @Override
    public void run() {
        activity.closeRightDrawer();
    }
}
