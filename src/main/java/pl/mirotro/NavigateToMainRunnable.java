/*
 * Decides what going back to the main page does. It either sends the task to the background,
 * finishing the activity when no pages remain, or shows the main page through showMainPageOnUi.
 * fromBackKey chooses between the back-key rules read from preferences and the plain rule of
 * backgrounding only from the main page.
 */
package pl.mirotro;

import android.preference.PreferenceManager;

class NavigateToMainRunnable implements Runnable {

    final MiroTroActivity activity;
    final boolean fromBackKey;

    NavigateToMainRunnable(MiroTroActivity activity, boolean fromBackKey) {
        this.activity = activity;
        this.fromBackKey = fromBackKey;
    }

    @Override
    public void run() {

        boolean moveToBack = false;

        if (fromBackKey) {
            // The stored value must be an ExitMode name; a missing value means DEFAULT. ALWAYS
            // backgrounds only from the MiroTro page, and NEVER always backgrounds. DEFAULT also
            // backgrounds when openedFromMain is false.
            String exitType = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString(activity.getString(R.string.pref_key_back_to_main_list), BaseActivity.ExitMode.DEFAULT.name());
            // valueOf throws IllegalArgumentException for a stored string that names no ExitMode,
            // and nothing here catches it.
            switch (BaseActivity.ExitMode.valueOf(exitType)) {
                case ALWAYS:
                    moveToBack = activity.isMainPage();
                    break;
                case NEVER:
                    moveToBack = true;
                    break;
                case DEFAULT:
                default:
                    // For example, under DEFAULT on a secondary page opened from main, both terms
                    // are false, so the main page is shown instead.
                    moveToBack = activity.isMainPage() || !activity.openedFromMain;
                    break;
            }
        } else moveToBack = activity.isMainPage();

        if (moveToBack) {
            // On the back key away from the MiroTro page, or with no fragments, the stack is
            // cleared first. If nothing remains, the activity finishes instead of backgrounding.
            if (fromBackKey && (!activity.isMainPage() || activity.noSecondaryPagesOpen())) {
                activity.clearFragmentStack(true);
                if (activity.noSecondaryPagesOpen()) {
                    activity.finish();
                    return;
                }
            }
            // Set on every backgrounding path, including the one that does not come from the back
            // key.
            activity.openedFromBack = true;
            activity.moveTaskToBack(true);
        } else activity.showMainPageOnUi(fromBackKey);
    }
}
