/*
 * Help screen that joins languagetext entries 87 to 91 into one label. The label fills the screen
 * with a 10 dip margin, and a tap anywhere on it closes the screen. It is built through the same
 * layout poll and "globals" then "activity_create" sequence as the other screens, using a single
 * LabelWrapper instead of an array.
 */
package ralsatix.stones.free;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;

public class tutor extends Activity {
    public static tutor mostCurrent;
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
                    "ralsatix.stones.free.tutor");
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
        activityBA = new BA(this, layout, processBA, "ralsatix.stones.free", "ralsatix.stones.free.tutor");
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
    public LabelWrapper _rules = null;

    public static String _process_globals() throws Exception {
        return "";
    }

    public static String _globals() throws Exception {
        // One label is enough because all the text goes into a single view.
        mostCurrent._rules = new LabelWrapper();
        return "";
    }

    public static String _activity_create(boolean firstTime) throws Exception {
        StringBuilder text = new StringBuilder();
        // Each entry is followed by a blank line, which separates the five paragraphs; the text
        // also ends with one.
        for (int c = 87; c <= 91; c++) {
            text.append(BA.ObjectToString(main._languagetext.Get(c))).append("\n\n");
        }
        mostCurrent._rules.Initialize(mostCurrent.activityBA, "Rules");
        mostCurrent._rules.setText(text.toString());
        mostCurrent._rules.setTextColor(Color.WHITE);
        // Placed 10 dip from the top-left corner and 20 dip smaller than the screen in both
        // directions, which leaves a 10 dip margin on every side.
        mostCurrent._activity.AddView(mostCurrent._rules.getObject(), Common.DipToCurrent(10), Common.DipToCurrent(10),
                Common.PerXToCurrent(100.0F, mostCurrent.activityBA) - Common.DipToCurrent(20),
                Common.PerYToCurrent(100.0F, mostCurrent.activityBA) - Common.DipToCurrent(20));
        return "";
    }

    /**
     * Raised through the "Rules" prefix, so any tap on the text closes the help screen.
     */
    public static String _rules_click() throws Exception {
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
