package pl.mirotro.live;

import pl.mirotro.tools.ToolUtils;

class UiHideTask implements Runnable {
	final SystemUiListener listener;
	
	UiHideTask(SystemUiListener l) {
		listener = l;
	};
	
	@Override
	public void run() {
		// uiFlags are reapplied only while the fragment has a view and isFullscreen() is true. The 800 ms
		// follow-up is scheduled either way.
		if (listener.owner.getView() != null && listener.owner.isFullscreen()) listener.owner.getActivity().getWindow().getDecorView().setSystemUiVisibility(listener.uiFlags);
		ToolUtils.getMainHandler().postDelayed(new UiHideFollowUpTask(this), 800L);
	}
};
