/*
 * Posted by ViewHeightBumper after it grows a view by one pixel, this runs on the main thread and
 * sets that same params object's height back to MATCH_PARENT.
 */
package pl.mirotro.tools;

import android.view.ViewGroup;

class LayoutRestorer implements Runnable {
    final ViewHeightBumper owner;
    final ViewGroup.LayoutParams params;

    LayoutRestorer(ViewHeightBumper owner, ViewGroup.LayoutParams params) {
        this.owner = owner;
        this.params = params;
    }

    @Override
    public void run() {
        try {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            owner.target.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
