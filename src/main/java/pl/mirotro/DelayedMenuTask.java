/*
 * A runnable that closes the owner activity's right drawer when it runs.
 */
package pl.mirotro;

class DelayedMenuTask implements Runnable {

    final BaseActivity owner;

    DelayedMenuTask(BaseActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.closeRightDrawer();
    }

}
