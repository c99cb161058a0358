/*
 * Watches system UI visibility. Whenever the navigation bar becomes visible, it posts a UiHideTask
 * on the main handler two seconds later to restore the stored uiFlags.
 */
package pl.mirotro.live;

import android.view.View;

import pl.mirotro.tools.ToolUtils;

class SystemUiListener implements View.OnSystemUiVisibilityChangeListener {
	final LiveFragment owner;
	final int uiFlags;
	
	SystemUiListener(LiveFragment fragment, int flags) {
		owner = fragment;
		uiFlags = flags;
	}
	
	@Override
	public void onSystemUiVisibilityChange(int visibility) {
		// A cleared hide-navigation bit means the navigation bar is showing.
		boolean visible = (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
		if (visible) {
			ToolUtils.getMainHandler().postDelayed(new UiHideTask(this), 2000L);
		}
	}
}
