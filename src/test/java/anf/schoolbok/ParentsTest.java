/*
 * Checks the parent's side: the Parents screen reached by logging in, and NotifyService built
 * directly on the prefs a login leaves. parent() logs in and waits for the service start, settle()
 * moves the clock and draws so drawer slides finish, and service() seeds the prefs and creates
 * NotifyService. Polls are counted with asked() on std_notifications.php, and idleFor moves the
 * clock so ten-minute delays pass at once.
 */
package anf.schoolbok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class ParentsTest extends PortalCase {

    /** Logs in as the parent P101 and waits for the notification check to start NotifyService. */
    static Parents parent() {
        Parents p = login("prt", "P101", "home", Parents.class);
        // peek does not consume the started service, so later tests can still read it with
        // getNextStartedService.
        waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
        return p;
    }

    static Fragment shown(Parents p) {
        // The parent's screens go into R.id.stdent_holder, the same holder the Students activity
        // uses.
        return p.getSupportFragmentManager().findFragmentById(R.id.stdent_holder);
    }

    /** Lets the drawer's slide run to its end: it moves only as the window is drawn. */
    static void settle(Parents p) {
        // Any bitmap will do as a drawing target; 20 rounds of 50 ms move the clock one second in
        // all.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            idleFor(Duration.ofMillis(50));
            p.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void headerShowsTheParentAndLoadsTheProfile() {
        Parents p = parent();
        View header = ((NavigationView) p.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Raza Ahmed", ((TextView) header.findViewById(R.id.name)).getText().toString());
        assertEquals("S101", ((TextView) header.findViewById(R.id.user_id)).getText().toString());
        ImageView picture = header.findViewById(R.id.imageView);
        // The profile picture is loaded from the portal, so the test waits until a drawable is
        // set.
        waitFor(() -> picture.getDrawable() != null);
    }

    @Test
    public void opensOnTheDashboard() {
        assertTrue(shown(parent()) instanceof Student_Dashboard);
    }

    @Test
    public void notificationCheckOnOpening() {
        // For P103 the reply is "No RFID": status stays "false" and no service is started.
        login("prt", "P103", "kitchen", Parents.class);
        waitForToast("No RFID");
        assertEquals("false", prefs("notification").getString("status", null));
        assertNull(shadowOf(app()).getNextStartedService());

        // Without clearing the session flag, the next launch would skip the form and go straight
        // to Parents.
        new SessionManager(app()).setLogin(false);
        // For P102 the service starts, but result keeps its default text.
        login("prt", "P102", "garden", Parents.class);
        waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
        assertEquals(NotifyService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertEquals("true", prefs("notification").getString("status", null));
        assertEquals("No name defined", prefs("notification").getString("result", null));

        new SessionManager(app()).setLogin(false);
        // For P101 the check stores a real result before the service starts.
        parent();
        assertEquals(NotifyService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertEquals("true", prefs("notification").getString("status", null));
        assertEquals("Ali Raza left the school at 13:30", prefs("notification").getString("result", null));
    }

    @Test
    public void openingWithoutStoredNameStillChecksNotifications() {
        // Built without a login, so no name is stored; the notification check still runs and gets
        // "No RFID".
        Robolectric.buildActivity(Parents.class).setup();
        waitForToast("No RFID");
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        Parents p = parent();
        DrawerLayout drawer = p.findViewById(R.id.drawer_layout);
        NavigationView nav = p.findViewById(R.id.nav_view);
        Object[][] items = {{R.id.t_test, Student_Test.class}, {R.id.t_homework, Student_Homework.class},
                {R.id.t_result, Student_Result.class}, {R.id.t_fee, Student_Fee.class},
                {R.id.t_testresult, Students_Subjects.class}, {R.id.t_attendance, Student_Attendance.class},
                {R.id.t_dashboard, Student_Dashboard.class}};
        for (Object[] item : items) {
            // Opened without animation; after the item tap the drawer slides shut, which settle
            // lets finish.
            drawer.openDrawer(GravityCompat.START, false);
            // Goes through the NavigationView's listener just as a tap on the item does.
            nav.getMenu().performIdentifierAction((Integer) item[0], 0);
            settle(p);
            // Each choice puts a new fragment of the listed class in the holder.
            assertEquals(item[1], shown(p).getClass());
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
    }

    @Test
    public void backClosesDrawerThenReloadsDashboard() {
        Parents p = parent();
        DrawerLayout drawer = p.findViewById(R.id.drawer_layout);
        Fragment first = shown(p);
        drawer.openDrawer(GravityCompat.START, false);
        // The first Back only closes the drawer, leaving the same fragment instance shown.
        p.onBackPressed();
        settle(p);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertSame(first, shown(p));
        // With the drawer closed, Back loads a new dashboard instead of finishing the activity.
        p.onBackPressed();
        settle(p);
        assertTrue(shown(p) instanceof Student_Dashboard);
        assertNotSame(first, shown(p));
        assertFalse(p.isFinishing());

        // The settings item exists in the toolbar menu, but choosing it changes no fragment and
        // starts no activity.
        Menu menu = ((Toolbar) p.findViewById(R.id.toolbar)).getMenu();
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
        Fragment before = shown(p);
        assertTrue(menu.performIdentifierAction(R.id.action_settings, 0));
        settle(p);
        assertSame(before, shown(p));
        assertNull(shadowOf(p).getNextStartedActivity());
    }

    @Test
    public void logout() {
        Parents p = parent();
        ((NavigationView) p.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.logout, 0);
        assertFalse(new SessionManager(app()).isLoggedIn());
        // Logout stops NotifyService and stores status "false" and logout "logout".
        assertEquals(NotifyService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals("false", prefs("notification").getString("status", null));
        assertEquals("logout", prefs("notification").getString("logout", null));
        assertEquals(MainActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        assertTrue(p.isFinishing());
        // A new launch stays on the form, which shows the session flag was cleared.
        MainActivity again = launch();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(again.isFinishing());
    }

    /** The state that a parent's login and Parents' notification check leave for NotifyService. */
    static ServiceController<NotifyService> service(String userId, String status, String result, String logout) {
        // create() runs only the service's onCreate, so all its state must be in the prefs
        // beforehand.
        prefs("school").edit().putString("name", "Parent").putString("user_id", userId).commit();
        prefs("notification").edit().putString("status", status).putString("result", result)
                .putString("logout", logout).commit();
        return Robolectric.buildService(NotifyService.class).create();
    }

    static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void serviceNotifiesEachResultAndPollsEveryTenMinutes() {
        ServiceController<NotifyService> service = service("S101", "true", "No name defined", "login");
        // The first poll's result for S101 appears as the only notification.
        waitFor(() -> !notifications().isEmpty()
                && "Ali Raza left the school at 13:30".equals(text(notifications().get(0))));
        assertEquals(1, notifications().size());
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(notifications().get(0).contentIntent)
                .getSavedIntent().getComponent().getClassName());
        assertEquals(1, asked("std_notifications.php"));
        // After 9 minutes there is still one poll; the tenth minute brings the second, so polls
        // come every ten minutes.
        idleFor(Duration.ofMinutes(9));
        assertEquals(1, asked("std_notifications.php"));
        idleFor(Duration.ofMinutes(1));
        waitFor(() -> asked("std_notifications.php") == 2);

        // Once destroyed the service polls no more: another ten minutes leave the count at 2.
        service.destroy();
        idleFor(Duration.ofMinutes(10));
        pause();
        assertEquals(2, asked("std_notifications.php"));
    }

    @Test
    public void serviceRepliesNoAndWrong() {
        // For S103 the poll replies "No RFID" and status becomes "false".
        service("S103", "true", "No name defined", "login");
        waitForToast("No RFID");
        assertEquals("false", prefs("notification").getString("status", null));

        service("S102", "true", "No name defined", "login");
        // asked counts the polls of both services built in this test, so the second poll is
        // S102's.
        waitFor(() -> asked("std_notifications.php") == 2 && shadowOf(app()).peekNextStartedService() != null);
        assertEquals("true", prefs("notification").getString("status", null));
        assertEquals("No name defined", prefs("notification").getString("result", null));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void serviceStopsAfterLogout() {
        // In the logged-out state the service stops itself on creation and never polls.
        service("S101", "false", "No name defined", "logout");
        assertEquals(NotifyService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        idleFor(Duration.ofMinutes(10));
        assertEquals(0, asked("std_notifications.php"));
    }

    @Test
    public void serviceBeforeAnyStatusDoesNothing() {
        // With no prefs at all the service sends nothing.
        Robolectric.buildService(NotifyService.class).create();
        idleFor(Duration.ofMinutes(10));
        assertEquals(0, asked("std_notifications.php"));
    }

    @Test
    public void serviceShowsLeftOverResult() {
        service("S102", "true", "Ali Raza entered the school at 07:52", "login");
        // A stored result other than the default is shown at creation, before any poll, so no wait
        // is needed.
        assertEquals("Ali Raza entered the school at 07:52", text(notifications().get(0)));
    }
}
