/*
 * Schedules a layout refresh if the fragment still has a view, then releases any forced screen
 * orientation by setting it back to unspecified.
 */
package pl.mirotro.live;

import android.content.pm.ActivityInfo;

class OrientationResetTask implements Runnable {
	final LiveFragment owner;
	
	OrientationResetTask(LiveFragment fragment) {
		owner = fragment;
	};

	@Override
	public void run() {
		if (owner.getView() != null) owner.scheduleLayoutRefresh();	
		owner.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
