package com.lorviria.loco;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lorviria.loco.server.LocoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: does the host's part. It starts the replacement server (which sets loco.api.url and
 * loco.live.url), launches the manifest's launcher activity with the app's Application, follows
 * each activity the app starts and saves a PNG of each screen under target/screens/.
 * Run with the README's start command; it is not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Must run before the launch so the app's calls reach this server, which sets loco.api.url
        // and loco.live.url.
        LocoServer.shared();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        File folder = new File("target/screens");
        folder.mkdirs();
        // At most 10 screens, so a chain of activities that keep starting each other still ends.
        for (int n = 1; launch != null && n <= 10; n++) {
            Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
            // About 1 s of main-looper time (50 × 20 ms) so server replies arrive and get drawn
            // before the capture.
            for (int i = 0; i < 50; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            View decor = activity.getWindow().getDecorView();
            // Sized by the qualifier: 360dp × 640dp at xhdpi (2x) gives 720 × 1280 px.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File(folder, n + "-" + screen.getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen " + n + ": " + screen.getSimpleName() + " -> " + png.getPath());
            // Each call removes the oldest started intent, so only the first of several started
            // activities is followed.
            launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An intent with no component cannot be turned into a class here, so the walk stops.
            if (launch != null && launch.getComponent() == null) {
                launch = null;
            }
        }
    }
}
