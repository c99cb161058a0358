/*
 * Posted 600 ms after an accepted touch up; clears touchUpBlocked so the next up event passes.
 */
package pl.mirotro.live;

class TouchUpResetTask implements Runnable {
    final ButtonTouchListener owner;

    TouchUpResetTask(ButtonTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.touchUpBlocked = false;
    }
}
