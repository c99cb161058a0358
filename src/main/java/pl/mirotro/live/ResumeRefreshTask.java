/*
 * Runnable holding a LiveFragment that calls its refreshLiveData each time it runs.
 */
package pl.mirotro.live;

/**
 * Runs refreshLiveData on the fragment; onResume posts it to restart the refresh chain.
 */
class ResumeRefreshTask implements Runnable {
	final LiveFragment owner;
	
	ResumeRefreshTask(LiveFragment fragment) {
		owner = fragment;
	};
	
	@Override
	public void run() {
		owner.refreshLiveData();
	}
}
