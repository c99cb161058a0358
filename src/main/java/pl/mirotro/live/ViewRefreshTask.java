/*
 * Forces a redraw and a new layout of the fragment's root view and both WebViews. It then
 * re-injects the video and chat scripts at the current URLs.
 */
package pl.mirotro.live;

class ViewRefreshTask implements Runnable {
	final LiveFragment owner;
	
	ViewRefreshTask(LiveFragment fragment) {
		owner = fragment;
	};
	
	@Override
	public void run() {
		// After the fragment's view is destroyed the task does nothing, so a late post cannot
		// touch views that are gone.
		if (owner.getView() != null) {
			owner.getView().invalidate();
			owner.getView().requestLayout();
			owner.streamWebView.invalidate();
			owner.chatWebView.invalidate();
			owner.streamWebView.requestLayout();
			owner.chatWebView.requestLayout();
			owner.injectVideoScript(owner.streamWebView, owner.streamWebView.getUrl());
			owner.injectChatScript(owner.chatWebView, owner.chatWebView.getUrl());
		}
	}
}
