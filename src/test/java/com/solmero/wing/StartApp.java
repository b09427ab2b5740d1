/*
 * Starts the app the way a launcher would, under Robolectric with native graphics, so the screen
 * really draws. The test looks up which activity the manifest marks as the launcher, builds it
 * with the launch intent and runs it to visible. It then lets the main looper finish queued work.
 * Next it draws the window into a bitmap saved as a PNG, and prints every visible text or hint on
 * screen plus any activity the start went on to open.
 */
package com.solmero.wing;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: opens the manifest's launcher activity under Robolectric as the system would, then
 * writes target/start/screen.png and prints the texts the screen shows. Run it with
 * `mvn -B test -Dtest=StartApp`; its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Registers Picasso's content provider under the authority formed from the app package, so
        // Picasso holds a context before the activity asks it for images.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.solmero.wing.com.squareup.picasso");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // If the package declares no MAIN/LAUNCHER activity, info is null and the next line throws
        // a NullPointerException.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        Class<? extends Activity> activityClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // Passing the launcher intent means the activity's getIntent() sees the same action and
        // category a real launch would.
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().visible().get();
        // Runs the tasks the activity posted while starting, so their effect shows in the picture
        // and in the printed texts.
        shadowOf(getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // The decor view has its size only after layout; a zero width or height makes createBitmap
        // throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File out = new File("target/start/screen.png");
        // The path is relative to the working directory, which for Maven is the module folder;
        // mkdirs creates target/start when it is missing.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Started " + activityClass.getSimpleName() + "; picture at " + out.getAbsolutePath());
        printTexts(screen);
        // Gives the first intent the activity started during setup, such as a redirect to another
        // screen, or null when it started none.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println("It then opens " + next.getComponent().getShortClassName());
        }
    }

    /**
     * Walks the view tree depth first in child order; a view that is not VISIBLE is skipped
     * together with its whole subtree. For a TextView with empty text the hint is printed in
     * brackets, e.g. an empty field hinted Email prints "  [Email]".
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println("  " + text.getText());
            } else if (text.getHint() != null) {
                System.out.println("  [" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
