package pl.mirotro;

import android.view.View;

class ActivityClickListener implements View.OnClickListener {
    final BaseActivity activity;

    /**
     * Each click pops one page off the activity's page stack.
     */
    ActivityClickListener(final BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        activity.popPageStack();
    }
}
