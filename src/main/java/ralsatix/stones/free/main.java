/*
 * Runs the main game screen of an Android tile-matching puzzle. The Activity hosts a 7 by 7 grid
 * of labels, builds its runtime context once the layout has a size, and passes lifecycle, menu and
 * key events to handler methods that are looked up by name. The board is `_board[col][row]`, where
 * 0 is empty, 1 to 7 are tile types and 8 is a bomb. A tap flows from `_board_click` through
 * `_swapblocks` into `_checklevelcomplete`, which resolves matches, drops and refills columns,
 * triggers power-ups, explodes bottom-row bombs and starts the next level. Almost all state is
 * static and reached through `mostCurrent`, so `_process_globals` and `_globals` must run before
 * `_activity_create`, and the save and load methods must keep one shared list order. Long effects
 * busy-wait on the UI thread with `DoEvents` instead of scheduling work.
 */
package ralsatix.stones.free;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.agraham.reflection.Reflection;
import anywheresoftware.b4a.audio.SoundPoolWrapper;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.keywords.constants.TypefaceWrapper;
import anywheresoftware.b4a.obejcts.TTS;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.ConcreteViewWrapper;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.MediaPlayerWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.ViewWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.phone.Phone;
import anywheresoftware.b4j.object.JavaObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * At most one instance is meant to stay live: onCreate finishes the instance remembered in
 * previousOne, and the static handlers below always act on whichever instance is stored in
 * mostCurrent.
 */
public class main extends Activity implements B4AActivity {
    /**
     * The instance between onCreate/onResume and onPause; onPause sets it to null. Every static
     * handler reaches its views through it, so none of them may run while it is null.
     */
    public static main mostCurrent;
    /**
     * Set by WaitForLayout once the root layout has a nonzero width. onCreate resets it to false,
     * so each new instance waits for its own layout before afterFirstLayout runs.
     */
    static boolean afterFirstLayout;
    /**
     * True until the first activity_create event of the process. It decides whether onCreate
     * builds processBA, and it is passed to activity_create as firstTime.
     */
    static boolean isFirst = true;
    /**
     * Guards initializeProcessGlobals so that each module's process globals are set up only once
     * per process, however many times the activity is recreated.
     */
    private static boolean processGlobalsRun = false;
    BALayout layout;
    /**
     * Process-wide context built on the first onCreate and reused by later instances; it raises
     * the named events and runs the lifecycle hooks.
     */
    public static BA processBA;
    /**
     * Per-instance context, created only in afterFirstLayout. onResume relies on it being null
     * during the first layout wait to skip posting a second resume event.
     */
    BA activityBA;
    ActivityWrapper _activity;
    /**
     * Created on the first addMenuItem call; while it is null, onCreateOptionsMenu returns false
     * and no menu is shown.
     */
    ArrayList<B4AMenuItem> menuItems;
    public static final boolean fullScreen = true;
    public static final boolean includeTitle = false;
    /**
     * Weak reference to an instance that paused without finishing. The next onCreate finishes it
     * if it is still alive and is not the new instance, and onDestroy clears it.
     */
    public static WeakReference<Activity> previousOne;

