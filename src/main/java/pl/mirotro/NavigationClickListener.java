/*
 * Click listener holding a BaseActivity. Every click pops the page stack through popPageStack,
 * whichever view was clicked.
 */
package pl.mirotro;

import android.view.View;

class NavigationClickListener implements View.OnClickListener {
    final BaseActivity activity;

    /**
     * Each click pops one page off the activity's page stack.
     */
    NavigationClickListener(final BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        activity.popPageStack();
    }
}
