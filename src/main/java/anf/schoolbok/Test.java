/*
 * Lets a teacher enter a test's total mark, load the students of one class and section, type each
 * student's obtained marks and upload them. On creation it reads test details from the "test"
 * preferences and teacher details from the "school" preferences. Both requests split the "class"
 * intent extra into class and section. Typing a valid total enables the list button. Tapping it
 * locks the total and posts to URL, and the reply fills arrayList with Beans shown through
 * ItemListAdapter. Submit then reads each Bean's EditText and posts the marks alongside the
 * admission numbers.
 */
package anf.schoolbok;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Test extends Activity {

    /**
     * Obtained marks, one entry per Bean in arrayList order, sent as "obtained"; rebuilt on every
     * submit.
     */
    ArrayList<String> stringArrayList=new ArrayList<>();
    /**
     * Last successfully parsed total; copied into every Bean and sent with the upload.
     */
    int total_marks;

    Intent intent;
    /**
     * Admission numbers in the same order as arrayList, so index i here matches index i of
     * stringArrayList on the server side.
     */
    ArrayList<String> reg_no_array=new ArrayList<>();
    /**
     * Student names collected in the same order as reg_no_array.
     */
    ArrayList<String> reg_no_array1=new ArrayList<>();
    private ItemListAdapter adapter;
    /**
     * Incremented once for each student row received by edittext.
     */
    int check=0;
    EditText total=null;
    Button student_list;
    Button submitt;
    String user_id,test_id,name,test_type,subject_name,subject_code,edtContent;

    /**
     * Endpoint for the student-list request in edittext; the upload uses its own literal address.
     */
    final String URL="https://portal.example/and/tch_subjects_test_result_upload_students.php";

    /**
     * Beans backing the list view; each one's EditText is where the teacher types that student's
     * marks.
     */
    ArrayList<Bean> arrayList = new ArrayList();

    /**
     * Restores stored state, then wires three controls in order: the total field, the list button
     * and the submit button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        // Test fields are read only when a test_id is stored; otherwise test_id, subject_name,
        // subject_code and test_type stay null.
        SharedPreferences prefs1 = this.getSharedPreferences("test", Context.MODE_PRIVATE);
        String restoredText1 = prefs1.getString("test_id", null);
        if (restoredText1 != null) {
            // The key is known to exist here, so the default only matters for the other three keys
            // if they are absent.
            test_id=prefs1.getString("test_id", "No name defined");
            subject_name=prefs1.getString("subject_name", "No name defined");
            subject_code=prefs1.getString("subject_code", "No name defined");
            test_type=prefs1.getString("test_type", "No name defined");
        }
        SharedPreferences prefs = this.getSharedPreferences("school", Context.MODE_PRIVATE);
        String restoredText = prefs.getString("name", null);
        if (restoredText != null) {
            user_id=prefs.getString("user_id", "No name defined");
            name=prefs.getString("name", "No name defined");
        }

        // The list button is usable only after this field holds integer text.
        total=findViewById(R.id.total_marks);

        student_list=findViewById(R.id.btn_std);
        student_list.setEnabled(false);


        total.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                try {
                    s.toString().length();
                } catch (NumberFormatException nfe) {
                    Log.e("Toatal","error reading double value: "+s.toString());
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String value = s.toString();

                    // Non-empty text enables the list button; if the text does not parse,
                    // the button is disabled again and total_marks keeps its previous value.
                    if(value.length()>0) {

                        student_list.setEnabled(true);

                        // For example "50" sets total_marks to 50, while "5a" throws and the catch
                        // below disables the button again.
                        total_marks = Integer.parseInt(s.toString());
                    }
                    else
                    {

                        student_list.setEnabled(false);

                    }
                } catch (NumberFormatException nfe) {
                    student_list.setEnabled(false);
                    Log.e("Toatal","error reading double value: "+s.toString());
                }

            }
        });


        submitt=findViewById(R.id.submitt);
        submitt.setEnabled(false);

        student_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This parse is safe to repeat because the button is enabled only after the
                // watcher parsed the same text without error.
                total_marks=Integer.parseInt(total.getText().toString());
                // Locking the field keeps the total stored in each Bean equal to the total_marks
                // later uploaded.
                total.setEnabled(false);
                // Each list response appends to arrayList and reg_no_array, so a second tap would
                // add every student twice.
                student_list.setEnabled(false);

               edittext();

               // Submit is enabled once the list request is queued, not when its response arrives,
               // and disabled again if that response is malformed.
               submitt.setEnabled(true);
            }
        });

        submitt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collect the marks afresh so a repeated submit does not duplicate them
                stringArrayList.clear();
                for (int i=0;i<arrayList.size();i++) {
                    // A Bean without an EditText still adds "0", so obtained keeps the same length
                    // and order as reg_no.
                    EditText editText = arrayList.get(i).getEditText();
                    if (editText != null) {

                        edtContent = editText.getText().toString();

                        stringArrayList.add(edtContent);


                    } else {

                        stringArrayList.add("0");


                    }
                }

                // The reply is expected as a JSON object whose "posts" array is compared as
                // serialized text against known messages.
                StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://portal.example/and/tch_subjects_test_result_upload_students_upload.php", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        String error_check="No data found";

                        try {
                            JSONObject obj = new JSONObject(response);
                            JSONArray contacts = obj.getJSONArray("posts");
                            String data=contacts.toString();
                            // For example {"posts":["No data found"]} serializes to ["No data
                            // found"] and keeps the user on this screen; the three other branches
                            // show a toast, open Teachers and finish this activity.
                            if(data.equals("[\""+error_check+"\"]"))
                            {
                                Toast.makeText(getApplicationContext(),"No data",Toast.LENGTH_SHORT).show();
                            }
                            else if(data.equals("[\"Successfully uploaded\"]"))
                            {
                                Toast.makeText(getApplicationContext(),"Successfully uploaded",Toast.LENGTH_SHORT).show();

                                intent = new Intent(Test.this, Teachers.class);
                                startActivity(intent);
                                finish();
                            }
                            else if(data.equals("[\"Already\"]"))
                            {
                                Toast.makeText(getApplicationContext(),"Already uploaded",Toast.LENGTH_SHORT).show();

                                intent = new Intent(Test.this, Teachers.class);
                                startActivity(intent);
                                finish();
                            }
                            else
                            {
                                // Any other array is shown raw, e.g. ["Error"], before leaving the
                                // screen.
                                Toast.makeText(getApplicationContext(),""+data,Toast.LENGTH_SHORT).show();
                                intent = new Intent(Test.this, Teachers.class);
                                startActivity(intent);
                                finish();
                            }

                        } catch (JSONException e) {
                            // A reply that is not the expected JSON only logs; the screen and the
                            // enabled submit button stay as they were.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Nothing is reset on a network failure, so the same marks can be
                        // submitted again.
                        Toast.makeText(getApplicationContext(),"Check your Internet Connection\n Please try again\n"+error.getMessage(),Toast.LENGTH_LONG).show();
                    }
                }){
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {

                        Map<String ,String > params =new HashMap<>();

                        Intent intent = getIntent();
                        String class_section = intent.getStringExtra("class");
                        // The "class" extra must be non-null and contain a space, e.g. "10 A"
                        // gives class "10" and section "A".
                        String[] separated = class_section.split(" ");
                        params.put("user_id",user_id);
                        params.put("test_id",test_id);
                        params.put("test_type",test_type);
                        params.put("class",separated[0]);
                        params.put("section",separated[1]);
                        params.put("tch_name",name);
                        params.put("subject",subject_name);
                        params.put("subject_code",subject_code);
                        params.put("total_marks",String.valueOf(total_marks));
                        // Both lists go through List.toString, e.g. reg_no "[101, 102]" with
                        // obtained "[45, 0]", paired by position.
                        params.put("reg_no",String.valueOf(reg_no_array));
                        params.put("obtained",String.valueOf(stringArrayList));
                        return params ;
                    }
                };
                // Volley runs the request off the main thread and delivers the listener callbacks
                // back on it.
                MySingleton.getInstance(getApplicationContext()).addtorequestque(stringRequest);
            }
        });

    }

    /**
     * Posts the teacher and class-section to URL and turns each returned student into a Bean row.
     */
    void edittext()

    {
        StringRequest stringRequest=new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                String error_check="No data found";

                try {
                    JSONObject obj = new JSONObject(response);
                    JSONArray contacts = obj.getJSONArray("posts");
                    String data=contacts.toString();
                    // The same "No data found" check as the upload; here it only shows a toast and
                    // adds no rows.
                    if(data.equals("[\""+error_check+"\"]"))
                    {
                        Toast.makeText(getApplicationContext(),"No data",Toast.LENGTH_SHORT).show();
                    }
                    else
                    {

                        // Each element must carry student_name and admission_no.
                        for (int i=0;i<contacts.length();i++) {
                            check++;
                            JSONObject c = contacts.getJSONObject(i);

                            String student_name = c.getString("student_name");
                            String admission_no=c.getString("admission_no");

                            Bean student = new Bean();

                            student.setTotalMarks(total_marks);
                            // admission_no must be integer text; for example "0123" is stored as
                            // 123, and reg_no_array receives "123".
                            student.setTotal(Integer.parseInt(admission_no));
                            student.setName(student_name);

                            reg_no_array.add(String.valueOf(student.getTotal()));
                            reg_no_array1.add(student.getName());

                            arrayList.add(student);

                            // Each pass replaces the adapter with one over the whole arrayList, so
                            // once the loop ends the list shows every student received.
                            adapter = new ItemListAdapter(Test.this, R.layout.row_item1, arrayList);

                            ListView listView = findViewById(R.id.listview);
                            // Assign adapter to ListView
                            listView.setAdapter(adapter);

                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    // Get the data item for this position
                                    Bean dataModel= arrayList.get(i);
                                    // Toast the values
                                    Toast.makeText(getApplicationContext(), "val1="+dataModel.getVal1(), Toast.LENGTH_LONG).show();

                                }
                            });

                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Nothing to submit: the list can be asked for again instead.
                    submitt.setEnabled(false);
                    student_list.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a toast; the total stays locked and the buttons keep the state set by the
                // list click.
                Toast.makeText(getApplicationContext(),"Check your Internet Connection\n Please try again",Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String ,String > params =new HashMap<>();

                // Same class-and-section split as the upload, with the same requirement on the
                // "class" extra.
                Intent intent = getIntent();
                String class_section = intent.getStringExtra("class");
                String[] separated = class_section.split(" ");
                params.put("user_id",user_id);
                params.put("class",separated[0]);
                params.put("section",separated[1]);
                return params ;
            }
        };
        MySingleton.getInstance(getApplicationContext()).addtorequestque(stringRequest);

    }
}
