package com.mirozo.qzqfightoutside;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirozo.qzqfightoutside.login.LoginActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import androidx.recyclerview.widget.RecyclerView;

import stub.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host for tests and the start command: starts the server stand-in, launches the
 * manifest's launcher activity, starts each activity the app asks for (in the orientation its
 * manifest entry gives, pausing and stopping the one it covers, resuming the one under a finished
 * one), lets the main looper run, and finds, clicks and fills views the way a user would: only a
 * view that is shown, not 0 px, inside the window (after scrolling as a user would) and not under a
 * dialog is reached; otherwise the step fails and names the view. The shown windows are drawn as the
 * app's clock passes frames, as on a device, so view animations run and end. As a test rule, it
 * closes every screen after the test, as a user leaving the app, so the app's own onDestroy lets
 * go of its sockets and presenters before the next test.
 */
public class AppDriver extends ExternalResource {
    private static StubServer server;
    public final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    /** Activities started for a result: the caller and the request code. */
    private final Map<Activity, Object[]> resultTo = new HashMap<>();
    /** Activities covered by another one: stopped until they are on top again. */
    private final List<ActivityController<? extends Activity>> stopped = new ArrayList<>();
    private ActivityController<? extends Activity> resumed;
    /** Started intents that name no component (e.g. the package installer's ACTION_VIEW), in order. */
    public final List<Intent> implicit = new ArrayList<>();

    public AppDriver() {
        ShadowView.setUseRealDrawTraversals(true);
    }

    @Override
    protected void after() {
        close();
    }

    /** Closes every screen, newest first, and lets the app run until they are destroyed. */
    public void close() {
        for (int i = started.size() - 1; i >= 0; i--) {
            if (!started.get(i).get().isFinishing()) {
                started.get(i).get().finish();
            }
        }
        idle(50);
    }

    /** Starts the server stand-in once per JVM and points the app at it. */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0, 0, 0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    public Activity launch() {
        server();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
        start(main);
        return current();
    }

    /** From the launcher: consents, logs in as a seeded account (referee, player1, player2), returns home. */
    public MainActivity consentAndLogin(String account) {
        server().setLoginAccount(account);
        launch();
        waitFor(() -> dialog() != null, 3000);
        click("同意并继续");
        waitForActivity(LoginActivity.class);
        type("organization_edit", "demo");
        type("count_edit", account);
        type("password_edit", "123456");
        click("login_btn");
        return waitForActivity(MainActivity.class);
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> covered = resumed;
            if (covered != null) {
                covered.pause();
            }
            orient(cls);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            started.add(c);
            resumed = c;
            if (covered != null && !covered.get().isFinishing()) {
                covered.stop();
                stopped.add(covered);
            }
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Screens run in the orientation their manifest entry gives (portrait unless it says landscape). */
    private static void orient(Class<? extends Activity> cls) {
        Context context = RuntimeEnvironment.getApplication();
        int orientation;
        try {
            orientation = context.getPackageManager().getActivityInfo(new ComponentName(context, cls), 0).screenOrientation;
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(cls.getName() + " is not in the manifest");
        }
        boolean land = orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        if (land != landscape()) {
            RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
        }
    }

    private static boolean landscape() {
        return RuntimeEnvironment.getApplication().getResources().getConfiguration().orientation
                == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The controller of the newest activity that is not finishing. */
    private ActivityController<? extends Activity> top() {
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity a = started.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                return started.get(i);
            }
        }
        return null;
    }

    /** The newest activity that is not finishing. */
    public Activity current() {
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity a = started.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        return null;
    }

