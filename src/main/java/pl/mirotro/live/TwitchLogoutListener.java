/*
 * Dialog button that loads the twitch logout URL in the chat WebView and then dismisses the
 * dialog; dismissing, unlike cancelling, runs no cancel listener.
 */
package pl.mirotro.live;

import android.content.DialogInterface;

class TwitchLogoutListener implements DialogInterface.OnClickListener {
    final LiveFragment owner;

    TwitchLogoutListener(LiveFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.chatWebView.loadUrl("https://www.twitch.tv/user/logout");
        dialog.dismiss();
    }
}
