/*
 * Drives MainActivity's login screen the way a user would, against the portal that PortalCase
 * starts before each test, and checks where each path leads. The tests cover the first screen
 * without a session, routing from a stored session by role, the field buttons and branch loading.
 * They also check the successful login of each role with the prefs it leaves, and the refusals: a
 * wrong password, a designation alone, and an unreachable portal.
 */
package anf.schoolbok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import portal.Portal;

public class LoginTest extends PortalCase {

    @Test
    public void startWithoutSessionShowsLoginForm() {
        MainActivity a = launch();
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(View.VISIBLE, a.findViewById(R.id.login).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.password).getVisibility());
        // Before a designation is chosen the branch spinner holds only its prompt.
        assertEquals("Select Branch", ((Spinner) a.findViewById(R.id.branch)).getSelectedItem());
    }

    @Test
    public void storedSessionOpensTheRolesScreen() {
        // With the session flag set, MainActivity picks the next screen from the "role" stored in
        // the "school" prefs.
        new SessionManager(app()).setLogin(true);
        String[][] roles = {{"tch", Teachers.class.getName()}, {"std", Students.class.getName()},
                {"prt", Parents.class.getName()}};
        // Each round builds a new MainActivity; getNextStartedActivity consumes its intent, so a
        // round sees only its own.
        for (String[] role : roles) {
            prefs("school").edit().putString("role", role[0]).commit();
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals(role[1], shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void fieldButtonsShowOnlyTheirField() {
        MainActivity a = launch();
        // Each pair is a button and the field it reveals; a click leaves only that field VISIBLE
        // and the other three INVISIBLE, not GONE.
        int[][] pairs = {{R.id.location, R.id.et_location}, {R.id.id, R.id.et_id},
                {R.id.admin, R.id.et_admin}, {R.id.goo, R.id.et_goo}};
        int[] fields = {R.id.et_goo, R.id.et_location, R.id.et_admin, R.id.et_id};
        for (int[] pair : pairs) {
            click(a, pair[0]);
            for (int field : fields) {
                assertEquals(field == pair[1] ? View.VISIBLE : View.INVISIBLE,
                        a.findViewById(field).getVisibility());
            }
        }
    }

    @Test
    public void designationLoadsBranchesOfSchoolAndLocation() {
        MainActivity a = launch();
        // The branches depend on the school and location typed; tapping the designation button
        // starts their load.
        type(a, R.id.et_goo, "Greenfield");
        type(a, R.id.et_location, "Lahore");
        click(a, R.id.admin);
        Spinner branch = a.findViewById(R.id.branch);
        // The reply arrives on another thread, so the main looper runs until the prompt and two
        // branches are present.
        waitFor(() -> branch.getCount() == 3);
        assertEquals("Select Branch", branch.getItemAtPosition(0));
        assertEquals("Model Town", branch.getItemAtPosition(1));
        assertEquals("Gulberg", branch.getItemAtPosition(2));
    }

    @Test
    public void teacherLogin() {
        // login asserts that Teachers is the started screen and builds it from that intent.
        login("tch", "T100", "chalk", Teachers.class);
        assertEquals("Welcome", ShadowToast.getTextOfLatestToast());
        assertEquals("tch", prefs("school").getString("role", null));
        assertEquals("Sara Khan", prefs("school").getString("name", null));
        assertEquals("T100", prefs("school").getString("user_id", null));
        // A teacher's stored class is an empty string rather than absent.
        assertEquals("", prefs("school").getString("class", null));
        assertTrue(new SessionManager(app()).isLoggedIn());
    }

    @Test
    public void studentLogin() {
        login("std", "S101", "pencil", Students.class);
        assertEquals("Welcome", ShadowToast.getTextOfLatestToast());
        assertEquals("std", prefs("school").getString("role", null));
        assertEquals("Ali Raza", prefs("school").getString("name", null));
        assertEquals("10", prefs("school").getString("class", null));
        assertEquals("A", prefs("school").getString("section", null));
        assertTrue(new SessionManager(app()).isLoggedIn());
    }

    @Test
    public void parentLoginResetsNotifications() {
        // Stale notification state is stored first so the test can show that a parent's login
        // overwrites it.
        prefs("notification").edit().putString("logout", "logout").putString("status", "true").commit();
        MainActivity a = launch();
        fillAndLogin(a, "prt", "P101", "home");
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(Parents.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Welcome", ShadowToast.getTextOfLatestToast());
        assertEquals("prt", prefs("school").getString("role", null));
        assertEquals("Raza Ahmed", prefs("school").getString("name", null));
        // A parent's stored user_id is the child's id, S101, not the P101 used to log in.
        assertEquals("S101", prefs("school").getString("user_id", null));
        // Login resets logout to "login", status to "false" and result to "No name defined".
        assertEquals("login", prefs("notification").getString("logout", null));
        assertEquals("false", prefs("notification").getString("status", null));
        assertEquals("No name defined", prefs("notification").getString("result", null));
        assertTrue(new SessionManager(app()).isLoggedIn());
    }

    @Test
    public void wrongPasswordKeepsTheForm() {
        MainActivity a = launch();
        // The id is right and the password wrong.
        fillAndLogin(a, "std", "S101", "crayon");
        waitForToast("Username or password incorrect");
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
        // A refused login leaves the session flag unset.
        assertFalse(new SessionManager(app()).isLoggedIn());
    }

    @Test
    public void unknownDesignationSendsNothing() {
        MainActivity a = launch();
        // Only the designation is filled, with a value that is not one of the three roles.
        type(a, R.id.et_admin, "admin");
        click(a, R.id.login);
        assertEquals("Please enter data", ShadowToast.getTextOfLatestToast());
        // Gives any stray request time to reach the portal before the count of zero is checked.
        pause();
        assertEquals(0, Portal.requests().size());
    }

    @Test
    public void unreachablePortal() {
        // With the portal stopped, Volley's error listener shows the connection toast.
        Portal.stop();
        MainActivity a = launch();
        type(a, R.id.et_admin, "tch");
        click(a, R.id.login);
        waitForToast("Check your Internet Connection\n Please try again");
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
