/*
 * Lets a teacher enter each student's marks for one subject, class and section and upload them in
 * a single request. onCreate reads the teacher's id and name from the "school" preferences and
 * fills the term and type spinners, keeping the student list button off until a total is typed.
 * Pressing that button locks the total and calls edittext(), which fetches the students and fills
 * arrayList, reg_no_array and reg_no_array1 in the same order. Submit then reads one mark per Bean
 * row into stringArrayList and posts it alongside reg_no_array, so the two lists pair up by index.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Teacher_Upload_Results_Form extends Activity {
    Button student_list,submitt;
    Intent intent;
    String user_id,name;
    /**
     * total_marks holds the last total parsed from the total field; it is copied into each Bean
     * and posted with the results.
     */
    int total_marks,a;
    Spinner terms,type;
    final String URL="http://school-portal.example/and/tch_subjects_test_result_upload_students.php";
    /**
     * Marks typed per student, rebuilt on each submit in arrayList order.
     */
    ArrayList<String> stringArrayList =new ArrayList<>();
    /**
     * Admission numbers as text, appended by edittext() in the same order as arrayList, so index i
     * here matches mark i in stringArrayList.
     */
    ArrayList<String>reg_no_array=new ArrayList<>();
    /**
     * Student names, appended in the same iteration as reg_no_array.
     */
    ArrayList<String>reg_no_array1=new ArrayList<>();
    private ItemListAdapter adapter;
    int check=0;
    String tems_test;
    EditText total=null;
    /**
     * One Bean per student row in the list; its EditText holds the mark typed for that student.
     */
    ArrayList<Bean> arrayList=new ArrayList<>();
    String test_id,subject_name,test_type,type_test;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher__upload__results__form);


        SharedPreferences prefs1 =getSharedPreferences("test", Context.MODE_PRIVATE);
        String restoredText1 = prefs1.getString("test_id", null);
        if (restoredText1 != null) {
            test_id = prefs1.getString("test_id", "No name defined");
            subject_name = prefs1.getString("subject_name", "No name defined");
            test_type = prefs1.getString("test_type", "No name defined");//"No name defined" is the default value.

        }



        // user_id and name stay null unless a "name" is stored; they are later posted as user_id
        // and tch_name.
        SharedPreferences prefs =getSharedPreferences("school", Context.MODE_PRIVATE);
        String restoredText = prefs.getString("name", null);
        if (restoredText != null) {
            user_id = prefs.getString("user_id", "No name defined");
            name = prefs.getString("name", "No name defined");//"No name defined" is the default value.

        }

        total=findViewById(R.id.total_marks);
        student_list=findViewById(R.id.btn_std);
        terms=findViewById(R.id.terms);
        type=findViewById(R.id.type);
        // Index 0 of each spinner is a placeholder. Submit rejects either spinner left there, so
        // real choices start at position 1.
        List<String> categories = new ArrayList<String>();
        categories.add("Select Term");
        categories.add("First_Term");
        categories.add("Mid_Term");
        categories.add("Final_Term");

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(),R.layout.spinner_item, categories);
        dataAdapter.setDropDownViewResource( R.layout.list_item_black_text);
        // attaching data adapter to spinner
        terms.setAdapter( dataAdapter );
        List<String> categories1 = new ArrayList<String>();
        categories1.add("Select Type");
        categories1.add("Theory");
        categories1.add("Practical");

        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(getApplicationContext(),R.layout.spinner_item, categories1);
        dataAdapter1.setDropDownViewResource( R.layout.list_item_black_text);
        type.setAdapter( dataAdapter1 );



        // Stays off until the total field holds text that parses as an int.
        student_list.setEnabled(false);
        total.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

                try {
                    s.toString().length();
                } catch (NumberFormatException e) {
                    Log.e("Toatal","error reading double value: " + s.toString());
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            // Example: typing "50" enables the button and sets total_marks to 50. Clearing the
            // field disables it. "99999999999" overflows int, so parseInt throws and the catch
            // disables it. In the last two cases total_marks keeps its last good value.
            @Override
            public void afterTextChanged(Editable s) {

                try {
                    // get EditText text
                    if(s.toString().length()>0){
                        student_list.setEnabled(true);
                        total_marks = Integer.parseInt(s.toString());

                    }else {
                        student_list.setEnabled(false);

                    }

                } catch (NumberFormatException e) {
                    // if value isn't a valid number then record the error and turn the list button off again.
                    student_list.setEnabled(false);
                    Log.e("Toatal","error reading double value: " + s.toString());
                }

            }
        });

        student_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The total is parsed again and both the field and the button are locked, so the
                // total stored in every Bean and sent on upload cannot change once students are
                // loaded.
                total_marks = Integer.parseInt(total.getText().toString());
                total.setEnabled(false);
                student_list.setEnabled(false);
                edittext();
            }
        });

        submitt=findViewById(R.id.submitt);
        submitt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // the "Select ..." placeholders are no term or type to upload under
                if (terms.getSelectedItemPosition() == 0 || type.getSelectedItemPosition() == 0) {
                    Toast.makeText(getApplicationContext(), "Please Select Term and Type", Toast.LENGTH_SHORT).show();
                    return;
                }
                // marks are collected anew on every submit so retries don't duplicate them
                stringArrayList.clear();
                // Walks arrayList in order so each mark lands at the same index as its student's
                // admission number in reg_no_array.
                for (int i = 0; i < arrayList.size(); i++) {

                    Bean custobj = arrayList.get(i);
                    EditText edt=custobj.getEditText();
                    if(edt!=null){

                        String edtContent=edt.getText().toString();
                        stringArrayList.add(edtContent);
                    }else{
                        // rows without an input field count as zero marks
                        stringArrayList.add("0");
                    }
                }



                StringRequest stringRequest1 = new StringRequest(Request.Method.POST, "http://school-portal.example/and/tch_subjects_exam_result_upload_students_upload.php",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {


                                try {

                                    JSONObject jsonObject = new JSONObject(response);
                                    // The server reports its outcome as a one-string posts array,
                                    // and the whole array text is matched. Any other message is
                                    // shown as raw JSON text.
                                    JSONArray contacts = jsonObject.getJSONArray("posts");
                                    String no=contacts.toString();
                                    // Success, an "Already" reply and any unmatched message all
                                    // return to Teachers and finish this form. Only "No data
                                    // found" and a JSON error keep the form open for another try.
                                    if(no.equals("[\"No data found\"]")) {
                                        Toast.makeText(getApplicationContext(), "No data", Toast.LENGTH_SHORT).show();


                                    }else if(no.equals("[\"Successfully uploaded\"]")){
                                        Toast.makeText(getApplicationContext(), "Successfully uploaded", Toast.LENGTH_SHORT).show();
                                        intent=new Intent(Teacher_Upload_Results_Form.this,Teachers.class);
                                        startActivity(intent);
                                        finish();
                                    }else if(no.equals("[\"Already\"]")){
                                        Toast.makeText(getApplicationContext(), "Already uploaded", Toast.LENGTH_SHORT).show();
                                        intent=new Intent(Teacher_Upload_Results_Form.this,Teachers.class);
                                        startActivity(intent);
                                        finish();
                                    }else{
                                        Toast.makeText(getApplicationContext(), ""+no, Toast.LENGTH_SHORT).show();
                                        intent=new Intent(Teacher_Upload_Results_Form.this,Teachers.class);
                                        startActivity(intent);
                                        finish();
                                    }



                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "Check your Internet Connection\n Please try again", Toast.LENGTH_LONG).show();            }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {

                        Map<String, String> params = new HashMap<String, String>();
                        // Volley calls getParams when it builds the body, so the spinner choices
                        // are read at send time, not at click time.
                        tems_test=terms.getSelectedItem().toString();
                        type_test=type.getSelectedItem().toString();
                        // These extras were set from the subject row tapped in
                        // Teacher_Upload_Results.
                        String _class = getIntent().getStringExtra("class");
                        String section = getIntent().getStringExtra("section");
                        String subject = getIntent().getStringExtra("subjects");
                        String code = getIntent().getStringExtra("code");


                        //adding parameters to the request
                        params.put("user_id", user_id);
                        params.put("term", tems_test);
                        // String.valueOf on an ArrayList gives its bracketed, comma-separated
                        // text. For example, admission numbers 101 and 102 go as "[101, 102]", and
                        // marks 45 and 38 go under obtained as "[45, 38]", matched by position.
                        params.put("reg_no", String.valueOf(reg_no_array));
                        params.put("class", _class);
                        params.put("section", section);
                        params.put("tch_name", name);
                        params.put("subject", subject);
                        params.put("subject_code", code);
                        params.put("total_marks", String.valueOf(total_marks));
                        params.put("result_type", type_test);
                        params.put("obtained", String.valueOf(stringArrayList));
                        return params;
                    }

                };
                //adding the string request to request queue

                MySingleton.getInstance(getApplicationContext()).addtorequestque(stringRequest1);
            }
        });


    }



    /**
     * Fetches the students of the class and section from the intent and appends one Bean per
     * student to arrayList, with reg_no_array and reg_no_array1 filled in the same iteration. Rows
     * are appended rather than replaced, so the three lists stay index-aligned only because every
     * append happens together here.
     */
    void edittext(){


        StringRequest stringRequest1 = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray contacts = jsonObject.getJSONArray("posts");
                            // On the no-data reply only a toast is shown and no rows are added.
                            if (contacts.toString().equals("[\"No data found\"]")) {

                                Toast.makeText(getApplicationContext(), "No Data", Toast.LENGTH_LONG).show();
                            } else {
                                for (int i = 0; i < contacts.length(); i++) {
                                    check++;
                                    JSONObject c = contacts.getJSONObject(i);

                                    String student_name = c.getString("student_name");
                                    String admission_no = c.getString("admission_no");


                                    Bean student=new Bean();
                                    // Every row carries the total locked in when the button was
                                    // pressed.
                                    student.setTotalMarks(total_marks);
                                    // admission_no must be decimal text. It is stored as an int
                                    // and turned back into text for reg_no_array, so "0042" goes
                                    // out as "42".
                                    student.setTotal(Integer.parseInt(admission_no));
                                    student.setName(student_name);




                                    reg_no_array.add(String.valueOf(student.getTotal()));
                                    reg_no_array1.add(student.getName());
                                    arrayList.add(student);
                                    // The adapter and list are rebound after each student with the
                                    // full arrayList, so the final binding shows every row.
                                    adapter= new ItemListAdapter(Teacher_Upload_Results_Form.this,R.layout.row_item1,arrayList);
                                    ListView listView = findViewById(R.id.listview);
                                    listView.setAdapter(adapter);


                                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {



                                        }
                                    });


                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            // the list can be asked for again
                            student_list.setEnabled(true);
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Check your Internet Connection\n Please try again", Toast.LENGTH_LONG).show();            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                // Class and section come from the extras set when the subject row was tapped;
                // user_id is sent with them.
                String _class = getIntent().getStringExtra("class");
                String section = getIntent().getStringExtra("section");

                params.put("user_id", user_id);
                params.put("class", _class);
                params.put("section", section);
                return params;
            }

        };

        MySingleton.getInstance(getApplicationContext()).addtorequestque(stringRequest1);

    }
    }
