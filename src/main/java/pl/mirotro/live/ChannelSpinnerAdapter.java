/*
 * Renders the channel spinner from the fragment's channel list. The closed view shows only the
 * channel title, while each drop-down row adds a thumbnail that the shared image loader fetches
 * asynchronously. Both Android callbacks go through one builder, where a flag picks the layout and
 * whether a thumbnail is bound. Rows are read from fragment.channels by position, which is the
 * same list the fragment hands to the constructor.
 */
package pl.mirotro.live;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pl.mirotro.R;
import pl.mirotro.tools.FadeInImageListener;
import pl.mirotro.tools.YouTubeChannel;

class ChannelSpinnerAdapter extends ArrayAdapter<YouTubeChannel>
{
    final YouTubeFragment fragment;
    /**
     * A single listener instance is shared by every row and passed to each displayImage call.
     */
    private com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadListener = new FadeInImageListener();

    ChannelSpinnerAdapter(YouTubeFragment fragment, Context context, int resource, List<YouTubeChannel> objects)
    {
        super(context, resource, objects);
        this.fragment = fragment;
    }

    class ViewHolder
    {
        public TextView title;
        public ImageView thumbnail;
    }

    public View buildView(int position, View convertView, ViewGroup parent, boolean dropDown)
    {
        ViewHolder holder;

        if (convertView == null)
        {
            LayoutInflater inflater = fragment.getLayoutInflater((Bundle)null);
            // The layout is chosen only at inflation time, so a recycled view keeps whatever
            // layout it was first built with.
            final int resource = dropDown ? R.layout.youtube_spinner_dropdown_item : R.layout.mirotro_spinner_channel_item;

            convertView = inflater.inflate(resource, parent, false);

            holder = new ViewHolder();

            holder.title = (TextView)convertView.findViewById(android.R.id.text1);

            // Only drop-down rows have the imageViewTH thumbnail, so for closed views the holder's
            // thumbnail stays null.
            if (dropDown)
            {
                holder.thumbnail = (ImageView)convertView.findViewById(R.id.imageViewTH);
            }

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        YouTubeChannel channel = fragment.channels.get(position);

        holder.title.setText(channel.getTitle());

        if (dropDown)
        {
            fragment.imageLoader.displayImage(fragment.channels.get(position).getThumbnailUrl(), holder.thumbnail, fragment.imageOptions,
                                  imageLoadListener);
        }

        return(convertView);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        return(buildView(position, convertView, parent, true));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return(buildView(position, convertView, parent, false));
    }

}
