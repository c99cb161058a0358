/*
 * Long-press handler that shows the opener's action dialog for a link's URL when the pressed spot
 * in a WebView is a link.
 */
package pl.mirotro.live;

import android.view.View;
import android.webkit.WebView;

class WebLongClickListener implements View.OnLongClickListener {
    final LinkOpener opener;

    WebLongClickListener(LinkOpener opener) {
        this.opener = opener;
    }

    @Override
    public boolean onLongClick(View v) {
        WebView wwv = (WebView) v;
        if (wwv.getHitTestResult().getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
            opener.showChooserDialog(wwv.getHitTestResult().getExtra());
            return true;
        }

        // Other long presses are not consumed, so default handling still runs.
        return false;
    }
}
