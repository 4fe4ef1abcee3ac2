/*
 * Starts the app the way a launcher would. It resolves the activity that answers ACTION_MAIN with
 * CATEGORY_LAUNCHER in the app's package, builds it with that intent, waits for the download toast
 * and the six day cards, checks Monday's lessons and saves a PNG of the window. The fixed 360×640
 * dp xhdpi screen and native graphics mode give the drawn window a real size and real pixels.
 */
package ru.sc222.sescschedule;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * Starts the app as Android's launcher does, here with Robolectric as the host, and writes a
 * picture of its window to target/screenshots/launch.png. The README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchTest {

    @Test
    public void launcherActivityDownloadsAndShowsTheClassWeek() throws Exception {
        TestSupport.startStandIn();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first match is taken, so the test follows whichever activity the manifest marks as
        // the launcher instead of naming a class.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass =
                (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        final Activity activity = Robolectric.buildActivity(activityClass,
                launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name)).setup().get();

        final String downloaded = activity.getString(R.string.toast_download_success);
        TestSupport.waitFor("the downloaded toast", () -> downloaded.equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.waitFor("the week's cards", () -> TestSupport.cardCount(activity) == 6);
        assertEquals(Arrays.asList("Понедельник", "№ | Урок", "1 | Алгебра 101", "2 | Физика 102", "3 |  | ",
                "4 | История 103"), TestSupport.cardText(activity, 0));

        View window = activity.getWindow().getDecorView();
        // setup has laid out the decor view, so its size gives the bitmap's size; at xhdpi, two
        // pixels per dp, the 360×640 dp screen is 720×1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        // mkdirs also creates target if it is missing, and simply returns false when the folder
        // already exists.
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, "launch.png"))) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
