/*
 * Posted 600 ms after an accepted touch down; clears touchDownBlocked so the next down event
 * passes.
 */
package pl.mirotro.live;

class TouchDownResetTask implements Runnable {
    final ButtonTouchListener owner;

    TouchDownResetTask(ButtonTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.touchDownBlocked = false;
    }
}
