/*
 * WebViewClient for the stream WebView. It injects the video script both when a page starts and
 * when it finishes. It shows load errors as a short toast and refuses every navigation passed to
 * shouldOverrideUrlLoading.
 */
package pl.mirotro.live;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import pl.mirotro.tools.ToolUtils;

class LiveWebViewClient extends WebViewClient {	
	final LiveFragment owner;
	
	LiveWebViewClient(LiveFragment fragment) {
		super();
		owner = fragment;
	}
	
	@Override
	public void onPageFinished(final WebView view, final String url) {
		super.onPageFinished(view, url);
		owner.injectVideoScript(view, url);
	}

	@Override
	public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// Injecting at page start as well as at the finish lets the script apply earlier.
		owner.injectVideoScript(view, url);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {		
		// The WebView's error description is shown as is, through the application context.
		ToolUtils.showToastText(owner.getActivity().getApplicationContext(), description, Toast.LENGTH_SHORT);
	}
		
	@SuppressWarnings("deprecation")
	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		// Returning true stops the WebView from following links the page tries to open; pages
		// loaded by the loaders through loadUrl do not go through this hook.
		return true;
	}
}
