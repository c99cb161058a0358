/*
 * Robolectric tests that reach Settings, About, launcher shortcuts and push messages the way the
 * user or the system does: through the main activity's menu, by clicking preference rows in their
 * ListView, by picking rows in ShortcutActivity's expandable list, and by sending the GCM
 * broadcast. Static helpers follow started intents, click menu items and rows, and run
 * GcmIntentService by hand. Most helpers idle the main looper after acting, so work they posted
 * has run before the assertions.
 */
package pl.mirotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import pl.mirotro.live.BlogFragment;
import pl.mirotro.services.GcmIntentService;

/** J14 Settings, J15 About, J16 launcher shortcut, J18 push message, each from its entry point. */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {
	/** Starts the activity the given activity asked for last. */
	static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
		// getNextStartedActivity consumes the recorded intent, so each started activity can be
		// followed only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Built from the recorded intent so its extras reach onCreate. setup drives the activity
		// through create, start, resume and visible.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** Taps the menu item, which must be shown. */
	static void menu(android.app.Activity activity, int id) {
		// A missing item fails with a NullPointerException from findItem's null result. A hidden
		// item fails the assertion.
		assertTrue(shadowOf(activity).getOptionsMenu().findItem(id).isVisible());
		shadowOf(activity).clickMenuItem(id);
	}

	/** Taps the row of the preference with this key, as the user would. */
	static Preference click(android.app.Activity activity, String key) {
		// The preference fragment must sit in R.id.content of the platform fragment manager, not
		// the support one.
		PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content);
		Preference pref = fragment.findPreference(key);
		ListView list = fragment.getView().findViewById(android.R.id.list);
		ListAdapter adapter = list.getAdapter();
		// Matches by identity. If the preference is not a row of the list, nothing is clicked and
		// it is still returned.
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) == pref) list.performItemClick(null, i, adapter.getItemId(i));
		ShadowLooper.idleMainLooper();
		return pref;
	}

	static String viewed(android.app.Activity activity) {
		// Also consumes the intent, so a second call looks at the next started activity.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void settingsFromTheMenuShowSummariesContactsAndAbout() throws Exception {
		MiroTroActivity main = StartTest.start();
		menu(main, R.id.menu_settings);
		SettingsActivity settings = next(main, SettingsActivity.class);
		// The page list entry opens a list dialog. Row 5 picks the sixth entry, which the summary
		// then shows.
		Preference start = click(settings, settings.getString(R.string.pref_key_page_list));
		assertEquals("MiroTro", start.getSummary());
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 5, 5);
		ShadowLooper.idleMainLooper();
		assertEquals("Forum", start.getSummary());
		click(settings, "pref_intent_contact");
		assertTrue(viewed(settings).startsWith("mailto:"));
		click(settings, "pref_intent_contact_forum");
		assertEquals(settings.getString(R.string.mirotro_contact_forum_link), viewed(settings));
		// The About item must also be visible in the Settings menu.
		menu(settings, R.id.menu_about);
		next(settings, AboutActivity.class);
	}

	@Test
	public void aboutFromTheMenuShowsVersionDialogsAndLinks() throws Exception {
		MiroTroActivity main = StartTest.start();
		menu(main, R.id.menu_about);
		AboutActivity about = next(main, AboutActivity.class);
		// click returns the preference, so the summary is read after the click has been handled.
		assertEquals("Version 1.0", click(about, "pref_intent_version").getSummary());
		click(about, "pref_intent_about");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("About", shadowOf(dialog).getTitle());
		TextView message = dialog.findViewById(android.R.id.message);
		// The message must carry a URLSpan and a LinkMovementMethod, so the link in it can be
		// tapped.
		assertEquals("http://app.example/", ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class)[0].getURL());
		assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
		click(about, "pref_intent_changelog");
		assertEquals("1.0: first version.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		click(about, "pref_intent_play_store");
		assertEquals("market://details?id=pl.mirotro", viewed(about));
		click(about, "pref_intent_contact");
		// The expected URI is built from the same Build fields the app reads, so it matches on
		// whatever SDK Robolectric runs.
		assertEquals("mailto:contact@app.example?subject=MiroTro 1.0 (1)&body=Android "
				+ android.os.Build.VERSION.RELEASE + ", SDK " + android.os.Build.VERSION.SDK_INT + ", "
				+ android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL, viewed(about));
		click(about, "pref_intent_contact_forum");
		assertEquals(about.getString(R.string.mirotro_contact_forum_link), viewed(about));
		click(about, "pref_intent_contact_forum_2");
		assertEquals(about.getString(R.string.mirotro_contact_forum_2_link), viewed(about));
	}

	/** Picks the child of the group, as a tap on its row does; returns the shortcut's result. */
	static Intent pick(int group, int child) {
		// A new activity per call, started for ACTION_CREATE_SHORTCUT, so every pick begins with
		// all groups collapsed.
		ShortcutActivity activity = Robolectric.buildActivity(ShortcutActivity.class,
				new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
		ExpandableListView list = activity.findViewById(android.R.id.list);
		assertEquals(5, list.getExpandableListAdapter().getGroupCount());
		// A child row has a flat list position only once its group is expanded.
		list.expandGroup(group);
		int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(null, position, child);
		// A pick must finish the activity with RESULT_OK; the result intent carries the shortcut's
		// name, icon and launch intent.
		assertTrue(activity.isFinishing());
		assertEquals(ShortcutActivity.RESULT_OK, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent();
	}

	@Test
	public void aShortcutRowReturnsTheShortcutThatOpensItsPage() throws Exception {
		Intent result = pick(1, 3);
		assertEquals("Od Widz\u00f3w", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// The icon's resource name is resolved back to an id so it can be compared with the
		// launcher icon.
		assertEquals(R.mipmap.ic_launcher, RuntimeEnvironment.getApplication().getResources().getIdentifier(
				((Intent.ShortcutIconResource) result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE)).resourceName, null, null));
		Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		web.WebStandIn.install();
		// The shortcut's own intent starts the main activity, as the launcher would.
		MiroTroActivity main = Robolectric.buildActivity(MiroTroActivity.class, shortcut).setup().get();
		Start.run(1);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof BlogFragment);
		// BlogFragment.loadIntentPage takes the section's address out of the intent once it loads it.
		assertNull(main.getIntent().getStringExtra("pl.mirotro.android.intent.extra.PAGE_EXTRA"));
	}

	@Test
	public void shortcutGroupsCarryPagesAndTheirExtras() throws Exception {
		// Each row holds the shortcut name, the PAGE extra and the PAGE_EXTRA value, null when the
		// page takes none. rows[i] gives the group and child for expected[i].
		String[][] expected = { { "Instagram", "INSTAGRAM", null }, { "Metal Night Live", "LIVE", "metalnight" },
				{ "Cup Finals Live", "ESPORT", "cupfinals" }, { "Music Blog - YouTube", "YOUTUBE", "UCexampleBlog00000000000" } };
		int[][] rows = { { 0, 6 }, { 2, 1 }, { 3, 1 }, { 4, 2 } };
		for (int i = 0; i < rows.length; i++) {
			Intent result = pick(rows[i][0], rows[i][1]);
			Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			assertEquals(expected[i][0], result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
			assertEquals(expected[i][1], shortcut.getStringExtra("pl.mirotro.android.intent.extra.PAGE"));
			assertEquals(expected[i][2], shortcut.getStringExtra("pl.mirotro.android.intent.extra.PAGE_EXTRA"));
		}
	}

	/** Hands the broadcast's service intent to GcmIntentService; returns the notification posted, or null. */
	static Notification push(Intent broadcast) {
		// The receiver runs once the looper idles. Robolectric records the service it starts
		// instead of running it.
		RuntimeEnvironment.getApplication().sendBroadcast(broadcast);
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		GcmIntentService service = Robolectric.buildIntentService(GcmIntentService.class, started).create().get();
		// onHandleIntent is protected, so it is called by reflection with the started intent, and
		// the service's work runs on the test thread.
		ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, started));
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(
				android.content.Context.NOTIFICATION_SERVICE);
		// Only notification id 1 is looked up; null means none was posted under it.
		Notification notification = shadowOf(manager).getNotification(1);
		// Cleared so that the next push in the same test starts with no notification.
		manager.cancelAll();
		return notification;
	}

	static Intent receive(String type) {
		// message_type is added only when a type is given, so null builds a plain message.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "New video");
		return type == null ? intent : intent.putExtra("message_type", type);
	}

	@Test
	public void aPushMessageIsNotifiedAndOpensTheApp() throws Exception {
		Notification notification = push(receive(null));
		// The pattern requires only the message entry inside the extras Bundle's text, whatever
		// other entries it holds.
		assertTrue(notification.extras.getString(Notification.EXTRA_TEXT).matches("Received: Bundle\\[.*message=New video.*"));
		// The tap target is read from the saved intent of the notification's PendingIntent.
		assertEquals(MiroTroActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void sendErrorsAndDeletedMessagesAreNotifiedOtherTypesAreNot() throws Exception {
		assertTrue(push(receive("send_error")).extras.getString(Notification.EXTRA_TEXT).startsWith("Send error: "));
		assertTrue(push(receive("deleted_messages")).extras.getString(Notification.EXTRA_TEXT)
				.startsWith("Deleted messages on server: "));
		// An unknown message_type posts nothing, so push returns null.
		assertNull(push(receive("unknown")));
	}
}
