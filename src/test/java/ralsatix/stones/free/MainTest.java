/*
 * Robolectric tests that drive main and its screens through helpers inherited from Playing, then
 * check game state in main's static fields. Most tests start a game with play(), lay a board with
 * layBoard(), act with tap() or press(), and assert on the board, goals, lives, spoken text or
 * started activities. Others cover a pause followed by newProcess(), the exit choice on the start
 * screen, and clearing level 7, which ends with a dialog, a store intent and a killed process.
 */
package ralsatix.stones.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MainTest extends Playing {
    @Test
    public void firstStartShowsTheBoardAndAsksForTheStartScreen() {
        start();
        main screen = main.mostCurrent;
        // The board has 49 labels, each added directly to the main layout.
        assertEquals(49, screen._boardlabelsview.length);
        for (int i = 0; i < 49; i++)
            assertEquals(screen.layout, screen._boardlabelsview[i].getObject().getParent());
        assertEquals(word(49) + "\n" + word(163), screen._bottombuttons[0].getText());
        assertEquals(word(50), screen._bottombuttons[1].getText());
        assertEquals(word(65), screen._bottombuttons[3].getText());
        // On first start, main must ask for startscreen as the next activity.
        assertEquals(startscreen.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newGameOnTheStartScreenDealsLevelOne() {
        play();
        assertEquals(1, main._level);
        assertEquals(5, main._livesleft);
        assertEquals(0, count(0));
        for (int k = 0; k <= 2; k++) {
            // Each of the first three goals needs at least three tiles, and its label is visible
            // with a matching counter.
            assertTrue(main._tilecounts[k] >= 3);
            assertEquals(View.VISIBLE, main.mostCurrent._statuslabels[k].getObject().getVisibility());
            assertEquals(String.valueOf(main._tilecounts[k]), main.mostCurrent._statuscounters[k].getText());
        }
        assertTrue(main.mostCurrent._infolabels[0].getText().endsWith("\n1"));
    }

    @Test
    public void aTapThatCanMakeALineClearsIt() throws Exception {
        play();
        layBoard();
        main._speechdisabled = 0;
        int lives = main._livesleft;
        // The tap must clear every 5, leave goal 4 at 2 and cost exactly one life; the speech
        // check needs speech enabled, set just above.
        tap(2, 1);
        assertEquals(0, count(5));
        assertEquals(2, main._tilecounts[4]);
        assertEquals(lives - 1, main._livesleft);
        assertTrue(spoken().toString(), spoken().stream().anyMatch(s -> s.contains("1 " + word(24))));
    }

    @Test
    public void aTapOnABombOrAnEmptyCellMovesNothing() throws Exception {
        play();
        layBoard();
        // Value 8 is the bomb named in the test and 0 is the empty cell; tapping either must leave
        // the board and the lives unchanged.
        main._board[2][1] = 8;
        main._board[4][4] = 0;
        int lives = main._livesleft;
        tap(2, 1);
        tap(4, 4);
        assertEquals(8, main._board[2][1]);
        assertEquals(5, main._board[0][0]);
        assertEquals(0, main._board[4][4]);
        assertEquals(lives, main._livesleft);
    }

    @Test
    public void inputModeOneSwapsTheTwoTilesTapped() throws Exception {
        play();
        main._inputmode = 1;
        layBoard();
        // In input mode 1 the first tap only selects, so three 5s remain; the second tap swaps the
        // tiles and clears them, and the selection resets to -1.
        tap(2, 1);
        assertEquals(3, count(5));
        tap(2, 0);
        assertEquals(0, count(5));
        assertEquals(2, main._tilecounts[4]);
        assertEquals(-1, main._selectedx);
    }

    @Test
    public void theGameAndOptionsComeBackAfterAFreshStart() throws Exception {
        play();
        layBoard();
        tap(2, 1);
        main._inputmode = 1;
        main._symbolset = 2;
        int[][] board = board();
        int lives = main._livesleft;
        int[] goals = main._tilecounts.clone();
        // After the pause and a fresh process, start() must restore the board, lives, level, goals
        // and options, and must not ask for the start screen.
        game.pause();
        newProcess();
        // Drops activities recorded before the restart, so the final null check sees only what the
        // new start asked for.
        shadowOf(game.get().getApplication()).clearNextStartedActivities();
        start();
        assertArrayEquals(board, main._board);
        assertEquals(lives, main._livesleft);
        assertEquals(1, main._level);
        assertArrayEquals(goals, main._tilecounts);
        assertEquals(1, main._inputmode);
        assertEquals(2, main._symbolset);
        assertNull(shadowOf(game.get()).getNextStartedActivity());
    }

    @Test
    public void exitOnTheStartScreenEndsTheApp() {
        start();
        ActivityController<startscreen> screen = follow(game, startscreen.class);
        startscreen.mostCurrent._choices[2].getObject().performClick();
        assertTrue(screen.get().isFinishing());
        // Going back to main after the exit choice must kill the process.
        back(screen, game);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void clearingEveryGoalCompletesTheLevel() throws Exception {
        play();
        layBoard();
        // Only goal 4 remains, with one tile, so the clearing tap completes level 1, moves to
        // level 2 and records 2 as the best score for mode 0.
        main._tilecounts = new int[]{0, 0, 0, 0, 1, 0, 0, 0, 0};
        main._speechdisabled = 0;
        tap(2, 1);
        assertEquals(2, main._level);
        assertEquals(2, main._bestscores[0]);
        assertTrue(spoken().stream().anyMatch(s -> s.endsWith("1 " + word(45))));
        assertTrue(main._tilecounts[0] + main._tilecounts[1] + main._tilecounts[2] > 0);
        assertEquals(0, count(0));
    }

    @Test
    public void bombsDropWhenTheMovesRunOutAndExplodeAtTheBottom() throws Exception {
        play();
        layBoard();
        // With one move left, the tap must drop exactly one bomb into the top row and reset the
        // moves to movesallowed minus level.
        main._movesleft = 1;
        tap(2, 1);
        int topBombs = 0;
        for (int x = 0; x < 7; x++)
            topBombs += main._board[x][0] == 8 ? 1 : 0;
        assertEquals(1, topBombs);
        assertEquals(main._movesallowed - main._level, main._movesleft);

        layBoard();
        // A bomb on the bottom row must go off: the tile above falls into its cell, no bombs
        // remain, and lives change by -1 for the tap plus pointspertile.
        main._board[3][6] = 8;
        int above = main._board[3][5];
        int lives = main._livesleft;
        tap(2, 1);
        assertEquals(above, main._board[3][6]);
        assertEquals(0, count(8));
        assertEquals(lives - 1 + main._pointspertile, main._livesleft);
    }

    @Test
    public void theLastLifeEndsTheGame() throws Exception {
        play();
        layBoard();
        // Spending the last life sets _gameover, asks for the start screen and leaves the three 5s
        // in place.
        main._livesleft = 1;
        tap(2, 1);
        assertTrue(main._gameover);
        assertEquals(startscreen.class.getName(),
                shadowOf(game.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, count(5));
    }

    @Test
    public void theHintTileGivesTenLives() throws Exception {
        play();
        layBoard();
        main._hintx = 2;
        main._hinty = 1;
        int lives = main._livesleft;
        tap(2, 1);
        // The hint tile adds ten lives on top of the one life the tap costs.
        assertEquals(lives + 10 - 1, main._livesleft);
    }

    @Test
    public void splitPaysInLivesAndShufflesOnlyWhenItCanPay() throws Exception {
        play();
        layBoard();
        int[][] before = board();
        // Split costs one life from 5, sets the amount to 2 and changes the board; with 2 lives
        // left, neither the lives nor the amount change.
        press(0);
        assertEquals(4, main._livesleft);
        assertEquals(2, main._splitamount);
        assertFalse(Arrays.deepEquals(before, main._board));

        main._livesleft = 2;
        press(0);
        assertEquals(2, main._livesleft);
        assertEquals(2, main._splitamount);
    }

    @Test
    public void shareOffersTheGamesLink() {
        play();
        press(1);
        Intent chooser = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://"));
    }

    @Test
    public void aLongPressOnAGoalShufflesTheBoard() throws Exception {
        play();
        layBoard();
        main._speechdisabled = 0;
        int[][] before = board();
        main.mostCurrent._statuslabels[0].getObject().performLongClick();
        assertFalse(Arrays.deepEquals(before, main._board));
        assertTrue(spoken().contains(word(54)));
    }

    @Test
    public void aFullComboFiresOnePowerEvenWhenTheEarthquakeChecksTheBoardAgain() throws Exception {
        play();
        main._speechdisabled = 0;
        main._level = 2;
        boolean shaken = false;
        // Tries up to 40 boards with combocount at the bonus-life threshold; each tap must
        // announce exactly one power, the loop stops once word(2) is heard, and the final assert
        // requires that it was heard.
        for (int trial = 0; trial < 40 && !shaken; trial++) {
            layBoard();
            main._tilecounts = new int[]{50, 50, 50, 50, 50, 0, 0, 0, 0};
            main._livesleft = 5;
            main._movesleft = 50;
            main._combocount = main._getbonuslifeat();
            int from = spoken().size();
            tap(2, 1);
            List<String> said = spoken().subList(from, spoken().size());
            shaken = said.contains(word(2));
            assertEquals(said.toString(), 1, said.stream()
                    .filter(s -> s.equals(word(1)) || s.equals(word(2)) || s.startsWith(word(0) + " ")).count());
        }
        assertTrue(shaken);
    }

    @Test
    public void powerUpsStillPayWithTheSoundMuted() throws Exception {
        play();
        // With sound muted, the bonus life must still be paid and clearing all types must still
        // complete the level.
        main._soundmuted = 1;
        int lives = main._livesleft;
        main._addbonuslife();
        assertEquals(lives + main._lifegain, main._livesleft);
        main._clearalltypes();
        assertTrue(main._levelcleared());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aClearedTileRipplesOnTheBoardUntilTheRingsEnd() throws Exception {
        play();
        layBoard();
        Bitmap canvas = ((BitmapDrawable) main.mostCurrent._boardpanel.getObject().getBackground()).getBitmap();
        tap(2, 1);
        // Waits until a ripple has grown past radius 1 and painted the panel's bitmap; after ten
        // idle seconds every ring must be back to 0 and the bitmap clear.
        main._waittoprogress(60, false);
        assertTrue(Arrays.stream(main.mostCurrent._ripples).anyMatch(ripple -> ripple.cir > 1));
        assertTrue(painted(canvas));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        for (main._typecir ripple : main.mostCurrent._ripples)
            assertEquals(0, ripple.cir);
        assertFalse(painted(canvas));
    }

    private static boolean painted(Bitmap bitmap) {
        // Copies every pixel; any nonzero value counts as painted, so a fully transparent bitmap
        // returns false.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return Arrays.stream(pixels).anyMatch(pixel -> pixel != 0);
    }

    @Test
    public void clearingLevelSevenEndsTheFreeVersion() throws Exception {
        play();
        // Pausing and resuming must write the save file before the level is cleared.
        game.pause();
        game.resume();
        settle();
        File save = new File(main._savedir, main._savefilename);
        assertTrue(save.exists());
        layBoard();
        main._level = 7;
        main._tilecounts = new int[]{0, 0, 0, 0, 1, 0, 0, 0, 0};
        // Clearing level 7 must show a dialog, open a store listing, kill the process and delete
        // both the save file and that name with "use" appended.
        tap(2, 1);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Intent store = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(save.exists());
        assertFalse(Files.exists(Paths.get(main._savedir, main._savefilename + "use")));
    }
}
