package common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * A row of joined toggle buttons, one checked at a time (a horizontal RadioGroup).
 */
public class SegmentedControlView extends RadioGroup {

    /**
     * The text colour and the backgrounds of the first, middle, last and only button.
     */
    public static class Style {
        /**
         * Resource ids. 0 means not set.
         */
        int textColorRes;
        int firstBackgroundRes;
        int middleBackgroundRes;
        int lastBackgroundRes;
        int uniqueBackgroundRes;
    }

    public SegmentedControlView(Context context) {
        this(context, null);
    }

    public SegmentedControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super, so an orientation attribute given in XML is overridden.
        setOrientation(HORIZONTAL);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // ViewGroup does not pass its enabled state to its children, so each button is set as
        // well.
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }
}
