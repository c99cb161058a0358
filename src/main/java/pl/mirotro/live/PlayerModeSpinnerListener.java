/*
 * Applies a player-mode spinner choice as the stream view state: it lays out the video again,
 * reloads the stream only when entering or leaving DISABLED, updates the fullscreen icon and
 * closes the drawer after a delay.
 */
package pl.mirotro.live;

import android.view.View;
import android.widget.AdapterView;

class PlayerModeSpinnerListener implements AdapterView.OnItemSelectedListener {
    final LiveFragment owner;

    PlayerModeSpinnerListener(LiveFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        if (owner.streamViewState != LiveFragment.ViewState.values()[pos]) {
            final LiveFragment.ViewState oldState = owner.streamViewState;
            owner.streamViewState = LiveFragment.ViewState.values()[pos];
            owner.setVideoLayout(owner.streamViewState == LiveFragment.ViewState.ENABLED, true);
            // A change between two states other than DISABLED keeps the loaded stream; a change
            // into or out of DISABLED reloads it, which lets a loader such as HitboxVideoLoader
            // swap the player and the empty page.
            if (oldState == LiveFragment.ViewState.DISABLED || owner.streamViewState == LiveFragment.ViewState.DISABLED) {
                owner.loadStreamProvider();
            }
            owner.updateFullscreenIcon();
            owner.getMiroTroActivity().closeRightDrawerDelayed();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
