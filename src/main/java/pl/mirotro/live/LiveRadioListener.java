/*
 * Turns checked radio buttons into provider changes on LiveFragment. The first five cases compare
 * against and set the stream provider, the rest the chat provider. Each calls the matching setter
 * only when that platform differs from the current one, then closes the right drawer after a
 * delay, so checking the button for the current provider, by user or code, reloads nothing.
 * Unknown ids do nothing.
 */
package pl.mirotro.live;

import android.widget.RadioGroup;

import pl.mirotro.R;
import pl.mirotro.tools.Streamer;

class LiveRadioListener implements RadioGroup.OnCheckedChangeListener{
    final LiveFragment owner;

    LiveRadioListener(LiveFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radioVT:
                // Example: while streaming from TWITCH, radioVT changes nothing, while radioVH
                // calls setStreamHitbox and closes the drawer.
                if (owner.currentStreamProvider != Streamer.Platform.TWITCH) {
                    owner.setStreamTwitch();
                    owner.getMiroTroActivity().closeRightDrawerDelayed();
                }
                break;
            case R.id.radioVH:
                if (owner.currentStreamProvider != Streamer.Platform.HITBOX) {
                    owner.setStreamHitbox();
                    owner.getMiroTroActivity().closeRightDrawerDelayed();
                }
                break;
            case R.id.radioVU:
                if (owner.currentStreamProvider != Streamer.Platform.USTREAM) {
                    owner.setStreamUstream();
                    owner.getMiroTroActivity().closeRightDrawerDelayed();
                }
                break;
            case R.id.radioVGC:
                // GAMECREDS is offered for stream and chat, each checked against its own current
                // provider.
                if (owner.currentStreamProvider != Streamer.Platform.GAMECREDS) {
                    owner.setStreamGameCreds();
                    owner.getMiroTroActivity().closeRightDrawerDelayed();
                }
                break;
            case R.id.radioVGL:
                if (owner.currentStreamProvider != Streamer.Platform.GAMINGLIVE) {
                    owner.setStreamGamingLive();
                    owner.getMiroTroActivity().closeRightDrawerDelayed();
                }
                break;
            case R.id.radioCJ:
                // Only chat has a MIROTRO option, set through setChatHome. No stream option maps to
                // it.
                if (owner.currentChatProvider != Streamer.Platform.MIROTRO) {
                    owner.setChatHome();
                    owner.getMiroTroActivity().closeRightDrawerDelayed();
                }
                break;
            // Chat cases never touch currentStreamProvider, so stream and chat can come from
            // different platforms.
            case R.id.radioCT:
                if (owner.currentChatProvider != Streamer.Platform.TWITCH) {
                    owner.setChatTwitch();
                    owner.getMiroTroActivity().closeRightDrawerDelayed();
                }
                break;
            case R.id.radioCH:
                if (owner.currentChatProvider != Streamer.Platform.HITBOX) {
                    owner.setChatHitbox();
                    owner.getMiroTroActivity().closeRightDrawerDelayed();
                }
                break;
            case R.id.radioCU:
                if (owner.currentChatProvider != Streamer.Platform.USTREAM) {
                    owner.setChatUstream();
                    owner.getMiroTroActivity().closeRightDrawerDelayed();
                }
                break;
            case R.id.radioCGC:
                if (owner.currentChatProvider != Streamer.Platform.GAMECREDS) {
                    owner.setChatGameCreds();
                    owner.getMiroTroActivity().closeRightDrawerDelayed();
                }
                break;
            case R.id.radioCGL:
                if (owner.currentChatProvider != Streamer.Platform.GAMINGLIVE) {
                    owner.setChatGamingLive();
                    owner.getMiroTroActivity().closeRightDrawerDelayed();
                }
                break;
        }
    }
}