    /** Runs the main looper for ms milliseconds, starting the activities the app asks for. */
    public void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    private void step() {
        // the app's clock runs with real time, so delayed posts and timers come due
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            Activity caller = current();
            ShadowActivity.IntentForResult request = caller == null ? null : shadowOf(caller).getNextStartedActivityForResult();
            if (next.getComponent() != null) {
                Activity child = start(next);
                if (request != null && request.requestCode >= 0) {
                    resultTo.put(child, new Object[]{caller, request.requestCode});
                }
            } else if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                // (the system's permission dialog is answered with allowPermissions)
                implicit.add(next);
            }
        }
        for (ActivityController<? extends Activity> c : new ArrayList<>(started)) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                boolean wasStopped = stopped.remove(c);
                if (c == resumed) {
                    c.pause();
                }
                // the caller gets the result the finished activity set, as Android hands it on
                Object[] to = resultTo.remove(c.get());
                if (to != null) {
                    shadowOf((Activity) to[0]).callOnActivityResult((Integer) to[1],
                            shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                }
                if (c == resumed) {
                    // the screen under it comes back: restarted and resumed in its own orientation
                    resumed = top();
                    if (resumed != null && stopped.remove(resumed)) {
                        orient(resumed.get().getClass());
                        resumed.restart().resume();
                        // its window takes the screen's size in that orientation again, as on a device
                        View decor = resumed.get().getWindow().getDecorView();
                        if (decor.getViewRootImpl() != null) {
                            ((ShadowViewRootImpl) Shadow.extract(decor.getViewRootImpl())).callDispatchResized();
                        }
                    }
                }
                if (!wasStopped) {
                    c.stop();
                }
                c.destroy();
            }
        }
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The user taps "allow" on the permission request the current screen made last; the grant is handed to it. */
    public int allowPermissions() {
        Activity a = current();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        shadowOf(a.getApplication()).grantPermissions(request.requestedPermissions);
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        idle(50);
        return request.requestCode;
    }

    public boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    public <T extends Activity> T waitForActivity(Class<T> cls) {
        if (!waitFor(() -> cls.isInstance(current()), 10000)) {
            throw new AssertionError("expected " + cls.getSimpleName() + " but is " + current());
        }
        return cls.cast(current());
    }

    /** The dialog on top of the current screen, if one is showing. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        Activity current = current();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && owner(d.getContext()) == current) {
                return d;
            }
        }
        return null;
    }

    private static Activity owner(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The root view that receives the user's touches: a showing dialog, else the activity. */
    public View root() {
        Dialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    /** A view by id name ("login_btn") or by its shown text, searched in the dialog, then the screen under it. */
    public View find(String idOrText) {
        View v = find(root(), idOrText);
        if (v == null && dialog() != null) {
            v = find(current().getWindow().getDecorView(), idOrText);
        }
        if (v == null) {
            throw new AssertionError("no view " + idOrText + " on " + (dialog() != null ? "the dialog of " : "") + current());
        }
        return v;
    }

    private View find(View root, String idOrText) {
        int id = root.getResources().getIdentifier(idOrText, "id", root.getContext().getPackageName());
        if (id != 0) {
            View v = root.findViewById(id);
            if (v != null) {
                return v;
            }
        }
        if (root instanceof TextView && idOrText.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = find(g.getChildAt(i), idOrText);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    public void click(String idOrText) {
        waitFor(() -> find(root(), idOrText) != null, 3000);
        click(find(idOrText));
    }

    /** Taps a view as a user does: it must be reachable (see {@link #reach}). */
    public void click(View v) {
        v = reach(v);
        // a list's row is tapped as its own item: the list (clickable itself) takes the tap for it
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        AdapterView<?> list = v.getParent() instanceof AdapterView ? (AdapterView<?>) v.getParent() : null;
        if (list != null && !v.hasOnClickListeners()) {
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        idle(50);
    }

    public void longClick(View v) {
        reach(v).performLongClick();
        idle(50);
    }

    /** Pulls a view down with a finger from near its top, over half its height, as a user pulls a list to refresh it. */
    public void pull(String id) {
        View v = reach(find(id));
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 8f;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y + Math.min(i, 10) * v.getHeight() / 20f, 0);
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
            idle(20);
        }
    }

    /** Row {@code position} of a list, scrolled into the window as a user would. */
    public View row(View list, int position) {
        if (list instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) list;
            rv.scrollToPosition(position);
            waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null, 2000);
            return rv.findViewHolderForAdapterPosition(position).itemView;
        }
        AdapterView<?> av = (AdapterView<?>) list;
        av.setSelection(position);
        waitFor(() -> position >= av.getFirstVisiblePosition() && position <= av.getLastVisiblePosition(), 2000);
        return av.getChildAt(position - av.getFirstVisiblePosition());
    }

    public void type(String id, String text) {
        waitFor(() -> find(root(), id) != null, 3000);
        type(find(id), text);
    }

    /** Types into a text field as a user does: reachable, and one that takes typing. */
    public void type(View v, String text) {
        reach(v);
        if (!v.onCheckIsTextEditor() || !v.isEnabled() || !v.isFocusable()) {
            throw new AssertionError(name(v) + " takes no typing");
        }
        ((TextView) v).setText(text);
    }

    /**
     * A view the user can touch: on the current screen and not under a dialog, shown, not 0 px, and
     * inside the window once its scrolling parents are scrolled to it. Waits a little for the screen to
     * settle (a loading dialog, a layout pass), then fails naming the view.
     */
    public View reach(View v) {
        String[] why = {null};
        waitFor(() -> (why[0] = unreachable(v)) == null, 2000);
        if (why[0] != null) {
            throw new AssertionError(name(v) + " can't be reached: " + why[0]);
        }
        return v;
    }

    private String unreachable(View v) {
        View root = root();
        if (v.getRootView() != root) {
            return dialog() != null && v.getRootView() == current().getWindow().getDecorView()
                    ? "under a dialog" : "not on the screen the user sees (" + current() + ")";
        }
        if (!v.isShown()) {
            return "hidden";
        }
        if (v.getWidth() <= 0 || v.getHeight() <= 0) {
            return "0 px (" + v.getWidth() + "x" + v.getHeight() + ")";
        }
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        Rect r = new Rect();
        if (!v.getGlobalVisibleRect(r) || r.isEmpty()) {
            return "outside the window";
        }
        // a window larger than the screen is centred on it, as the screenshot shows it
        View screen = current().getWindow().getDecorView();
        int dx = (screen.getWidth() - root.getWidth()) / 2, dy = (screen.getHeight() - root.getHeight()) / 2;
        if (root == screen) {
            dx = dy = 0;
        }
        r.offset(dx, dy);
        if (!r.intersect(0, 0, screen.getWidth(), screen.getHeight())) {
            return "outside the screen";
        }
        return null;
    }

    private static String name(View v) {
        String name = v.getClass().getSimpleName();
        if (v.getId() != View.NO_ID) {
            try {
                name += " " + v.getResources().getResourceEntryName(v.getId());
            } catch (android.content.res.Resources.NotFoundException e) {
                name += " #" + v.getId();
            }
        }
        if (v instanceof TextView) {
            name += " \"" + ((TextView) v).getText() + "\"";
        }
        return name;
    }

    public String text(String id) {
        return ((TextView) find(id)).getText().toString();
    }

    /** The text of the newest toast: the app builds its first toast with its own view, then reuses it with setText. */
    public static String lastToast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        String text = ShadowToast.getTextOfLatestToast();
        if (text == null && t.getView() != null) {
            text = ((TextView) t.getView().findViewById(android.R.id.message)).getText().toString();
        }
        return text;
    }

    /** Draws what the user sees (the activity, and a dialog over it) to dir/name.png. */
    public File screenshot(File dir, String name) {
        View decor = current().getWindow().getDecorView();
        int w = Math.max(decor.getWidth(), 1), h = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            canvas.drawARGB(96, 0, 0, 0);
            canvas.save();
            canvas.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        dir.mkdirs();
        File f = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return f;
    }
}
