/*
 * Checks the student side of the app. A login as S101 lands on a dashboard showing the student's
 * name, id and picture. Each of the six dashboard tiles swaps in its own fragment, under both the
 * Students host and the Parents host. The attendance screen lists one month's days, or reports a
 * missing month or empty data. The static helpers shown(), tapTiles(), attendance() and show()
 * chain these steps, and tapTiles() runs unchanged on either host.
 */
package anf.schoolbok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

public class StudentTest extends PortalCase {

    /**
     * Both hosts place their screens in the same stdent_holder container, which is why tapTiles()
     * can run on a Parents host too.
     */
    static Fragment shown(FragmentActivity host) {
        return host.getSupportFragmentManager().findFragmentById(R.id.stdent_holder);
    }

    @Test
    public void studentsOpensOnDashboardWithTheStudent() {
        Students s = login("std", "S101", "pencil", Students.class);
        assertTrue(shown(s) instanceof Student_Dashboard);
        View dashboard = shown(s).getView();
        assertEquals("Ali Raza", ((TextView) dashboard.findViewById(R.id.tch_name)).getText().toString());
        assertEquals("S101", ((TextView) dashboard.findViewById(R.id.tch_id)).getText().toString());
        ImageView picture = dashboard.findViewById(R.id.tch_profile);
        // The picture is only required to arrive: the test waits until a drawable is set instead
        // of asserting one at once.
        waitFor(() -> picture.getDrawable() != null);
    }

    /** Taps each tile of the dashboard that the host shows, checking the screen it puts in place. */
    static void tapTiles(FragmentActivity host) {
        View dashboard = shown(host).getView();
        // Each pair is a tile's view id and the exact fragment class expected in the holder after
        // tapping it; b5 is the Attendance tile used by attendance().
        Object[][] tiles = {{R.id.b1, Student_Test.class}, {R.id.b2, Student_Homework.class},
                {R.id.b3, Students_Subjects.class}, {R.id.b4, Student_Fee.class},
                {R.id.b5, Student_Attendance.class}, {R.id.b6, Student_Result.class}};
        for (Object[] tile : tiles) {
            dashboard.findViewById((Integer) tile[0]).performClick();
            // The == comparison on getClass() means a subclass of the expected screen would not
            // satisfy the wait.
            waitFor(() -> shown(host).getClass() == tile[1]);
        }
    }

    @Test
    public void tilesOpenTheirScreensInBothHosts() {
        tapTiles(login("std", "S101", "pencil", Students.class));
        new SessionManager(app()).setLogin(false);
        Parents p = ParentsTest.parent();
        tapTiles(p);
    }

    /** Logs in as the student S101 and taps the Attendance tile. */
    static Student_Attendance attendance() {
        Students s = login("std", "S101", "pencil", Students.class);
        shown(s).getView().findViewById(R.id.b5).performClick();
        waitFor(() -> shown(s) instanceof Student_Attendance);
        return (Student_Attendance) shown(s);
    }

    /**
     * Selection 0 is not a month and is refused with a toast, while selection 3 gives the March
     * rows checked in monthListsTheDaysOfThatMonth; the click on result_list sends the choice.
     */
    static void show(Student_Attendance a, int month) {
        ((Spinner) a.getView().findViewById(R.id.month)).setSelection(month);
        a.getView().findViewById(R.id.result_list).performClick();
    }

    @Test
    public void monthListsTheDaysOfThatMonth() {
        Student_Attendance a = attendance();
        show(a, 3);
        ListView list = (ListView) a.getView().findViewById(R.id.list);
        // Both conditions are waited for, so a visible list that has not yet received its two rows
        // does not end the wait.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 2);
        Adapter rows = list.getAdapter();
        // The rows reuse DataModel's fields: getVersion_number holds the date and getFeature the
        // status.
        assertEquals("2026-03-02", ((DataModel) rows.getItem(0)).getVersion_number());
        assertEquals("Present", ((DataModel) rows.getItem(0)).getFeature());
        assertEquals("2026-03-03", ((DataModel) rows.getItem(1)).getVersion_number());
        assertEquals("Absent", ((DataModel) rows.getItem(1)).getFeature());
    }

    @Test
    public void attendanceErrors() {
        Student_Attendance a = attendance();
        show(a, 0);
        waitForToast("Please Select Month");
        pause();
        // A missing month is rejected before any request, so std_attendance.php has been asked for
        // zero times.
        assertEquals(0, asked("std_attendance.php"));

        // March is loaded first so that the list is visible, which makes the later GONE a real
        // change caused by the empty month 5.
        show(a, 3);
        View list = a.getView().findViewById(R.id.list);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        show(a, 5);
        waitForToast("No Data");
        assertEquals(View.GONE, list.getVisibility());
    }
}
