/*
 * Spinner whose getSelectedItemPosition reports 0 while its own performClick is running, and the
 * real selection at all other times.
 */
package pl.mirotro.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Spinner extends android.widget.Spinner {

    // False while performClick is running; getSelectedItemPosition
    // then reports 0 instead of the real selection.
    private boolean outsideClick = true;

    public Spinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Spinner(Context context) {
        super(context);
    }

    public Spinner(Context context, int mode) {
        super(context, mode);
    }

    public Spinner(Context context, AttributeSet attrs, int defStyle, int mode) {
        super(context, attrs, defStyle, mode);
    }

    @Override
    public boolean performClick() {
        // Cleared before super.performClick so that any position lookups made during the click see
        // 0, then set back once it returns.
        outsideClick = false;
        boolean result = super.performClick();
        outsideClick = true;
        return result;
    }

    /**
     * For example, with item 3 selected, a call made during performClick returns 0, and the same
     * call made afterwards returns 3.
     */
    @Override
    public int getSelectedItemPosition() {
        // Reports 0 while performClick is running.
        return outsideClick ? super.getSelectedItemPosition() : 0;
    }
}
