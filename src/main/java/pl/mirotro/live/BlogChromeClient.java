/*
 * Chrome client for the blog WebView that reports loading progress to the fragment's progress bar
 * and passes received titles on as the subtitle. When the embed preference allows, it also injects
 * the shared script, and it inherits the rest from FullscreenChromeClient.
 */
package pl.mirotro.live;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ProgressBar;

import pl.mirotro.R;
import pl.mirotro.tools.FullscreenChromeClient;
import pl.mirotro.tools.ToolUtils;

class BlogChromeClient extends FullscreenChromeClient {

    final BlogFragment fragment;

    BlogChromeClient(final BlogFragment fragment, final Activity activity) {
        super(activity);
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        // The fragment's view is null before creation and after destruction, so progress is
        // dropped then.
        if (fragment.getView() != null) {
            fragment.updateProgress((ProgressBar) fragment.getView().findViewById(R.id.progressBarBlog), progress);
        }

        // This runs on every progress step, not just at the end, so the script can be injected
        // several times for one page.
        if (fragment.isAdded() && view.getUrl() != null) {
            final boolean preloadEnabled = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity().getApplicationContext()).getBoolean(fragment.getString(R.string.pref_key_embed_to_links), true);

            if (preloadEnabled) {
                ToolUtils.loadScript(view);
            }
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        fragment.setSubtitle(title);
    }
}
