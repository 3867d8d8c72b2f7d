/*
 * Asserts nothing and only reports. The text dump and the image come from the same activity after
 * the looper has run, so a dialog posted by the start timer appears in both.
 */
package com.lorralix.trivialova;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its host here: creates MainActivity as Android does, lets the
 * first-launch timer run, prints the screen and writes it to target/screen.png. Not a test; run it
 * by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // No preferences are seeded, unlike MainActivityTest.launch, so this start reads an empty
        // preferences file.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 3.5 s of real time passes the three-second first-launch wait before the looper runs.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println(text(activity.findViewById(R.id.textview1)));
        for (int id : new int[]{R.id.radioButton, R.id.radioButton2, R.id.radioButton3, R.id.radioButton4}) {
            System.out.println("  ( ) " + text(activity.findViewById(id)));
        }
        System.out.println("Score: " + text(activity.findViewById(R.id.textView)));
        System.out.println("Coins button: " + text(activity.findViewById(R.id.button11)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " | " + text(dialog.findViewById(R.id.textView3)));
        }

        View screen = activity.getWindow().getDecorView();
        // Ends running drawable transitions so the capture shows settled states.
        screen.jumpDrawablesToCurrentState();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000); // the dim Android puts behind a dialog
            // Centres the dialog over the screen. A 1080-wide screen and a 900-wide dialog shift
            // it right by (1080 - 900) / 2 = 90.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // Relative to the working directory. FileOutputStream throws if the target folder does not
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // The quality of 100 is ignored for lossless PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }

    private static CharSequence text(View view) {
        return ((TextView) view).getText();
    }
}
