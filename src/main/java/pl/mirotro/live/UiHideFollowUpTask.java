/*
 * Second pass, run 800 ms after UiHideTask. It reapplies the listener's uiFlags to the decor view
 * only if the fragment still has a view and is fullscreen.
 */
package pl.mirotro.live;

class UiHideFollowUpTask implements Runnable {
	final UiHideTask parent;
	
	UiHideFollowUpTask(UiHideTask p) {
		parent = p;
	}
	
	@Override
	public void run() {
		if (parent.listener.owner.getView() != null && parent.listener.owner.isFullscreen()) parent.listener.owner.getActivity().getWindow().getDecorView().setSystemUiVisibility(parent.listener.uiFlags);	
	}
}
