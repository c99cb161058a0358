/*
 * Chrome client for the stream WebView, extending the fullscreen client built with the activity.
 * Every JavaScript alert, confirm, prompt and before-unload dialog is cancelled, so the page never
 * shows one. Each progress update re-runs the video script injection while the fragment has a
 * view.
 */
package pl.mirotro.live;

import android.app.Activity;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import pl.mirotro.tools.FullscreenChromeClient;

class LiveChromeClient extends FullscreenChromeClient {
	final LiveFragment owner;
	
	LiveChromeClient(LiveFragment fragment, Activity a) {
		super(a);
		owner = fragment;
	}
	
	@Override
	public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
		// Returning true after cancel tells the WebView the dialog was handled, so none is shown
		// and the page sees a cancelled result.
		result.cancel();
		return true;
	}

	@Override
	public boolean onJsBeforeUnload(final WebView view, final String url, final String message, final JsResult result) {
		// Cancelled and reported as handled, like the other dialogs.
		result.cancel();
		return true;
	}

	@Override
	public boolean onJsConfirm(final WebView view, final String url, final String message, final JsResult result) { 
		result.cancel();
		return true;
	}

	@Override
	public boolean onJsPrompt(final WebView view, final String url, final String message, final String defaultValue, final JsPromptResult result) { 
		result.cancel();
		return true;
	}
		
	@Override
	public void onProgressChanged(final WebView view, final int progress) {
		// Progress fires several times per load, so injection runs repeatedly; the view check
		// stops it once the fragment's view is gone.
		if (owner.getView() != null) owner.injectVideoScript(view, view.getUrl());
	}
}
