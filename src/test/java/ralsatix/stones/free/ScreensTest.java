/*
 * Drives the game's secondary screens through the helpers it inherits from Playing. Each test
 * calls play() for a fresh game with speech off. It opens the menu from bottom button 3, clicks
 * option views by index, and returns to main with back(). It then checks main's static fields, the
 * board, the spoken text or the saved option file. Because the tests read and write main's statics
 * directly, they depend on Playing's @Before resetting them for every test.
 */
package ralsatix.stones.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Process;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends Playing {
    /**
     * Builds the menu activity that main started and pauses main; follow fails the test if main
     * started any other class.
     */
    private ActivityController<menu> openMenu() {
        press(3);
        return follow(game, menu.class);
    }

    /**
     * Clicks the option with this index on the menu that is current, so a menu must already be
     * built.
     */
    private static void choose(int option) {
        menu.mostCurrent._options[option].getObject().performClick();
    }

    @Test
    public void anOptionChangedInTheMenuIsObeyedAndSaved() throws Exception {
        play();
        layBoard();
        ActivityController<menu> screen = openMenu();
        // A single click moves option 8 from its first value to the one shown as word 74 plus "
        // 1".
        choose(8);
        assertEquals(word(74) + " 1", menu.mostCurrent._options[8].getText());
        choose(14);
        back(screen, game);
        // With option 8 at that value, tapping (2,1) leaves layBoard's three kind-5 tiles on the
        // board.
        tap(2, 1);
        assertEquals(3, count(5));
        // Pausing writes the options file, where this option is read back from line index 9, not
        // 8.
        game.pause();
        List<String> options = Files.readAllLines(Paths.get(main._savedir, main._savefilename + "opt"));
        assertEquals("1", options.get(9));
    }

    @Test
    public void eachMenuOptionStepsAndWrapsAtItsCount() {
        play();
        openMenu();
        // The number of values each of options 0 to 9 cycles through; for example, option 0
        // changes text on its first click and returns to it after the other four of its five
        // clicks.
        int[] counts = {5, 4, 2, 2, 2, 3, 2, 4, 2, 3};
        for (int option = 0; option < counts.length; option++) {
            String shown = menu.mostCurrent._options[option].getText();
            choose(option);
            assertNotEquals(shown, menu.mostCurrent._options[option].getText());
            for (int step = 1; step < counts[option]; step++)
                choose(option);
            assertEquals(shown, menu.mostCurrent._options[option].getText());
        }
    }

    @Test
    public void aChosenLanguageIsReadOnResumeAndTheFourthSymbolSetKeepsWorking() throws Exception {
        play();
        // A list of 164 blank lines replaces the language text, so that a real word found after
        // resume shows the text was reloaded.
        anywheresoftware.b4a.objects.collections.List blank = new anywheresoftware.b4a.objects.collections.List();
        blank.Initialize();
        for (int line = 0; line < 164; line++)
            blank.Add("");
        main._languagetext = blank;
        ActivityController<menu> screen = openMenu();
        choose(10);
        ActivityController<language> languages = follow(screen, language.class);
        assertEquals("en", language.mostCurrent._codes[0].getText());
        language.mostCurrent._codes[0].getObject().performClick();
        assertEquals(0, main._languageindex);
        back(languages, screen);
        // Three clicks on option 7 step the symbol set from its starting value to 3.
        for (int step = 0; step < 3; step++)
            choose(7);
        choose(14);
        back(screen, game);
        assertEquals(3, main._symbolset);
        assertEquals("Menu", main.mostCurrent._bottombuttons[3].getText());
        game.pause();
        game.resume();
        settle();
        assertEquals("Menu", word(65));
    }

    @Test
    public void howToPlayOpensTheTutorUntilItIsTapped() {
        play();
        ActivityController<menu> screen = openMenu();
        choose(11);
        ActivityController<tutor> rules = follow(screen, tutor.class);
        assertTrue(tutor.mostCurrent._rules.getText().startsWith(word(87)));
        tutor.mostCurrent._rules.getObject().performClick();
        assertTrue(rules.get().isFinishing());
    }

    @Test
    public void newGameInTheMenuStartsAgainFromLevelOne() {
        play();
        // Values other than the start, so that option 12 can be seen setting level back to 1 and
        // lives to 5.
        main._level = 3;
        main._livesleft = 9;
        ActivityController<menu> screen = openMenu();
        choose(12);
        back(screen, game);
        assertEquals(1, main._level);
        assertEquals(5, main._livesleft);
        // No cell of kind 0 is left on the new board.
        assertEquals(0, count(0));
    }

    @Test
    public void backReturnsToTheSameGameAndExitEndsTheApp() throws Exception {
        play();
        layBoard();
        ActivityController<menu> screen = openMenu();
        choose(14);
        back(screen, game);
        assertEquals(3, count(5));
        assertEquals(5, main._board[0][0]);
        // Option 14 only goes back, so the laid board is unchanged and the process is still alive;
        // option 13 then kills it.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        screen = openMenu();
        choose(13);
        back(screen, game);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void superOpensAtTheGoalAndRaisesTheChosenUpgrade() throws Exception {
        play();
        press(2);
        // Below the goal score, the super button starts nothing.
        assertNull(shadowOf(game.get()).getNextStartedActivity());
        main._matchedtotal = main._goalscore;
        press(2);
        ActivityController<superselect> screen = follow(game, superselect.class);
        superselect.mostCurrent._upgrades[0].getObject().performClick();
        back(screen, game);
        assertEquals(2, main._levelstep);
        assertEquals(0, main._matchedtotal);
        assertEquals(word(140), main.mostCurrent._bottombuttons[2].getText());
        game.pause();
        // A new process restarted from the saved state keeps the raised level step, and the goal
        // score is read as 4.
        newProcess();
        start();
        assertEquals(2, main._levelstep);
        assertEquals(4, main._goalscore);
    }

    @Test
    public void aComboAtTheBonusRunsAnUnlockedPower() throws Exception {
        play();
        layBoard();
        main._speechdisabled = 0;
        // The combo count is one short of the bonus, so the match from the tap reaches it and
        // resets it to 0.
        main._combocount = main._getbonuslifeat() - 1;
        tap(2, 1);
        assertEquals(0, main._combocount);
        assertTrue(main._powertype >= 1 && main._powertype <= main._level + 1);
        String name = word(main._powertype - 1);
        assertTrue(spoken().toString(), spoken().stream().anyMatch(s -> s.startsWith(name)));
    }

    @Test
    public void reachingALevelAnnouncesThePowersItUnlocks() throws Exception {
        play();
        layBoard();
        // With one kind-5 tile counted as left and level step 2, the tap's match takes the game to
        // level 3.
        main._tilecounts = new int[]{0, 0, 0, 0, 1, 0, 0, 0, 0};
        main._levelstep = 2;
        main._speechdisabled = 0;
        tap(2, 1);
        assertEquals(3, main._level);
        assertTrue(spoken().contains(word(2) + " " + word(52)));
        assertTrue(spoken().contains(word(3) + " " + word(52)));
    }
}
