/*
 * Runnable that resets the activity to the MIROTRO page. It clears the fragment stack with the
 * stored resetHistory flag, then opens that page, each time it runs.
 */
package pl.mirotro;

class ShowMainPageRunnable implements Runnable {

    final MiroTroActivity activity;
    final boolean resetHistory;

    ShowMainPageRunnable(MiroTroActivity activity, boolean resetHistory) {
        this.activity = activity;
        this.resetHistory = resetHistory;
    }

    @Override
    public void run() {
        // The stack is cleared first, so the MiroTro page opens on an empty stack. resetHistory only
        // affects the clearing.
        activity.clearFragmentStack(resetHistory);
        activity.openPage(BaseActivity.PageType.MIROTRO);
    }
}
