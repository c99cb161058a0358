package pl.mirotro.tools;

class OrientationRestorer implements Runnable {
    final FullscreenChromeClient client;

    OrientationRestorer(FullscreenChromeClient client) {
        this.client = client;
    }

    public void run() {
        // savedOrientation is read when this runs, not when it was posted. Nothing is restored if
        // full screen was entered again in the meantime.
        client.restorePending = false;
        if (!client.isFullscreen()) client.activity.setRequestedOrientation(client.savedOrientation);
    }
}
