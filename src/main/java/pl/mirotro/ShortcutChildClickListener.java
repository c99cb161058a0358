/*
 * Handles a tap on a shortcut row by fetching that item from the activity's adapter and installing
 * it. Returning true marks the click as handled.
 */
package pl.mirotro;

import android.view.View;
import android.widget.ExpandableListView;

class ShortcutChildClickListener implements ExpandableListView.OnChildClickListener {

    final ShortcutActivity activity;

    ShortcutChildClickListener(ShortcutActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        activity.adapter.getChildItem(groupPosition, childPosition).install();
        return true;
    }
}
