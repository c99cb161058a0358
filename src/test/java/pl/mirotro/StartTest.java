/*
 * Covers the start and supplies two helpers that the other test classes reuse. start() builds
 * MiroTroActivity with no intent, as setup() creates, starts and resumes it, then lets it settle
 * for one second. setPref() writes a string preference. Without the analytics preference the
 * consent dialog shows: accepting stores the preference and declining ends the activity. A stored
 * start-page preference picks the first page.
 */
package pl.mirotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import pl.mirotro.live.CardsFragment;
import pl.mirotro.live.ForumFragment;

/** J1: the start, from the launcher intent through MiroTroApplication and MiroTroActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Preferences must be written before this call, since the activity reads them while it starts.
	 */
	static MiroTroActivity start() throws InterruptedException {
		web.WebStandIn.install();
		MiroTroActivity activity = Robolectric.buildActivity(MiroTroActivity.class).setup().get();
		Start.run(1);
		return activity;
	}

	/**
	 * Stores a string under the key's resource string in the application's default preferences.
	 * commit() writes synchronously, so the value is in place for the next activity built.
	 */
	static void setPref(int key, String value) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(RuntimeEnvironment.getApplication().getString(key), value).commit();
	}

	@Test
	public void startsOnTheMainPageAndAcceptingTheConsentStoresIt() throws Exception {
		MiroTroActivity activity = start();
		assertTrue(ImageLoader.getInstance().isInited());
		assertEquals(9, ((ListView) activity.findViewById(R.id.left_drawer)).getCount());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof CardsFragment);
		assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());

		// This class sets no analytics preference, so a fresh start shows the consent dialog.
		AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(consent.isShowing());
		consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.run(1);
		assertFalse(consent.isShowing());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
				.getBoolean(activity.getString(R.string.pref_key_analytics_accepted), false));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void decliningTheConsentEndsTheApp() throws Exception {
		MiroTroActivity activity = start();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Start.run(1);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void startPageFollowsThePreferenceAndRecentOpensTheLastPage() throws Exception {
		// RECENT makes the start page the one stored under the last-page key, here FORUM. The
		// analytics preference is set as well, so no consent dialog appears and the latest dialog
		// is null.
		setPref(R.string.pref_key_page_list, "RECENT");
		setPref(R.string.pref_key_last_page, "FORUM");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_key_analytics_accepted), true).commit();
		MiroTroActivity activity = start();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ForumFragment);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
