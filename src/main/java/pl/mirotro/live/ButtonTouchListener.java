/*
 * Debounces touches on a view with two LiveFragment flags, one for ACTION_DOWN and one for
 * ACTION_UP. The first event of each kind sets its flag, posts a reset task and returns false so
 * the view handles it; while the flag stays set, repeats of that kind are consumed. Every other
 * action, a null view or event, or an exception returns false.
 */
package pl.mirotro.live;

import android.view.MotionEvent;
import android.view.View;

import pl.mirotro.tools.ToolUtils;

class ButtonTouchListener implements View.OnTouchListener {
    final LiveFragment owner;

    ButtonTouchListener(LiveFragment owner) {
        this.owner = owner;
    }

    // Lets one down and one up event through, then swallows repeats for 600 ms
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Stays true only for a blocked down or up event; every path that lets an event through
        // sets it to false.
        boolean consumed = true;
        if (event != null && v != null) {
            try {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!owner.touchDownBlocked) {
                        owner.touchDownBlocked = true;
                        ToolUtils.getMainHandler().postDelayed(new TouchDownResetTask(this), 600);
                        consumed = false;
                    }
                    return consumed;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!owner.touchUpBlocked) {
                        owner.touchUpBlocked = true;
                        ToolUtils.getMainHandler().postDelayed(new TouchUpResetTask(this), 600);
                        consumed = false;
                    }
                    return consumed;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached by move, cancel and other actions and after a caught exception, so they are
            // never swallowed.
            consumed = false;
        } else {
            consumed = false;
        }
        return consumed;
    }
}
