/*
 * Supplies the closed view of the action-bar spinner that picks the channel tab type. Each row
 * shows the fragment's title above the action name from the yt_actions array at that position. A
 * ViewHolder kept in the row's tag saves repeated view lookups when Android recycles a row, and
 * drop-down rows are left to ArrayAdapter's own handling.
 */
package pl.mirotro.live;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import pl.mirotro.R;

class ActionSpinnerAdapter extends ArrayAdapter<CharSequence>
{
    final YouTubeFragment fragment;

    ActionSpinnerAdapter(YouTubeFragment fragment, Context context, int resource, CharSequence [] objects)
    {
        super(context, resource, objects);
        this.fragment = fragment;
    }

    class ViewHolder
    {
        public TextView title;
        public TextView subtitle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        if (convertView == null)
        {
            // The layout is always mirotro_spinner_item, whatever resource was passed to the
            // constructor.
            LayoutInflater inflater = fragment.getLayoutInflater((Bundle)null);

            convertView = inflater.inflate(R.layout.mirotro_spinner_item, parent, false);

            holder = new ViewHolder();

            holder.title = (TextView)convertView.findViewById(android.R.id.text1);
            holder.subtitle = (TextView)convertView.findViewById(android.R.id.text2);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        // The label is read straight from the resource array, not from the adapter's items, so
        // position must fall inside yt_actions.
        CharSequence entry = fragment.getResources().getTextArray(R.array.yt_actions)[position];

        holder.title.setText(fragment.titleRes);
        holder.subtitle.setText(entry);

        return(convertView);
    }
}
