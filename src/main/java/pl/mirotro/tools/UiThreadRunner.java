package pl.mirotro.tools;

import android.app.Activity;

public class UiThreadRunner {
	private final Activity activity;
	private final Runnable uiTask;
	// Invoked on the UI thread by the task
	final UiCallback callback;

	public interface UiCallback {
		void onComplete();
	}

	public UiThreadRunner(Activity activity, UiCallback callback) {
		this.activity = activity;
		this.callback = callback;
		this.uiTask = new UiTask(this);
	}

	/**
	 * Blocks the caller until the task has run on the UI thread. It must not be called from the UI
	 * thread: the task would run inline, its notify would fire before wait, and the call would
	 * never return.
	 */
	public void runAndWait() {
		// Wait for the runnable to complete
		synchronized (uiTask) {
			activity.runOnUiThread(uiTask);
			try {
				uiTask.wait();
			} catch (InterruptedException ex) {
				ex.printStackTrace();
				// The interrupt is kept, so the caller can tell the task may not have run.
				Thread.currentThread().interrupt();
			}
		}
	}
}
