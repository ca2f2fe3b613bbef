/*
 * Launches main as Android would and builds whichever activity its intent names. It clicks choice
 * 1 on that screen, tears the screen down and resumes main. A PNG of the screen showing is written
 * after each of these three stages. Each picture follows a 500 ms idle of the main looper, so
 * posted layout and timers have run first.
 */
package ralsatix.stones.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches main under Robolectric as Android would, follows it to the activity that it asks for,
 * takes "New game" there, and writes what each screen shows to target/screens/N-name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Numbers the pictures within one test instance.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        ActivityController<main> game = Robolectric.buildActivity(main.class).setup();
        settle();
        picture(game.get());
        // The class is taken from main's intent rather than assumed; no started activity gives a
        // NullPointerException here.
        Class<?> asked = Class.forName(shadowOf(game.get()).getNextStartedActivity().getComponent().getClassName());
        game.pause();
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(asked.asSubclass(Activity.class)).setup();
        settle();
        picture(screen.get());
        // The click goes through startscreen.mostCurrent, so this works only when main asked for
        // startscreen.
        startscreen.mostCurrent._choices[1].getObject().performClick();
        screen.pause().stop().destroy();
        game.resume();
        settle();
        picture(game.get());
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void picture(Activity activity) throws Exception {
        View content = activity.findViewById(android.R.id.content);
        // The content view must already be laid out, because createBitmap throws on a zero width
        // or height.
        Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A black fill first, so that parts the views leave transparent come out black.
        canvas.drawColor(Color.BLACK);
        content.draw(canvas);
        // The pre-increment numbers the first file 1, giving names such as 1-main.png,
        // 2-startscreen.png and 3-main.png.
        File file = new File("target/screens/" + ++shot + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen shown: " + file);
    }
}
