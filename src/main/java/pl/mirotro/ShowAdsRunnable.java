package pl.mirotro;

class ShowAdsRunnable implements Runnable {

    final MiroTroActivity activity;
    final boolean animate;

    ShowAdsRunnable(MiroTroActivity activity, boolean animate) {
        this.activity = activity;
        this.animate = animate;
    }

    @Override
    public void run() {
        // The stack is cleared first, so the MiroTro page opens on an empty stack. animate only
        // affects the clearing.
        activity.clearFragmentStack(animate);
        activity.openPage(BaseActivity.PageType.MIROTRO);
    }
}
