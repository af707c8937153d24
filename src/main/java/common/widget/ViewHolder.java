package common.widget;

import android.view.View;

/**
 * The same row view lookup as ViewFinder, under the name some callers use.
 */
public class ViewHolder {
    public static View get(View root, int id) {
        return ViewFinder.find(root, id);
    }
}
