/*
 * Settings screen of fifteen stacked labels. The first ten show a caption and the current value of
 * a setting kept in main; the other five open other screens or close this one. Setup runs as in
 * the other screens: onCreate, a 5 ms layout poll, then "globals" creates the labels and
 * "activity_create" places them. Each tap on an "Option" label goes to _option_click. That method
 * changes main's fields according to the label's tag, then redraws every caption through
 * _showoptions.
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

public class menu extends Activity {
    public static menu mostCurrent;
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
                    "ralsatix.stones.free.menu");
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
        activityBA = new BA(this, layout, processBA, "ralsatix.stones.free", "ralsatix.stones.free.menu");
        _activity = new ActivityWrapper(activityBA, "activity");
        main.initializeProcessGlobals();
        processBA.raiseEvent2(null, true, "globals", false, (Object[]) null);
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
        isFirst = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing this makes a pending layout poll return without reposting; onResume sets it
        // again.
        mostCurrent = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        mostCurrent = this;
    }

    public Common __c = null;
    public LabelWrapper[] _options = null;

    public static String _process_globals() throws Exception {
        return "";
    }

    public static String _globals() throws Exception {
        // Fifteen matches the loops over 0..14 in _activity_create and _showoptions.
        mostCurrent._options = new LabelWrapper[15];
        for (int i = 0; i < mostCurrent._options.length; i++) {
            mostCurrent._options[i] = new LabelWrapper();
        }
        return "";
    }

    public static String _activity_create(boolean firstTime) throws Exception {
        // The screen height is split into 15 equal rows by integer division; on a 1500 px tall
        // screen each row is 100 px and each label is 100 px minus 2 dip.
        int height = Common.PerYToCurrent(100.0F, mostCurrent.activityBA) / 15;
        for (int c = 0; c <= 14; c++) {
            mostCurrent._options[c].Initialize(mostCurrent.activityBA, "Option");
            mostCurrent._options[c].setTag(c);
            mostCurrent._options[c].setGravity(Gravity.CENTER);
            mostCurrent._options[c].setTextColor(Color.WHITE);
            mostCurrent._options[c].setColor(Colors.RGB(64, 0, 0));
            mostCurrent._activity.AddView(mostCurrent._options[c].getObject(), 0, height * c,
                    Common.PerXToCurrent(100.0F, mostCurrent.activityBA), height - Common.DipToCurrent(2));
        }
        // Captions are set here rather than in the loop above so the same method can refresh them
        // after each click.
        _showoptions();
        return "";
    }

    public static String _showoptions() throws Exception {
        // The order matches cases 0 to 9 in _option_click, so values[c] is the setting that
        // tapping label c changes.
        int[] values = {main._gamespeed, main._soundvariant, main._speechdisabled, main._showcoords, main._soundmuted,
                main._difficulty, main._animatetiles, main._symbolset, main._inputmode, main._skinmode};
        for (int c = 0; c <= 14; c++) {
            // Caption texts come from languagetext entries 66 to 80, one per label.
            String caption = BA.ObjectToString(main._languagetext.Get(c + 66));
            // Labels 10 to 14 show only their caption, with no value.
            if (c < values.length) {
                caption += " " + BA.NumberToString(values[c]);
            }
            mostCurrent._options[c].setText(caption);
        }
        return "";
    }

    public static String _option_click() throws Exception {
        LabelWrapper option = new LabelWrapper();
        option.setObject((TextView) Common.Sender(mostCurrent.activityBA));
        switch ((int) BA.ObjectToNumber(option.getTag())) {
            case 0:
                // Cycles 0, 1, 2, 3, 4 and back to 0; the other modulo cases cycle the same way
                // over 4 or 3 values.
                main._gamespeed = (main._gamespeed + 1) % 5;
                break;
            case 1:
                main._soundvariant = (main._soundvariant + 1) % 4;
                break;
            case 2:
                // Flips between 0 and 1 when the value starts at one of them.
                main._speechdisabled = 1 - main._speechdisabled;
                break;
            case 3:
                main._showcoords = 1 - main._showcoords;
                break;
            case 4:
                main._soundmuted = 1 - main._soundmuted;
                break;
            case 5:
                main._difficulty = (main._difficulty + 1) % 3;
                break;
            case 6:
                main._animatetiles = 1 - main._animatetiles;
                break;
            case 7:
                main._symbolset = (main._symbolset + 1) % 4;
                break;
            case 8:
                main._inputmode = 1 - main._inputmode;
                break;
            case 9:
                main._skinmode = (main._skinmode + 1) % 3;
                break;
            case 10:
                // Opens the named screen and leaves this one open underneath it.
                Common.StartActivity(mostCurrent.activityBA, "language");
                break;
            case 11:
                Common.StartActivity(mostCurrent.activityBA, "tutor");
                break;
            case 12:
                // Sets the flag in main and closes the menu; case 13 sets the exit flag instead.
                main._resumestate = 1;
                mostCurrent._activity.Finish();
                break;
            case 13:
                main._exitrequested = true;
                mostCurrent._activity.Finish();
                break;
            // Tag 14, the last label, only closes the menu.
            default:
                mostCurrent._activity.Finish();
                break;
        }
        // Runs after every case, including those that finish the activity, so the captions always
        // show the updated values.
        _showoptions();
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
