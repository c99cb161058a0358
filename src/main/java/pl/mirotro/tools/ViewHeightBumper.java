package pl.mirotro.tools;

import android.view.ViewGroup;

/**
 * Runnable which increases the height of the given layout by one pixel,
 * then posts a LayoutRestorer that sets the height to match the parent.
 */
final class ViewHeightBumper implements Runnable {

    final ViewGroup target;

    ViewHeightBumper(ViewGroup viewGroup) {
        target = viewGroup;
    }

    /**
     * Growing by one pixel forces a new layout. The restore is posted afterwards, so it runs in a
     * later message. Any exception is logged and stops the restore from being posted.
     */
    @Override
    public void run() {
        try {
            final ViewGroup.LayoutParams params = target.getLayoutParams();

            params.height = target.getHeight() + 1;
            target.setLayoutParams(params);

            // then set the height to match the parent
            ToolUtils.getMainHandler().post(new LayoutRestorer(this, params));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
