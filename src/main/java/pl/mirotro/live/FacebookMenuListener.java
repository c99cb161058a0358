/*
 * Turns a popup menu selection for a Facebook link into one of five actions: an external handler,
 * the app's own Facebook page, a browser, the clipboard or sharing.
 */
package pl.mirotro.live;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import pl.mirotro.MiroTroActivity;
import pl.mirotro.R;
import pl.mirotro.BaseActivity.PageType;

class FacebookMenuListener implements PopupMenu.OnMenuItemClickListener {
    final LinkOpener opener;
    final String link;

    FacebookMenuListener(LinkOpener opener, String link) {
        this.opener = opener;
        this.link = link;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.chooser_httpfb:
                // openFacebook chooses between another app and the in-app page based on a
                // preference.
                opener.openFacebook(link);
                return true;
            case R.id.chooser_mirotro:
                final MiroTroActivity activity = opener.getMiroTroActivity();
                // The extra is set before openPage is called, so the link is already on the
                // activity's intent when the Facebook page opens, as in openFacebook's
                // non-preference branch.
                activity.getIntent().putExtra("pl.mirotro.android.intent.extra.PAGE_EXTRA", link);
                activity.openPage(PageType.FACEBOOK);
                return true;
            case R.id.chooser_browser:
                opener.openUrl(link);
                return true;
            case R.id.chooser_copy:
                opener.copyToClipboard(link);
                return true;
            case R.id.chooser_share:
                opener.shareText(link);
                return true;
        }

        return false;
    }

}
