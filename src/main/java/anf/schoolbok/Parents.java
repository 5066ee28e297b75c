/*
 * Runs the student side of the app as a drawer activity whose content area, stdent_holder, shows
 * one fragment at a time, starting with Student_Dashboard. onCreate fills the drawer header from
 * the "school" preferences. It then posts the header's user id to the notifications endpoint, and
 * the reply is stored in the "notification" preferences and may start NotifyService. Drawer items
 * and the back key swap fragments in that same container, while logout clears the session flag,
 * stops the service and opens MainActivity. Every swap begins a new transaction in the shared
 * fragmentTransaction field, because a committed transaction cannot be committed again.
 */
package anf.schoolbok;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parents extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * user is the drawer header's id view. notification() reads its text as the request parameter,
     * so onCreate must fill it before the request is built.
     */
    TextView name,user,user_id;
    private SessionManager session;
    private FragmentManager fragmentManager;
    /**
     * Reassigned before every replace, because a FragmentTransaction may be committed only once.
     */
    private FragmentTransaction fragmentTransaction;
    ArrayList<DataModel> dataModels;
    ListView listView;
    /**
     * Notification endpoint; it receives the user id as a POST form field named user_id.
     */
    final String URL = "https://portal.example/and/std_notifications.php";
    private static CustomAdapter adapter;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parents);
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        session = new SessionManager(getApplicationContext());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        name = findViewById(R.id.name);
        // This is the content layout's view, not the header's. The header copy is user.
        user_id = findViewById(R.id.user_id);
        user = ((NavigationView) findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.user_id);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Registering the toggle and then calling syncState links the toolbar icon to the drawer
        // and sets the icon to match the drawer's current open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        final SharedPreferences prefs = getSharedPreferences("school", Context.MODE_PRIVATE);
        // Used only to check whether a name is stored. If it is missing, the header is left
        // unfilled and user stays empty.
        String restoredText = prefs.getString("name", null);
        if (restoredText != null) {

            String name = prefs.getString("name", "No name defined");//"No name defined" is the default value.
            // These fall back to the placeholder text if only the name was stored. The placeholder
            // then shows as the header id and is sent as the request's user_id.
            String user_id = prefs.getString("user_id", "No name defined");
            String user_profile = prefs.getString("user_profile", "No name defined");

            NavigationView navigationView = findViewById(R.id.nav_view);
            View hView =  navigationView.getHeaderView(0);

            TextView nav_user = hView.findViewById(R.id.name);

            ImageView profile = hView.findViewById(R.id.imageView);
            Glide.with(this).load(user_profile)
                    .into(profile);

            nav_user.setText("" + name);
            user.setText("" + user_id);

            navigationView.setNavigationItemSelectedListener(this);





        }
        // Only queued here, so onCreate does not wait for the reply. The header id has already
        // been set above by the time Volley asks getParams for the body.
        notification();

        // The dashboard is the first content. onBackPressed and the t_dashboard drawer item put a
        // new copy of it back.
        Student_Dashboard d  = new Student_Dashboard();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.stdent_holder, d);
        fragmentTransaction.commit();

        NavigationView navigationView = findViewById(R.id.nav_view);
        // Registered again outside the name check, so drawer clicks work even when nothing was
        // restored from preferences.
        navigationView.setNavigationItemSelectedListener(this);

    }

    //notification

    private void notification() {

        dataModels = new ArrayList<>();


        StringRequest stringRequest = new StringRequest(Request.Method.POST,URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                try{
                    JSONObject obj = new JSONObject(response);
                    // The reply must be an object with a "posts" array. Anything else raises
                    // JSONException, which is only logged, and the notification preferences stay
                    // unchanged.
                    JSONArray contacts = obj.getJSONArray("posts");


                    String no = contacts.toString();

                    // Markers are matched on the serialised array, so only a one-element array
                    // holding exactly "no" or "wrong" counts. For example, ["no"] matches, but
                    // ["no","x"] goes to the loop, where getJSONObject(0) throws on the string
                    // element.
                    if(no.equals("[\"no\"]"))
                    {
                        Toast.makeText(getApplicationContext(), "No RFID", Toast.LENGTH_SHORT).show();
                        // status "false" plus the placeholder result records that there is nothing
                        // to notify, and no service is started in this branch.
                        SharedPreferences mySPrefs = getSharedPreferences("notification", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mySPrefs.edit();
                        editor.putString("status", "false");
                        editor.putString("result", "No name defined");
                        editor.commit();

                    }

                    else if(no.equals("[\"wrong\"]"))
                    {
                        // Unlike the "no" case, status becomes "true" and NotifyService is
                        // started, even though the stored result is only the placeholder.
                        SharedPreferences mySPrefs = getSharedPreferences("notification", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mySPrefs.edit();
                        editor.putString("status", "true");
                        editor.putString("result", "No name defined");
                        editor.commit();

                        Intent i = new Intent(getApplicationContext(),NotifyService.class);
                        startService(i);
                    }
                    else {


                        // Each element overwrites the same two keys and calls startService again.
                        // For [{"result":"A"},{"result":"B"}], startService is called twice and
                        // "result" ends as "B". An empty array writes nothing.
                        for (int i = 0; i < contacts.length(); i++) {
                            JSONObject c = contacts.getJSONObject(i);

                            String result = c.getString("result");

                            SharedPreferences mySPrefs = getSharedPreferences("notification", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = mySPrefs.edit();
                            editor.putString("status", "true");
                            editor.putString("result", result);
                            editor.commit();

                            Intent intent = new Intent(getApplicationContext(), NotifyService.class);
                            startService(intent);

                        }
                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // Every Volley failure, including timeouts and non-success HTTP codes, gets this
                // one message, and the stored notification state is left as it was.
                Toast.makeText(getApplicationContext(),"Check your Internet Connection\n Please try again",Toast.LENGTH_LONG).show();


            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {


                Map<String,String> params = new HashMap<String, String>();
                // Read from the header view when Volley builds the body, not captured when the
                // request object is created.
                params.put("user_id",user.getText().toString());
                return params;

            }
        };
        // The listeners above run later, when Volley delivers the reply or the failure for this
        // request.
        MySingleton.getInstance(getApplicationContext()).addtorequestque(stringRequest);




    }


    @Override
    public void onBackPressed() {
        // Back never leaves this activity, because super.onBackPressed is not called. An open
        // drawer is closed; otherwise a new dashboard replaces whatever is shown, even when that
        // is already the dashboard.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            Student_Dashboard dash  = new Student_Dashboard();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.stdent_holder, dash);
            fragmentTransaction.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.parents, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

       // Order of logout: the session flag is cleared and the service stopped, then MainActivity
       // is started. Calling finish() in logoutUser does not end this method, so the preferences
       // reset, with its "logout" marker, and the second stopService still run.
       if (id == R.id.logout) {

            session.setLogin(false);
            Intent intent = new Intent(getApplicationContext(), NotifyService.class);
            stopService(intent);

            logoutUser();
           SharedPreferences mySPrefs = getSharedPreferences("notification", Context.MODE_PRIVATE);
           SharedPreferences.Editor editor = mySPrefs.edit();
           editor.putString("status", "false");
           editor.putString("result", "No name defined");
           editor.putString("logout", "logout");
           editor.commit();
           Intent i = new Intent(getApplicationContext(), NotifyService.class);
           stopService(i);


        } else if (id == R.id.t_test) {

            Student_Test d = new Student_Test();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.stdent_holder, d);
            fragmentTransaction.commit();

        } else if (id == R.id.t_dashboard) {
            Student_Dashboard d = new Student_Dashboard();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.stdent_holder, d);
            fragmentTransaction.commit();



        }else if (id == R.id.t_homework) {

            Student_Homework d = new Student_Homework();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.stdent_holder, d);
            fragmentTransaction.commit();

        } else if (id == R.id.t_result) {

            Student_Result d = new Student_Result();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.stdent_holder, d);
            fragmentTransaction.commit();

        } else if (id == R.id.t_fee) {

            Student_Fee d = new Student_Fee();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.stdent_holder, d);
            fragmentTransaction.commit();
        } else if (id == R.id.t_testresult) {

            // The t_testresult item opens Students_Subjects, while t_result opens Student_Result.
            Students_Subjects  d = new Students_Subjects();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.stdent_holder, d);
            fragmentTransaction.commit();

        } else if (id == R.id.t_attendance) {

            Student_Attendance  d = new Student_Attendance();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.stdent_holder, d);
            fragmentTransaction.commit();
        }





        // The drawer closes after any item, including logout and unmatched ids, and returning true
        // marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void logoutUser() {


        Intent intent = new Intent(this,
                MainActivity.class);
        startActivity(intent);
        // finish removes this activity from the task, so Back from MainActivity does not return
        // here.
        finish();
    }

}
