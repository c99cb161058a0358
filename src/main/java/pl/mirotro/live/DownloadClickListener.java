/*
 * Dialog button handler that opens the stored link through the opener and then dismisses the
 * dialog; LinkOpener uses it as the download button.
 */
package pl.mirotro.live;

import android.content.DialogInterface;

class DownloadClickListener implements DialogInterface.OnClickListener {
    final LinkOpener opener;
    final String link;

    DownloadClickListener(LinkOpener opener, String link) {
        this.opener = opener;
        this.link = link;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        opener.openUrl(link);
        dialog.dismiss();
    }
}
