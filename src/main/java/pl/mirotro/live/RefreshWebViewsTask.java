/*
 * Re-runs processIntentPage(true), then re-injects the video and chat scripts into both WebViews
 * at their current URLs.
 */
package pl.mirotro.live;

class RefreshWebViewsTask implements Runnable {
	final LiveFragment owner;
	
	RefreshWebViewsTask(LiveFragment fragment) {
		owner = fragment;
	};
	
	@Override
	public void run() {
		owner.processIntentPage(true);
		owner.injectVideoScript(owner.streamWebView, owner.streamWebView.getUrl());
		owner.injectChatScript(owner.chatWebView, owner.chatWebView.getUrl());
	}
}
