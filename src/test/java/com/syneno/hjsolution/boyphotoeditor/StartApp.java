/*
 * Drives the app on Robolectric's main looper as a device would for one photo: start is shared
 * with StickerScreenTest, and run draws the resulting window into a bitmap. The steps in start
 * must keep their order, since the gallery's answer has to reach the launcher before its next
 * started activity, the sticker screen's intent, exists.
 */
package com.syneno.hjsolution.boyphotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on Robolectric, the host standing in for a device: the launcher, its gallery
 * request answered with the photo given as -Dphoto, then the sticker screen it asks for, whose
 * screenshot is written as PNG to -Dshot. Not named like a test, so `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** The host's part: the launcher, the gallery's answer with the photo, the screen asked for. */
    static sticker_newactivity start(File photo) {
        ShadowActivity launcher = shadowOf(Robolectric.buildActivity(main_activity.class).setup().get());
        Intent request = launcher.getNextStartedActivityForResult().intent;
        // Answering with a file URI lets the launcher copy the photo through its content resolver
        // just as for a gallery pick.
        launcher.receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        sticker_newactivity activity = Robolectric.buildActivity(sticker_newactivity.class,
                launcher.getNextStartedActivity()).setup().get();
        // Idling the main looper runs work the screen posted during setup, so callers see it
        // settled.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void run() throws IOException {
        View decor = start(new File(System.getProperty("photo"))).getWindow().getDecorView();
        // The decor view already has its laid-out size, so the shot matches the screen.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        File file = new File(System.getProperty("shot")).getAbsoluteFile();
        FileOutputStream out = new FileOutputStream(file);
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + file);
    }
}
