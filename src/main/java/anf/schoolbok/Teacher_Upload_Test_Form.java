/*
 * Reads the teacher's user_id from the "school" prefs and the subject, class and section from the
 * starting intent, shows them, and waits for a tap on upload. A tap with a test type typed calls
 * uploadTest, which queues a form POST on the shared Volley queue. getParams builds the body from
 * the fields set in onCreate, plus the test type as it reads when the request is sent. A reply
 * listing a test commits it before Test starts. A "No data found" reply or a network error only
 * shows a toast, and a reply that is not the expected JSON is only logged.
 */
package anf.schoolbok;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The step between choosing a subject and entering marks: creates a test of the typed type for
 * the chosen subject, class and section, stores it in the "test" prefs that Test reads, and opens
 * Test for that class and section.
 */
public class Teacher_Upload_Test_Form extends Activity {

    TextView subject_view, class_view;
    EditText test_type;
    Button upload;
    Intent intent;
    /**
     * Set in onCreate and read again by getParams when Volley builds the body, so they hold
     * whatever onCreate found.
     */
    String user_id, subject, _class, section;
    final String URL = "https://portal.example/and/tch_subjects_test_upload.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher__upload__test__form);

        SharedPreferences prefs = getSharedPreferences("school", Context.MODE_PRIVATE);
        String restoredText = prefs.getString("name", null);
        // user_id is read only when a "name" was stored; otherwise it stays null. With a name but
        // no stored user_id it becomes "No name defined".
        if (restoredText != null) {
            user_id = prefs.getString("user_id", "No name defined");
        }
        subject = getIntent().getStringExtra("subject");
        _class = getIntent().getStringExtra("class");
        section = getIntent().getStringExtra("section");

        subject_view = findViewById(R.id.subject);
        class_view = findViewById(R.id.class_section);
        test_type = findViewById(R.id.test_type);
        upload = findViewById(R.id.upload);

        subject_view.setText(subject);
        // For class "9" and section "B" this shows "Class 9  Section B", with two spaces before
        // Section.
        class_view.setText("Class " + _class + "  Section " + section);

        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is refused; a type made only of spaces is sent as typed.
                if (test_type.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please enter data", Toast.LENGTH_SHORT).show();
                } else {
                    uploadTest();
                }
            }
        });
    }

    /**
     * Runs the request off the main thread; Volley delivers the reply or the error to the
     * listeners below on the main thread.
     */
    void uploadTest() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A reply that is not JSON or has no "posts" array throws JSONException, which
                    // is printed and leaves the form as it was.
                    JSONObject obj = new JSONObject(response);
                    JSONArray contacts = obj.getJSONArray("posts");
                    // Compares the array's serialized text, so only an array holding exactly the
                    // one string "No data found" takes this branch.
                    if (contacts.toString().equals("[\"No data found\"]")) {
                        Toast.makeText(getApplicationContext(), "No data", Toast.LENGTH_SHORT).show();
                    } else {
                        // Each element commits its test_id and starts Test, so a one-element reply
                        // opens Test once.
                        for (int i = 0; i < contacts.length(); i++) {
                            JSONObject c = contacts.getJSONObject(i);
                            SharedPreferences.Editor editor = getSharedPreferences("test", Context.MODE_PRIVATE).edit();
                            editor.putString("test_id", c.getString("test_id"));
                            editor.putString("subject_name", subject);
                            // The subject code comes straight from the starting intent's "code"
                            // extra; no field holds it.
                            editor.putString("subject_code", getIntent().getStringExtra("code"));
                            editor.putString("test_type", test_type.getText().toString());
                            // Written synchronously so Test reads this test when it starts.
                            editor.commit();
                            // Test expects its "class" extra as "<class> <section>".
                            intent = new Intent(Teacher_Upload_Test_Form.this, Test.class);
                            // For class "9" and section "B" the extra is "9 B".
                            intent.putExtra("class", _class + " " + section);
                            startActivity(intent);
                            // Finishing removes this form from the back stack, so Back from Test
                            // does not return to it.
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley reports no connection, timeouts and HTTP error statuses here alike, so
                // each of them shows this same toast.
                Toast.makeText(getApplicationContext(), "Check your Internet Connection\n Please try again", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", user_id);
                params.put("subject", subject);
                params.put("class", _class);
                params.put("section", section);
                params.put("test_type", test_type.getText().toString());
                return params;
            }
        };
        // Queued on the application-wide queue, so the request is not tied to this activity's
        // context.
        MySingleton.getInstance(getApplicationContext()).addtorequestque(stringRequest);
    }
}
