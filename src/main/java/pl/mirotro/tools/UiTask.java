/*
 * Runs the owner's callback on the UI thread, then notifies its own monitor to wake runAndWait.
 */
package pl.mirotro.tools;

class UiTask implements Runnable {
	final UiThreadRunner owner;
	
	UiTask(UiThreadRunner owner) {
		this.owner = owner;
	}
	
	public void run() {
		if (owner.callback != null) {
			owner.callback.onComplete();
		}
		synchronized (this) {
			notify();
		}
	}
}
