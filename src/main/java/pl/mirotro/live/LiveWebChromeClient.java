/*
 * Chrome client for the chat WebView. It confirms before-unload dialogs so the page can leave
 * without asking. It also re-runs the chat script injection on each progress update while the
 * fragment has a view.
 */
package pl.mirotro.live;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class LiveWebChromeClient extends WebChromeClient {
	final LiveFragment owner;
	
	LiveWebChromeClient(LiveFragment fragment) {
		super();
		owner = fragment;
	}
	
	@Override
	public boolean onJsBeforeUnload(final WebView view, final String url, final String message, final JsResult result) {
		// Confirm lets the navigation proceed, unlike the stream client, which cancels.
		result.confirm();
		return true;
	}
	
	@Override
	public void onProgressChanged(final WebView view, final int progress) {
		if (owner.getView() != null) owner.injectChatScript(view, view.getUrl());
	}
}
