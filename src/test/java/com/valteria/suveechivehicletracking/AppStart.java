/*
 * Launches the app's launcher activity under Robolectric, saves a picture of its screen and prints
 * every visible text on it. start asks the package manager for the launch intent, builds and sets
 * up that activity class, draws its decor view into a bitmap written as a PNG, then walks the view
 * tree with print. Before this method, AppTest's runner and its Before method start the server.
 */
package com.valteria.suveechivehicletracking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start under its host (not a test; `mvn test -Pstart` runs it alone): the stand-in
 * server comes up, the manifest's launcher activity is created, its screen is saved as
 * target/start.png and the texts on it are printed.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        Context context = context();
        // The launch intent names the activity class from the manifest. Without a launcher
        // activity it would be null and the next line would fail.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() moves the activity through create, start and resume, so its views are laid out
        // before they are drawn.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        View screen = activity.getWindow().getDecorView();
        // The bitmap size comes from the laid-out decor view. The class's native graphics mode
        // lets the draw produce real pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value of 100 has no effect on it.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launch.getComponent().getClassName() + "; screen saved as target/start.png");
        print(screen);
    }

    private static void print(View view) {
        // Hidden or gone views are skipped together with all their children, because the return
        // comes before the descent.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Edit fields also print their hint in parentheses, so an empty field still shows what
            // it asks for. For example, an empty field with hint "User" prints its class name, a
            // colon, nothing, then "(User)".
            String hint = text instanceof EditText && text.getHint() != null ? " (" + text.getHint() + ")" : "";
            System.out.println("  " + text.getClass().getSimpleName() + ": " + text.getText() + hint);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
