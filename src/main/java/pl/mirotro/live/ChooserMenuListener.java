/*
 * Turns a popup menu selection into an action on the link given at construction: opening it in a
 * browser, copying it or sharing it through the opener.
 */
package pl.mirotro.live;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import pl.mirotro.R;

class ChooserMenuListener implements PopupMenu.OnMenuItemClickListener {
    final LinkOpener opener;
    final String link;

    ChooserMenuListener(LinkOpener opener, String link) {
        this.opener = opener;
        this.link = link;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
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

        // Items with any other id are reported as not handled, so the menu does not treat them as
        // consumed.
        return false;
    }

}
