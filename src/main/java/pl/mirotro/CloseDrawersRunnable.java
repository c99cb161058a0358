/*
 * Wraps BaseActivity.closeDrawers in a Runnable that holds the activity, so closing every drawer
 * can be deferred.
 */
package pl.mirotro;

class CloseDrawersRunnable implements Runnable {
    final BaseActivity activity;

    CloseDrawersRunnable(final BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Lets closeDrawers be posted to a handler and run later.
     */
    @Override
    public void run() {
        activity.closeDrawers();
    }
}
