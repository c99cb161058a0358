/*
 * Draws the navigation drawer rows from the activity's drawer labels and reuses row views through
 * a ViewHolder kept in each view's tag.
 */
package pl.mirotro;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class DrawerAdapter extends ArrayAdapter<String> {
    final BaseActivity activity;

    DrawerAdapter(final BaseActivity activity, final Context context, final int textViewResourceId,
            final String[] objects) {
        super(context, textViewResourceId, objects);
        this.activity = activity;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder = null;
        // A row is inflated and its holder stored as the tag only when no recycled view is
        // offered, so every recycled view already carries a holder.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.drawer_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.label = (TextView) view.findViewById(android.R.id.text1);
            view.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.label.setText(activity.drawerActions[position]);
        // The row position doubles as a PageType ordinal: row 2 is checked against
        // PageType.values()[2], and it is bold when the activity already holds a fragment for that
        // page.
        viewHolder.label.setTypeface(null,
                activity.hasFragment(BaseActivity.PageType.values()[position]) ? Typeface.BOLD
                        : Typeface.NORMAL);

        if (activity.selectedSection == position) {
            viewHolder.label.setBackgroundResource(R.color.background_drawer_selected_mirotro);
        }
        else {
            // Resource 0 clears the highlight, which a recycled view may still carry from a
            // selected row.
            viewHolder.label.setBackgroundResource(0);
        }
        return view;
    }

    class ViewHolder {
        public TextView label;
    }
}
