/*
 * Reapplies the video layout for the current stream view state, but only while the fragment still
 * has a view.
 */
package pl.mirotro.live;

class ChatSyncTask implements Runnable {
    final LiveFragment owner;

    ChatSyncTask(LiveFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.getView() != null) {
            owner.setVideoLayout(owner.streamViewState == LiveFragment.ViewState.ENABLED, true);
        }
    }
}
