/*
 * Handles a channel picked in the fragment's spinner. It stores the position and channel on the
 * fragment and tracks the screen. After the first selection it also closes the drawers, picks
 * stream and chat providers and reloads player, chat and info.
 */
package pl.mirotro.live;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import pl.mirotro.tools.Streamer;
import pl.mirotro.tools.ToolUtils;

class ChannelSelectionListener implements AdapterView.OnItemSelectedListener {
	final LiveFragment owner;
	
	ChannelSelectionListener(LiveFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onItemSelected(final AdapterView<?> adapter, final View view, final int position, final long id) {
		// The index is stored first because the next line looks the channel up by it.
		owner.selectedIndex = position;
		owner.currentChannel = owner.allChannels.get(owner.selectedIndex);
		ToolUtils.trackScreen(owner.getActivity().getApplicationContext(), owner.pageType.name() + " - " + owner.currentChannel.getLiveName());
		// While channelSpinnerReady is false, a selection only sets the flag and skips the reload.
		// Later selections reload player, chat and info.
		if (!owner.channelSpinnerReady) {
			owner.channelSpinnerReady = true;
		} else {
			owner.getMiroTroActivity().closeDrawers();
			owner.currentStreamProvider = owner.currentChannel.getDefaultPlayer();
			owner.currentChatProvider = owner.currentChannel.getDefaultChat();
			// The channel's default player and chat apply unless this guard passes; presumably
			// that means exactly one platform flag is set. For example, with only Hitbox live and
			// TWITCH as default player, the stream becomes HITBOX and chat follows it, unless chat
			// is MIROTRO.
			if (ToolUtils.exactlyOne(owner.currentChannel.isGamecredsOn(), owner.currentChannel.isTwitchOn(), owner.currentChannel.isHitboxOn())) {
				// Gamecreds is checked first, then Hitbox; Twitch is the fallback when neither
				// flag is set.
				owner.currentStreamProvider = owner.currentChannel.isGamecredsOn() ? Streamer.Platform.GAMECREDS : (owner.currentChannel.isHitboxOn() ? Streamer.Platform.HITBOX : Streamer.Platform.TWITCH);
				if (owner.currentStreamProvider != owner.currentChannel.getDefaultPlayer()) {
					// Chat follows the new stream provider unless it is MIROTRO chat, which is
					// kept.
					if (owner.currentChatProvider != Streamer.Platform.MIROTRO) owner.currentChatProvider = owner.currentStreamProvider;
				}
			}		
			owner.loadStreamProvider();
			owner.loadChatProvider();
			owner.loadLiveInfo();
			// The parent of the drawer layout is cast to ViewGroup; the same adjustment is
			// scheduled when nothing is selected.
			ToolUtils.scheduleHeightAdjust((ViewGroup) owner.getMiroTroActivity().getDrawerLayout().getParent());
		}
	}

	@Override
	public void onNothingSelected(final AdapterView<?> adapter) {
		ToolUtils.scheduleHeightAdjust((ViewGroup) owner.getMiroTroActivity().getDrawerLayout().getParent());
	}
}
