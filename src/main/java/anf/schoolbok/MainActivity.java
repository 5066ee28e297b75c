/*
 * Implements the login screen: it sends a school, location, branch, designation, id and password
 * to one of three login endpoints and opens the screen for the returned role. onCreate first
 * checks the session. If a login is already recorded, it reads the "role" saved in the "school"
 * preferences and forwards to the Teachers, Students or Parents screen. Otherwise the form stays
 * up. Four buttons each show one input field, and the admin button also loads the branch list into
 * the spinner. The login button picks setTeacher, setStudent or setParent from the designation
 * text. Each of these posts the form and saves the first returned record to preferences before
 * leaving this screen.
 */
package anf.schoolbok;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Four of these buttons only switch which input field is visible, and loging submits the form.
     */
    Button goo, location, admin, id, loging;
    EditText et_goo, et_location, et_admin, et_id, password;
    /**
     * branch_text holds the spinner selection, read again each time a login body is built. branch1
     * holds the last branch name parsed by setBranch.
     */
    String branch_text, branch1;
    Intent intent;
    private SessionManager session;
    /**
     * One dialog is shared by onCreate and by all login requests. onClick shows it before a
     * request, and the response or error handler dismisses it.
     */
    private AlertDialog progressDialog;
    private Spinner branch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The dialog is shown at once, and both outcomes of the session check below dismiss it.
        progressDialog = new SpotsDialog(this, R.style.Custom);
        progressDialog.show();
        session = new SessionManager(getApplicationContext());
        // Spinner element
        branch = findViewById(R.id.branch);

        // The spinner starts with only the placeholder, and real branches arrive from setBranch.
        // If no branch is picked, the text "Select Branch" is sent as the branch, because the
        // adapter always holds at least that item.
        List<String> list = new ArrayList<String>();
        list.add("Select Branch");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
                R.layout.spinner_item1, list);
        adapter.setDropDownViewResource(R.layout.list_item_black_text1);
        branch.setAdapter(adapter);

        // Forwarding depends on the stored role. A missing role, or any value other than "tch",
        // "std" or "prt", leaves the user on the login form.
        if (session.isLoggedIn()) {
            progressDialog.dismiss();
            SharedPreferences prefs = this.getSharedPreferences("school", Context.MODE_PRIVATE);
            // The null default tells whether a role was ever saved. The second read's default is
            // not reached in practice, because the key is known to exist.
            String restoredText = prefs.getString("role", null);
            if (restoredText != null) {
                String role = prefs.getString("role", "No name defined");
                if (role.equals("tch")) {
                    intent = new Intent(this, Teachers.class);
                    startActivity(intent);
                    // finish() removes this screen so that Back does not return to the login form.
                    // It does not end onCreate, so the view lookups below still run.
                    finish();
                } else if (role.equals("std")) {
                    intent = new Intent(this, Students.class);
                    startActivity(intent);
                    finish();
                } else if (role.equals("prt")) {
                    intent = new Intent(this, Parents.class);
                    startActivity(intent);
                    finish();
                }
            }

        } else {
            progressDialog.dismiss();
        }

        // Views are bound after the session check, so this code runs both when forwarding and when
        // staying on the form.
        goo = findViewById(R.id.goo);
        location = findViewById(R.id.location);
        admin = findViewById(R.id.admin);
        id = findViewById(R.id.id);
        loging = findViewById(R.id.login);

        et_goo = findViewById(R.id.et_goo);
        et_location = findViewById(R.id.et_location);
        et_admin = findViewById(R.id.et_admin);
        et_id = findViewById(R.id.et_id);
        password = findViewById(R.id.password);

        loging.setOnClickListener(this);
        goo.setOnClickListener(this);
        location.setOnClickListener(this);
        admin.setOnClickListener(this);
        id.setOnClickListener(this);

    }

    /**
     * Posts the form to the teacher login endpoint. The reply is a JSON object whose "posts" array
     * holds either the single string "wrong" or user records. The first record's fields go into
     * the "school" preferences, the session is marked as logged in, and Teachers is opened.
     */
    void setTeacher() {
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://portal.example/and/login_user_tch.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObj = new JSONObject(response);

                            final JSONArray contacts = jsonObj.getJSONArray("posts");

                            final String no = contacts.toString();
                            // The whole array is compared as serialized text, so only a
                            // one-element array holding exactly "wrong" counts as a failed login.
                            // For example, ["wrong","x"] falls through to the success branch.
                            if (no.equals("[\"wrong\"]")) {
                                Toast.makeText(MainActivity.this, "Username or password incorrect", Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();

                            } else {
                                Toast.makeText(MainActivity.this, "Welcome", Toast.LENGTH_SHORT).show();
                                // With an empty array, "Welcome" is shown but nothing is saved and
                                // this screen stays open. With several records, only the first is
                                // used.
                                for (int i = 0; i < contacts.length(); i++) {

                                    JSONObject c = contacts.getJSONObject(i);
                                    // getString throws JSONException when a key is absent. In that
                                    // case the catch below dismisses the dialog before anything is
                                    // committed.
                                    String check = c.getString("tch_name");
                                    String desg = c.getString("tch_type");
                                    String checkid = c.getString("id");
                                    String user_id = c.getString("user_id");
                                    String user_profile = c.getString("user_profile");
                                    String banner = c.getString("banner");
                                    SharedPreferences.Editor editor = getSharedPreferences("school", Context.MODE_PRIVATE).edit();
                                    editor.putString("role", "tch");
                                    editor.putString("user_profile", user_profile);
                                    editor.putString("banner", banner);
                                    editor.putString("name", check);
                                    editor.putString("id", checkid);
                                    editor.putString("user_id", user_id);
                                    // Class and section are written as empty strings, so values
                                    // saved by an earlier student or parent login do not stay
                                    // behind.
                                    editor.putString("class", "");
                                    editor.putString("section", "");
                                    // commit() writes synchronously, so the values are stored
                                    // before the Teachers screen starts and reads them.
                                    editor.commit();
                                    progressDialog.dismiss();
                                    Intent intent = new Intent(MainActivity.this, Teachers.class);
                                    startActivity(intent);
                                    // After this, the next onCreate skips the form and forwards by
                                    // the "role" just saved.
                                    session.setLogin(true);
                                    finish();
                                    break;
                                }

                            }

                        } catch (final JSONException e) {
                            // A malformed reply is logged, and the dialog closes so that login can
                            // be pressed again.
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server errors land here, and the dialog is closed so that
                        // login can be tried again.
                        progressDialog.dismiss();

                        Toast.makeText(getApplicationContext(), "Check your Internet Connection\n Please try again", Toast.LENGTH_LONG).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                // getSelectedItem never returns null here, because every adapter given to the
                // spinner starts with the placeholder item.
                branch_text = branch.getSelectedItem().toString();
                params.put("school", et_goo.getText().toString());
                params.put("location", et_location.getText().toString());
                params.put("branch", branch_text);
                params.put("designation", et_admin.getText().toString());
                params.put("desg_id", et_id.getText().toString());
                params.put("password", password.getText().toString());

                return params;
            }
        };
        // The request is queued on the shared queue from MySingleton. This method returns at once,
        // and the outcome arrives later in the listeners above.
        MySingleton.getInstance(getApplicationContext()).addtorequestque(stringRequest);
    }

    /**
     * Works like setTeacher against the student endpoint. Here the record's own class and section
     * are stored, the role is "std", and the screen opened is Students.
     */
    void setStudent() {
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://portal.example/and/login_user_std.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObj = new JSONObject(response);

                            final JSONArray contacts = jsonObj.getJSONArray("posts");

                            final String no = contacts.toString();
                            // Same check as in setTeacher: only the exact serialized array
                            // ["wrong"] means bad credentials.
                            if (no.equals("[\"wrong\"]")) {
                                Toast.makeText(MainActivity.this, "Username or password incorrect", Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();

                            } else {
                                Toast.makeText(MainActivity.this, "Welcome", Toast.LENGTH_SHORT).show();
                                // Only the first record is used, because break ends the loop. An
                                // empty array leaves the dialog showing and nothing saved.
                                for (int i = 0; i < contacts.length(); i++) {

                                    JSONObject c = contacts.getJSONObject(i);
                                    String std_name = c.getString("std_name");
                                    String std_class = c.getString("class");
                                    String std_section = c.getString("section");
                                    String user_profile = c.getString("user_profile");
                                    String banner = c.getString("banner");
                                    String id = c.getString("id");
                                    String user_id = c.getString("user_id");

                                    SharedPreferences.Editor editor = getSharedPreferences("school", Context.MODE_PRIVATE).edit();
                                    editor.putString("user_profile", user_profile);
                                    editor.putString("banner", banner);
                                    editor.putString("role", "std");
                                    editor.putString("name", std_name);
                                    editor.putString("id", id);
                                    editor.putString("user_id", user_id);
                                    editor.putString("class", std_class);
                                    editor.putString("section", std_section);
                                    // Stored before Students starts, so that screen reads the new
                                    // name, class and section.
                                    editor.commit();
                                    progressDialog.dismiss();
                                    Intent intent = new Intent(MainActivity.this, Students.class);
                                    startActivity(intent);
                                    session.setLogin(true);
                                    finish();
                                    break;
                                }
                            }

                        } catch (final JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any transport failure clears the dialog and shows the connection
                        // message.
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Check your Internet Connection\n Please try again", Toast.LENGTH_LONG).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                // The same form fields as the teacher login are sent, whichever role is chosen.
                branch_text = branch.getSelectedItem().toString();
                params.put("school", et_goo.getText().toString());
                params.put("location", et_location.getText().toString());
                params.put("branch", branch_text);
                params.put("designation", et_admin.getText().toString());
                params.put("desg_id", et_id.getText().toString());
                params.put("password", password.getText().toString());

                return params;
            }
        };
        MySingleton.getInstance(getApplicationContext()).addtorequestque(stringRequest);

    }

    /**
     * Works like setStudent against the parent endpoint, with role "prt" and the Parents screen.
     * It also resets the "notification" preferences that NotifyService reads when it starts.
     */
    void setParent() {
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://portal.example/and/login_prt.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObj = new JSONObject(response);

                            final JSONArray contacts = jsonObj.getJSONArray("posts");

                            final String no = contacts.toString();
                            if (no.equals("[\"wrong\"]")) {
                                Toast.makeText(MainActivity.this, "Username or password incorrect", Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();

                            } else {
                                Toast.makeText(MainActivity.this, "Welcome", Toast.LENGTH_SHORT).show();
                                for (int i = 0; i < contacts.length(); i++) {

                                    JSONObject c = contacts.getJSONObject(i);
                                    String prt_name = c.getString("prt_name");
                                    String id = c.getString("id");
                                    String user_id = c.getString("user_id");
                                    String user_profile = c.getString("user_profile");
                                    String banner = c.getString("banner");
                                    String prt_class = c.getString("class");
                                    String section = c.getString("section");

                                    // status "false" makes a new NotifyService schedule no
                                    // polling. logout "login" keeps it from stopping itself, and
                                    // the marker result means no old notification is shown.
                                    SharedPreferences.Editor editor1 = getSharedPreferences("notification", Context.MODE_PRIVATE).edit();
                                    editor1.putString("status", "false");
                                    editor1.putString("result", "No name defined");
                                    editor1.putString("logout", "login");
                                    editor1.commit();

                                    SharedPreferences.Editor editor4 = getSharedPreferences("school", Context.MODE_PRIVATE).edit();
                                    editor4.putString("user_profile", user_profile);
                                    editor4.putString("banner", banner);
                                    editor4.putString("role", "prt");
                                    editor4.putString("name", prt_name);
                                    editor4.putString("id", id);
                                    editor4.putString("user_id", user_id);
                                    editor4.putString("class", prt_class);
                                    editor4.putString("section", section);
                                    // Both editors commit before Parents is started, so the
                                    // service state and the profile are in place first.
                                    editor4.commit();
                                    progressDialog.dismiss();
                                    Intent intent = new Intent(MainActivity.this, Parents.class);
                                    startActivity(intent);
                                    session.setLogin(true);
                                    finish();
                                    break;
                                }
                            }

                        } catch (final JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure nothing is written to either preferences file.
                        progressDialog.dismiss();

                        Toast.makeText(getApplicationContext(), "Check your Internet Connection\n Please try again", Toast.LENGTH_LONG).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                // The parent login posts the same six fields as the other two logins.
                branch_text = branch.getSelectedItem().toString();
                params.put("school", et_goo.getText().toString());
                params.put("location", et_location.getText().toString());
                params.put("branch", branch_text);
                params.put("designation", et_admin.getText().toString());
                params.put("desg_id", et_id.getText().toString());
                params.put("password", password.getText().toString());

                return params;
            }
        };
        MySingleton.getInstance(getApplicationContext()).addtorequestque(stringRequest);

    }

    /**
     * Handles all five buttons. The four field buttons manage which input is visible, and the
     * login button dispatches on the designation text.
     */
    @Override
    public void onClick(View v) {

        // The designation is read once per click. Only the login case uses it.
        String tch = et_admin.getText().toString();
        switch (v.getId()) {
            // Each field button shows its own field and hides the other three. Hidden fields keep
            // their text and are still sent on login.
            case R.id.goo:
                et_goo.setVisibility(View.VISIBLE);
                et_admin.setVisibility(View.INVISIBLE);
                et_id.setVisibility(View.INVISIBLE);
                et_location.setVisibility(View.INVISIBLE);
                break;

            case R.id.location:
                et_goo.setVisibility(View.INVISIBLE);
                et_admin.setVisibility(View.INVISIBLE);
                et_id.setVisibility(View.INVISIBLE);
                et_location.setVisibility(View.VISIBLE);
                et_location.requestFocus();

                break;
            // Besides showing the designation field, this button reloads the branch list for the
            // school and location typed so far.
            case R.id.admin:
                et_goo.setVisibility(View.INVISIBLE);
                et_admin.setVisibility(View.VISIBLE);
                et_id.setVisibility(View.INVISIBLE);
                et_location.setVisibility(View.INVISIBLE);
                if (et_goo.getText().toString() != null && et_location.getText().toString() != null) {
                    setBranch();
                }
                break;
            case R.id.id:
                et_id.setVisibility(View.VISIBLE);
                et_goo.setVisibility(View.INVISIBLE);
                et_admin.setVisibility(View.INVISIBLE);
                et_location.setVisibility(View.INVISIBLE);
                break;

            // Matching is exact and case-sensitive. For example, "Tch" or an empty field reaches
            // the final else, and no request is sent.
            case R.id.login:

                // The designation field selects which login endpoint is used
                if (tch.equals("tch")) {
                    // The dialog is shown before the request is queued, so that its handlers have
                    // a dialog to dismiss.
                    progressDialog.show();
                    setTeacher();
                } else if (tch.equals("prt")) {

                    progressDialog.show();
                    setParent();
                } else if (tch.equals("std")) {
                    progressDialog.show();
                    setStudent();
                } else {
                    // No dialog is shown on this path, so nothing needs dismissing.
                    Toast.makeText(this, "Please enter data", Toast.LENGTH_SHORT).show();
                }


                break;
        }

    }


    /**
     * Resets the spinner to the placeholder at once, so branches from an earlier school cannot be
     * picked while the request is running. It then posts the school and location and fills the
     * spinner with the placeholder followed by each returned branch.
     */
    void setBranch() {
        List<String> list = new ArrayList<String>();
        list.add("Select Branch");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
                R.layout.spinner_item, list);
        adapter.setDropDownViewResource(R.layout.list_item_black_text);
        branch.setAdapter(adapter);
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://portal.example/and/select_branch.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A fresh list is built per reply, so repeated presses of the admin button
                        // do not add the same branches twice.
                        List<String> list = new ArrayList<String>();
                        list.add("Select Branch");
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            // Getting JSON Array node
                            final JSONArray contacts = jsonObj.getJSONArray("posts");
                            // looping through all branches
                            for (int i = 0; i < contacts.length(); i++) {

                                JSONObject c = contacts.getJSONObject(i);
                                branch1 = c.getString("branch");
                                list.add(branch1);
                                // The adapter is rebuilt and set on each pass. With three branches
                                // it is set three times, and the last adapter holds four items,
                                // the placeholder plus all three branches.
                                ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(
                                        getApplicationContext(),
                                        R.layout.spinner_item, list);
                                // Drop down layout style
                                dataAdapter1.setDropDownViewResource(android.R.layout.select_dialog_item);
                                branch.setAdapter(dataAdapter1);
                            }
                        } catch (final JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    // On failure the spinner keeps only the placeholder set at the start of this
                    // method.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "Check your Internet Connection\n Please try again", Toast.LENGTH_LONG).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                // Only the school and location are sent, and the branch is what this request looks
                // up.
                params.put("school", et_goo.getText().toString());
                params.put("location", et_location.getText().toString());

                return params;
            }
        };
        MySingleton.getInstance(getApplicationContext()).addtorequestque(stringRequest);

    }


}
