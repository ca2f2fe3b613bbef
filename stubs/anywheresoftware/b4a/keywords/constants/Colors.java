// Stand-in for the app toolchain's runtime (not the real library): colour constants and helpers.
package anywheresoftware.b4a.keywords.constants;

import android.graphics.Color;

public class Colors {
    public static int RGB(int red, int green, int blue) {
        return Color.rgb(red, green, blue);
    }
}
