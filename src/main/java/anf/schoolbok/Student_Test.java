/*
 * Fragment shown when the parents' drawer test item is chosen.
 */
package anf.schoolbok;

import android.support.v4.app.Fragment;

public class Student_Test extends Fragment {
}
