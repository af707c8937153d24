package com.drasator.core.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;

import com.shared.core.app.ClassLocatorBase;

import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComponentClassMapTest {
    public static class BaseScreen extends Activity {
    }

    public static class AppScreen extends BaseScreen {
    }

    public static class OtherScreen extends Activity {
    }

    public static class Alias extends OtherScreen {
    }

    @Test
    public void aDeclaredSubclassOrAnAliasStandsForItsBaseClass() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only AppScreen is declared in the manifest, so its base class BaseScreen locates to it.
        shadowOf(app.getPackageManager()).addOrUpdateActivity(activity(app, AppScreen.class));
        ComponentClassMap map = ComponentClassMap.getInstance();
        map.loadFromManifest(app, new Pattern[] {Pattern.compile(".*Ignored")});
        assertEquals(AppScreen.class, ClassLocatorBase.locate(BaseScreen.class));
        // OtherScreen has no declared subclass, so it locates to itself.
        assertEquals(OtherScreen.class, ClassLocatorBase.locate(OtherScreen.class));

        // The alias is named relative to the package, with $ for the nested class.
        ClassLocatorBase.aliasesFor(map, "com.drasator.core.app").registerActivity("ComponentClassMapTest$Alias", OtherScreen.class);
        // Once registered, the alias class is what OtherScreen resolves to.
        assertEquals(Alias.class, ClassLocatorBase.resolveActivityClass(OtherScreen.class));
    }

    private static ActivityInfo activity(Application app, Class<?> cls) {
        ActivityInfo info = new ActivityInfo();
        info.name = cls.getName();
        info.packageName = app.getPackageName();
        return info;
    }
}
