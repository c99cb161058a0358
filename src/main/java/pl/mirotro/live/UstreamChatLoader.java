/*
 * Loads the ustream socialstream page for the channel id with the IRC chat tab active and the
 * video tab hidden, then clears the chat WebView history; exceptions are printed.
 */
package pl.mirotro.live;

class UstreamChatLoader implements Runnable {
    final LiveFragment owner;

    UstreamChatLoader(LiveFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            owner.chatWebView.loadUrl("http://www.ustream.tv/socialstream/" + owner.currentChannel.getUstreamId() + "?activeTab=ircChat&hideVideoTab=1");
            owner.chatWebView.clearHistory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
