/*
 * Checks the teacher side on a short screen. Teacher T100 sees two subjects, and T200 sees none.
 * Picking a subject opens the test form, which creates a test, stores its details in the "test"
 * preferences and opens the marks screen. There the total must be valid before students load, and
 * the marks typed per visible row must match what Portal stores, with a second submit refused. The
 * exam results flow starts from the navigation menu and ends in the same kind of check. The static
 * helpers form(), loadStudents(), scrollTo() and typeShown() chain these steps.
 */
package anf.schoolbok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.Portal;

/** A small screen, so that the students' list shows only some rows at a time. */
@Config(qualifiers = "h300dp")
public class TeacherTest extends PortalCase {

    /** The marks that the stand-in should hold for the students 101, 102 and 103 of class 10 A. */
    static Map<String, String> marks(String... obtained) {
        // Keys run from 101 in argument order, so marks("45", "38", "0") gives {101=45, 102=38,
        // 103=0}; Map.equals ignores order, so the LinkedHashMap affects only how a failing
        // comparison prints.
        Map<String, String> marks = new LinkedHashMap<>();
        for (int i = 0; i < obtained.length; i++) {
            marks.put(String.valueOf(101 + i), obtained[i]);
        }
        return marks;
    }

    static Fragment shown(Teachers t) {
        return t.getSupportFragmentManager().findFragmentById(R.id.teacher_holder);
    }

    static ListView subjects(Teachers t) {
        return (ListView) shown(t).getView().findViewById(R.id.list);
    }

