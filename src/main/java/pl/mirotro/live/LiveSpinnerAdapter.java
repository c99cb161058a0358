/*
 * Adapter for the channel spinner. The closed spinner and its drop-down rows both go through
 * bindView, and a flag picks the layout and the fields to fill. Rows are inflated once and reused
 * through a ViewHolder kept in the view tag. Row data comes from the fragment's allChannels list
 * by position.
 */
package pl.mirotro.live;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import pl.mirotro.R;
import pl.mirotro.tools.Streamer;

class LiveSpinnerAdapter extends ArrayAdapter<Streamer> {
	final LiveFragment owner;
	
	LiveSpinnerAdapter(LiveFragment fragment, Context context, int resource, List<Streamer> objects) {
		super(context, resource, objects);
		owner = fragment;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent, true);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent, false);
	}
	
	public View bindView(int position, View convertView, ViewGroup parent, boolean dropDown) {
		ViewHolder holder;
		
		// Only a new row inflates its layout and looks up its views; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			final LayoutInflater inflater = owner.getLayoutInflater((Bundle) null);
			final int layoutId = dropDown ? R.layout.mirotro_live_spinner_dropdown_item : R.layout.mirotro_live_spinner_item;		
			convertView = inflater.inflate(layoutId, parent, false);
			// Rows are at least as wide as the drawer.
			convertView.setMinimumWidth(owner.drawerWidth);
			holder = new ViewHolder();
			holder.liveName = (TextView) convertView.findViewById(R.id.textLiveName);
			holder.game = (TextView) convertView.findViewById(R.id.textGame);
			holder.status = (TextView) convertView.findViewById(R.id.textStatus);
			// The viewers field exists only in the drop-down layout, so in the closed view it
			// stays null and every later use is guarded by dropDown.
			if (dropDown) holder.viewers = (TextView) convertView.findViewById(R.id.textViewers);
			holder.title = (TextView) convertView.findViewById(R.id.textTitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The position comes from this adapter's own list, so allChannels must hold at least as
		// many entries or this lookup throws.
		final Streamer channelData = owner.allChannels.get(position);
		// The name is filled even before channels are loaded; every other field waits for
		// channelsLoaded.
		holder.liveName.setText(Html.fromHtml(channelData.getLiveName()));
		
		if (owner.channelsLoaded) {
			final String preferredGame = channelData.getPreferredGame();
			final String preferredTitle = channelData.getPreferredTitle();		
			holder.title.setText(Html.fromHtml(preferredTitle));
			holder.game.setText(Html.fromHtml(preferredGame));
			// An empty preferred game hides the game line.
			holder.game.setVisibility(preferredGame.equals("") ? View.GONE : View.VISIBLE);
			if (dropDown) {
				holder.title.setVisibility(preferredTitle.equals("") ? View.GONE : View.VISIBLE);
			} else {
				// The closed view shows the title when there is no game or the is_420dp resource
				// is true. For example, a channel with a game on a config where is_420dp is false
				// hides its title.
				holder.title.setVisibility(preferredGame.equals("") || owner.getResources().getBoolean(R.bool.is_420dp) ? View.VISIBLE : View.GONE);
			}
			// The drop-down shows a plain on/off status, while the closed view shows status with
			// viewers.
			holder.status.setText(Html.fromHtml(dropDown ? channelData.getOnOffStatus() : channelData.getStatusWithViewers()));
			if (channelData.isLive()) {
				holder.status.setTextColor(owner.onlineColor);
				if (dropDown) holder.viewers.setText(Html.fromHtml(channelData.getTotalViewersText()));
			} else {
				holder.status.setTextColor(owner.offlineColor);
				// Viewers text is cleared for offline channels so a recycled row does not keep a
				// previous channel's count.
				if (dropDown) holder.viewers.setText("");
			}
		} else {
			// Until channels are loaded the fields are blanked, so recycled rows show no stale
			// data.
			holder.game.setText("");
			holder.status.setText("");
			if (dropDown) holder.viewers.setText("");
			holder.title.setText("");
		}
		return convertView;
	}
	
	/**
	 * Caches a row's text views so recycling skips findViewById.
	 */
	class ViewHolder {
		public TextView liveName;
		public TextView game;
		public TextView status;
		public TextView viewers;
		public TextView title;
	}
}
