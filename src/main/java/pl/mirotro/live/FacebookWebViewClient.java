/*
 * WebView client that keeps the drawer usable only while the view has no back history. It also
 * shows page titles as the fragment subtitle, reports load errors as short toasts and leaves link
 * handling to the fragment.
 */
package pl.mirotro.live;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import pl.mirotro.tools.ToolUtils;

class FacebookWebViewClient extends WebViewClient
{
	private final FacebookFragment fragment;

	FacebookWebViewClient(final FacebookFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void doUpdateVisitedHistory(final WebView view, final String url, final boolean isReload) {
		try {
			// A failure in reaching the activity is printed, and the base history update still
			// runs.
			fragment.getMiroTroActivity().setDrawerEnabled(!view.canGoBack());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		super.doUpdateVisitedHistory(view, url, isReload);
	}

	@Override
	public void onPageFinished(final WebView view, final String url) {
		super.onPageFinished(view, url);
		fragment.setSubtitle(view.getTitle());
	}
	
	@Override
	public void onReceivedError(final WebView view, final int errorCode, final String description,
			final String failingUrl) {
		ToolUtils.showToastText(fragment.getActivity().getApplicationContext(), description, Toast.LENGTH_SHORT);
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		// When handleLink returns true, the WebView does not load the URL itself.
		return fragment.handleLink(url);
	}
}
