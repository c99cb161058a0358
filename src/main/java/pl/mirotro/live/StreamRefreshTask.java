/*
 * Runnable that calls refreshLiveData on the fragment whenever it is posted or scheduled.
 */
package pl.mirotro.live;

class StreamRefreshTask implements Runnable {
    final LiveFragment owner;

    StreamRefreshTask(LiveFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.refreshLiveData();
    }
}
