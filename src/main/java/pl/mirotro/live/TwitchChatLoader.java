package pl.mirotro.live;

class TwitchChatLoader implements Runnable {
    final LiveFragment owner;

    TwitchChatLoader(LiveFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            // The name goes into the path without encoding. Loader errors are only logged.
            owner.chatWebView.loadUrl("https://www.twitch.tv/" + owner.currentChannel.getTwitchName() + "/chat");
            owner.chatWebView.clearHistory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
