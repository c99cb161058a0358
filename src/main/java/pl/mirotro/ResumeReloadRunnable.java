/*
 * Marks the activity's current fragment suspended, then shows that same fragment again with
 * argument zero.
 */
package pl.mirotro;

class ResumeReloadRunnable implements Runnable {

    final MiroTroActivity activity;

    ResumeReloadRunnable(MiroTroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.currentFragment.setSuspended(true);
        activity.showPage(activity.currentFragment, 0);
    }
}
