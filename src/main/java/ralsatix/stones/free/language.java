/*
 * Shows one full-width label per entry in main's language-code list; a tap stores that label's
 * index in main._languageindex and closes the screen. onCreate builds the layout and posts
 * WaitForLayout, which polls until the layout has a width. afterFirstLayout then raises "globals",
 * which sizes _codes, and "activity_create", which fills and places the labels. Taps reach
 * _code_click through the "Code" event prefix. Every static method works on mostCurrent, which
 * onCreate and onResume set and onPause clears.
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

public class language extends Activity {
    public static language mostCurrent;
    static boolean afterFirstLayout;
    static boolean isFirst = true;
    BALayout layout;
    public static BA processBA;
    BA activityBA;
    ActivityWrapper _activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // processBA is static and is built only on the first creation in the process; later
        // creations reuse it because afterFirstLayout clears isFirst.
        if (isFirst) {
            processBA = new BA(this.getApplicationContext(), null, null, "ralsatix.stones.free",
                    "ralsatix.stones.free.language");
            // Registers this class's methods so raiseEvent2 can call them by name; for example,
            // "activity_create" reaches _activity_create.
            processBA.loadHtSubs(this.getClass());
        }
        mostCurrent = this;
        layout = new BALayout(this);
        setContentView(layout);
        // Reset here so the newly posted poller runs the setup again for this instance.
        afterFirstLayout = false;
        BA.handler.postDelayed(new WaitForLayout(), 5);
    }

    private void afterFirstLayout() {
        // A poll that finishes for an instance that has since been replaced does nothing, so setup
        // runs only for the current one.
        if (this != mostCurrent)
            return;
        activityBA = new BA(this, layout, processBA, "ralsatix.stones.free", "ralsatix.stones.free.language");
        _activity = new ActivityWrapper(activityBA, "activity");
        main.initializeProcessGlobals();
        // globals must run before activity_create, which indexes into the _codes array that
        // globals creates.
        processBA.raiseEvent2(null, true, "globals", false, (Object[]) null);
        // isFirst is passed before it is cleared, so the first creation reports true and later
        // ones report false.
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
    public LabelWrapper[] _codes = null;

    public static String _process_globals() throws Exception {
        return "";
    }

    public static String _globals() throws Exception {
        // The array size follows the language list; an empty list gives an empty array and no
        // labels.
        mostCurrent._codes = new LabelWrapper[main._languagecodes.getSize()];
        for (int i = 0; i < mostCurrent._codes.length; i++) {
            mostCurrent._codes[i] = new LabelWrapper();
        }
        return "";
    }

    public static String _activity_create(boolean firstTime) throws Exception {
        int height = Common.DipToCurrent(50);
        // Rows are 50 dip apart and 46 dip tall, leaving a 4 dip gap; with three codes the tops
        // are at 0, 50 and 100 dip.
        int last = mostCurrent._codes.length - 1;
        for (int c = 0; c <= last; c++) {
            mostCurrent._codes[c].Initialize(mostCurrent.activityBA, "Code");
            // The tag holds the row index, which _code_click reads back as the chosen language.
            mostCurrent._codes[c].setTag(c);
            mostCurrent._codes[c].setGravity(Gravity.CENTER);
            mostCurrent._codes[c].setText(main._languagecodes.Get(c));
            mostCurrent._codes[c].setTextColor(Color.WHITE);
            mostCurrent._codes[c].setColor(Colors.RGB(64, 0, 0));
            mostCurrent._activity.AddView(mostCurrent._codes[c].getObject(), 0, height * c,
                    Common.PerXToCurrent(100.0F, mostCurrent.activityBA), height - Common.DipToCurrent(4));
        }
        return "";
    }

    public static String _code_click() throws Exception {
        LabelWrapper code = new LabelWrapper();
        // Sender is the label that raised the click; wrapping it gives access to its tag.
        code.setObject((TextView) Common.Sender(mostCurrent.activityBA));
        main._languageindex = (int) BA.ObjectToNumber(code.getTag());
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

            // The width stays 0 until the layout has been measured, so the poll repeats every 5 ms
            // until then.
            if (mostCurrent.layout.getWidth() == 0) {
                BA.handler.postDelayed(this, 5);
                return;
            }
            afterFirstLayout = true;
            mostCurrent.afterFirstLayout();
        }
    }
}
