// Stand-in for the app toolchain's runtime (not the real library): the message boxes that are showing.
package anywheresoftware.b4a;

import android.app.AlertDialog;
import android.app.Dialog;

import java.util.ArrayList;

public class Msgbox {
    public static boolean isDismissing;
    private static final ArrayList<Dialog> showing = new ArrayList<Dialog>();

    /** Shows the message; it cannot block, so it returns at once. */
    public static void show(String message, String title, BA ba) {
        showing.add(new AlertDialog.Builder(ba.context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show());
    }

    public static void dismiss(boolean onlyDialogs) {
        isDismissing = true;
        for (Dialog d : showing)
            d.dismiss();
        showing.clear();
    }
}
