/*
 * Start screen of three stacked labels. The first shows a languagetext entry with main's best
 * score for the current game mode below it; the other two are tappable choices. Setup runs through
 * the shared layout poll: "globals" creates the labels, then "activity_create" fills and places
 * them. A tap on either choice sets a flag in main and closes the screen.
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

public class startscreen extends Activity {
    public static startscreen mostCurrent;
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
                    "ralsatix.stones.free.startscreen");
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
        activityBA = new BA(this, layout, processBA, "ralsatix.stones.free", "ralsatix.stones.free.startscreen");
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
    public LabelWrapper[] _choices = null;

    public static String _process_globals() throws Exception {
        return "";
    }

    public static String _globals() throws Exception {
        mostCurrent._choices = new LabelWrapper[3];
        for (int i = 0; i < mostCurrent._choices.length; i++) {
            mostCurrent._choices[i] = new LabelWrapper();
        }
        return "";
    }

    public static String _activity_create(boolean firstTime) throws Exception {
        // Each string goes to the label with the same index; label 0 gets text entry 81 with the
        // best score on a second line.
        String[] words = {BA.ObjectToString(main._languagetext.Get(81)) + "\n" + BA.NumberToString(main._bestscores[main._gamemode]),
                BA.ObjectToString(main._languagetext.Get(78)), BA.ObjectToString(main._languagetext.Get(79))};
        // Each label takes a third of the screen height; on a 1200 px screen the rows start at 0,
        // 400 and 800 px.
        int height = Common.PerYToCurrent(100.0F, mostCurrent.activityBA) / 3;
        for (int c = 0; c <= 2; c++) {
            // Label 0 gets an empty event name, so only labels 1 and 2 raise Choice_Click events.
            mostCurrent._choices[c].Initialize(mostCurrent.activityBA, c == 0 ? "" : "Choice");
            mostCurrent._choices[c].setTag(c);
            mostCurrent._choices[c].setGravity(Gravity.CENTER);
            mostCurrent._choices[c].setText(words[c]);
            mostCurrent._choices[c].setTextColor(Color.WHITE);
            // Only the two choices get the dark red background; label 0 keeps the default.
            if (c > 0) {
                mostCurrent._choices[c].setColor(Colors.RGB(64, 0, 0));
            }
            mostCurrent._activity.AddView(mostCurrent._choices[c].getObject(), 0, height * c,
                    Common.PerXToCurrent(100.0F, mostCurrent.activityBA), height - Common.DipToCurrent(4));
        }
        return "";
    }

    public static String _choice_click() throws Exception {
        LabelWrapper choice = new LabelWrapper();
        choice.setObject((TextView) Common.Sender(mostCurrent.activityBA));
        // Tag 1 asks main to resume through _resumestate; any other tag that arrives here asks
        // main to exit.
        if (BA.ObjectToNumber(choice.getTag()) == 1) {
            main._resumestate = 1;
        } else {
            main._exitrequested = true;
        }
        // The flags are only set here; this screen takes no further action on them.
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
