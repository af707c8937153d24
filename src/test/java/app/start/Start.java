package app.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.time.Duration;
import java.util.List;

import server.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: runs the app under Robolectric as its host. The Application comes
 * from the manifest; the launcher activity is started and each activity it starts in turn is
 * started too, until the chain ends; the services the app starts are run. Every screen's visible
 * texts are printed, and a PNG of it is written to target/start/. When nothing listens on the
 * replacement server's port, the server runs for the length of the start; a running one is used.
 * Not a test: its name keeps it out of the test command; the README runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        // Stays null when another server already holds the port. The finally block then leaves
        // that one running.
        ReplacementServer server = null;
        try {
            server = ReplacementServer.start(ReplacementServer.DEFAULT_PORT, new File("stubs/data"),
                    new File("target/replacement-server"));
            System.out.println("ReplacementServer started on 127.0.0.1:" + server.getPort());
        } catch (BindException e) {
            System.out.println("ReplacementServer: using the one on 127.0.0.1:" + ReplacementServer.DEFAULT_PORT);
        }
        try {
            runApp();
        } finally {
            if (server != null) server.stop();
        }
    }

    private static void runApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // A real WebView sets up the cookie sync manager when it is created; Robolectric's does
        // not, so the host does it.
        CookieSyncManager.createInstance(app);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Fails with an index error if the manifest declares no launcher activity. The first match
        // is used.
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(intent, 0);
        intent.setClassName(app, launchers.get(0).activityInfo.name);
        File dir = new File("target/start");
        dir.mkdirs();
        // Follows at most 5 screens, and stops earlier when a screen starts no activity inside the
        // app.
        for (int screen = 1; intent != null && screen <= 5; screen++) {
            Class<? extends Activity> clazz = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(clazz, intent).setup();
            // The splash screen waits on timers and server answers: let them run.
            for (int i = 0; i < 20 && !controller.get().isFinishing(); i++) {
                ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            }
            Activity activity = controller.get();
            System.out.println();
            System.out.println("== Screen " + screen + ": " + clazz.getName());
            // Services started while the screen came up are run before its texts and PNG are
            // taken.
            runStartedServices(app);
            View root = activity.getWindow().getDecorView();
            printTexts(root, "  ");
            File png = new File(dir, screen + "-" + clazz.getSimpleName() + ".png");
            writePng(root, png);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("  -- dialog over it:");
                printTexts(dialog.getWindow().getDecorView(), "    ");
                writePng(dialog.getWindow().getDecorView(), new File(dir, screen + "-dialog.png"));
            }
            // Consumes the next started activity. It becomes the following screen.
            intent = shadowOf(app).getNextStartedActivity();
            // An intent without a component resolves outside the app, so the chain ends there.
            if (intent != null && intent.getComponent() == null) {
                System.out.println("  -> starts " + intent + " (outside the app)");
                intent = null;
            }
        }
    }

    /** Runs the services the app starts, as the system would, until none is started for 2 s. */
    private static void runStartedServices(Application app) throws Exception {
        // Ends after 2 s with no new service. Each service run restarts that window.
        for (long quietSince = System.currentTimeMillis(); System.currentTimeMillis() - quietSince < 2000;) {
            ShadowLooper.idleMainLooper();
            Intent service = shadowOf(app).getNextStartedService();
            // A started intent without a component is consumed and dropped, like an empty queue.
            if (service == null || service.getComponent() == null) {
                Thread.sleep(100);
                continue;
            }
            System.out.println("  (service " + service.getComponent().getShortClassName() + " " + service.getAction() + ")");
            Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                    .asSubclass(Service.class), service).create().startCommand(0, 1);
            quietSince = System.currentTimeMillis();
        }
    }

    private static void printTexts(View view, String indent) {
        // Invisible views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text wins over hint. Views that are not TextViews print their content description
            // instead.
            if (text != null && text.length() > 0) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println(indent + view.getClass().getSimpleName() + " (hint): " + hint);
            }
        } else if (view.getContentDescription() != null) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children keep the same indent, so the output is a flat list.
                printTexts(group.getChildAt(i), indent);
            }
        }
    }

    private static void writePng(View root, File file) {
        try {
            // A view that was never laid out has size 0, so 480×800 is used.
            int width = root.getWidth() > 0 ? root.getWidth() : 480;
            int height = root.getHeight() > 0 ? root.getHeight() : 800;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  PNG: " + file.getPath());
        } catch (Throwable e) {
            System.out.println("  (no PNG: " + e + ")");
        }
    }
}
