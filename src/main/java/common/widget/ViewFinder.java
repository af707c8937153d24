package common.widget;

import android.view.View;

/**
 * Looks up a child view of a list cell or layout by id.
 */
public class ViewFinder {
    public static View find(View root, int id) {
        // Searches root and its descendants. Returns null when no view has that id.
        return root.findViewById(id);
    }
}
