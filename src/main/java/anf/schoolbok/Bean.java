package anf.schoolbok;

import android.widget.EditText;

/**
 * One student in the marks lists: name, admission number (total), the test's total marks, and
 * the marks field of the student's own row once ItemListAdapter has shown it.
 */
public class Bean {
    private String name;
    private int total;
    private int totalMarks;
    private EditText editText;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotalMarks() {
        return totalMarks;
    }

    public void setTotalMarks(int totalMarks) {
        this.totalMarks = totalMarks;
    }

    public EditText getEditText() {
        return editText;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    /** The marks typed in this student's row, "0" while the row was never shown. */
    public String getVal1() {
        return editText == null ? "0" : editText.getText().toString();
    }
}
