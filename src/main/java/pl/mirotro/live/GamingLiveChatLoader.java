/*
 * Loads the embedded chat for the channel's GamingLive name into the chat WebView, then clears
 * history; exceptions are printed and ignored.
 */
package pl.mirotro.live;

class GamingLiveChatLoader implements Runnable {
    final LiveFragment owner;

    GamingLiveChatLoader(LiveFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            owner.chatWebView.loadUrl("http://www.gaminglive.tv/embed-chat/" + owner.currentChannel.getGamingliveName());
            owner.chatWebView.clearHistory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
