package ralsatix.stones.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import anywheresoftware.b4a.Msgbox;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Runs the game as a user would: main, the screens it starts, taps on tiles. */
abstract class Playing {
    ActivityController<main> game;

    /** Each test is a new process: main's statics start again and nothing is saved. */
    @Before
    public void newProcess() throws Exception {
        // When not null, the ripple timer is left over from an earlier test; it is disabled so
        // that it cannot tick during this one.
        if (main._rippletimer != null)
            main._rippletimer.setEnabled(false);
        main.isFirst = true;
        // The field is private, so it is reset by reflection. With it false, main's process
        // globals run again on the next create.
        Field run = main.class.getDeclaredField("processGlobalsRun");
        run.setAccessible(true);
        run.setBoolean(null, false);
        // Every media source is reported as 100 ms long and prepared with no delay. Robolectric's
        // media player shadow rejects a source that it has no info for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** The process ends with the test: no dialog of it stays. */
    @After
    public void endProcess() {
        Msgbox.dismiss(true);
    }

    void start() {
        game = Robolectric.buildActivity(main.class).setup();
        settle();
    }

    /** Starts with no saved game and takes New game on the start screen that main asks for; speech off. */
    void play() {
        start();
        ActivityController<startscreen> screen = follow(game, startscreen.class);
        startscreen.mostCurrent._choices[1].getObject().performClick();
        back(screen, game);
        // Starts recorded so far are dropped, so the next follow sees only activities started
        // after this point.
        shadowOf(game.get().getApplication()).clearNextStartedActivities();
        main._speechdisabled = 1;
    }

    static void settle() {
        // This runs the posted messages and the timers that fall due within 100 ms of simulated
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Builds the activity that from has just started, as Android would, pausing from. */
    static <T extends Activity> ActivityController<T> follow(ActivityController<? extends Activity> from, Class<T> screen) {
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        // The test fails here if from started a screen other than the one asked for.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // from is paused before the new screen is built, in the order Android uses.
        from.pause();
        ActivityController<T> started = Robolectric.buildActivity(screen, intent).setup();
        settle();
        return started;
    }

    /** The finished screen goes and the one below it resumes. */
    static void back(ActivityController<? extends Activity> screen, ActivityController<? extends Activity> below) {
        screen.pause().stop().destroy();
        below.resume();
        settle();
    }

    /** A board with no line on it (kinds 1-4) but for purple (5) at (0,0) and (1,0), which (2,1) completes. */
    static void layBoard() throws Exception {
        for (int x = 0; x < 7; x++)
            for (int y = 0; y < 7; y++)
                main._board[x][y] = (x + 2 * y) % 4 + 1;
        main._board[0][0] = 5;
        main._board[1][0] = 5;
        main._board[2][1] = 5;
        // This matches the three purple tiles laid on the board.
        main._tilecounts[4] = 3;
        main._hintx = -1;
        main._bestmatch = 99;
        main._updateall();
    }

    static void tap(int x, int y) {
        // Labels are stored row by row, 7 to a row, so (2,1) is label 9.
        main.mostCurrent._boardlabelsview[7 * y + x].getObject().performClick();
    }

    static void press(int bottomButton) {
        main.mostCurrent._bottombuttons[bottomButton].getObject().performClick();
    }

    static List<String> spoken() {
        return shadowOf(main.mostCurrent._tts.getObject()).getSpokenTextList();
    }

    static String word(int line) {
        return (String) main._languagetext.Get(line);
    }

    static int[][] board() {
        int[][] copy = new int[7][];
        for (int x = 0; x < 7; x++)
            copy[x] = main._board[x].clone();
        return copy;
    }

    static int count(int kind) {
        int n = 0;
        for (int[] column : main._board)
            for (int cell : column)
                n += cell == kind ? 1 : 0;
        return n;
    }
}
