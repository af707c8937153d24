package common.widget;

import android.view.View;

/**
 * Child view lookup for list rows.
 */
public class ViewFinder {
    public static View find(View root, int id) {
        return root.findViewById(id);
    }
}