    @org.junit.Test
    public void teachersListsTheSubjects() {
        Teachers t = login("tch", "T100", "chalk", Teachers.class);
        // The teacher host opens on Teacher_Upload_Test, with its subject list already loaded.
        assertTrue(shown(t) instanceof Teacher_Upload_Test);
        ListView list = subjects(t);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // The rows reuse DataModel's fields: getType holds the class, getVersion_number the
        // subject name and getFeature the section.
        DataModel first = (DataModel) list.getAdapter().getItem(0);
        assertEquals("10", first.getType());
        assertEquals("Mathematics", first.getVersion_number());
        assertEquals("A", first.getFeature());
        // The most recent dialog, whichever it is, must be closed once the list has loaded.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @org.junit.Test
    public void teacherWithoutSubjectsGetsNoRows() {
        Teachers t = login("tch", "T200", "board", Teachers.class);
        // With no subjects the list stays hidden and never receives an adapter.
        assertEquals(View.GONE, subjects(t).getVisibility());
        assertEquals(null, subjects(t).getAdapter());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Logs in as T100, taps Mathematics (class 10 A) and opens the test form. */
    static Teacher_Upload_Test_Form form() {
        Teachers t = login("tch", "T100", "chalk", Teachers.class);
        // Row 0 is Mathematics for class 10 A, as teachersListsTheSubjects shows.
        shadowOf(subjects(t)).performItemClick(0);
        return next(t, Teacher_Upload_Test_Form.class);
    }

    @org.junit.Test
    public void formCreatesTheTestAndOpensTest() {
        Teacher_Upload_Test_Form f = form();
        type(f, R.id.test_type, "Unit Test 1");
        click(f, R.id.upload);
        waitFor(() -> shadowOf(f).peekNextStartedActivity() != null);
        Intent started = shadowOf(f).getNextStartedActivity();
        assertEquals(Test.class.getName(), started.getComponent().getClassName());
        // The class extra joins class and section with a space.
        assertEquals("10 A", started.getStringExtra("class"));
        // Portal numbers tests from 1 after each start(), so "1" holds only if this is the first
        // test created since the portal last started.
        assertEquals("1", prefs("test").getString("test_id", null));
        assertEquals("Mathematics", prefs("test").getString("subject_name", null));
        assertEquals("Unit Test 1", prefs("test").getString("test_type", null));
        assertTrue(f.isFinishing());
    }

    @org.junit.Test
    public void formWithoutTypeSendsNothing() {
        Teacher_Upload_Test_Form f = form();
        click(f, R.id.upload);
        // Without a test type the form shows a toast, sends nothing and stays open.
        assertEquals("Please enter data", ShadowToast.getTextOfLatestToast());
        pause();
        assertEquals(0, asked("tch_subjects_test_upload.php"));
        assertFalse(f.isFinishing());
    }

    static ListView loadStudents(Activity a, String total) {
        type(a, R.id.total_marks, total);
        click(a, R.id.btn_std);
        ListView list = a.findViewById(R.id.listview);
        // Three rows are the students of class 10 A; the wait needs both an adapter and all three
        // rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        return list;
    }

    static void scrollTo(ListView list, int row) {
        list.setSelection(row);
        // The short idle lets the list lay out at the new position before its children and first
        // visible position are read.
        idleFor(Duration.ofMillis(100));
    }

    /** Types the marks of each row shown, by the row's position. */
    static void typeShown(ListView list, String... marks) {
        // Only laid-out rows have children, so mark i goes to the child at i minus the first
        // visible position; with rows 1 and 2 shown, they get marks[1] and marks[2].
        for (int i = 0; i < list.getChildCount(); i++) {
            ((EditText) list.getChildAt(i).findViewById(R.id.obtained)).setText(marks[list.getFirstVisiblePosition() + i]);
        }
    }

    @org.junit.Test
    public void testMarksUpload() {
        Teacher_Upload_Test_Form f = form();
        type(f, R.id.test_type, "Unit Test 1");
        click(f, R.id.upload);
        Test test = next(f, Test.class);
        assertFalse(test.findViewById(R.id.btn_std).isEnabled());
        // An 11-digit total, larger than Integer.MAX_VALUE, leaves the button disabled as an empty
        // one does; 50 enables it.
        type(test, R.id.total_marks, "99999999999");
        assertFalse(test.findViewById(R.id.btn_std).isEnabled());
        type(test, R.id.total_marks, "50");
        assertTrue(test.findViewById(R.id.btn_std).isEnabled());
        ListView list = loadStudents(test, "50");
        scrollTo(list, 0);
        // Only the rows visible at position 0 are typed; on this short screen the third row is not
        // among them.
        typeShown(list, "45", "38", "41");
        click(test, R.id.submitt);
        waitForToast("Successfully uploaded");
        assertEquals(Teachers.class.getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());
        // Student 103 is expected to have "0" because its row was never typed, so an untouched row
        // is sent as 0.
        assertEquals(marks("45", "38", "0"), Portal.testMarks("1"));

        // A second submit for the same test id hits a mark set that is already stored, and is
        // refused.
        click(test, R.id.submitt);
        waitForToast("Already uploaded");
    }

    @org.junit.Test
    public void examResultsUpload() {
        Teachers t = login("tch", "T100", "chalk", Teachers.class);
        ((NavigationView) t.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.t_upload_results, 0);
        // Waits for both the new fragment and its loaded list, since tapping row 0 needs the
        // adapter.
        waitFor(() -> shown(t) instanceof Teacher_Upload_Results && subjects(t).getAdapter() != null);
        shadowOf(subjects(t)).performItemClick(0);
        Teacher_Upload_Results_Form f = next(t, Teacher_Upload_Results_Form.class);
        assertEquals("Mathematics", f.getIntent().getStringExtra("subjects"));
        assertEquals("MTH-10", f.getIntent().getStringExtra("code"));
        ((Spinner) f.findViewById(R.id.terms)).setSelection(1);
        ((Spinner) f.findViewById(R.id.type)).setSelection(1);
        type(f, R.id.total_marks, "99999999999");
        assertFalse(f.findViewById(R.id.btn_std).isEnabled());
        ListView list = loadStudents(f, "100");
        // Scrolling to each row in turn and typing every visible row reaches all three students
        // whatever number fits on screen; rows typed twice get the same value.
        for (int row = 0; row < 3; row++) {
            scrollTo(list, row);
            typeShown(list, "88", "76", "91");
        }
        scrollTo(list, 0);
        // Scrolling back to the top and reading row 0 shows that a typed mark survives the row
        // scrolling off and back.
        assertEquals("88", ((EditText) list.getChildAt(0).findViewById(R.id.obtained)).getText().toString());
        click(f, R.id.submitt);
        waitForToast("Successfully uploaded");
        assertEquals(Teachers.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
        // Exam marks are looked up by subject code, class, section, term and type, not by test id.
        assertEquals(marks("88", "76", "91"), Portal.examMarks("MTH-10", "10", "A", "First_Term", "Theory"));

        click(f, R.id.submitt);
        waitForToast("Already uploaded");
    }
}
