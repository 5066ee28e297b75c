/*
 * Fragment shown when the parents' drawer test-result item is chosen.
 */
package anf.schoolbok;

import android.support.v4.app.Fragment;

public class Students_Subjects extends Fragment {
}
