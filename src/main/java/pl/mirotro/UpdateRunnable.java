package pl.mirotro;

class UpdateRunnable implements Runnable {
    final BaseActivity activity;

    UpdateRunnable(final BaseActivity activity) {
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
