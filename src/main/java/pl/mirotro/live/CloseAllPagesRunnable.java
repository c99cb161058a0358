/*
 * Closes all of the fragment activity's pages when run. ForumFragment posts it after it launches
 * the external forum app.
 */
package pl.mirotro.live;

class CloseAllPagesRunnable implements Runnable {
    final ForumFragment fragment;

    CloseAllPagesRunnable(final ForumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.getMiroTroActivity().closeAllPages();
    }
}
