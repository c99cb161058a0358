/*
 * Switches the activity to a drawer section. The page and the menu are always updated, and the
 * fragment, drawer check and adapter refresh run only on a real change.
 */
package pl.mirotro;

class SectionSelectRunnable implements Runnable {
    final BaseActivity activity;
    final BaseActivity.PageType section;

    SectionSelectRunnable(final BaseActivity activity, final BaseActivity.PageType section) {
        this.activity = activity;
        this.section = section;
    }

    @Override
    public void run() {
        try {
            activity.setPage(section);
            activity.updateMenu();
            final int sectionId = section.ordinal();
            // With selectedSection 3 and a section of ordinal 3, nothing after updateMenu runs.
            // Any exception is printed and swallowed.
            if (activity.selectedSection != sectionId && !activity.isFinishing()) {
                activity.selectedSection = sectionId;
                activity.showFragment(section);
                activity.drawerList.setItemChecked(sectionId, true);
                activity.drawerAdapter.notifyDataSetChanged();
                activity.closeDrawersDelayed();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
