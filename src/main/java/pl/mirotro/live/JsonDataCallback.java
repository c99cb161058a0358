/*
 * Runs once the streamer JSON is ready. It saves the JSON, then reloads the channel list from
 * storage for the fragment's stream type. When that load reports true it clears cached strings,
 * updates channels and refreshes the spinner.
 */
package pl.mirotro.live;

import org.json.JSONObject;

import pl.mirotro.tools.Streamer;
import pl.mirotro.tools.UiThreadRunner;

class JsonDataCallback implements UiThreadRunner.UiCallback {
	final LiveFragment.LiveRefresher owner;
	final JSONObject json;
	
	JsonDataCallback(LiveFragment.LiveRefresher own, JSONObject j) {
		owner = own;
		json = j;
	}

	@Override
	public void onComplete() {
		Streamer.saveStreamers(owner.fragment.getActivity().getApplicationContext(), json);
		// The rebuild steps run only when loadStreamers returns true.
		if (Streamer.loadStreamers(owner.fragment.channels, owner.fragment.getActivity().getApplicationContext(), owner.fragment.streamType)) {
			owner.fragment.clearCachedStrings();
			owner.new ChannelUpdater().run();
			owner.fragment.channelAdapter.notifyDataSetChanged();
		}		
		// The timestamp is recorded whether or not the reload reported a change.
		owner.fragment.lastStreamerUpdate = System.currentTimeMillis();
	}
}
