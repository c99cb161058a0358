/*
 * Handles a tap in a list dialog of link actions by turning the tapped position into an action on
 * the stored link through the opener.
 */
package pl.mirotro.live;

import android.content.DialogInterface;

class ChooserDialogListener implements DialogInterface.OnClickListener {
    final LinkOpener opener;
    final String link;

    ChooserDialogListener(LinkOpener opener, String link) {
        this.opener = opener;
        this.link = link;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0: // open link
                opener.openUrl(link);
                break;
            case 1: // copy link
                opener.copyToClipboard(link);
                break;
            // Any position other than 0 or 1 shares the link, so the dialog's item order must
            // match these cases.
            default:
                opener.shareText(link);
                break;
        }
    }
}
