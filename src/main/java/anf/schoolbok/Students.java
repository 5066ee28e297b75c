package anf.schoolbok;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The student's home. It opens on the tile dashboard, whose tiles swap screens in
 * R.id.stdent_holder.
 */
public class Students extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_students);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.stdent_holder, new Student_Dashboard())
                .commit();
    }
}
