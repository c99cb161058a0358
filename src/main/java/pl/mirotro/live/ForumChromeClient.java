/*
 * Chrome client for the forum WebView that adds new-window routing, progress display, link-script
 * injection and subtitle updates to the fullscreen handling it inherits. A new-window request is
 * first resolved to a target URI. Targets off the forum host go to other apps through ACTION_VIEW
 * intents, and the base class still receives every request.
 */
package pl.mirotro.live;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Message;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.util.List;

import pl.mirotro.R;
import pl.mirotro.tools.FullscreenChromeClient;
import pl.mirotro.tools.ToolUtils;

class ForumChromeClient extends FullscreenChromeClient
{
	private final ForumFragment fragment;

	ForumChromeClient(final ForumFragment fragment, final Activity activity) {
		super(activity);
		this.fragment = fragment;
	}
	
	@Override
	public boolean onCreateWindow(final WebView webView, final boolean isDialog, final boolean isUserGesture,
			final Message resultMsg) {
		Uri uri;
		// The target comes from the hit test only for plain anchors that carry one. Otherwise the
		// forum root is assumed, which stays inside.
		if (webView.getHitTestResult().getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE
				&& webView.getHitTestResult().getExtra() != null) {
			uri = Uri.parse(webView.getHitTestResult().getExtra());
		}
		else {
			uri = Uri.parse("http://forum.musicboard.example");
		}
		// endsWith also matches subdomains, so m.youtube.com counts as youtube.com. A target with
		// no host, such as a mail link, goes outside.
		final String host = (uri.getHost() != null) ? uri.getHost() : "";
		if (!host.endsWith("forum.musicboard.example")) {
			// Video links are pinned to the YouTube app package. If the query finds no activity,
			// the package is cleared so any viewer can take the link.
			if (host.endsWith("youtube.com")) {
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(uri);
				intent.setPackage("com.google.android.youtube");
				final PackageManager packageManager = fragment.getActivity().getPackageManager();
				final List<ResolveInfo> intentInfos = packageManager.queryIntentActivities(intent, 0);
				// An empty result means the pinned package cannot handle the intent, so the
				// restriction is dropped before the start.
				if (intentInfos.isEmpty()) {
					intent.setPackage(null);
				}
				fragment.startActivity(intent);
			}
			else {
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(uri);
				// Other hosts go first to the pl.mirotro package, and to any handler if it has no
				// match.
				intent.setPackage("pl.mirotro");
				final PackageManager packageManager = fragment.getActivity().getPackageManager();
				final List<ResolveInfo> intentInfos = packageManager.queryIntentActivities(intent, 0);
				if (intentInfos.isEmpty()) {
					intent.setPackage(null);
				}
				fragment.startActivity(intent);
			}
		}
		// The base handler runs for every request, including ones already sent to an outside app.
		return super.onCreateWindow(webView, isDialog, isUserGesture, resultMsg);
	}

	@Override
	public void onProgressChanged(final WebView view, final int progress) {
		// The progress bar is looked up on each call because the fragment may have no view at that
		// moment.
		if (fragment.getView() != null) {
			final ProgressBar progressBar = (ProgressBar) fragment.getView().findViewById(R.id.progressBarForum);
			fragment.updateProgress(progressBar, progress);
		}
		// The script is injected on each progress step, not only at the end. This happens while
		// the fragment is attached and the view has a URL, and the preference defaults to on.
		if (fragment.isAdded() && view.getUrl() != null) {
			final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()
					.getApplicationContext());
			final boolean embedLinks = preferences.getBoolean(
					fragment.getString(R.string.pref_key_embed_to_links), true);
			if (embedLinks) {
				ToolUtils.loadScript(view);
			}
		}
	}

	@Override
	public void onReceivedTitle(final WebView view, final String title) {
		super.onReceivedTitle(view, title);
		// The subtitle is taken from view.getTitle() rather than from the title argument.
		fragment.setSubtitle(view.getTitle());
	}
}