    /**
     * Creates the process context on first launch, sets the window features, installs an empty
     * BALayout and starts polling for its first layout; the game UI is built later in
     * afterFirstLayout, not here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first creation in a process builds processBA, loads the handler table for this
        // class and records the display density for layout scaling; later creations reuse all
        // three.
        if (isFirst) {
            processBA = new BA(this.getApplicationContext(), null, null, "ralsatix.stones.free",
                    "ralsatix.stones.free.main");
            processBA.loadHtSubs(this.getClass());
            float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
            BALayout.setDeviceScale(deviceScale);
        } else if (previousOne != null) {
            Activity p = previousOne.get();
            if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (main).");
                p.finish();
            }
        }
        processBA.runHook("oncreate", this, null);
        // Android requires requestFeature to be called before setContentView, which is why the
        // title and fullscreen settings come before the layout is installed further down.
        if (!includeTitle) {
            this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        if (fullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Set before the layout poll starts, because WaitForLayout stops when mostCurrent is null
        // and only ever lays out mostCurrent.
        mostCurrent = this;
        // Drops the weak link to the previous activity context; afterFirstLayout installs the new
        // one once it exists.
        processBA.sharedProcessBA.activityBA = null;
        layout = new BALayout(this);
        setContentView(layout);
        // Reset so that a WaitForLayout posted by an earlier instance cannot count as this
        // instance's first layout.
        afterFirstLayout = false;
        WaitForLayout wl = new WaitForLayout();
        // The layout poll is posted after 5 ms only when the starter helper returns true; when it
        // returns false, this method posts nothing.
        if (ServiceHelper.StarterHelper.startFromActivity(processBA, wl, true))
            BA.handler.postDelayed(wl, 5);
    }

    /**
     * Runs once per instance after WaitForLayout sees a real size. It builds the activity context,
     * runs the process and activity globals, raises activity_create and then raises the first
     * activity_resume.
     */
    private void afterFirstLayout() {
        // A newer instance may have become current during the layout wait; in that case this stale
        // instance builds nothing.
        if (this != mostCurrent)
            return;
        activityBA = new BA(this, layout, processBA, "ralsatix.stones.free", "ralsatix.stones.free.main");
        processBA.sharedProcessBA.activityBA = new WeakReference<BA>(activityBA);
        // Restarts view id numbering so that views created for this instance get fresh ids.
        ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        Msgbox.isDismissing = false;
        // Shell mode only: extra SHELL and CREATE events are raised with the contexts, and the
        // activity wrapper is reinitialized for the shell.
        if (BA.isShellModeRuntimeCheck(processBA)) {
            if (isFirst)
                processBA.raiseEvent2(null, true, "SHELL", false);
            processBA.raiseEvent2(null, true, "CREATE", true, "ralsatix.stones.free.main", processBA, activityBA,
                    _activity, Common.Density, mostCurrent);
            _activity.reinitializeForShell(activityBA, "activity");
        }
        // Process globals must come first: _globals sizes _board and the cell labels from
        // _boardcols and _boardrows, which only _process_globals sets.
        initializeProcessGlobals();
        initializeGlobals();

        BA.LogInfo("** Activity (main) Create, isFirst = " + isFirst + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
        // Cleared only after activity_create has seen the value, so the handler learns whether
        // this is the first creation in the process.
        isFirst = false;
        // activity_create can start other activities and blocks in DoEvents loops while speaking;
        // if this instance was paused meanwhile, onPause cleared mostCurrent and the resume event
        // is skipped.
        if (this != mostCurrent)
            return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (main) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // On API 11 and later, invalidateOptionsMenu is called by reflection so that menu items
        // added during activity_create are built into the menu.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                Activity.class.getMethod("invalidateOptionsMenu").invoke(this, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Items are only collected here; onCreateOptionsMenu turns them into real menu entries.
     */
    @Override
    public void addMenuItem(B4AMenuItem item) {
        if (menuItems == null)
            menuItems = new ArrayList<B4AMenuItem>();
        menuItems.add(item);
    }

    /**
     * Enables the action-bar home button by reflection only when a handler for
     * activity_actionbarhomeclick exists. A hook may take over the menu completely; otherwise one
     * entry is built for each collected item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        try {
            if (processBA.subExists("activity_actionbarhomeclick")) {
                Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke(
                        getClass().getMethod("getActionBar").invoke(this), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the oncreateoptionsmenu hook returns true, the collected items are not added.
        if (processBA.runHook("oncreateoptionsmenu", this, new Object[]{menu}))
            return true;
        // Returning false tells Android not to show a menu at all.
        if (menuItems == null)
            return false;
        for (B4AMenuItem bmi : menuItems) {
            MenuItem mi = menu.add(bmi.title);
            if (bmi.drawable != null)
                mi.setIcon(bmi.drawable);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                try {
                    if (bmi.addToBar) {
                        MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi,
                                MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The listener gets the event name lowercased with BA.cul, so that raising
            // "<name>_click" finds the lowercase handler name.
            mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
        }
        return true;
    }

    /**
     * The home button raises activity_actionbarhomeclick and consumes the selection; every other
     * item goes to the platform, because the collected items have their own click listeners.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            processBA.raiseEvent(null, "activity_actionbarhomeclick");
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    /**
     * Lets the hook adjust the menu before each display; the menu is always shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        processBA.runHook("onprepareoptionsmenu", this, new Object[]{menu});
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        processBA.runHook("onstart", this, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        processBA.runHook("onstop", this, null);
    }

    /**
     * Raised only when a handler exists, so that no event is dispatched on every focus change.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (processBA.subExists("activity_windowfocuschanged"))
            processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
    }

    /**
     * Raises "<eventName>_click" with the item title as the sender and always reports the click as
     * handled.
     */
    private class B4AMenuItemsClickListener implements MenuItem.OnMenuItemClickListener {
        private final String eventName;

        public B4AMenuItemsClickListener(String eventName) {
            this.eventName = eventName;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            processBA.raiseEvent(item.getTitle(), eventName + "_click");
            return true;
        }
    }

    /**
     * Returns the class object for this activity.
     */
    public static Class<?> getObject() {
        return main.class;
    }

    /**
     * Boxed Booleans cache whether the key handlers exist: null means the lookup has not been done
     * yet, and after the first key event the lookup is never repeated.
     */
    private Boolean onKeySubExist = null;
    private Boolean onKeyUpSubExist = null;

    /**
     * With no activity_keypress handler, keys go straight to the platform. Otherwise the handler
     * decides, and a key it does not consume falls through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (onKeySubExist == null)
            onKeySubExist = processBA.subExists("activity_keypress");
        if (onKeySubExist) {
            // On API 18 and later, Back is consumed at once and the handler runs from a posted
            // message after onKeyDown returns; all other keys, and Back on older APIs, are handled
            // synchronously.
            if (keyCode == KeyEvent.KEYCODE_BACK && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                HandleKeyDelayed hkd = new HandleKeyDelayed();
                hkd.kc = keyCode;
                BA.handler.post(hkd);
                return true;
            } else {
                boolean res = new HandleKeyDelayed().runDirectly(keyCode);
                if (res)
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Raises activity_keypress with the key code. A null or true result consumes the key; a false
     * result for Back finishes the activity; a false result for any other key returns false so the
     * platform handles it.
     */
    private class HandleKeyDelayed implements Runnable {
        int kc;

        @Override
        public void run() {
            runDirectly(kc);
        }

        public boolean runDirectly(int keyCode) {
            Boolean res = (Boolean) processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
            // A handler that returns nothing gives null, which is treated like true, so Back does
            // not close the screen unless the handler returns false.
            if (res == null || res == true) {
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
                return true;
            }
            return false;
        }
    }

    /**
     * Same result rules as key-down: null or true consumes the key-up; false, or no handler,
     * passes it to the platform.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (onKeyUpSubExist == null)
            onKeyUpSubExist = processBA.subExists("activity_keyup");
        if (onKeyUpSubExist) {
            Boolean res = (Boolean) processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
            if (res == null || res == true)
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * setIntent makes getIntent return the new intent for the code that runs after the hook.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[]{intent});
    }

    /**
     * Raises activity_pause with isFinishing as userClosed, marks the process as paused, and
     * remembers a non-finishing instance in previousOne so that a later onCreate can finish it.
     */
    @Override
    public void onPause() {
        super.onPause();
        // _activity is null when the pause comes before the first layout finished; activity_create
        // never ran, so there is nothing to pause.
        if (_activity == null)
            return;
        Msgbox.dismiss(true);
        BA.LogInfo("** Activity (main) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());
        processBA.setActivityPaused(true);
        // Cleared only after activity_pause, because the pause handler still reaches the views
        // through mostCurrent.
        mostCurrent = null;
        if (!activityBA.activity.isFinishing())
            previousOne = new WeakReference<Activity>(this);
        Msgbox.isDismissing = false;
        processBA.runHook("onpause", this, null);
    }

    /**
     * The remembered instance is dropped because it has now been destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        previousOne = null;
        processBA.runHook("ondestroy", this, null);
    }

    /**
     * mostCurrent is set before the resume message is posted; ResumeMessage compares against it
     * when the message runs.
     */
    @Override
    public void onResume() {
        super.onResume();
        mostCurrent = this;
        Msgbox.isDismissing = false;
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
            ResumeMessage rm = new ResumeMessage(mostCurrent);
            BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
    }

    /**
     * Holds the activity weakly so that a queued message does not keep a destroyed activity alive.
     * When it runs, it raises activity_resume only if that activity is still mostCurrent.
     */
    private static class ResumeMessage implements Runnable {
        private final WeakReference<Activity> activity;

        public ResumeMessage(Activity activity) {
            this.activity = new WeakReference<Activity>(activity);
        }

        @Override
        public void run() {
            // Skips the event when the activity paused again, or another instance became current,
            // between posting and running.
            if (mostCurrent == null || mostCurrent != activity.get())
                return;
            processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (main) Resume **");
            processBA.raiseEvent(mostCurrent._activity, "activity_resume", (Object[]) null);
        }
    }

    /**
     * The process context receives the result first, then the hook gets the request and result
     * codes; the data intent is not passed to the hook.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[]{requestCode, resultCode});
    }

    /**
     * Raises the "globals" event, which runs _globals through the event table; afterFirstLayout
     * calls it once for each new instance.
     */
    private static void initializeGlobals() {
        processBA.raiseEvent2(null, true, "globals", false, (Object[]) null);
    }

    /**
     * ORs the mostCurrent of each of the six activity modules; the result is true while any of
     * them sits between resume and pause.
     */
    public static boolean isAnyActivityVisible() {
        boolean vis = false;
        vis = vis | (main.mostCurrent != null);
        vis = vis | (menu.mostCurrent != null);
        vis = vis | (language.mostCurrent != null);
        vis = vis | (superselect.mostCurrent != null);
        vis = vis | (startscreen.mostCurrent != null);
        vis = vis | (tutor.mostCurrent != null);
        return vis;
    }

    public Common __c = null;
    /**
     * Drives _timer_tick every 50 ms while ripples are growing; _timer_tick and _checkfreelimit
     * switch it off.
     */
    public static Timer _rippletimer = null;
    /**
     * Read together with _level by _checkfreelimit.
     */
    public static boolean _freelimitreached = false;
    public static List _languagecodes = null;
    public static MediaPlayerWrapper _effectplayer = null;
    public static boolean _exitrequested = false;
    /**
     * Save location: the game list goes in _savefilename, options in _savefilename + "opt", and a
     * file named _savefilename + "use" is deleted on a new game, on resume state 1 and at the free
     * limit.
     */
    public static String _savedir = "";
    public static String _savefilename = "";
    /**
     * 0 is the level mode, in which moves run out and bombs drop; 1 is the mode in which the top
     * row starts as bombs and each exploded bomb raises the level. It also indexes _bestscores.
     */
    public static int _gamemode = 0;
    public static int _skinmode = 0;
    public static int _bestmatch = 0;
    public static List _savedsession = null;
    public static int _roundcount = 0;
    public static int _startlives = 0;
    public static int _goalscore = 0;
    public static int _pointspertile = 0;
    public static int _levelstep = 0;
    public static int _bonuscount = 0;
    public static int _splitamount = 0;
    public static int _matchedtotal = 0;
    public static int _lifegain = 0;
    public static boolean _gameover = false;
    /**
     * 0 swaps after a single tap with an automatically found neighbour; 1 swaps the two cells
     * chosen by two taps.
     */
    public static int _inputmode = 0;
    public static List _languagetext = null;
    public static int _languageindex = 0;
    public static int _symbolset = 0;
    /**
     * Best level per game mode, five entries indexed by _gamemode; stored at the end of the
     * options list.
     */
    public static int[] _bestscores = null;
    public static int _difficulty = 0;
    /**
     * Option flags are ints, and for most of them 0 means the feature is active: _soundmuted 0
     * plays sounds, _speechdisabled 0 speaks, _showcoords 0 appends coordinates and _animatetiles
     * 0 animates colours.
     */
    public static int _soundmuted = 0;
    public static int _showcoords = 0;
    /**
     * Read in _activity_resume: 1 discards the session file and starts a new game, and 0 with no
     * lives left opens the start screen.
     */
    public static int _resumestate = 0;
    public static int _movesallowed = 0;
    public static int _speechdisabled = 0;
    public static int _livesleft = 0;
    public static int _level = 0;
    public static int _combocount = 0;
    public static int _movesleft = 0;
    /**
     * Speeds up scaled waits: _waittoprogress divides them by (_gamespeed + 1) * 3.
     */
    public static int _gamespeed = 0;
    public static int _soundvariant = 0;
    public static int _animatetiles = 0;
    /**
     * Board size, set to 7 by 7 in _process_globals. _globals allocates _board and the cell labels
     * from these values, and _tilesize divides the screen width by _boardcols.
     */
    public static int _boardcols = 0;
    public static int _boardrows = 0;
    /**
     * Fixed pool size for ripple slots; _effectcircle drops a new ripple when all slots are busy.
     */
    public static int _ripplecount = 0;
    public static int _warpposition = 0;
    /**
     * Bonus cell: tapping it in mode 0 gives 10 lives, and _claimhint then places it again.
     */
    public static int _hintx = 0;
    public static int _hinty = 0;
    public static int _powertype = 0;
    /**
     * Number of matched groups of each tile type since the last _resettypecount, indexed by type
     * value 1 to 7; _reportmatches reads and speaks it.
     */
    public static int[] _typematchcounts = null;
    public static boolean _suppresseffects = false;
    public static int _tiletypecount = 0;
    /**
     * Groups still to clear for each type, at index type - 1. The level counts as cleared when the
     * first seven entries add up to zero or less; mode 1 fills them with large values.
     */
    public static int[] _tilecounts = null;
    /**
     * Stream ids returned by SoundPool Load in _activity_create and passed to Play.
     */
    public static int _bellsound = 0;
    public static int _snicksound = 0;
    public static int _bombsound = 0;
    public static int _bubblesound = 0;
    public static int _pingsound = 0;
    public static int _ricochetsound = 0;
    public static int _woohoosound = 0;
    public static int _panpipesound = 0;
    public static int _tingsound = 0;
    /**
     * First and second chosen cells; -1 means no cell is chosen. _checksurroundings fills the
     * second cell in single-tap mode.
     */
    public static int _selectedx = 0;
    public static int _selectedy = 0;
    public static int _secondx = 0;
    public static int _secondy = 0;
    /**
     * Set by _checkmatching when any group is found; read by _resolvematches and
     * _checksurroundings.
     */
    public static boolean _matchfound = false;
    /**
     * Indexed [column][row]. Row 0 is the top row on screen and row _boardrows - 1 is the bottom,
     * where bombs (8) explode; 0 marks an empty cell and 1 to 7 are tile types.
     */
    public static int[][] _board = null;
    /**
     * Side of each square cell in pixels: the screen width divided by the column count, truncated.
     */
    public static int _tilesize = 0;
    /**
     * Ripple slots drawn by _timer_tick; a slot with radius 0 is free.
     */
    public _typecir[] _ripples = null;
    public PanelWrapper _boardpanel = null;
    /**
     * Nine bitmaps indexed by board value 0 to 8; image 6 also serves as the flash frame in
     * _updatecell.
     */
    public CanvasWrapper.BitmapWrapper[] _symbolimages = null;
    public JavaObject _ttsobject = null;
    /**
     * Five are created but only 0 to 2 are laid out: 0 shows the level or round, 1 the lives, and
     * 2 the moves left until the next bonus.
     */
    public LabelWrapper[] _infolabels = null;
    public StringBuilderWrapper _messagebuilder = null;
    public CanvasWrapper _measurecanvas = null;
    public CanvasWrapper _ripplecanvas = null;
    /**
     * Bottom bar buttons, each a quarter of the screen wide; the tag holds the index that
     * _bottomevent_click switches on.
     */
    public LabelWrapper[] _bottombuttons = null;
    /**
     * Filled with 0 to 15; entry k - 1 is the lowest level at which power-up k may be chosen by
     * _runpower.
     */
    public List _levelthresholds = null;
    public TTS _tts = null;
    public List _symbolnames = null;
    /**
     * Seven slots each, one per tile type: a label with the symbol image and a counter above it
     * showing that type's _tilecounts value.
     */
    public LabelWrapper[] _statuscounters = null;
    public LabelWrapper[] _statuslabels = null;
    public SoundPoolWrapper _soundpool = null;
    public List _pendingevents = null;
    /**
     * One label per cell, indexed col + _boardrows * row.
     */
    public LabelWrapper[] _boardlabelsview = null;
    public menu _menu = null;
    public language _language = null;
    public superselect _superselect = null;
    public startscreen _startscreen = null;
    public tutor _tutor = null;

    /**
     * Builds the whole screen in a set order: the ripple panel, the cell grid, the bottom buttons,
     * the info labels, the status slots and the sounds. It then loads options and the saved game.
     * The views must exist before _loadgame, because _updatecell writes into them.
     */
    public static String _activity_create(boolean firstTime) throws Exception {
        // The transparent panel covers the whole screen and carries the ripple canvas; _timer_tick
        // brings it to the front on each tick so the rings draw over the tiles.
        mostCurrent._boardpanel.Initialize(mostCurrent.activityBA, "");
        mostCurrent._boardpanel.setColor(Color.TRANSPARENT);
        mostCurrent._activity.AddView(mostCurrent._boardpanel.getObject(), 0, 0,
                Common.PerXToCurrent(100.0F, mostCurrent.activityBA),
                Common.PerYToCurrent(100.0F, mostCurrent.activityBA));
        mostCurrent._ripplecanvas.Initialize(mostCurrent._boardpanel.getObject());
        // Event prefix "Timer" routes each tick to _timer_tick; the interval is 50 ms.
        _rippletimer.Initialize(processBA, "Timer", 50L);
        _rippletimer.setEnabled(true);
        _exitrequested = false;
        _effectplayer.Initialize();
        _languagecodes.Initialize();
        // Only one language code is listed, so any _languageindex other than 0 or -1 is outside
        // this list.
        _languagecodes.AddAll(Common.ArrayToList(new String[]{"en"}));
        // Lives at the start of a mode 0 game; _newgame and _setupnextlevel copy it to _livesleft
        // on level 1.
        _startlives = 5;
        // Places each cell label at (_tilesize * col, _tilesize * row); for example, on a 1080 px
        // wide screen the tile is 154 px and cell (2, 3) sits at x 308, y 462 in slot 2 + 7 * 3 =
        // 23.
        int lastRow = _boardrows - 1;
        for (int row = 0; row <= lastRow; row++) {
            int lastCol = _boardcols - 1;
            for (int col = 0; col <= lastCol; col++) {
                int index = col + _boardrows * row;
                mostCurrent._boardlabelsview[index].Initialize(mostCurrent.activityBA, "Board");
                mostCurrent._activity.AddView(mostCurrent._boardlabelsview[index].getObject(), _tilesize * col,
                        _tilesize * row, _tilesize, _tilesize);
                // Cell text is kept invisible: the background image shows the type, while the text
                // holds the type name (and coordinates) written by _updatecell.
                mostCurrent._boardlabelsview[index].setTextColor(Color.TRANSPARENT);
            }
        }
        _placehint();
        mostCurrent._messagebuilder.Initialize();
        _savedsession.Initialize();
        mostCurrent._measurecanvas.Initialize(mostCurrent._activity.getObject());
        _languagetext.Initialize();
        // Language lines are used by position, for example Get(type + 19) is a tile type name and
        // Get(35) the word printed before the level number.
        _languagetext = File.ReadList(File.getDirAssets(), "language/en.txt");
        mostCurrent._activity.setColor(Color.BLACK);
        // Buttons sit in quarter-width slots, 50 dip tall, against the bottom edge; the tag holds
        // the index c so _bottomevent_click can tell them apart.
        for (int c = 0; c <= 4; c++) {
            mostCurrent._bottombuttons[c].Initialize(mostCurrent.activityBA, "BottomEvent");
            mostCurrent._bottombuttons[c].setGravity(Gravity.CENTER);
            mostCurrent._bottombuttons[c].setTag(c);
            mostCurrent._activity.AddView(mostCurrent._bottombuttons[c].getObject(),
                    Common.PerXToCurrent(25.0F, mostCurrent.activityBA) * c,
                    Common.PerYToCurrent(100.0F, mostCurrent.activityBA) - Common.DipToCurrent(50),
                    Common.PerXToCurrent(25.0F, mostCurrent.activityBA), Common.DipToCurrent(50));
            mostCurrent._bottombuttons[c].setColor(Colors.RGB(64, 0, 0));
            mostCurrent._bottombuttons[c].setTextColor(Color.WHITE);
        }
        for (int c = 0; c <= 2; c++) {
            mostCurrent._infolabels[c].Initialize(mostCurrent.activityBA, "RowEvent");
            mostCurrent._infolabels[c].setTypeface(TypefaceWrapper.DEFAULT_BOLD);
            mostCurrent._infolabels[c].setGravity(Gravity.CENTER);
            // Info labels start right under the board: their top is the bottom edge of the last
            // cell label, and each is 33 percent of the width.
            mostCurrent._activity.AddView(mostCurrent._infolabels[c].getObject(),
                    Common.PerXToCurrent(33.0F, mostCurrent.activityBA) * c,
                    mostCurrent._boardlabelsview[_boardcols * _boardrows - 1].getTop()
                    + mostCurrent._boardlabelsview[_boardcols * _boardrows - 1].getHeight(),
                    Common.PerXToCurrent(33.0F, mostCurrent.activityBA), Common.DipToCurrent(50));
        }
        mostCurrent._levelthresholds.Initialize();
        // Thresholds 0 to 15 mean power-up k needs level k - 1 or higher.
        mostCurrent._levelthresholds.AddAll(Common.ArrayToList(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15}));
        // The engine is created only once per activity; _ttsobject wraps the same engine so that
        // _ttswait can call isSpeaking on it through JavaObject.
        if (!mostCurrent._tts.IsInitialized()) {
            mostCurrent._tts.Initialize(processBA, "");
            mostCurrent._ttsobject.setObject(mostCurrent._tts.getObject());
        }
        mostCurrent._symbolnames.Initialize();
        for (int c = 0; c <= 9; c++) {
            mostCurrent._symbolnames.Add(_languagetext.Get(c + 19));
        }
        for (int c = 0; c <= 6; c++) {
            // Slot size is one eighth of the screen width, so the seven slots fill seven eighths
            // of it; for example, 1080 px gives 135 px squares at x = 135 * c.
            int size = (int) (Common.GetDeviceLayoutValues(mostCurrent.activityBA).Width / 8.0);
            mostCurrent._statuslabels[c].Initialize(mostCurrent.activityBA, "StatusButton");
            mostCurrent._statuscounters[c].Initialize(mostCurrent.activityBA, "StatusButton2");
            // Each status label sits just above the 50 dip bottom buttons, and its counter sits
            // one slot height above the label.
            mostCurrent._activity.AddView(mostCurrent._statuslabels[c].getObject(), c * size,
                    Common.PerYToCurrent(100.0F, mostCurrent.activityBA) - size - Common.DipToCurrent(50), size, size);
            mostCurrent._activity.AddView(mostCurrent._statuscounters[c].getObject(), c * size,
                    mostCurrent._statuslabels[c].getTop() - size, size, size);
            mostCurrent._statuslabels[c].setText(_languagetext.Get(c + 19));
            mostCurrent._statuscounters[c].setGravity(Gravity.CENTER);
            mostCurrent._statuscounters[c].setTypeface(TypefaceWrapper.DEFAULT_BOLD);
            mostCurrent._statuscounters[c].setTextColor(Color.WHITE);
        }
        // Stretches every info label down to the top of the counter row, using the first counter
        // and first info label as reference.
        for (int c = 0; c <= 2; c++) {
            mostCurrent._infolabels[c].setHeight(mostCurrent._statuscounters[0].getTop() - mostCurrent._infolabels[0].getTop());
            mostCurrent._infolabels[c].setColor(Color.BLACK);
            mostCurrent._infolabels[c].Invalidate();
        }
        // The pool can play up to 8 streams at once.
        mostCurrent._soundpool.Initialize(8);
        _bellsound = mostCurrent._soundpool.Load(File.getDirAssets(), "bell sound.mp3");
        _snicksound = mostCurrent._soundpool.Load(File.getDirAssets(), "snick.mp3");
        _bombsound = mostCurrent._soundpool.Load(File.getDirAssets(), "bomb.mp3");
        _bubblesound = mostCurrent._soundpool.Load(File.getDirAssets(), "bubble.mp3");
        _pingsound = mostCurrent._soundpool.Load(File.getDirAssets(), "ping.mp3");
        _woohoosound = mostCurrent._soundpool.Load(File.getDirAssets(), "woohoo.mp3");
        _panpipesound = mostCurrent._soundpool.Load(File.getDirAssets(), "panpipe.mp3");
        _tingsound = mostCurrent._soundpool.Load(File.getDirAssets(), "ting.mp3");
        _ricochetsound = mostCurrent._soundpool.Load(File.getDirAssets(), "ricochet.mp3");
        mostCurrent._pendingevents.Initialize();
        // Options are read before the game so that the symbol set and flags apply to the cells
        // _loadgame draws; when there is no save, _loadgame opens the start screen.
        _loadoptions();
        _loadgame();
        return "";
    }

    /**
     * Saves the game and options on every pause. Only a pause that closes the activity releases
     * speech, the media player and the sound pool and finishes the activity.
     */
    public static String _activity_pause(boolean userClosed) throws Exception {
        _savegame();
        _saveoptions();
        if (userClosed) {
            if (mostCurrent._tts.IsInitialized()) {
                mostCurrent._tts.Release();
            }
            _effectplayer.Release();
            mostCurrent._soundpool.Release();
            mostCurrent._activity.Finish();
        }
        return "";
    }

    /**
     * Runs the free-limit check first, because it can end the process. It reloads language text
     * and symbols, applies _resumestate, and then redraws every board and info view.
     */
    public static String _activity_resume() throws Exception {
        _checkfreelimit();
        // When _exitrequested is true, resources are released before the process exits, the same
        // way a user-closed pause releases them.
        if (_exitrequested) {
            if (mostCurrent._tts.IsInitialized()) {
                mostCurrent._tts.Release();
            }
            _effectplayer.Release();
            mostCurrent._soundpool.Release();
            Common.ExitApplication();
        }
        if (!mostCurrent._tts.IsInitialized()) {
            mostCurrent._tts.Initialize(processBA, "");
        }
        // -1 is the value _loadoptions uses when no options file could be read; the English text
        // loaded in _activity_create is then kept.
        if (_languageindex > -1) {
            _languagetext = File.ReadList(File.getDirAssets(),
                    "language/" + BA.ObjectToString(_languagecodes.Get(_languageindex)) + ".txt");
        }
        _updatesymbols();
        if (_resumestate == 0 && _livesleft < 1) {
            Common.StartActivity(mostCurrent.activityBA, "startscreen");
        }
        // State 1 throws away the session file and starts a fresh game before the views are
        // refreshed.
        if (_resumestate == 1) {
            try {
                File.Delete(_savedir, _savefilename + "use");
            } catch (Exception e) {
                processBA.setLastException(e);
            }
            _resumestate = 0;
            _newgame();
        }
        _updateall();
        _updateinfos(1);
        _updategameinfo();
        mostCurrent._activity.Invalidate();
        return "";
    }

    /**
     * Drops a bomb into the top row of a random column and resets the move budget. In mode 1 it
     * also counts a round and saves the game.
     */
    public static String _dropbomb() throws Exception {
        if (_gamemode == 0) {
            _playeffect("drama", 0.5F, false);
        }
        if (_speechdisabled == 0 && _gamemode == 0) {
            _speak(BA.ObjectToString(_languagetext.Get(36)) + " " + BA.ObjectToString(_languagetext.Get(38)), false);
        }
        int column = Common.Rnd(0, _boardcols);
        // Picks another column while the chosen top cell already holds a bomb and the bottom row
        // has at least one bomb.
        while (_board[column][0] == 8 && _numofbombsinbottomrow() > 0) {
            column = Common.Rnd(0, _boardcols);
        }
        _board[column][0] = 8;
        _updatecell(column, 0, 0);
        if (_gamemode == 0) {
            // Mode 0 budget shrinks with the level but never goes below 5; for example, 30 allowed
            // at level 27 gives 3, which is raised to 5.
            _movesleft = _movesallowed - _level;
            if (_movesleft < 5) {
                _movesleft = 5;
            }
        }
        if (_gamemode == 1) {
            _movesleft = _movesallowed;
            _roundcount++;
            _updateinfos(0);
            _savecurrentlevel();
            _savegame();
        }
        return "";
    }

    /**
     * Changes lives according to the mode and ends the game when lives drop below 1. In mode 0,
     * callers use it both for the one-life cost of each move and for rewards.
     */
    public static String _addlife(int amount) throws Exception {
        int effects = 5;
        // In mode 0 the change applies only while effects are on, so changes made during level
        // setup are ignored; mode 1 counts only the one-life move cost.
        if (_gamemode == 0 && !_suppresseffects) {
            _livesleft += amount;
            if (amount > 0) {
                _pushchime();
            }
        }
        if (_gamemode == 1 && amount == -1) {
            _livesleft--;
            _updateinfos(1);
        }
        if (_livesleft < 1) {
            _gameover = true;
            _pushlost();
        }
        // Repeats the shrink-and-refresh of the lives label effects + 1 times: amounts up to 1
        // give 1 pass, 3 gives 4 passes, and 10 gives the cap of 6 passes.
        if (_gamemode == 0) {
            if (amount <= 1) {
                amount = 0;
            }
            if (amount <= 5) {
                effects = amount;
            }
            for (int i = 0; i <= effects; i++) {
                _shrinklabel(mostCurrent._infolabels[1]);
                _updateinfos(1);
            }
        }
        return "";
    }

    /**
     * Ends play past level 7 while _freelimitreached is false: it waits for ripples, stops the
     * timer, deletes the game save and session files, shows the message, opens the store page and
     * exits.
     */
    public static String _checkfreelimit() throws Exception {
        if (!_freelimitreached && _level > 7) {
            // waits until every ripple animation has finished
            int done = 0;
            // Each pass calls DoEvents so the timer can keep growing rings; a ring frees its slot
            // once its radius reaches the screen height, and the loop ends when no slot is busy.
            while (done == 0) {
                done = 1;
                int last = _ripplecount - 1;
                for (int k = 0; k <= last; k++) {
                    if (mostCurrent._ripples[k].cir > 0) {
                        done = 0;
                    }
                    Common.DoEvents();
                }
            }
            _rippletimer.setEnabled(false);
            try {
                File.Delete(_savedir, _savefilename);
                File.Delete(_savedir, _savefilename + "use");
            } catch (Exception e) {
                processBA.setLastException(e);
            }
            Common.Msgbox("Thank you for playing Talking Stones this is the FREE version and is limited to the first 7 levels and one game mode. \nThe full version has limitless levels and features such as Earthquake,Shotgun and Rocket. It also has another game mode called Blockdropper.\nTo play more of the game and support the developer. Please purchase Talkiing Stones Pro from the play store.",
                    "Puzzle Studio", mostCurrent.activityBA);
            _buyproclicked();
            Common.ExitApplication();
        }
        return "";
    }

    /**
     * Picks one of five board presets and writes it over the board, row by row from the top; after
     * announcing, it redraws every cell.
     */
    public static String _addpreset() throws Exception {
        // Rnd's upper bound is exclusive, so the preset is 1 to 5.
        int preset = Common.Rnd(1, 6);
        List blocks = new List();
        blocks.Initialize();
        String announcement = _speak(BA.ObjectToString(_languagetext.Get(preset + 103)), false);
        switch (preset) {
            case 1:
                blocks.Add("");
                blocks.Add("");
                blocks.Add("");
                blocks.Add("");
                blocks.Add("");
                blocks.Add("");
                blocks.Add("3333333");
                break;
            case 2:
                blocks.Add("");
                blocks.Add("");
                blocks.Add("");
                blocks.Add("");
                blocks.Add("");
                blocks.Add("");
                blocks.Add("");
                break;
            case 3:
                blocks.Add("");
                blocks.Add("");
                blocks.Add("");
                blocks.Add("4444444");
                blocks.Add("4444444");
                blocks.Add("2222222");
                blocks.Add("0000000");
                break;
            case 4:
                blocks.Add("");
                blocks.Add("");
                blocks.Add("");
                blocks.Add("0000000");
                blocks.Add("");
                blocks.Add("");
                blocks.Add("");
                break;
            case 5:
                blocks.Add("");
                blocks.Add("");
                blocks.Add("");
                blocks.Add("");
                blocks.Add("");
                blocks.Add("");
                blocks.Add("");
                break;
            default:
                break;
        }
        // Each string is one board row from the top and each digit becomes the value of one
        // column; an empty string leaves that row unchanged, and a string must not be longer than
        // _boardcols. For example, preset 3 sets row 3 to type 4 across all columns.
        int lastRow = blocks.getSize() - 1;
        for (int row = 0; row <= lastRow; row++) {
            String blockData = BA.ObjectToString(blocks.Get(row));
            int lastCol = blockData.length() - 1;
            for (int col = 0; col <= lastCol; col++) {
                String cellValue = blockData.substring(col, col + 1);
                _board[col][row] = (int) Double.parseDouble(cellValue);
                _updatecell(col, row, 1);
            }
        }
        _updateall();
        _speak(announcement, false);
        return "";
    }

    /**
     * Picks the asset folder for the symbol set and loads images 0 to 8 from it; images 1 to 7
     * also become the backgrounds of the seven status labels.
     */
    public static String _updatesymbols() throws Exception {
        String path = "symbol/";
        switch (_symbolset) {
            case 0:
                path = "symbol/";
                break;
            case 1:
                path = "large/";
                break;
            case 2:
                path = "circle/";
                break;
            case 3:
                path = "xmas/";
                // Set 3 also switches to the last listed language and reloads its text; a failed
                // read is recorded and the folder stays as chosen.
                _languageindex = _languagecodes.getSize() - 1;
                try {
                    _languagetext = File.ReadList(File.getDirAssets(),
                            "language/" + BA.ObjectToString(_languagecodes.Get(_languageindex)) + ".txt");
                    path = "xmas/";
                    break;
                } catch (Exception e) {
                    processBA.setLastException(e);
                    break;
                }
            default:
                break;
        }
        for (int i = 0; i <= 8; i++) {
            mostCurrent._symbolimages[i] = Common.LoadBitmap(File.getDirAssets(), path + BA.NumberToString(i) + ".png");
            if (i > 0 && i < 8) {
                mostCurrent._statuslabels[i - 1].SetBackgroundImage(mostCurrent._symbolimages[i].getObject());
            }
        }
        mostCurrent._activity.Invalidate();
        return "";
    }

    /**
     * Explodes one bomb cell with ten white ripples, empties it, and rewards the player according
     * to the mode: mode 0 gains _pointspertile lives, mode 1 gains 3 lives and one level.
     */
    public static String _bombthiscell(int x, int y) throws Exception {
        _playeffect("block explode", 0.5F, false);
        for (int k = 0; k <= 10; k++) {
            _effectcircle(x, y, 6);
        }
        _board[x][y] = 0;
        _updatecell(x, y, 0);
        if (_gamemode == 0) {
            _addlife(_pointspertile);
        }
        _speak(BA.ObjectToString(_languagetext.Get(36)) + " " + BA.ObjectToString(_languagetext.Get(39)), false);
        if (_gamemode == 1) {
            _livesleft += 3;
            _level++;
            _updateinfos(0);
            _settilecount();
            // Mode 1 saves after each bomb because its level rises here rather than in
            // _checklevelcomplete.
            _savecurrentlevel();
            _savegame();
        }
        return "";
    }

    /**
     * Taps are ignored once the level is cleared or the game is over. The cell comes from the
     * label's position, for example left 308 and top 462 with 154 px tiles gives cell (2, 3).
     */
    public static String _board_click() throws Exception {
        if (!_levelcleared() && !_gameover) {
            LabelWrapper cell = new LabelWrapper();
            cell.setObject((TextView) Common.Sender(mostCurrent.activityBA));
            int x = (int) ((double) cell.getLeft() / _tilesize);
            int y = (int) ((double) cell.getTop() / _tilesize);
            // Single-tap mode: the tapped tile costs one life, and it is swapped only if
            // _checksurroundings found a neighbour whose swap makes a match.
            if (_inputmode == 0 && _islegalselection(x, y)) {
                _effectcircle(x, y, _board[x][y]);
                if (x == _hintx && y == _hinty) {
                    _claimhint();
                }
                // Clears the spoken report so that _reportmatches announces only the matches from
                // this move.
                mostCurrent._messagebuilder.Initialize();
                _suppresseffects = false;
                _playtilesound(x, y);
                _addlife(-1);
                _selectedx = x;
                _selectedy = y;
                _secondx = -1;
                _secondy = -1;
                _checksurroundings(x, y);
                if (_secondx > -1 && _secondy > -1) {
                    if (_speechdisabled == 0 && _showcoords == 0) {
                        _speak(BA.ObjectToString(_languagetext.Get(_board[_selectedx][_selectedy] + 19))
                                + BA.ObjectToString(_languagetext.Get(37)) + BA.NumberToString(_secondx) + " "
                                + BA.NumberToString(_secondy), false);
                    }
                    _swapblocks(_selectedx, _selectedy, _secondx, _secondy);
                    _checklevelcomplete();
                }
            }
            // Two-tap mode: the first legal tap fills the first selection and later taps fill the
            // second; once both are set, one life is charged, the cells swap and both selections
            // reset to -1.
            if (_inputmode == 1) {
                if (_islegalselection(x, y)) {
                    _speak(BA.ObjectToString(_languagetext.Get(_board[x][y] + 19)) + " "
                            + BA.ObjectToString(_languagetext.Get(36)), false);
                    _playtilesound(x, y);
                    if (_selectedx == -1 && _selectedy == -1) {
                        _selectedx = x;
                        _selectedy = y;
                    } else {
                        _secondx = x;
                        _secondy = y;
                    }
                }
                if (_selectedx > -1 && _secondx > -1) {
                    if (_speechdisabled == 0 && _showcoords == 0) {
                        _speak(BA.ObjectToString(_languagetext.Get(_board[_selectedx][_selectedy] + 19)) + " "
                                + BA.ObjectToString(_languagetext.Get(37)) + BA.NumberToString(_secondx) + " "
                                + BA.NumberToString(_secondy), false);
                    }
                    _addlife(-1);
                    if (_selectedx > -1 && _selectedy > -1 && _secondx > -1 && _secondy > -1) {
                        _swapblocks(_selectedx, _selectedy, _secondx, _secondy);
                        _checklevelcomplete();
                        _resolvematches(true);
                        _selectedx = -1;
                        _selectedy = -1;
                        _secondx = -1;
                        _secondy = -1;
                    }
                }
            }
        }
        return "";
    }

    /**
     * Picks a random power-up allowed at the current level, runs it, and then resolves any matches
     * it created and refreshes the info labels; it does nothing once the game is over.
     */
    public static String _runpower() throws Exception {
        if (!_gameover) {
            // Rnd's upper bound is exclusive, so the draw is 1 to 15.
            _powertype = Common.Rnd(1, 16);
            if (_powertype > mostCurrent._levelthresholds.getSize() - 1) {
                _powertype = 1;
            }
            // From level 1 on, draws repeat until _level reaches threshold[_powertype - 1]; with
            // thresholds 0 to 15, level 4 accepts powers 1 to 5. Below level 1, power 1 is always
            // used.
            if (_level >= BA.ObjectToNumber(mostCurrent._levelthresholds.Get(1))) {
                while (_level < BA.ObjectToNumber(mostCurrent._levelthresholds.Get(_powertype - 1))) {
                    _powertype = Common.Rnd(1, 16);
                    if (_powertype > mostCurrent._levelthresholds.getSize() - 1) {
                        _powertype = 1;
                    }
                }
            } else {
                _powertype = 1;
            }
            // Power 14, which clears every type, survives only when Rnd(0, 5) gives 4, one draw in
            // five; otherwise it becomes power 1.
            if (_powertype == 14 && Common.Rnd(0, 5) < 4) {
                _powertype = 1;
            }
            if (_bonuscount > 10 && _powertype == 2) {
                _powertype = 1;
            }
            switch (_powertype) {
                case 1:
                    if (!_levelcleared()) {
                        // Power 1 picks a type that still has groups left and removes 1 to n of
                        // them, where n is count / 3 truncated (at least 2); for example, 9 left
                        // allows 1 to 3, and 2 left allows 1 to 2.
                        int type = Common.Rnd(1, _tiletypecount);
                        while (_tilecounts[type - 1] < 1) {
                            type = Common.Rnd(1, _tiletypecount);
                        }
                        int blockCount = (int) (_tilecounts[type - 1] / 3.0);
                        if (blockCount < 1) {
                            blockCount = 2;
                        }
                        blockCount++;
                        int removed = Common.Rnd(1, blockCount);
                        String caption = BA.ObjectToString(_languagetext.Get(41));
                        String blockCaption = removed == 1 ? BA.ObjectToString(_languagetext.Get(42)) : caption;
                        if (_soundmuted == 0) {
                            // Ten bell plays with pitch rising from 1.01 to 1.91, 75 ms apart.
                            for (int k = 1; k <= 100; k += 10) {
                                mostCurrent._soundpool.Play(_bellsound, 0.25F, 0.25F, 1, 0, (float) (1.0 + k / 100.0));
                                _waittoprogress(75, false);
                            }
                        }
                        _speak(BA.ObjectToString(_languagetext.Get(_powertype - 1)) + " " + BA.NumberToString(removed)
                                + " " + BA.ObjectToString(_languagetext.Get(type + 19)) + " " + blockCaption, false);
                        _tilecounts[type - 1] -= removed;
                        _updatestatusbuttons();
                    }
                    break;
                case 2:
                    // Power 2 raises _bonuscount, which gives _randomtile more retries towards
                    // types that still have groups left.
                    _bonuscount++;
                    if (_soundmuted == 0) {
                        _speak(BA.ObjectToString(_languagetext.Get(_powertype - 1)), false);
                        for (int k = 1; k <= 100; k += 5) {
                            mostCurrent._soundpool.Play(_snicksound, 0.5F, 0.5F, 1, 0, (float) (k / 100.0));
                            _waittoprogress(50, false);
                        }
                    }
                    break;
                case 3: {
                    _speak(BA.ObjectToString(_languagetext.Get(_powertype - 1)), false);
                    _scrambleboard();
                    break;
                }
                case 4: {
                    _speak(BA.ObjectToString(_languagetext.Get(_powertype - 1)), false);
                    // Power 4 clears one row from 0 to 4, because the draw is 1 to 5 and row - 1
                    // is used; bombs in that row stay in place and each gives a bonus life
                    // instead.
                    int row = Common.Rnd(1, _boardrows - 1);
                    if (_soundmuted == 0) {
                        _playeffect("drill", 1.0F, true);
                    }
                    int lastCol = _boardcols - 1;
                    for (int col = 0; col <= lastCol; col++) {
                        if (_board[col][row - 1] == 8) {
                            _addbonuslife();
                        } else {
                            _board[col][row - 1] = 0;
                        }
                        _updatecell(col, row - 1, 0);
                        _waittoprogress(500, false);
                    }
                    _effectplayer.Stop();
                    break;
                }
                case 5: {
                    if (_soundmuted == 0) {
                        _playeffect("shotgun", 1.0F, false);
                    }
                    _speak(BA.ObjectToString(_languagetext.Get(_powertype - 1)), false);
                    // Power 5 fires min(level, 33) + 1 shots at random non-empty cells; tiles are
                    // emptied, while bombs stay and each gives a bonus life.
                    int shots = _level;
                    if (shots > 33) {
                        shots = 33;
                    }
                    for (int k = 0; k <= shots; k++) {
                        int col = Common.Rnd(0, _boardcols);
                        int row = Common.Rnd(0, _boardrows);
                        while (_board[col][row] == 0) {
                            col = Common.Rnd(0, _boardcols);
                            row = Common.Rnd(0, _boardrows);
                        }
                        if (_board[col][row] < 8) {
                            _board[col][row] = 0;
                        } else {
                            _addbonuslife();
                        }
                        _updatecell(col, row, 0);
                    }
                    _resolvematches(true);
                    break;
                }
                case 6: {
                    // The warp offset counts up to _tiletypecount and then jumps to
                    // -_tiletypecount; for example, with 5 types, 5 goes to 6 and then wraps to
                    // -5.
                    _warpposition++;
                    if (_warpposition > _tiletypecount) {
                        _warpposition = -_tiletypecount;
                    }
                    _playeffect("warp", 1.0F, false);
                    _speak(BA.ObjectToString(_languagetext.Get(_powertype - 1)) + " "
                            + BA.NumberToString(_warpposition), false);
                    _shifttypes(_warpposition);
                    _effectplayer.Stop();
                    break;
                }
                case 7: {
                    // Power 7 empties every bomb and awards _pointspertile lives for each; the
                    // gaps are then dropped and refilled.
                    int lastRow = _boardrows - 1;
                    int removed = 0;
                    for (int row = 0; row <= lastRow; row++) {
                        int lastCol = _boardcols - 1;
                        for (int col = 0; col <= lastCol; col++) {
                            if (_board[col][row] == 8) {
                                removed++;
                                _board[col][row] = 0;
                                _updatecell(col, row, 1);
                            }
                        }
                    }
                    if (removed > 0) {
                        _speak(BA.NumberToString(removed) + BA.ObjectToString(_languagetext.Get(39)), false);
                        _addlife(removed * _pointspertile);
                        _dropcolumns();
                        _refillempty();
                    }
                    break;
                }
                case 8: {
                    _speak(BA.ObjectToString(_languagetext.Get(_powertype - 1)), false);
                    _sortboard();
                    break;
                }
                case 9: {
                    _speak(BA.ObjectToString(_languagetext.Get(_powertype - 1)), false);
                    _removeblocktype();
                    break;
                }
                case 10: {
                    _speak(BA.ObjectToString(_languagetext.Get(_powertype - 1)), false);
                    _playeffect("rocket", 1.0F, false);
                    // Power 10 picks a column from 1 to 5 and fills it with one type from the
                    // bottom row up, 100 ms per cell.
                    int rocketColumn = Common.Rnd(1, _boardcols - 1);
                    int rocketShape = Common.Rnd(1, _tiletypecount);
                    for (int row = _boardrows - 1; row >= 0; row--) {
                        _board[rocketColumn][row] = rocketShape;
                        _updatecell(rocketColumn, row, 0);
                        _waittoprogress(100, false);
                    }
                    break;
                }
                case 11: {
                    _speak(BA.ObjectToString(_languagetext.Get(_powertype - 1)), false);
                    _convergetypes();
                    break;
                }
                case 12: {
                    _speak(BA.ObjectToString(_languagetext.Get(_powertype - 1)), false);
                    _addpreset();
                    break;
                }
                case 13: {
                    _speak(BA.ObjectToString(_languagetext.Get(_powertype - 1)), false);
                    _pairup();
                    break;
                }
                case 14: {
                    _speak(BA.ObjectToString(_languagetext.Get(_powertype - 1)), false);
                    _clearalltypes();
                    break;
                }
                case 15: {
                    _speak(BA.ObjectToString(_languagetext.Get(_powertype - 1)), false);
                    _halftypes();
                    break;
                }
                default:
                    break;
            }
            // After any power-up, the board is settled and the type counts and spoken report are
            // cleared before the labels are refreshed.
            _resolvematches(true);
            _resettypecount();
            _levelcleared();
            _updateinfos(1);
            _updateinfos(2);
        }
        return "";
    }

    /**
     * Swaps every cell with a random cell in columns and rows 1 to 5, then runs a nested
     * _checklevelcomplete, which also uses up a move and may drop or explode bombs.
     */
    public static String _scrambleboard() throws Exception {
        if (_soundmuted == 0) {
            mostCurrent._soundpool.Play(_bombsound, 0.5F, 0.5F, 2, 0, 0.25F);
        }
        for (int col = 1; col <= _boardcols; col++) {
            for (int row = 1; row <= _boardrows; row++) {
                int targetCol = Common.Rnd(1, _boardcols - 1);
                int targetRow = Common.Rnd(1, _boardrows - 1);
                // A bomb at the target earns a bonus life, and it still moves to the swapped
                // position.
                if (_board[targetCol][targetRow] == 8) {
                    _addbonuslife();
                }
                _swapblocks(col - 1, row - 1, targetCol, targetRow);
                _updatecell(targetCol, targetRow, 1);
                _updatecell(col - 1, row - 1, 1);
            }
        }
        _checklevelcomplete();
        return "";
    }

    /**
     * Flashes the pressed button blue for a second, then acts on its tag: 0 splits lives, 1
     * shares, 2 opens super select, and 3 saves and opens the menu.
     */
    public static String _bottomevent_click() throws Exception {
        LabelWrapper button = new LabelWrapper();
        button.setObject((TextView) Common.Sender(mostCurrent.activityBA));
        int index = (int) BA.ObjectToNumber(button.getTag());
        _setbottombuttoncolour(index, 1000, Color.BLUE);
        switch (index) {
            case 0: {
                _splitlives();
                break;
            }
            case 1: {
                _sharegame();
                break;
            }
            case 2: {
                _opensuperselect();
                break;
            }
            case 3: {
                _openmenu();
                break;
            }
            default:
                break;
        }
        return "";
    }

    /**
     * Opens the full version's store page in the browser and then exits the process.
     */
    public static String _buyproclicked() throws Exception {
        Common.StartActivity(mostCurrent.activityBA,
                Phone.PhoneIntents.OpenBrowser("https://play.google.com/store/apps/details?id=example.puzzlestudio.stones&hl=en"));
        Common.ExitApplication();
        return "";
    }

    /**
     * Mode 0 uses round(level / 5 + 4) and mode 1 uses round count / 3 + 4 truncated, both capped
     * at 8. For example, level 7 gives 5.4, which rounds to 5, and round 5 gives 5.
     */
    public static String _settilecount() throws Exception {
        _tiletypecount = (int) Common.Round(_level / 5.0 + 4.0);
        if (_tiletypecount > 8) {
            _tiletypecount = 8;
        }
        if (_gamemode == 1) {
            _tiletypecount = (int) (_roundcount / 3.0 + 4.0);
            if (_tiletypecount > 8) {
                _tiletypecount = 8;
            }
        }
        return "";
    }

    /**
     * Mode 0 adds the new level to lives; level 1 resets lives to _startlives, and lives are never
     * left below the level. For example, level 4 with 2 lives gives 6.
     */
    public static String _setupnextlevel() throws Exception {
        if (_gamemode == 0) {
            _livesleft += _level;
            if (_level == 1) {
                _livesleft = _startlives;
            }
            if (_livesleft < _level) {
                _livesleft = _level;
            }
        }
        return "";
    }

    /**
     * Combo count that triggers a power-up: (difficulty + 1) * 7 + level / 10, truncated. For
     * example, difficulty 1 at level 25 gives 14 + 2.5, which becomes 16.
     */
    public static int _getbonuslifeat() throws Exception {
        return (int) ((_difficulty + 1) * 7 + _level / 10.0);
    }

    /**
     * Fills the board with two distinct random types that alternate in column order; with the odd
     * row count of 7, this gives a checkerboard with no three in a line and no 2 by 2 square.
     */
    public static String _pairup() throws Exception {
        int first = Common.Rnd(1, _tiletypecount);
        int second = Common.Rnd(1, _tiletypecount);
        while (first == second) {
            first = Common.Rnd(1, _tiletypecount);
            second = Common.Rnd(1, _tiletypecount);
        }
        int lastCol = _boardcols - 1;
        int useFirst = 1;
        for (int col = 0; col <= lastCol; col++) {
            int lastRow = _boardrows - 1;
            for (int row = 0; row <= lastRow; row++) {
                if (useFirst == 1) {
                    _board[col][row] = first;
                } else {
                    _board[col][row] = second;
                }
                useFirst = 1 - useFirst;
                _updatecell(col, row, 1);
            }
        }
        return "";
    }

    /**
     * Speaks a notice for each power-up whose threshold equals the given level; with thresholds 0
     * to 15, level L announces power L + 1.
     */
    public static String _announceunlocked(int level) throws Exception {
        int last = mostCurrent._levelthresholds.getSize() - 1;
        for (int k = 1; k <= last; k++) {
            if (mostCurrent._levelthresholds.Get(k - 1).equals(level)) {
                _speak(BA.ObjectToString(_languagetext.Get(k - 1)) + " " + BA.ObjectToString(_languagetext.Get(52)), false);
            }
        }
        return "";
    }

    /**
     * Only the first seven counts are summed, one per tile type; a total of zero or less means
     * every type's goal is met.
     */
    public static boolean _levelcleared() throws Exception {
        int total = 0;
        for (int k = 0; k <= 6; k++) {
            total += _tilecounts[k];
        }
        return total <= 0;
    }

    /**
     * Clears the per-type match counts and the spoken report, ready for the next move.
     */
    public static String _resettypecount() throws Exception {
        for (int k = 0; k <= 9; k++) {
            _typematchcounts[k] = 0;
        }
        mostCurrent._messagebuilder.Initialize();
        return "";
    }

    /**
     * Empties every cell of one random type, with a tile sound for each; the gaps are filled
     * later, when the caller resolves matches and _checkmatching drops and refills.
     */
    public static String _removeblocktype() throws Exception {
        int type = Common.Rnd(1, _tiletypecount);
        _speak(BA.ObjectToString(_languagetext.Get(51)) + BA.ObjectToString(_languagetext.Get(type + 19)), false);
        int lastCol = _boardcols - 1;
        for (int col = 0; col <= lastCol; col++) {
            int lastRow = _boardrows - 1;
            for (int row = 0; row <= lastRow; row++) {
                if (_board[col][row] == type) {
                    _board[col][row] = 0;
                    _updatecell(col, row, 0);
                    _playtilesound(col, row);
                }
            }
        }
        return "";
    }

    /**
     * Counts bombs on the board but never returns more than _boardcols - 1; for example, 9 bombs
     * on 7 columns gives 6.
     */
    public static int _countbombs() throws Exception {
        int lastCol = _boardcols - 1;
        int bombs = 0;
        for (int col = 0; col <= lastCol; col++) {
            int lastRow = _boardrows - 1;
            for (int row = 0; row <= lastRow; row++) {
                if (_board[col][row] == 8) {
                    bombs++;
                }
            }
        }
        return bombs > _boardcols - 1 ? _boardcols - 1 : bombs;
    }

    /**
     * Keeps exploding bottom-row bombs until none are left. Each exploded column shifts down one
     * step, mode 1 drops a replacement bomb, and the settle pass can bring more bombs down to the
     * bottom.
     */
    public static String _explodebottombombs() throws Exception {
        while (_numofbombsinbottomrow() > 0) {
            int lastCol = _boardcols - 1;
            for (int col = 0; col <= lastCol; col++) {
                if (_board[col][_boardrows - 1] == 8) {
                    _bombthiscell(col, _boardrows - 1);
                    _shufflecolumn(col);
                    if (_gamemode == 1) {
                        _dropbomb();
                    }
                }
            }
            _resolvematches(true);
        }
        return "";
    }

    /**
     * Fills every empty cell with a random tile and redraws it.
     */
    public static String _refillempty() throws Exception {
        int lastRow = _boardrows - 1;
        for (int row = 0; row <= lastRow; row++) {
            int lastCol = _boardcols - 1;
            for (int col = 0; col <= lastCol; col++) {
                if (_board[col][row] == 0) {
                    _randomtile(col, row);
                    _updatecell(col, row, 0);
                }
            }
        }
        return "";
    }

    /**
     * Scans for horizontal triples, then vertical triples, then 2 by 2 squares (squares only when
     * removing). Each found group is cleared in place and counted, and the board is then dropped
     * and refilled.
     */
    public static String _checkmatching(boolean remove) throws Exception {
        _matchfound = false;
        int lastRow = _boardrows - 1;
        for (int row = 0; row <= lastRow; row++) {
            int lastCol = _boardcols - 3;
            for (int col = 0; col <= lastCol; col++) {
                int type = _board[col][row];
                // Cleared cells become 0 and fail _islegalselection, so overlapping groups are not
                // counted twice; a run of four, 3 3 3 3, clears the first three, counts one group
                // and leaves the fourth tile.
                if (_islegalselection(col, row) && _board[col][row] == _board[col + 1][row]
                        && _board[col][row] == _board[col + 2][row]) {
                    _matchfound = true;
                    if (remove) {
                        _clearline(col, row, 1, 0, type);
                        _typematchcounts[type]++;
                    }
                }
            }
        }
        int lastRow2 = _boardrows - 3;
        for (int row = 0; row <= lastRow2; row++) {
            int lastCol = _boardcols - 1;
            for (int col = 0; col <= lastCol; col++) {
                int type = _board[col][row];
                if (_islegalselection(col, row) && _board[col][row] == _board[col][row + 1]
                        && _board[col][row] == _board[col][row + 2]) {
                    _matchfound = true;
                    if (remove) {
                        _clearline(col, row, 0, 1, type);
                        _typematchcounts[type]++;
                    }
                }
            }
        }
        int lastRow3 = _boardrows - 2;
        for (int row = 0; row <= lastRow3; row++) {
            int lastCol = _boardcols - 2;
            for (int col = 0; col <= lastCol; col++) {
                int type = _board[col][row];
                if (_islegalselection(col, row) && _board[col][row] == _board[col + 1][row]
                        && _board[col][row] == _board[col + 1][row + 1]
                        && _board[col][row] == _board[col][row + 1] && remove) {
                    _matchfound = true;
                    _clearsquare(col, row, type);
                    _typematchcounts[type]++;
                }
            }
        }
        // Dropping and refilling also run on test passes with remove false; they change nothing
        // while no cell is empty.
        _dropcolumns();
        _refillempty();
        // Each pass that removes something adds one to the combo count, so chain reactions in
        // _resolvematches move the player towards the next power-up.
        if (remove && _matchfound && !_suppresseffects) {
            _combocount++;
        }
        return "";
    }

    /**
     * Runs one column shift for every empty cell found, so a column with two gaps is shifted twice
     * and its tiles settle onto the cells below.
     */
    public static String _dropcolumns() throws Exception {
        int lastCol = _boardcols - 1;
        for (int col = 0; col <= lastCol; col++) {
            int lastRow = _boardrows - 1;
            for (int row = 0; row <= lastRow; row++) {
                if (_board[col][row] == 0) {
                    _shufflecolumn(col);
                }
            }
        }
        return "";
    }

    /**
     * The button fades from the given colour back to its dark red base; nothing happens when
     * animations are off.
     */
    public static String _setbottombuttoncolour(int index, int duration, int color) throws Exception {
        if (_animatetiles == 0) {
            mostCurrent._bottombuttons[index].SetColorAnimated(duration, color, Colors.RGB(64, 0, 0));
        }
        return "";
    }

    /**
     * Empties a 2 by 2 block whose top-left is (x, y) with flashing, then counts it as one group
     * of the given type.
     */
    public static String _clearsquare(int x, int y, int type) throws Exception {
        for (int k = 0; k <= 1; k++) {
            _board[x + k][y] = 0;
            _board[x + k][y + 1] = 0;
            _updatecell(x + k, y, 1);
            _updatecell(x + k, y + 1, 1);
        }
        _counttile(type);
        _updatestatusbuttons();
        return "";
    }

    /**
     * Empties three cells from (x, y) in steps of (dx, dy); ripples and redraws happen only while
     * effects are on, and the whole line counts as one group.
     */
    public static String _clearline(int x, int y, int dx, int dy, int type) throws Exception {
        for (int k = 0; k <= 2; k++) {
            if (!_suppresseffects) {
                _effectcircle(dx * k + x, dy * k + y, _board[dx * k + x][dy * k + y]);
            }
            _board[dx * k + x][dy * k + y] = 0;
            if (!_suppresseffects) {
                _updatecell(dx * k + x, dy * k + y, 1);
            }
        }
        _counttile(type);
        _updatestatusbuttons();
        return "";
    }

    /**
     * Plays the loss effect, speaks the level reached, opens the start screen and resets the
     * resume state.
     */
    public static String _pushlost() throws Exception {
        _playeffect("lost", 1.0F, false);
        _speak(BA.ObjectToString(_languagetext.Get(44)) + BA.NumberToString(_level), false);
        Common.StartActivity(mostCurrent.activityBA, "Startscreen");
        _resumestate = 0;
        return "";
    }

    /**
     * Rnd's upper bound is exclusive, so the hint lands on any cell from (0, 0) to (6, 6).
     */
    public static String _placehint() throws Exception {
        _hintx = Common.Rnd(0, _boardcols);
        _hinty = Common.Rnd(0, _boardrows);
        return "";
    }

    /**
     * Ripple colour for each tile type 1 to 7; empty cells, bombs and any other value give
     * transparent.
     */
    public static int _getcolour(int type) throws Exception {
        int color;
        switch (type) {
            case 1: {
                color = Color.RED;
                break;
            }
            case 2: {
                color = Color.GREEN;
                break;
            }
            case 3: {
                color = Color.BLUE;
                break;
            }
            case 4: {
                color = Color.YELLOW;
                break;
            }
            case 5: {
                color = Color.MAGENTA;
                break;
            }
            case 6: {
                color = Color.WHITE;
                break;
            }
            case 7: {
                color = Color.CYAN;
                break;
            }
            default:
                color = Color.TRANSPARENT;
                break;
        }
        return color;
    }

    /**
     * Runs on every activity creation, through the "globals" event. It allocates the ripple pool,
     * view wrappers and arrays, and leaves effects suppressed until a game is loaded or started.
     */
    public static String _globals() throws Exception {
        _ripplecount = 25;
        mostCurrent._ripples = new _typecir[_ripplecount];
        for (int i = 0; i < mostCurrent._ripples.length; i++) {
            mostCurrent._ripples[i] = new _typecir();
        }
        mostCurrent._boardpanel = new PanelWrapper();
        mostCurrent._symbolimages = new CanvasWrapper.BitmapWrapper[9];
        for (int i = 0; i < mostCurrent._symbolimages.length; i++) {
            mostCurrent._symbolimages[i] = new CanvasWrapper.BitmapWrapper();
        }
        mostCurrent._ttsobject = new JavaObject();
        _warpposition = 0;
        _hintx = 0;
        _hinty = 0;
        mostCurrent._infolabels = new LabelWrapper[5];
        for (int i = 0; i < mostCurrent._infolabels.length; i++) {
            mostCurrent._infolabels[i] = new LabelWrapper();
        }
        mostCurrent._messagebuilder = new StringBuilderWrapper();
        mostCurrent._measurecanvas = new CanvasWrapper();
        mostCurrent._ripplecanvas = new CanvasWrapper();
        mostCurrent._bottombuttons = new LabelWrapper[5];
        for (int i = 0; i < mostCurrent._bottombuttons.length; i++) {
            mostCurrent._bottombuttons[i] = new LabelWrapper();
        }
        mostCurrent._levelthresholds = new List();
        _powertype = 0;
        mostCurrent._tts = new TTS();
        _typematchcounts = new int[99];
        _suppresseffects = true;
        _tiletypecount = 4;
        _tilecounts = new int[9];
        mostCurrent._symbolnames = new List();
        mostCurrent._statuscounters = new LabelWrapper[7];
        for (int i = 0; i < mostCurrent._statuscounters.length; i++) {
            mostCurrent._statuscounters[i] = new LabelWrapper();
        }
        mostCurrent._statuslabels = new LabelWrapper[7];
        for (int i = 0; i < mostCurrent._statuslabels.length; i++) {
            mostCurrent._statuslabels[i] = new LabelWrapper();
        }
        mostCurrent._soundpool = new SoundPoolWrapper();
        _bellsound = 0;
        _snicksound = 0;
        _bombsound = 0;
        _bubblesound = 0;
        _pingsound = 0;
        _ricochetsound = 0;
        _woohoosound = 0;
        _panpipesound = 0;
        _tingsound = 0;
        _selectedx = 0;
        _selectedy = 0;
        _secondx = 0;
        _secondy = 0;
        _matchfound = false;
        mostCurrent._pendingevents = new List();
        // A fresh, all-empty board on each creation; _loadgame or _newgame fills it. The sizes
        // come from _process_globals, which must already have run.
        _board = new int[_boardcols][_boardrows];
        mostCurrent._boardlabelsview = new LabelWrapper[_boardcols * _boardrows];
        for (int i = 0; i < mostCurrent._boardlabelsview.length; i++) {
            mostCurrent._boardlabelsview[i] = new LabelWrapper();
        }
        // For example, 1080 px divided by 7 columns gives 154 px after truncation.
        _tilesize = (int) ((double) Common.GetDeviceLayoutValues(mostCurrent.activityBA).Width / _boardcols);
        return "";
    }

    /**
     * Reads the game list in _savegame's order: level, lives, seven type counts, the board in
     * column order, nine settings, then the best match. Any read error sends the player to the
     * start screen with no lives.
     */
    public static String _loadgame() throws Exception {
        try {
            List data = File.ReadList(_savedir, _savefilename);
            _level = (int) BA.ObjectToNumber(data.Get(0));
            // The type count is recomputed from the loaded level before cells are drawn, because
            // _randomtile and the warp power depend on it.
            _settilecount();
            _livesleft = (int) BA.ObjectToNumber(data.Get(1));
            for (int c = 0; c <= 6; c++) {
                _tilecounts[c] = (int) BA.ObjectToNumber(data.Get(c + 2));
            }
            // The board starts at index 9 and, on 7 by 7, fills indices 9 to 57, so the moves
            // count is at 58 and the best match at 67.
            int dataIndex = 9;
            int lastCol = _boardcols - 1;
            for (int col = 0; col <= lastCol; col++) {
                int lastRow = _boardrows - 1;
                for (int row = 0; row <= lastRow; row++) {
                    _board[col][row] = (int) BA.ObjectToNumber(data.Get(dataIndex));
                    _updatecell(col, row, 0);
                    dataIndex++;
                }
            }
            _movesleft = (int) BA.ObjectToNumber(data.Get(dataIndex));
            _splitamount = (int) BA.ObjectToNumber(data.Get(dataIndex + 1));
            _matchedtotal = (int) BA.ObjectToNumber(data.Get(dataIndex + 2));
            _goalscore = (int) BA.ObjectToNumber(data.Get(dataIndex + 3));
            _levelstep = (int) BA.ObjectToNumber(data.Get(dataIndex + 4));
            _lifegain = (int) BA.ObjectToNumber(data.Get(dataIndex + 5));
            _movesallowed = (int) BA.ObjectToNumber(data.Get(dataIndex + 6));
            _pointspertile = (int) BA.ObjectToNumber(data.Get(dataIndex + 7));
            _bonuscount = (int) BA.ObjectToNumber(data.Get(dataIndex + 8));
            dataIndex += 9;
            _bestmatch = (int) BA.ObjectToNumber(data.Get(dataIndex));
            _updategameinfo();
            _updatestatusbuttons();
            _selectedx = -1;
            _selectedy = -1;
            _suppresseffects = false;
            _updateinfos(0);
            _updateinfos(1);
        } catch (Exception e) {
            processBA.setLastException(e);
            _livesleft = 0;
            _resumestate = 0;
            Common.StartActivity(mostCurrent.activityBA, "Startscreen");
        }
        // Both paths end with no cell selected.
        _selectedx = -1;
        _selectedy = -1;
        _secondx = -1;
        _secondy = -1;
        return "";
    }

    /**
     * Reads the options list in _saveoptions' order: twelve settings, then five best scores at
     * indices 12 to 16. If it cannot be read, defaults are used, with the language index at -1 and
     * coordinates hidden.
     */
    public static String _loadoptions() throws Exception {
        try {
            List data = File.ReadList(_savedir, _savefilename + "opt");
            _gamespeed = (int) BA.ObjectToNumber(data.Get(0));
            _soundvariant = (int) BA.ObjectToNumber(data.Get(1));
            _speechdisabled = (int) BA.ObjectToNumber(data.Get(2));
            _showcoords = (int) BA.ObjectToNumber(data.Get(3));
            _soundmuted = (int) BA.ObjectToNumber(data.Get(4));
            _difficulty = (int) BA.ObjectToNumber(data.Get(5));
            _animatetiles = (int) BA.ObjectToNumber(data.Get(6));
            _symbolset = (int) BA.ObjectToNumber(data.Get(7));
            _languageindex = (int) BA.ObjectToNumber(data.Get(8));
            _inputmode = (int) BA.ObjectToNumber(data.Get(9));
            _skinmode = (int) BA.ObjectToNumber(data.Get(10));
            _gamemode = (int) BA.ObjectToNumber(data.Get(11));
            for (int c = 0; c <= 4; c++) {
                _bestscores[c] = (int) BA.ObjectToNumber(data.Get(c + 12));
            }
        } catch (Exception e) {
            processBA.setLastException(e);
            _symbolset = 0;
            _gamespeed = 2;
            _soundvariant = 0;
            _speechdisabled = 0;
            _showcoords = 1;
            _animatetiles = 0;
            _soundmuted = 0;
            _difficulty = 1;
            for (int c = 0; c <= 4; c++) {
                _bestscores[c] = 0;
            }
            _languageindex = -1;
            _inputmode = 0;
            _skinmode = 0;
            _gamemode = 0;
        }
        _updatesymbols();
        mostCurrent._activity.Invalidate();
        return "";
    }

    /**
     * Mode 0 only: 26 ripples in random colours, applause, 10 extra lives and a new hint cell.
     */
    public static String _claimhint() throws Exception {
        if (_gamemode == 0) {
            for (int k = 0; k <= 25; k++) {
                _effectcircle(_hintx, _hinty, Common.Rnd(0, 8));
            }
            _playeffect("clapping", 0.75F, false);
            _speak(BA.ObjectToString(_languagetext.Get(142)), false);
            _addlife(10);
            _placehint();
        }
        return "";
    }

    /**
     * Queues speech and then blocks in _ttswait until the engine goes quiet; errors are recorded
     * rather than thrown, so a speech failure does not stop the game.
     */
    public static String _speak(String message, boolean interrupt) throws Exception {
        if (_speechdisabled == 0) {
            try {
                mostCurrent._tts.Speak(message, interrupt);
                _ttswait();
            } catch (Exception e) {
                processBA.setLastException(e);
            }
        }
        return "";
    }

    /**
     * Moves every non-bomb cell one step towards a random target type; for example, with target 3,
     * a 5 becomes 4, a 1 becomes 2, a 3 stays, and an empty 0 becomes 1.
     */
    public static String _convergetypes() throws Exception {
        int target = Common.Rnd(1, _tiletypecount);
        _speak(BA.ObjectToString(_languagetext.Get(target + 19)), false);
        int lastRow = _boardrows - 1;
        for (int row = 0; row <= lastRow; row++) {
            int lastCol = _boardcols - 1;
            for (int col = 0; col <= lastCol; col++) {
                if (_board[col][row] < 8) {
                    if (_board[col][row] > target) {
                        _board[col][row]--;
                    }
                    if (_board[col][row] < target) {
                        _board[col][row]++;
                    }
                    _updatecell(col, row, 1);
                }
            }
        }
        return "";
    }

    public static String _openmenu() throws Exception {
        _scoreevent_longclick();
        return "";
    }

    /**
     * Loads an asset by the given name into the shared media player and plays it; errors such as a
     * missing asset are recorded, and the call is skipped when muted.
     */
    public static String _playeffect(String path, float volume, boolean looped) throws Exception {
        if (_soundmuted != 1) {
            try {
                _effectplayer.Load(File.getDirAssets(), path);
                _effectplayer.setLooping(looped);
                _effectplayer.SetVolume(volume, volume);
                _effectplayer.Play();
            } catch (Exception e) {
                processBA.setLastException(e);
            }
        }
        return "";
    }

    /**
     * Rnd gives types from 1 to _tiletypecount - 1. A type with no groups left is redrawn up to
     * _bonuscount + 1 times; for example, with _bonuscount 1 there are at most two redraws, and
     * after that the last draw is kept.
     */
    public static String _randomtile(int col, int row) throws Exception {
        int attempts = 0;
        int type = Common.Rnd(1, _tiletypecount);
        while (_tilecounts[type - 1] <= 0 && attempts <= _bonuscount) {
            type = Common.Rnd(1, _tiletypecount);
            attempts++;
        }
        _board[col][row] = type;
        return "";
    }

    /**
     * Claims the first free ripple slot, centred on the cell in pixels, for example (385, 539) for
     * cell (2, 3) with 154 px tiles; its growth speed is drawn from 12 to 31 px per tick. When
     * every slot is busy, the ripple is dropped.
     */
    public static String _effectcircle(int x, int y, int type) throws Exception {
        int placed = 0;
        float centerX = (float) (_tilesize * x + _tilesize / 2.0);
        float centerY = (float) (_tilesize * y + _tilesize / 2.0);
        if (_animatetiles != 1) {
            int k = 0;
            while (placed == 0) {
                _typecir ripple = mostCurrent._ripples[k];
                if (ripple.cir == 0) {
                    ripple.cix = (int) centerX;
                    ripple.ciy = (int) centerY;
                    ripple.cir = 1;
                    ripple.cic = _getcolour(type);
                    ripple.cis = Common.Rnd(12, 32);
                    _rippletimer.setEnabled(true);
                    placed = 1;
                }
                k++;
                if (k > _ripplecount - 1) {
                    placed = 1;
                }
            }
        }
        return "";
    }

    /**
     * Fills the board at random, sets new goal counts for the types that can appear, resolves
     * starting matches through a nested _checklevelcomplete, applies the level's lives, and
     * announces powers unlocked by this step.
     */
    public static String _initlevel() throws Exception {
        int lastCol = _boardcols - 1;
        for (int col = 0; col <= lastCol; col++) {
            int lastRow = _boardrows - 1;
            for (int row = 0; row <= lastRow; row++) {
                _randomtile(col, row);
                Common.DoEvents();
            }
        }
        for (int k = 1; k <= 9; k++) {
            _tilecounts[k - 1] = 0;
        }
        _settilecount();
        _warpposition = Common.Rnd(1, _tiletypecount);
        // Only indices 0 to _tiletypecount - 2 get a goal, matching the types _randomtile can
        // produce; the other counts stay 0.
        int lastType = _tiletypecount - 2;
        for (int k = 0; k <= lastType; k++) {
            // The lower bound is level / 300 * (level + 1), truncated, and the count is drawn
            // below level + 1 and raised to at least 3. For example, level 10 gives a minimum of 0
            // and a count of 3 to 10; level 300 caps the minimum at 299.
            int minimum = (int) ((float) (_level / 300.0) * (_level + 1));
            if (minimum >= _level + 1) {
                minimum = _level - 1;
            }
            _tilecounts[k] = Common.Rnd(minimum, _level + 1);
            if (_tilecounts[k] < 3) {
                _tilecounts[k] = 3;
            }
            if (_gamemode == 1) {
                _tilecounts[k] = 999;
            }
        }
        _checklevelcomplete();
        _updateall();
        _speak(BA.ObjectToString(_languagetext.Get(35)) + BA.NumberToString(_level), false);
        _updatestatusbuttons();
        _setupnextlevel();
        if (_soundmuted == 0 && _levelstep > 1) {
            mostCurrent._soundpool.Play(_tingsound, 0.5F, 0.5F, 1, _levelstep - 1, 1.0F);
        }
        int lastLevel = _level;
        // Announces each level passed by this step; with a step of 1, only the current level is
        // checked.
        for (int lv = _level + 1 - _levelstep; lv <= lastLevel; lv++) {
            if (lv > 0 && _gamemode == 0) {
                _announceunlocked(lv);
            }
        }
        if (_gamemode == 1) {
            int lastBombCol = _boardcols - 1;
            for (int col = 0; col <= lastBombCol; col++) {
                _board[col][0] = 8;
            }
        }
        _updateinfos(0);
        _updateinfos(1);
        _updateinfos(2);
        _updategameinfo();
        mostCurrent._activity.Invalidate();
        return "";
    }

    /**
     * Only when no lives are left: re-enables and shows every cell label, then starts a new game.
     */
    public static String _nme_click() throws Exception {
        if (_livesleft < 1) {
            int last = _boardcols * _boardrows - 1;
            for (int i = 0; i <= last; i++) {
                mostCurrent._boardlabelsview[i].setEnabled(true);
                mostCurrent._boardlabelsview[i].setVisible(true);
            }
            _newgame();
        }
        return "";
    }

    public static int _numofbombsinbottomrow() throws Exception {
        int count = 0;
        int lastCol = _boardcols - 1;
        for (int col = 0; col <= lastCol; col++) {
            if (_board[col][_boardrows - 1] == 8) {
                count++;
            }
        }
        return count;
    }

    /**
     * Tests all nine offsets around (x, y), including diagonals, by trial swaps. The last offset
     * in top-left to bottom-right order whose swap creates a match is kept, and -1 means none was
     * found.
     */
    public static String _checksurroundings(int x, int y) throws Exception {
        _secondx = -1;
        _secondy = -1;
        for (int dy = -1; dy <= 1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                int nx = x + dx;
                int ny = y + dy;
                if (nx >= 0 && nx <= _boardcols - 1 && ny >= 0 && ny <= _boardrows - 1) {
                    // trial swap: keep the neighbour if it would make a match, then swap back
                    _swapblocks(x, y, nx, ny);
                    _matchfound = false;
                    _checkmatching(false);
                    if (_matchfound) {
                        _secondx = nx;
                        _secondy = ny;
                    }
                    _swapblocks(x, y, nx, ny);
                }
            }
        }
        return "";
    }

    public static String _pushchime() throws Exception {
        if (_soundmuted == 0) {
            mostCurrent._soundpool.Play(_bellsound, 0.25F, 0.25F, 3, 0, 2.0F);
        }
        return "";
    }

    /**
     * The main step after each move: settle matches, report them, maybe trigger a power-up, spend
     * a move, drop and explode bombs, and, when all goals are met, advance the level and build the
     * next one.
     */
    public static String _checklevelcomplete() throws Exception {
        if (!_gameover) {
            _resolvematches(true);
            if (!_levelcleared()) {
                _reportmatches();
                // A power-up fires once the combo count reaches _getbonuslifeat, only in mode 0
                // and only while effects are on; the combo count then restarts at 0.
                if (_combocount >= _getbonuslifeat() && !_suppresseffects) {
                    if (_gamemode == 0) {
                        _combocount = 0;
                        _runpower();
                        _updateinfos(2);
                    }
                    _resolvematches(true);
                }
            }
            _movesleft--;
            // In mode 0, running out of moves drops a bomb, and _dropbomb also refills the move
            // budget.
            if (_movesleft < 1 && _gamemode == 0) {
                _dropbomb();
            }
            _explodebottombombs();
            if (_levelcleared()) {
                _playeffect("win", 1.0F, false);
                _speak(BA.ObjectToString(_languagetext.Get(35)) + " " + BA.NumberToString(_level) + " "
                        + BA.ObjectToString(_languagetext.Get(45)), false);
                // The level rises by _levelstep, and the free limit is checked before the new
                // level is built.
                _level += _levelstep;
                _checkfreelimit();
                _updateinfos(0);
                if (_gamemode == 0) {
                    _splitamount--;
                }
                if (_splitamount < 1) {
                    _splitamount = 1;
                }
                _savecurrentlevel();
                // Effects are suppressed while the next level is built, so its starting matches
                // neither count nor animate.
                _suppresseffects = true;
                _initlevel();
                _suppresseffects = false;
                _speak(mostCurrent._messagebuilder.ToString(), false);
                mostCurrent._messagebuilder.Initialize();
                _updategameinfo();
            }
        }
        return "";
    }

    /**
     * Plays the tile sound chosen by _soundvariant at a random pitch from 1.01 to 1.99.
     */
    public static String _playtilesound(int x, int y) throws Exception {
        if (_soundmuted == 0) {
            float pitch = (float) (1.0 + Common.Rnd(1, 100) / 100.0);
            switch (_soundvariant) {
                case 0: {
                    mostCurrent._soundpool.Play(_snicksound, 0.5F, 0.5F, 1, 0, pitch);
                    break;
                }
                case 1: {
                    mostCurrent._soundpool.Play(_bubblesound, 0.5F, 0.5F, 1, 0, pitch);
                    break;
                }
                case 2: {
                    mostCurrent._soundpool.Play(_pingsound, 0.75F, 0.75F, 1, 0, pitch);
                    break;
                }
                case 3: {
                    mostCurrent._soundpool.Play(_panpipesound, 0.5F, 0.5F, 1, 0, pitch);
                    break;
                }
                default:
                    break;
            }
        }
        return "";
    }

    /**
     * Plays a ricochet at a random pitch from 1.01 to 1.99 and adds _lifegain lives.
     */
    public static String _addbonuslife() throws Exception {
        float pitch = (float) (Common.Rnd(1, 100) / 100.0);
        if (_soundmuted == 0) {
            mostCurrent._soundpool.Play(_ricochetsound, 0.75F, 0.75F, 3, 0, 1.0F + pitch);
        }
        _addlife(_lifegain);
        return "";
    }

    /**
     * Calls _process_globals on every activity module once per process; checked exceptions are
     * rethrown unchecked so that activity creation fails loudly.
     */
    public static void initializeProcessGlobals() {
        if (main.processGlobalsRun == false) {
            main.processGlobalsRun = true;
            try {
                main._process_globals();
                menu._process_globals();
                language._process_globals();
                superselect._process_globals();
                startscreen._process_globals();
                tutor._process_globals();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Process-wide defaults, kept across activity recreation: a 7 by 7 board, 30 allowed moves,
     * split amount 1 and symbol set 1.
     */
    public static String _process_globals() throws Exception {
        _rippletimer = new Timer();
        _freelimitreached = false;
        _languagecodes = new List();
        _effectplayer = new MediaPlayerWrapper();
        _exitrequested = false;
        // Saves go in the app's internal storage directory.
        _savedir = File.getDirInternal();
        _savefilename = BA.__b(new byte[]{}, 885139);
        _gamemode = 0;
        _skinmode = 0;
        _bestmatch = 0;
        _savedsession = new List();
        _roundcount = 0;
        _startlives = 0;
        _goalscore = 0;
        _pointspertile = 0;
        _levelstep = 0;
        _bonuscount = 0;
        _splitamount = 1;
        _matchedtotal = 0;
        _lifegain = 0;
        _gameover = false;
        _inputmode = 0;
        _languagetext = new List();
        _languageindex = 0;
        _symbolset = 1;
        _bestscores = new int[5];
        _difficulty = 0;
        _soundmuted = 0;
        _showcoords = 0;
        _resumestate = 0;
        _movesallowed = 30;
        _speechdisabled = 0;
        _livesleft = 0;
        _level = 0;
        _combocount = 0;
        _movesleft = 0;
        _gamespeed = 0;
        _soundvariant = 0;
        _animatetiles = 0;
        _boardcols = 7;
        _boardrows = 7;
        return "";
    }

    /**
     * Speaks each type's matched count, adds the total to the goal score, plays a gong on the move
     * that first reaches the goal, and rewards a new best match with that many lives. The per-type
     * counts are then cleared.
     */
    public static String _reportmatches() throws Exception {
        int total = 0;
        if (!_suppresseffects) {
            for (int type = 1; type <= 7; type++) {
                if (_typematchcounts[type] > 0) {
                    total += _typematchcounts[type];
                    mostCurrent._messagebuilder.Append(BA.NumberToString(_typematchcounts[type]) + " "
                            + BA.ObjectToString(_languagetext.Get(type + 19)));
                }
            }
            _speak(mostCurrent._messagebuilder.ToString(), false);
            if (total > 1) {
                _matchedtotal += total;
                // The gong plays only on the crossing move; for example, with goal 2, a total
                // before the move of 1 and 3 matched, the total becomes 4, which reaches 2 while 1
                // did not.
                if (_matchedtotal >= _goalscore && _matchedtotal - total < _goalscore) {
                    _playeffect("gong", 0.75F, false);
                    _speak(BA.ObjectToString(_languagetext.Get(140)) + " " + BA.ObjectToString(_languagetext.Get(141)), false);
                }
            }
        }
        // When effects are suppressed, the total stays 0, so no best match is recorded.
        if (total > _bestmatch) {
            _bestmatch = total;
            _speak(BA.ObjectToString(_languagetext.Get(56)) + " " + BA.ObjectToString(_languagetext.Get(41)) + " "
                    + BA.NumberToString(_bestmatch), false);
            _addlife(total);
        }
        _resettypecount();
        return "";
    }

    /**
     * Repeats match passes until one finds nothing or the level is cleared; cascades from refilled
     * tiles are handled this way.
     */
    public static String _resolvematches(boolean remove) throws Exception {
        _matchfound = false;
        _checkmatching(remove);
        while (_matchfound && !_levelcleared()) {
            _checkmatching(remove);
        }
        return "";
    }

    /**
     * Writes the game list in exactly the order _loadgame reads it, then saves options too.
     */
    public static String _savegame() throws Exception {
        List data = new List();
        data.Initialize();
        data.Clear();
        data.Add(_level);
        data.Add(_livesleft);
        for (int c = 0; c <= 6; c++) {
            data.Add(_tilecounts[c]);
        }
        int lastCol = _boardcols - 1;
        for (int col = 0; col <= lastCol; col++) {
            int lastRow = _boardrows - 1;
            for (int row = 0; row <= lastRow; row++) {
                data.Add(_board[col][row]);
            }
        }
        data.Add(_movesleft);
        data.Add(_splitamount);
        data.Add(_matchedtotal);
        data.Add(_goalscore);
        data.Add(_levelstep);
        data.Add(_lifegain);
        data.Add(_movesallowed);
        data.Add(_pointspertile);
        data.Add(_bonuscount);
        data.Add(_bestmatch);
        File.WriteList(_savedir, _savefilename, data);
        _saveoptions();
        return "";
    }

    /**
     * Writes options in _loadoptions' order, with the best scores last, then reloads the symbol
     * images in case the set changed.
     */
    public static String _saveoptions() throws Exception {
        List data = new List();
        data.Initialize();
        data.Add(_gamespeed);
        data.Add(_soundvariant);
        data.Add(_speechdisabled);
        data.Add(_showcoords);
        data.Add(_soundmuted);
        data.Add(_difficulty);
        data.Add(_animatetiles);
        data.Add(_symbolset);
        data.Add(_languageindex);
        data.Add(_inputmode);
        data.Add(_skinmode);
        data.Add(_gamemode);
        for (int c = 0; c <= 4; c++) {
            data.Add(_bestscores[c]);
        }
        File.WriteList(_savedir, _savefilename + "opt", data);
        _updatesymbols();
        return "";
    }

    /**
     * Saves the game, starts the Menu activity, then saves options and reloads symbols.
     */
    public static String _scoreevent_longclick() throws Exception {
        _savegame();
        Common.StartActivity(mostCurrent.activityBA, "Menu");
        _saveoptions();
        _updatesymbols();
        return "";
    }

    /**
     * Calls TextView.setShadowLayer by reflection with radius, offset and colour.
     */
    public static String _addshadow(ConcreteViewWrapper view, float radius, float dx, float dy, int color)
            throws Exception {
        Reflection reflection = new Reflection();
        reflection.Target = view.getObject();
        reflection.RunMethod4("setShadowLayer", new Object[]{radius, dx, dy, color},
                new String[]{"java.lang.float", "java.lang.float", "java.lang.float", "java.lang.int"});
        return "";
    }

    /**
     * Opens the system share chooser with a plain-text message.
     */
    public static String _sharegame() throws Exception {
        IntentWrapper intent = new IntentWrapper();
        intent.Initialize("android.intent.action.SEND", "");
        intent.SetType("text/plain");
        intent.PutExtra("android.intent.extra.TEXT",
                "I am playing\nhttps://play.google.com/store/apps/details?id=example.puzzlestudio.stones&hl=en");
        intent.WrapAsIntentChooser("Share");
        Common.StartActivity(mostCurrent.activityBA, intent.getObject());
        return "";
    }

    /**
     * Adds the offset to every non-bomb cell and clamps the result to 1 through _tiletypecount -
     * 1; for example, with 5 types, a 2 shifted by 6 becomes 4. Empty cells also become tiles.
     */
    public static String _shifttypes(int amount) throws Exception {
        int lastRow = _boardrows - 1;
        for (int row = 0; row <= lastRow; row++) {
            int lastCol = _boardcols - 1;
            for (int col = 0; col <= lastCol; col++) {
                if (_board[col][row] < 8) {
                    _board[col][row] += amount;
                    if (_board[col][row] < 1) {
                        _board[col][row] = 1;
                    }
                    if (_board[col][row] > _tiletypecount - 1) {
                        _board[col][row] = _tiletypecount - 1;
                    }
                    _updatecell(col, row, 0);
                }
            }
        }
        return "";
    }

    /**
     * Redraws every cell without a flash, then the status slots.
     */
    public static String _updateall() throws Exception {
        int lastCol = _boardcols - 1;
        for (int col = 0; col <= lastCol; col++) {
            int lastRow = _boardrows - 1;
            for (int row = 0; row <= lastRow; row++) {
                _updatecell(col, row, 0);
            }
        }
        _updatestatusbuttons();
        return "";
    }

    /**
     * With flash set, image 6 shows first and a tile sound plays. The text is the type name,
     * followed by the coordinates when they are shown, for example the line for type 4 plus "2 3";
     * an empty cell keeps its earlier text.
     */
    public static String _updatecell(int x, int y, int flash) throws Exception {
        if (flash == 1) {
            if (_animatetiles == 0) {
                mostCurrent._boardlabelsview[_boardrows * y + x].SetBackgroundImage(mostCurrent._symbolimages[6].getObject());
            }
            _playtilesound(x, y);
        }
        if (_board[x][y] > 0) {
            mostCurrent._boardlabelsview[_boardrows * y + x].setText(_languagetext.Get(_board[x][y] + 19));
            if (_showcoords == 0) {
                mostCurrent._boardlabelsview[_boardrows * y + x]
                        .setText(BA.ObjectToString(_languagetext.Get(_board[x][y] + 19)) + BA.NumberToString(x) + " "
                        + BA.NumberToString(y));
            }
        }
        mostCurrent._boardlabelsview[_boardrows * y + x]
                .SetBackgroundImage(mostCurrent._symbolimages[_board[x][y]].getObject());
        // A scaled 25 ms pause per redraw, for example 25 / 9, which is 2 ms at speed 2.
        if (!_suppresseffects) {
            _waittoprogress(25, true);
        }
        return "";
    }

    /**
     * Shows a status slot only while its type still has groups left, and hides the counters for
     * skin 2 and the whole slot in mode 1.
     */
    public static String _updatestatusbuttons() throws Exception {
        for (int i = 0; i <= 6; i++) {
            if (_tilecounts[i] <= 0) {
                mostCurrent._statuslabels[i].setTextColor(Color.TRANSPARENT);
                mostCurrent._statuslabels[i].setVisible(false);
                mostCurrent._statuslabels[i].setEnabled(false);
                mostCurrent._statuscounters[i].setVisible(false);
                mostCurrent._statuscounters[i].setEnabled(false);
            } else {
                mostCurrent._statuslabels[i]
                        .setText(BA.ObjectToString(_languagetext.Get(40)) + BA.NumberToString(_tilecounts[i])
                        + BA.ObjectToString(_languagetext.Get(i + 20)));
                mostCurrent._statuslabels[i].setGravity(Gravity.CENTER);
                mostCurrent._statuslabels[i].setVisible(true);
                mostCurrent._statuslabels[i].setEnabled(true);
                mostCurrent._statuscounters[i].setText(_tilecounts[i]);
                mostCurrent._statuscounters[i].setEnabled(true);
                mostCurrent._statuscounters[i].setVisible(true);
            }
            mostCurrent._statuslabels[i].setTextColor(Color.TRANSPARENT);
            mostCurrent._statuslabels[i].Invalidate();
            mostCurrent._statuscounters[i].Invalidate();
        }
        if (_skinmode == 2 || _gamemode == 1) {
            for (int i = 0; i <= 6; i++) {
                if (_gamemode == 1) {
                    mostCurrent._statuslabels[i].setEnabled(false);
                    mostCurrent._statuslabels[i].setVisible(false);
                }
                mostCurrent._statuscounters[i].setEnabled(false);
                mostCurrent._statuscounters[i].setVisible(false);
                mostCurrent._statuscounters[i].Invalidate();
            }
        }
        return "";
    }

    /**
     * Pays the current split amount in lives and then doubles it, capped at lives - 2 when more
     * than 2 lives remain; for example, 10 lives with split 4 leaves 6 lives and a split of 4. It
     * then shakes the board.
     */
    public static String _splitlives() throws Exception {
        if (_splitamount < _livesleft) {
            _livesleft -= _splitamount;
            _splitamount *= 2;
            if (_splitamount > _livesleft - 2 && _livesleft > 2) {
                _splitamount = _livesleft - 2;
            }
            _setbottombuttoncolour(0, 2500, Color.WHITE);
            _statusbutton_longclick();
        }
        _updategameinfo();
        _updateinfos(1);
        return "";
    }

    /**
     * Changes the text size by at most one step in each check: smaller when the text is wider than
     * the label, larger when it is below 90 percent of the width, and smaller again when it is
     * taller than 90 percent of the height. Repeated calls move towards a fit.
     */
    public static String _shrinklabel(LabelWrapper label) throws Exception {
        float scale = Common.GetDeviceLayoutValues(mostCurrent.activityBA).Scale;
        if (mostCurrent._measurecanvas.MeasureStringWidth(label.getText(), label.getTypeface(), label.getTextSize())
                > (double) label.getWidth() / scale) {
            label.setTextSize(label.getTextSize() - 1.0F);
        }
        if (mostCurrent._measurecanvas.MeasureStringWidth(label.getText(), label.getTypeface(), label.getTextSize())
                < (double) label.getWidth() / scale * 0.9) {
            label.setTextSize(label.getTextSize() + 1.0F);
        }
        if (mostCurrent._measurecanvas.MeasureStringHeight(label.getText(), label.getTypeface(), label.getTextSize())
                > (double) label.getHeight() / scale * 0.9) {
            label.setTextSize(label.getTextSize() - 1.0F);
        }
        label.Invalidate();
        return "";
    }

    /**
     * Empties the goal count of all seven types, which clears the level at the next check, with a
     * rising chime for each type.
     */
    public static String _clearalltypes() throws Exception {
        for (int k = 0; k <= 6; k++) {
            _tilecounts[k] = 0;
            if (_soundmuted == 0) {
                mostCurrent._soundpool.Play(_woohoosound, 0.25F, 0.25F, 3, 3, (float) (1.0 + k / 10.0));
                _waittoprogress(100, false);
                _playeffect("win", 1.0F, false);
            }
        }
        return "";
    }

    /**
     * One pass from the bottom up swaps each empty cell with the non-empty cell above it, which
     * moves everything above the lowest gap down one row. An empty column or a full column of
     * seven is left alone.
     */
    public static String _shufflecolumn(int col) throws Exception {
        int lastRow = _boardrows - 1;
        int filled = 0;
        for (int row = 0; row <= lastRow; row++) {
            if (_board[col][row] > 0) {
                filled++;
            }
        }
        if (filled != 0 && filled != 7) {
            for (int row = _boardrows - 1; row >= 1; row--) {
                if (_board[col][row] == 0 && _board[col][row] + _board[col][row - 1] > 0) {
                    _swapblocks(col, row, col, row - 1);
                    if (_soundmuted == 0) {
                        mostCurrent._soundpool.Play(_tingsound, 0.25F, 0.25F, 1, 0,
                                (float) (2.0 + Common.Rnd(1, 100) / 100.0));
                    }
                }
            }
        }
        return "";
    }

    /**
     * Bubble-sorts each row left to right by value, so empty cells drift left and bombs right,
     * repeating until a full pass makes no swap.
     */
    public static String _sortboard() throws Exception {
        if (_soundmuted == 0) {
            for (int k = 1; k <= 50; k++) {
                mostCurrent._soundpool.Play(_bellsound, 0.25F, 0.25F, 1, 0, (float) Common.Abs(Common.SinD(k * 2)));
                _waittoprogress(10, false);
            }
        }
        int sorted = 0;
        while (sorted == 0) {
            sorted = 1;
            int lastCol = _boardcols - 2;
            for (int col = 0; col <= lastCol; col++) {
                int lastRow = _boardrows - 1;
                for (int row = 0; row <= lastRow; row++) {
                    if (_board[col][row] > _board[col + 1][row]) {
                        if (_soundmuted == 0) {
                            mostCurrent._soundpool.Play(_panpipesound, 0.25F, 0.25F, 1, 0, (float) (1.0 + col / 10.0));
                        }
                        _swapblocks(col, row, col + 1, row);
                        sorted = 0;
                        _updatecell(col, row, 0);
                        _updatecell(col + 1, row, 0);
                    }
                }
            }
        }
        return "";
    }

    /**
     * Deletes the session file, then resets every rule for the current mode and builds level 1. A
     * mode 0 game that already has its starting lives is not reset.
     */
    public static String _newgame() throws Exception {
        try {
            File.Delete(_savedir, _savefilename + "use");
        } catch (Exception e) {
            processBA.setLastException(e);
            _savedsession.Clear();
        }
        switch (_gamemode) {
            case 0:
                if (_livesleft != _startlives) {
                    _gameover = false;
                    for (int k = 0; k <= 8; k++) {
                        _tilecounts[k] = 0;
                    }
                    _suppresseffects = true;
                    _level = 1;
                    _livesleft = _startlives;
                    _splitamount = 1;
                    _matchedtotal = 0;
                    _goalscore = 2;
                    _bonuscount = 1;
                    _movesallowed = 30;
                    _levelstep = 1;
                    _pointspertile = 3;
                    _lifegain = 1;
                    _bestmatch = 1;
                    _settilecount();
                    _setupnextlevel();
                    _movesleft = _movesallowed - _level;
                    if (_movesleft < 5 && _gamemode == 0) {
                        _movesleft = 5;
                    }
                    _initlevel();
                    _updateall();
                    _updategameinfo();
                    _suppresseffects = false;
                }
                break;
            case 1: {
                _gameover = false;
                for (int k = 0; k <= 8; k++) {
                    _tilecounts[k] = 9999;
                }
                _suppresseffects = true;
                _level = 1;
                // Mode 1 lives depend on difficulty: 16 minus the difficulty setting.
                _livesleft = 16 - _difficulty;
                _splitamount = 1;
                _matchedtotal = 0;
                _goalscore = 99999;
                _bonuscount = 1;
                _movesallowed = 2;
                _levelstep = 1;
                _pointspertile = 5;
                _lifegain = 0;
                _bestmatch = 9999999;
                _roundcount = 0;
                _settilecount();
                _setupnextlevel();
                _movesleft = 1;
                _initlevel();
                _updateall();
                _updategameinfo();
                _suppresseffects = false;
                break;
            }
            default:
                break;
        }
        return "";
    }

    /**
     * Shakes the board with one random swap per cell, redrawing each cell with a flash, then
     * speaks and runs a full level check.
     */
    public static String _statusbutton_longclick() throws Exception {
        if (_soundmuted == 0) {
            mostCurrent._soundpool.Play(_bellsound, 0.25F, 0.25F, 3, 0, 1.0F);
        }
        int lastRow = _boardrows - 1;
        for (int row = 0; row <= lastRow; row++) {
            int lastCol = _boardcols - 1;
            for (int col = 0; col <= lastCol; col++) {
                int firstCol = Common.Rnd(0, _boardcols);
                int secondCol = Common.Rnd(0, _boardcols);
                _swapblocks(firstCol, Common.Rnd(0, _boardrows), secondCol, Common.Rnd(0, _boardrows));
                if (_soundmuted == 0) {
                    float pitch = (float) (Common.Rnd(1, 100) / 100.0);
                    mostCurrent._soundpool.Play(_tingsound, 0.5F, 0.5F, 1, 0, 1.0F + pitch);
                }
                _updatecell(col, row, 1);
            }
        }
        _speak(BA.ObjectToString(_languagetext.Get(54)), false);
        _updateinfos(1);
        _checklevelcomplete();
        return "";
    }

    /**
     * Opens the super-select screen only once the goal score has been reached.
     */
    public static String _opensuperselect() throws Exception {
        if (_matchedtotal >= _goalscore) {
            Common.StartActivity(mostCurrent.activityBA, "SuperSelect");
        }
        return "";
    }

    /**
     * Swaps two cells and redraws both; the trial swaps in _checksurroundings also go through
     * here.
     */
    public static String _swapblocks(int x1, int y1, int x2, int y2) throws Exception {
        int temp = _board[x2][y2];
        _board[x2][y2] = _board[x1][y1];
        _board[x1][y1] = temp;
        _updatecell(x1, y1, 0);
        _updatecell(x2, y2, 0);
        return "";
    }

    /**
     * Keeps the highest level reached in each mode.
     */
    public static String _savecurrentlevel() throws Exception {
        if (_level > _bestscores[_gamemode]) {
            _bestscores[_gamemode] = _level;
        }
        return "";
    }

    /**
     * Grows each active ring by its speed, clearing it at the old radius first, and frees the slot
     * once the radius reaches the screen height; the timer stays on only while a ring is still
     * active.
     */
    public static String _timer_tick() throws Exception {
        int last = _ripplecount - 1;
        boolean animating = false;
        for (int i = 0; i <= last; i++) {
            _typecir ripple = mostCurrent._ripples[i];
            if (ripple.cir > 0) {
                mostCurrent._ripplecanvas.DrawCircle(ripple.cix, ripple.ciy, ripple.cir, Color.TRANSPARENT, false,
                        Common.DipToCurrent(16));
                ripple.cir += ripple.cis;
                if (ripple.cir < Common.PerYToCurrent(100.0F, mostCurrent.activityBA)) {
                    mostCurrent._ripplecanvas.DrawCircle(ripple.cix, ripple.ciy, ripple.cir, ripple.cic, false,
                            Common.DipToCurrent(16));
                    animating = true;
                } else {
                    ripple.cir = 0;
                }
            }
        }
        mostCurrent._boardpanel.BringToFront();
        mostCurrent._boardpanel.Invalidate();
        _rippletimer.setEnabled(animating);
        return "";
    }

    /**
     * On success, every view is enabled and the engine is wrapped for _ttswait; on failure, a
     * support message is shown and the activity closes.
     */
    public static String _tts_ready(boolean success) throws Exception {
        if (success) {
            int last = mostCurrent._activity.getNumberOfViews() - 1;
            for (int i = 0; i <= last; i++) {
                mostCurrent._activity.GetView(i).setEnabled(true);
                mostCurrent._ttsobject.setObject(mostCurrent._tts.getObject());
            }
            return "";
        }
        Common.Msgbox("Please contact support on support@puzzlestudio.example with the subject line of stones speech",
                "Puzzle Studio 2014", mostCurrent.activityBA);
        mostCurrent._activity.Finish();
        return "";
    }

    /**
     * Caps the split amount, labels the split button with the amount when it is affordable (at
     * most lives - 2) or with an alternative text otherwise, and highlights the super button once
     * the goal score is reached.
     */
    public static String _updategameinfo() throws Exception {
        if (_splitamount > _livesleft && _livesleft > 2) {
            _splitamount = _livesleft - 2;
        }
        if (_splitamount <= _livesleft - 2 && _splitamount > 0) {
            mostCurrent._bottombuttons[0].setText(BA.ObjectToString(_languagetext.Get(49)) + "\n"
                    + BA.NumberToString(_splitamount));
        } else {
            mostCurrent._bottombuttons[0]
                    .setText(BA.ObjectToString(_languagetext.Get(49)) + "\n" + BA.ObjectToString(_languagetext.Get(163)));
        }
        mostCurrent._bottombuttons[1].setText(_languagetext.Get(50));
        mostCurrent._bottombuttons[2].setText(_languagetext.Get(140));
        mostCurrent._bottombuttons[3].setText(_languagetext.Get(65));
        for (int i = 0; i <= 4; i++) {
            mostCurrent._bottombuttons[i].Invalidate();
        }
        if (_matchedtotal >= _goalscore) {
            mostCurrent._bottombuttons[2]
                    .setText(BA.ObjectToString(_languagetext.Get(140)) + " " + BA.ObjectToString(_languagetext.Get(141)));
            _setbottombuttoncolour(2, 5000, Color.RED);
        }
        return "";
    }

    /**
     * While effects are on, flashes the type's counter, chimes, announces the last group of a type
     * and removes one group; the count is always kept at zero or above.
     */
    public static String _counttile(int type) throws Exception {
        if (!_suppresseffects) {
            if (mostCurrent._statuscounters[type - 1].getEnabled() && _animatetiles == 0) {
                mostCurrent._statuscounters[type - 1].SetColorAnimated(1000, Color.GRAY, Colors.RGB(32, 32, 32));
            }
            if (_tilecounts[type - 1] > 0) {
                _pushchime();
            }
            if (_tilecounts[type - 1] == 1 && _soundmuted == 0) {
                mostCurrent._soundpool.Play(_woohoosound, 0.5F, 0.5F, 1, 0, 1.0F);
                _speak(BA.ObjectToString(_languagetext.Get(type - 1 + 20)) + " " + BA.ObjectToString(_languagetext.Get(46)),
                        false);
            }
            _tilecounts[type - 1]--;
        }
        if (_tilecounts[type - 1] < 0) {
            _tilecounts[type - 1] = 0;
        }
        mostCurrent._statuscounters[type - 1].setText(_tilecounts[type - 1]);
        _updatestatusbuttons();
        return "";
    }

    /**
     * Sets the texts of all three info labels, but applies the shadow, colour animation and size
     * fit only to the one at index. The bonus label shows moves to the next power-up, max(0,
     * threshold - combo) + 1, so threshold 14 with combo 10 shows 5.
     */
    public static String _updateinfos(int index) throws Exception {
        if (_gamemode == 0) {
            mostCurrent._infolabels[0].setText(BA.ObjectToString(_languagetext.Get(35)) + "\n" + BA.NumberToString(_level));
        } else {
            mostCurrent._infolabels[0].setText(BA.ObjectToString(_languagetext.Get(35)) + "\n" + BA.NumberToString(_roundcount));
        }
        mostCurrent._infolabels[1].setText(_livesleft);
        int bonus = _getbonuslifeat() - _combocount;
        if (bonus < 0) {
            bonus = 0;
        }
        bonus++;
        mostCurrent._infolabels[2].setText("Bonus\n" + BA.NumberToString(bonus));
        ConcreteViewWrapper view = (ConcreteViewWrapper) AbsObjectWrapper.ConvertToWrapper(new ConcreteViewWrapper(),
                mostCurrent._infolabels[index].getObject());
        _addshadow(view, 4.0F, 4.0F, 4.0F, Color.DKGRAY);
        if (_animatetiles == 0) {
            mostCurrent._infolabels[index].SetColorAnimated(3000, Colors.RGB(0, 0, 127), Colors.RGB(0, 0, 32));
        }
        _shrinklabel(mostCurrent._infolabels[index]);
        if (_gamemode == 1) {
            mostCurrent._infolabels[2].setEnabled(false);
            mostCurrent._infolabels[2].setVisible(false);
        } else {
            mostCurrent._infolabels[2].setEnabled(true);
            mostCurrent._infolabels[2].setVisible(true);
        }
        mostCurrent._infolabels[index].Invalidate();
        return "";
    }

    /**
     * True only for a tile type 1 to 7. Only the lower bounds are checked, so callers must pass
     * coordinates inside the board.
     */
    public static boolean _islegalselection(int x, int y) throws Exception {
        return x > -1 && y > -1 && _board[x][y] > 0 && _board[x][y] < 8;
    }

    /**
     * Busy-waits on the UI thread while DoEvents keeps processing events; a scaled wait is divided
     * by (speed + 1) * 3, so 25 ms at speed 0 becomes 8 ms.
     */
    public static String _waittoprogress(int amount, boolean scaled) throws Exception {
        int divisor = (_gamespeed + 1) * 3;
        long start = DateTime.getNow();
        if (scaled) {
            amount = (int) ((double) amount / divisor);
        }
        while (DateTime.getNow() < amount + start) {
            Common.DoEvents();
        }
        return "";
    }

    public static String _ttswait() throws Exception {
        // waits at least 500 ms and for as long as the engine is still speaking
        long start = DateTime.getNow();
        // Speaking state comes from isSpeaking, called through the JavaObject wrapper on the same
        // engine.
        while (BA.ObjectToBoolean(mostCurrent._ttsobject.RunMethod("isSpeaking", (Object[]) Common.Null))
                || DateTime.getNow() < 500L + start) {
            Common.DoEvents();
        }
        return "";
    }

    /**
     * Picks a type that still has groups left, plays one tick for each remaining group plus one,
     * and then sets that type's count to zero.
     */
    public static String _halftypes() throws Exception {
        int type = Common.Rnd(1, _tiletypecount);
        while (_tilecounts[type - 1] <= 0) {
            type = Common.Rnd(1, _tiletypecount);
        }
        _speak(BA.ObjectToString(_languagetext.Get(type - 1 + 20)), false);
        int last = _tilecounts[type - 1];
        for (int k = 0; k <= last; k++) {
            mostCurrent._soundpool.Play(_tingsound, 0.75F, 0.75F, 3, 0, (float) (1.0 + k / 100.0));
            _waittoprogress(5, false);
        }
        _tilecounts[type - 1] = 0;
        _updatestatusbuttons();
        return "";
    }

    /**
     * One ripple slot: centre cix and ciy in pixels, radius cir (0 means the slot is free), colour
     * cic and growth per tick cis.
     */
    public static class _typecir {
        public boolean IsInitialized;
        public int cic;
        public int cir;
        public int cis;
        public int cix;
        public int ciy;

        public void Initialize() {
            IsInitialized = true;
            cix = 0;
            ciy = 0;
            cir = 0;
            cic = 0;
            cis = 0;
        }

        @Override
        public String toString() {
            return BA.TypeToString(this, false);
        }
    }

    /**
     * Polls every 5 ms until the root layout has a width, then fixes the layout params to the
     * measured size and runs afterFirstLayout once; it stops when layout is already done or no
     * instance is current.
     */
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
            mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
            mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
            afterFirstLayout = true;
            mostCurrent.afterFirstLayout();
        }
    }
}
