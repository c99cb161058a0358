package pl.mirotro.tools;

class OrientationRestorer implements Runnable {
    final FullscreenChromeClient client;

    OrientationRestorer(FullscreenChromeClient client) {
        this.client = client;
    }

    public void run() {
        // savedOrientation is read when this runs, not when it was posted.
        client.activity.setRequestedOrientation(client.savedOrientation);
    }
}
