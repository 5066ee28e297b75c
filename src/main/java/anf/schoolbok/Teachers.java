/*
 * Sets up the toolbar and a drawer toggle so the toolbar's icon opens and closes the navigation
 * drawer, then shows the test upload screen. Every drawer choice goes through show, which builds a
 * new fragment and replaces whatever R.id.teacher_holder holds. The drawer closes after any
 * choice, including an item that matches neither branch.
 */
package anf.schoolbok;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * The teacher's home: a navigation drawer whose items swap the upload screens into
 * R.id.teacher_holder. It opens on the test upload.
 */
public class Teachers extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teachers);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Brings the toolbar icon in line with the drawer's current open or closed state once the
        // listener is attached.
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Runs on every onCreate, so after a recreation a new upload fragment replaces the one the
        // FragmentManager restored.
        show(new Teacher_Upload_Test());
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.t_upload_test) {
            show(new Teacher_Upload_Test());
        } else if (id == R.id.t_upload_results) {
            show(new Teacher_Upload_Results());
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the chosen item as selected in the NavigationView.
        return true;
    }

    private void show(Fragment fragment) {
        // No back stack entry is added, so Back leaves the activity instead of returning to the
        // previous fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.teacher_holder, fragment)
                .commit();
    }
}
