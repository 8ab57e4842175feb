/*
 * Starts the manifest's LAUNCHER activity on a 360x640 dp hdpi screen and waits a fixed time for
 * it to settle. If it started another activity, that one is built and waited on too. It then
 * prints every visible non-empty text and saves a PNG of the shown window. The proxy is started
 * directly rather than by a rule, before any activity exists.
 */
package com.weather.today.forecast.devapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Not a test (no *Test name, so Surefire skips it): Launcher runs it to show the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class ShowScreen {

    @Test
    public void show() throws Exception {
        // the forecast proxy stand-in on a free loopback port; the app's URL settings point at it
        ProxyStarter.start(System.getProperty("proxy.loopbackCity", "London"));
        // Limiting the query to the app's package excludes other apps, and the same intent is
        // handed to the activity, as on a real launch.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // An empty result ends the run as a pass with a message, not as a failure.
        if (found.isEmpty()) {
            System.out.println("== the manifest names no LAUNCHER activity yet");
            return;
        }
        String name = found.get(0).activityInfo.name;
        Class<? extends Activity> launcher;
        try {
            // Only a missing class is handled; a class that is not an Activity makes asSubclass
            // throw ClassCastException.
            launcher = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("== " + name + " is not built yet");
            return;
        }
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        // network replies are posted to the main looper: idle it until the work has settled
        long deadline = System.currentTimeMillis() + Long.getLong("launcher.waitMillis", 8000);
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Activity shown = activity;
        // Follows only the first started activity, such as a splash handing over to the main
        // screen; it is built from that intent and given its own full wait.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            deadline = System.currentTimeMillis() + Long.getLong("launcher.waitMillis", 8000);
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
        View root = shown.getWindow().getDecorView();
        System.out.println("== texts on screen of " + shown.getClass().getSimpleName() + " ==");
        printTexts(root);

        String out = System.getProperty("launcher.screenshot", "target/screen.png");
        // Sized to the decor view as laid out; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(out).getAbsoluteFile();
        // Creates target/ or the given path's parent; a relative path was already resolved against
        // the working directory by getAbsoluteFile.
        file.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("== screenshot " + root.getWidth() + "x" + root.getHeight() + " -> " + file);
    }

    private static void printTexts(View v) {
        // Returns before visiting children, so a hidden or off-screen view hides its whole subtree
        // from the printout.
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels print under their own class
        // names.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                printTexts(g.getChildAt(i));
            }
        }
    }
}
