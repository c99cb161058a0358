package pl.mirotro;

class RefreshRunnable implements Runnable {
    final BaseActivity activity;

    RefreshRunnable(final BaseActivity activity) {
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
