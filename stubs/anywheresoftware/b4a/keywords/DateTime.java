// Stand-in for the app toolchain's runtime (not the real library): date and time keywords.
package anywheresoftware.b4a.keywords;

public class DateTime {
    /** The real time in milliseconds. */
    public static long getNow() {
        return System.currentTimeMillis();
    }
}
