/*
 * Any touch on the attached view closes the activity's drawers; returning false still lets the
 * view handle the event itself.
 */
package pl.mirotro.live;

import android.view.MotionEvent;
import android.view.View;

class TouchListener implements View.OnTouchListener {
	final LiveFragment owner;
	
	TouchListener(LiveFragment fragment) {
		owner = fragment;
	};
	
	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		owner.getMiroTroActivity().closeDrawers();
		return false;
	}
}
