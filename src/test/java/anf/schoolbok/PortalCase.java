package anf.schoolbok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import portal.Portal;

/** Runs the app's screens against the portal stand-in, as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalCase {

    @Before
    public void startPortal() throws Exception {
        Portal.start();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, 0);
    }

    /** Runs the main looper until done holds: the portal's replies arrive from other threads. */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting " + Portal.requests() + " " + ShadowToast.getTextOfLatestToast());
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app's clock run on: its handlers' delayed work falls due. */
    static void idleFor(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Gives a request that should not have been sent the time to reach the portal. */
    static void pause() {
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** How often the portal was asked for this endpoint since the test began. */
    static long asked(String endpoint) {
        return Portal.requests().stream().filter(p -> p.endsWith("/" + endpoint)).count();
    }

    /** Opens the app from its launcher intent, as a phone does. */
    static MainActivity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Fills each field after tapping its button, picks the branch "Model Town" and taps Login. */
    static void fillAndLogin(MainActivity a, String designation, String id, String password) {
        click(a, R.id.goo);
        type(a, R.id.et_goo, "Greenfield");
        click(a, R.id.location);
        type(a, R.id.et_location, "Lahore");
        type(a, R.id.et_admin, designation);
        click(a, R.id.admin);
        Spinner branch = a.findViewById(R.id.branch);
        waitFor(() -> branch.getCount() > 1);
        branch.setSelection(1);
        click(a, R.id.id);
        type(a, R.id.et_id, id);
        type(a, R.id.password, password);
        click(a, R.id.login);
    }

    /** Logs in from the launcher and opens the screen that the login starts. */
    static <T extends Activity> T login(String designation, String id, String password, Class<T> screen) {
        MainActivity a = launch();
        fillAndLogin(a, designation, id, password);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return open(shadowOf(a).getNextStartedActivity(), screen);
    }

    /** Opens the activity that an intent started, checking it is the expected one. */
    static <T extends Activity> T open(Intent started, Class<T> screen) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    static <T extends Activity> T next(Activity from, Class<T> screen) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return open(shadowOf(from).getNextStartedActivity(), screen);
    }
}
