/*
 * Runs the app in Robolectric as far as its first screen and records what each tab shows. The
 * launch goes through the package manager's launch intent, so whichever activity the manifest
 * marks as launcher is the one started. A position is given before launch, and each tab click is
 * followed by a fixed wait. Then the whole window is drawn into a bitmap, saved as tab<i>.png, and
 * the visible texts are printed in tree order.
 */
package com.synoto.chefu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jpeng.jptabbar.JPTabBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The start runner (README: mvn -q test -Dtest=StartApp): starts the backend replacement, gives
 * the device a position, launches the app's launcher activity as Android would, shows each of the
 * five tabs in turn, writes a PNG of each screen under target/screens and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-mdpi")
public class StartApp extends AppTest {

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The fix comes before the activity is built, so screens that read the location on
        // creation already find one.
        giveFix(true);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is looked up by name from the intent's component; asSubclass throws
        // ClassCastException if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        settle(1500);
        // The tab bar is walked as a plain ViewGroup: each child is one tab, and clicking it
        // switches the page.
        ViewGroup tabs = (JPTabBar) activity.findViewById(R.id.jp_menu);
        File dir = new File("target/screens");
        dir.mkdirs();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).performClick();
            settle(1500);
            View root = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, so drawing needs the window to have
            // been measured by setup and the wait.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // An ARGB_8888 bitmap starts fully transparent, so white is painted first to give the
            // PNG an opaque background.
            canvas.drawColor(Color.WHITE);
            root.draw(canvas);
            File png = new File(dir, "tab" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The LinkedHashSet keeps texts in first-seen order and prints a text that repeats on
            // screen only once.
            Set<String> texts = new LinkedHashSet<>();
            collectTexts(root, texts);
            System.out.println("== tab " + i + " (" + png.getPath() + "): " + String.join(" | ", texts));
        }
    }

    /**
     * Walks the view tree depth first. It stops at any view that is not shown or has no visible
     * rectangle, so children of hidden or off-screen groups are never visited. Newlines are
     * replaced by spaces so each text stays on the one printed line.
     */
    private static void collectTexts(View view, Set<String> into) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
