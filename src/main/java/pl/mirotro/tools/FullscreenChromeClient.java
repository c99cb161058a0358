/*
 * WebChromeClient that shows a page's full-screen custom view over the whole window.
 * onShowCustomView saves the requested orientation and locks to the current portrait or landscape.
 * It then hides the content view and puts the custom view in a touch-swallowing layout on the
 * decor view with full-screen flags, while SystemUiListener and UiVisibilityRestorer hide the
 * system bars again if they reappear. onHideCustomView reverses this and posts an
 * OrientationRestorer, which shares savedOrientation and restorePending, to restore the
 * orientation 500 ms later.
 */
package pl.mirotro.tools;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

public class FullscreenChromeClient extends WebChromeClient {
    protected Activity activity = null;
    private FrameLayout fullscreenContainer;
    private CustomViewCallback callback;
    private View customView;
    private static final FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    /**
     * Requested orientation from before the current full-screen session, read by
     * OrientationRestorer when it runs.
     */
    int savedOrientation;
    // Set while an OrientationRestorer is posted and has not run yet.
    boolean restorePending;

    public FullscreenChromeClient(Activity activity) {
        this.activity = activity;
    }

    @SuppressLint("NewApi")
    private void setFullscreenFlags(boolean fullscreen) {
        final int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        final Window window = activity.getWindow();
        final WindowManager.LayoutParams attr = window.getAttributes();
        if (fullscreen) {
            // Sets or clears only the FLAG_FULLSCREEN bit, leaving the window's other flags as
            // they were.
            attr.flags |= flag;
        } else {
            attr.flags &= ~flag;
        }
        window.setAttributes(attr);
        final int vis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(fullscreen ? vis : 0);
        if (fullscreen) {
            // The listener is attached only while in full screen and removed on exit, so bar
            // changes afterwards post no re-hide.
            decorView.setOnSystemUiVisibilityChangeListener(new SystemUiListener(this));
        } else {
            decorView.setOnSystemUiVisibilityChangeListener(null);
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private int getFullscreenOrientation() {
        Configuration config = activity.getResources().getConfiguration();
        // Keeps the orientation the screen has now but lets the sensor flip it: portrait gives
        // sensor portrait, and landscape or any other value gives sensor landscape.
        return config.orientation == Configuration.ORIENTATION_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    public boolean isFullscreen() {
        return customView != null;
    }

    @Override
    public void onHideCustomView() {
        // Nothing is shown, so a repeated hide call does nothing.
        if (customView == null) {
            return;
        }
        setFullscreenFlags(false);
        final FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        // The callback is told after the container is removed and the fields cleared, so
        // isFullscreen already returns false.
        callback.onCustomViewHidden();
        // Show the content view.
        ((ViewGroup) activity.findViewById(android.R.id.content).getParent()).setVisibility(View.VISIBLE);
        // Restore the original orientation after a short delay
        restorePending = true;
        // If full screen is entered again before this runs, restorePending stops savedOrientation
        // from being overwritten and the restorer then skips restoring.
        ToolUtils.getMainHandler().postDelayed(new OrientationRestorer(this), 500);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // Only one custom view is shown at a time, and a second one is reported hidden at once
        // without being attached.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        // Saved before locking so the pre-fullscreen orientation can be restored. While a restore
        // is still pending, the orientation saved before the last entry is kept.
        if (!restorePending) savedOrientation = activity.getRequestedOrientation();
        activity.setRequestedOrientation(getFullscreenOrientation());
        // Hide the content view
        final View content = activity.findViewById(android.R.id.content);
        ((ViewGroup) content.getParent()).setVisibility(View.GONE);
        final FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        // The container goes on the decor view itself, outside the hidden content parent, so it
        // stays visible and covers the window.
        fullscreenContainer = new TouchBlockingLayout(activity);
        fullscreenContainer.addView(view, fullScreenParams);
        decor.addView(fullscreenContainer, fullScreenParams);
        customView = view;
        setFullscreenFlags(true);
        this.callback = callback;
        customView.requestFocus();
        super.onShowCustomView(view, requestedOrientation, callback);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // The variant without an orientation is shown the same way, keeping the current one.
        onShowCustomView(view, activity.getRequestedOrientation(), callback);
    }

    private static class TouchBlockingLayout extends FrameLayout {
        public TouchBlockingLayout(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Discard all touch events
            return true;
        }
    }
}
