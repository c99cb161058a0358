/*
 * Loads the channel's own site chat URL into the chat WebView and clears its history so back
 * cannot return to the previous chat.
 */
package pl.mirotro.live;

class CustomChatLoader implements Runnable {
    final LiveFragment owner;

    CustomChatLoader(LiveFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            owner.chatWebView.loadUrl(owner.currentChannel.getSiteChatUrl());
            owner.chatWebView.clearHistory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
