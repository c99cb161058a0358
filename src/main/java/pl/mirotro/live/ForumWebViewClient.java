/*
 * Forum WebView client that updates the drawer from back history, the subtitle from page titles
 * and the forward menu item from forward history. It also injects the link script again after each
 * page loads and shows load errors as toasts.
 */
package pl.mirotro.live;

import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import pl.mirotro.R;
import pl.mirotro.tools.ToolUtils;

class ForumWebViewClient extends WebViewClient
{
	private final ForumFragment fragment;
	
	ForumWebViewClient(final ForumFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void doUpdateVisitedHistory(final WebView view, final String url, final boolean isReload) {
		try {
			// A failure in reaching the activity is printed, and history is still passed to the
			// base client.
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
		try {
			// Any failure here, such as a null menu or a missing forward item, is ignored and
			// leaves the item as it was.
			fragment.getMiroTroActivity().menu.findItem(R.id.menu_forward).setEnabled(view.canGoForward());
		}
		catch (Exception e) {
		}
		// The link script is injected again once the page finishes while the fragment is attached.
		// The preference defaults to on.
		if (fragment.isAdded() && PreferenceManager.getDefaultSharedPreferences(fragment.getActivity().getApplicationContext()).getBoolean(
				fragment.getString(R.string.pref_key_embed_to_links), true)) {
			ToolUtils.loadScript(view);
		}
	}
	
	@Override
	public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		try {
			// Forward is refreshed when a page starts too, so it follows the history before the
			// load ends.
			fragment.getMiroTroActivity().menu.findItem(R.id.menu_forward).setEnabled(view.canGoForward());
		}
		catch (Exception e) {
		}
	}
	
	@Override
	public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
		// The toast uses the activity's base context, while the Facebook-page client uses the
		// application context.
		ToolUtils.showToastText(fragment.getActivity().getBaseContext(), description, Toast.LENGTH_SHORT);
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		// When handleLink returns true, the WebView does not load the URL itself.
		return fragment.handleLink(url);
	}
}
