/*
 * Runs MiroTroActivity as a launcher would and prints what it shows; the class comment lists the
 * system properties. The intent is built from those properties and the activity goes through
 * setup. run() then lets it work for start.seconds, 5 by default. After that, print() walks the
 * decor view, and the latest dialog if it is still showing, writing one line per visible text.
 * With start.png set, the decor view is drawn to a PNG, which the NATIVE graphics mode renders
 * with real pixels. run() is also the settle step that every other test class calls after acting.
 */
package pl.mirotro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part, run by hand (see README): starts MiroTroActivity as a launcher would, lets the
 * main looper and the app's threads run, then prints what the screen shows. Options (system
 * properties): start.page (a page name for the PAGE extra), start.uri (a VIEW URI), start.seconds,
 * start.png (a file to write the window to), web.root (the folder the web stand-in answers from).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		web.WebStandIn.install();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		String uri = System.getProperty("start.uri"), page = System.getProperty("start.page");
		// A URI replaces the launcher intent entirely, dropping MAIN and the launcher category.
		// The page extra is added afterwards, so it lands on whichever intent is used.
		if (uri != null) intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		if (page != null) intent.putExtra("pl.mirotro.android.intent.extra.PAGE", page);
		intent.setClassName("pl.mirotro", MiroTroActivity.class.getName());
		MiroTroActivity activity = Robolectric.buildActivity(MiroTroActivity.class, intent).setup().get();
		run(Integer.getInteger("start.seconds", 5));
		System.out.println("title:    " + activity.getSupportActionBar().getTitle());
		System.out.println("subtitle: " + activity.getSupportActionBar().getSubtitle());
		System.out.println("page:     " + activity.getSupportFragmentManager().findFragmentById(R.id.content));
		System.out.println("screen:");
		print(activity.getWindow().getDecorView());
		// The latest dialog may already be dismissed, so only one that is still showing is
		// printed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog:");
			print(dialog.getWindow().getDecorView());
		}
		String png = System.getProperty("start.png");
		if (png != null) {
			View root = activity.getWindow().getDecorView();
			// The bitmap matches the laid-out decor view; with zero width or height, createBitmap
			// would throw.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(png)) {
				// PNG is lossless, so the quality argument of 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("wrote " + png);
		}
	}

	/** Runs the main looper for the given seconds of app time, letting other threads work too. */
	static void run(int seconds) throws InterruptedException {
		// Each of the seconds × 10 steps sleeps 100 ms of real time so the app's background
		// threads make progress. It then advances the main looper's clock 100 ms and runs what is
		// due. run(1) is ten steps, and zero or fewer seconds run nothing.
		for (int i = 0; i < seconds * 10; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/**
	 * Walks depth-first. An invisible or gone view hides its whole subtree and empty texts are
	 * skipped. Newlines become '|' so each text prints on one line.
	 */
	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText().toString().replace('\n', '|'));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
	}
}
