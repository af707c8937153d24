package app;

import com.app.ui.ActivityRegistrar;

/**
 * Registers the component aliases of this app; its per-app classes live in the package "app".
 */
public class AppActivityRegistrar extends ActivityRegistrar {
    public AppActivityRegistrar() {
    }

    /**
     * Matches this file's own package, where the per-app classes are declared.
     */
    @Override
    protected String getPackageName() {
        return "app";
    }
}
