/*
 * Builds MainActivity through setup and visible, then runs the work it queued on the main looper.
 * It then walks the decor view tree and prints the text of each visible, non-empty TextView, one
 * level of indent per depth. Next it lists the drawer adapter's DrawerItems with their counts and
 * names any Activity the main one started. Last, it renders the decor view into an ARGB bitmap and
 * writes it as a PNG.
 */
package com.sylelor.wrapper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sylelor.wrapper.ui.fragments.items.DrawerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The phone here: starts MainActivity under Robolectric as Android would, prints what the screen shows
 * and saves a screenshot to target/screen.png. Not part of the test run (README: start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Runs what the activity posted to the main looper during start-up, so the tree printed
        // next already reflects it.
        ShadowLooper.idleMainLooper();
        System.out.println("== " + activity.getTitle() + " (" + activity.getClass().getSimpleName() + ")");
        View root = activity.getWindow().getDecorView();
        print(root, "");
        ListAdapter drawer = ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter();
        for (int i = 0; i < drawer.getCount(); i++) {
            DrawerItem item = (DrawerItem) drawer.getItem(i);
            // The count is appended only when positive: a count of 2 prints "name (2)", and a
            // count of 0 prints the name alone.
            System.out.println("drawer: " + item.name + (item.count > 0 ? " (" + item.count + ")" : ""));
        }
        // Peeks rather than takes the intent, so it stays queued on the shadow.
        if (Shadows.shadowOf(activity).peekNextStartedActivity() != null) {
            System.out.println("== then started: " + Shadows.shadowOf(activity).peekNextStartedActivity().getComponent());
        }
        // createBitmap fails on a zero width or height, so this relies on the decor view having
        // been laid out by the calls above.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screen.png");
        // Relative to the working directory; mkdirs creates target if it does not exist yet.
        out.getParentFile().mkdirs();
        FileOutputStream stream = new FileOutputStream(out);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        System.out.println("== screenshot: " + out.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE hides its whole subtree, so its children are skipped even if
        // they are visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; subclasses print under their own class name, for example Button
        // or EditText.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
