package pl.mirotro.live;

/**
 * Runs refreshLiveData on the fragment; no layout work happens here.
 */
class LayoutUpdateTask implements Runnable {
	final LiveFragment owner;
	
	LayoutUpdateTask(LiveFragment fragment) {
		owner = fragment;
	};
	
	@Override
	public void run() {
		owner.refreshLiveData();
	}
}
