/*
 * Five-label upgrade screen that lists main's upgradable values; tapping one raises that value by
 * one and makes the next goal harder. Setup uses the same layout poll and the same "globals" then
 * "activity_create" sequence as the other screens. After any choice, main._matchedtotal is reset,
 * main._goalscore is doubled and the screen closes.
 */
package ralsatix.stones.free;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;

public class superselect extends Activity {
    public static superselect mostCurrent;
    static boolean afterFirstLayout;
    static boolean isFirst = true;
    BALayout layout;
    public static BA processBA;
    BA activityBA;
    ActivityWrapper _activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFirst) {
            processBA = new BA(this.getApplicationContext(), null, null, "ralsatix.stones.free",
                    "ralsatix.stones.free.superselect");
            processBA.loadHtSubs(this.getClass());
        }
        mostCurrent = this;
        layout = new BALayout(this);
        setContentView(layout);
        afterFirstLayout = false;
        BA.handler.postDelayed(new WaitForLayout(), 5);
    }

    private void afterFirstLayout() {
        if (this != mostCurrent)
            return;
        activityBA = new BA(this, layout, processBA, "ralsatix.stones.free", "ralsatix.stones.free.superselect");
        _activity = new ActivityWrapper(activityBA, "activity");
        main.initializeProcessGlobals();
        processBA.raiseEvent2(null, true, "globals", false, (Object[]) null);
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
        isFirst = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        mostCurrent = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        mostCurrent = this;
    }

    public Common __c = null;
    public LabelWrapper[] _upgrades = null;

    public static String _process_globals() throws Exception {
        return "";
    }

    public static String _globals() throws Exception {
        mostCurrent._upgrades = new LabelWrapper[5];
        for (int i = 0; i < mostCurrent._upgrades.length; i++) {
            mostCurrent._upgrades[i] = new LabelWrapper();
        }
        return "";
    }

    public static String _activity_create(boolean firstTime) throws Exception {
        // The values are read once when the screen is built, so the numbers shown do not change
        // while it is open.
        int[] values = {main._levelstep, main._lifegain, main._pointspertile, main._movesallowed, main._bonuscount};
        // Five equal rows; on a 1000 px tall screen each row is 200 px and each label is 200 px
        // minus 4 dip.
        int height = Common.PerYToCurrent(100.0F, mostCurrent.activityBA) / 5;
        for (int c = 0; c <= 4; c++) {
            mostCurrent._upgrades[c].Initialize(mostCurrent.activityBA, "Upgrade");
            mostCurrent._upgrades[c].setTag(c);
            mostCurrent._upgrades[c].setGravity(Gravity.CENTER);
            // Captions use languagetext entries 82 to 86, with the current value on a second line.
            mostCurrent._upgrades[c].setText(BA.ObjectToString(main._languagetext.Get(c + 82)) + "\n"
                    + BA.NumberToString(values[c]));
            mostCurrent._upgrades[c].setTextColor(Color.WHITE);
            mostCurrent._upgrades[c].setColor(Colors.RGB(64, 0, 0));
            mostCurrent._activity.AddView(mostCurrent._upgrades[c].getObject(), 0, height * c,
                    Common.PerXToCurrent(100.0F, mostCurrent.activityBA), height - Common.DipToCurrent(4));
        }
        return "";
    }

    public static String _upgrade_click() throws Exception {
        LabelWrapper upgrade = new LabelWrapper();
        upgrade.setObject((TextView) Common.Sender(mostCurrent.activityBA));
        // The tag is the row index, so the case order matches both the values array and the
        // caption order.
        switch ((int) BA.ObjectToNumber(upgrade.getTag())) {
            case 0:
                main._levelstep++;
                break;
            case 1:
                main._lifegain++;
                break;
            case 2:
                main._pointspertile++;
                break;
            case 3:
                main._movesallowed++;
                break;
            // Tag 4, the last row, raises main._bonuscount.
            default:
                main._bonuscount++;
                break;
        }
        // Every choice applies the same reset and doubling, whichever value was raised; a goal
        // score of 100 becomes 200.
        main._matchedtotal = 0;
        main._goalscore *= 2;
        mostCurrent._activity.Finish();
        return "";
    }

    static class WaitForLayout implements Runnable {
        @Override
        public void run() {
            if (afterFirstLayout)
                return;
            if (mostCurrent == null)
                return;

            if (mostCurrent.layout.getWidth() == 0) {
                BA.handler.postDelayed(this, 5);
                return;
            }
            afterFirstLayout = true;
            mostCurrent.afterFirstLayout();
        }
    }
}
