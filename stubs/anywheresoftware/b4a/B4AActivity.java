// Stand-in for the app toolchain's runtime (not the real library): an activity that takes option menu items.
package anywheresoftware.b4a;

public interface B4AActivity {
    void addMenuItem(B4AMenuItem item);
}
