/*
 * Launches MainActivity in Robolectric the way the launcher would and waits until the home screen
 * shows a loaded entry. It then draws the whole window into a PNG file and prints every visible
 * text. launch runs these steps in order. texts walks the view tree again on each call, so the
 * wait sees views that arrive later. A wait that ends in AssertionError is only reported, and the
 * screenshot is still taken.
 */
package com.example.josh.chuangxing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (build/start.sh, not part of the test run): launches MainActivity as the launcher
 * does, lets the home screen load from the server, writes target/home.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start, resume and visible, so the decor view
        // is attached and laid out before anything reads it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        final View decor = activity.getWindow().getDecorView();
        try {
            // The screen counts as ready once some shown text holds a blank line; the lambda calls
            // texts afresh on each check.
            Backend.waitFor(() -> texts(decor).stream().anyMatch(text -> text.contains("\n\n")));
        } catch (AssertionError noSlides) {
            System.out.println("The home screen shows no employer: the server holds no promoted one.");
        }
        // The bitmap takes the decor's laid-out size, e.g. 720 by 1280 pixels for 360 by 640 dp at
        // xhdpi's density of 2; NATIVE graphics mode makes draw fill it with real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
        for (String text : texts(decor)) {
            System.out.println("| " + text.replace("\n", " "));
        }
    }

    /**
     * Collects texts depth-first, a parent before its children; a TextView counts only when its
     * text is non-empty and isShown holds, i.e. it is attached and it and all its ancestors are
     * visible.
     */
    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
