/*
 * Loads the hitbox embed chat for the channel's hitbox name with autoconnect on, then clears the
 * chat WebView history; exceptions are printed and ignored.
 */
package pl.mirotro.live;

class HitboxChatLoader implements Runnable {
    final LiveFragment owner;

    HitboxChatLoader(LiveFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            owner.chatWebView.loadUrl("http://www.hitbox.tv/embedchat/" + owner.currentChannel.getHitboxName() + "?autoconnect=true");
            owner.chatWebView.clearHistory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
