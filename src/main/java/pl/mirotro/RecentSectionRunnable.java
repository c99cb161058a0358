/*
 * Reopens the activity's current page, but only when that page's PageType is declared before
 * RECENT.
 */
package pl.mirotro;

class RecentSectionRunnable implements Runnable {
    final MiroTroActivity activity;

    RecentSectionRunnable(final MiroTroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.getCurrentPage().ordinal() < BaseActivity.PageType.RECENT.ordinal()) {
            activity.openPage(activity.getCurrentPage());
        }
    }
}
