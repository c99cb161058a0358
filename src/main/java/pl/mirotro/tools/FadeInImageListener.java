/*
 * Image-loader listener that fades an image in the first time its URI finishes loading and
 * afterwards just sets the bitmap. Seen URIs are kept in one synchronized static list shared by
 * all instances.
 */
package pl.mirotro.tools;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FadeInImageListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
    public static final List<String> loadedUris = Collections.synchronizedList(new LinkedList<String>());

    @Override
    public void onLoadingComplete(final String imageUri, View view, Bitmap loadedImage) {
        // A null bitmap leaves the view as it is, and the URI is not recorded.
        if (loadedImage != null) {
            final ImageView imageView = (ImageView) view;
            boolean firstDisplay = !loadedUris.contains(imageUri);
            if (firstDisplay) {
                com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer.animate(imageView, 500);
                loadedUris.add(imageUri);
            } else {
                imageView.setImageBitmap(loadedImage);
            }
        }
    }
}
