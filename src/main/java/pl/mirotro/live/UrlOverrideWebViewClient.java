/*
 * WebViewClient for the chat WebView. It injects the chat script at page start and at page finish,
 * and shows load errors as a short toast. It hands every navigation to the fragment's handleLink,
 * whose result decides whether the WebView loads the URL.
 */
package pl.mirotro.live;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import pl.mirotro.tools.ToolUtils;

class UrlOverrideWebViewClient extends WebViewClient {	
	final LiveFragment owner;
	
	UrlOverrideWebViewClient(LiveFragment fragment) {
		super();
		owner = fragment;
	}	
	
	@Override
	public void doUpdateVisitedHistory(final WebView view, final String url, final boolean isReload) {
		super.doUpdateVisitedHistory(view, url, isReload);
	}
	
	@Override
	public void onPageFinished(final WebView view, final String url) {
		super.onPageFinished(view, url);
		owner.injectChatScript(view, url);
	}

	@Override
	public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		owner.injectChatScript(view, url);
	}
		
	@SuppressWarnings("deprecation")
	@Override
	public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
		// Uses the activity's base context, whereas the stream client uses the application
		// context.
		ToolUtils.showToastText(owner.getActivity().getBaseContext(), description, Toast.LENGTH_SHORT);
	}
		
	@SuppressWarnings("deprecation")
	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		// A true result stops the WebView from loading the URL; false lets it load normally.
		return owner.handleLink(url);
	}
}
