/*
 * Base fragment for the app's content pages. It supplies do-nothing defaults for navigation,
 * sharing, search and the progress, error, fullscreen and help callbacks, which subclasses
 * override. It tracks paused, suspended and fullscreen state for them and sets the window
 * background from the theme once the activity exists.
 */
package pl.mirotro.live;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import pl.mirotro.MiroTroActivity;
import pl.mirotro.R;
import pl.mirotro.BaseActivity.PageType;
import pl.mirotro.tools.ToolUtils;

public abstract class ContentFragment extends Fragment {

    protected PageType pageType;

    public int titleRes = R.string.app_name;
    public String subtitle = null;
    /**
     * Subclasses set loaded once their content is set up and clear it to force setup again on the
     * next view.
     */
    protected boolean loaded = false;
    private boolean paused = false;
    /**
     * This changes only through setSuspended; the WebView fragments skip their pause while it is
     * set and skip one resume before clearing it.
     */
    private boolean suspended = false;
    private boolean fullscreen = false;

    public boolean handleBackPressed() { return false; }

    public boolean canGoForward() { return false; }

    public void goForward() {}

    public void reload() {}

    public String getCurrentUrl() { return ""; }

    public void sharePage() {}

    public void releaseWebView() {}

    public boolean isFullscreen() { return fullscreen; }

    public boolean isSuspended() { return suspended; }

    public boolean isPaused() { return paused; }

    protected MiroTroActivity getMiroTroActivity() { return (MiroTroActivity) getActivity(); }

    public void onShowProgress() {}

    public void onHideProgress() {}

    public void onHiddenChanged(boolean hidden) {}

    public void onShowError() {}

    public void onHideError() {}

    public void onFullscreenRequested() {}

    public void onHelpRequested() {}

    public String getScreenName() {
        return "";
    }

    public void search(String keyword) {}

    void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().getWindow().setBackgroundDrawableResource(ToolUtils.resolveThemeAttribute(getActivity(), R.attr.mirotroBackground));
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    @Override
    public void onResume() {
        super.onResume();
        // paused follows onResume and onPause, so releaseWebView in subclasses can tell whether
        // the fragment is paused.
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }
}
