/*
 * Opens the web IRC client with the channel's gamecreds chat name as the channels parameter and a
 * fixed uio string, then clears the chat history; exceptions are printed and ignored.
 */
package pl.mirotro.live;

class QuakenetChatLoader implements Runnable {
    final LiveFragment owner;

    QuakenetChatLoader(LiveFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            owner.chatWebView.loadUrl("https://webchat.quakenet.org/?channels=" + owner.currentChannel.getGamecredsChat() + "&uio=MT1mYWxzZSYyPXRydWUmND10cnVlJjk9dHJ1ZSYxMD10cnVlJjEyPXRydWUmMTM9ZmFsc2UmMTQ9ZmFsc2U38");
            owner.chatWebView.clearHistory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
