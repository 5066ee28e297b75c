/*
 * Shows a student's attendance for one chosen month. onCreateView reads the student's id, class
 * and section from the "school" preferences and fills a month spinner. The button checks the
 * choice, shows a progress dialog and calls display(), which posts those values with the two-digit
 * month to the attendance endpoint. Each date and status pair in the reply becomes a DataModel row
 * shown in the list through CustomAdapter, and a "No data found" reply hides the list.
 */
package anf.schoolbok;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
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

public class Student_Attendance extends Fragment {

    private Spinner month;
    private Button button;
    /**
     * Filled from preferences in onCreateView; they stay null if no name is stored. term holds the
     * label selected at the last click.
     */
    String std_id, std_class, std_section, term;
    /**
     * getParams reads dates[0], so the click handler must split the label before display() queues
     * the request.
     */
    String[] dates;
    private AlertDialog progressDialog;
    ListView listView;
    ArrayList<DataModel> dataModels;
    final String URL = "https://portal.example/and/std_attendance.php";
    private CustomAdapter adapter;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
// Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_student__attendance, container, false);


        // Shown while a request is in flight. It is dismissed on no data, on the first listed row,
        // on a malformed reply and on a network error.
        progressDialog = new SpotsDialog(getContext(), R.style.Custom);

        SharedPreferences prefs = getActivity().getSharedPreferences("school", Context.MODE_PRIVATE);
        String restoredText = prefs.getString("name", null);
        if (restoredText != null) {


            std_id = prefs.getString("user_id", "No name defined");
            std_class = prefs.getString("class", "No name defined");
            std_section = prefs.getString("section", "No name defined");



        }


        listView = view.findViewById(R.id.list);

        button = view.findViewById(R.id.result_list);
        month = view.findViewById(R.id.month);
        // Position 0 is a placeholder. Every month label starts with its two-digit number and a
        // colon, which the click handler relies on when it splits the label.
        List<String> list = new ArrayList<String>();
        list.add("Select Month");
        list.add("01: January");
        list.add("02: Febraury");
        list.add("03: March");
        list.add("04: April");
        list.add("05: May");
        list.add("06: June");
        list.add("07: July");
        list.add("08: August");
        list.add("09: September");
        list.add("10: October");
        list.add("11: November");
        list.add("12: December");






        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(),
                R.layout.spinner_item, list);
        dataAdapter.setDropDownViewResource(R.layout.list_item_black_text);
        month.setAdapter(dataAdapter);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                 term = month.getSelectedItem().toString();
                 // Splitting "03: March" on ':' gives ["03", " March"], so dates[0] is "03", the
                 // value sent as att_month.
                 dates = term.split(":");


                // Matched on the label text, so this string must equal the first entry added to
                // the list.
                if (term.equals("Select Month")) {
                    Toast.makeText(getContext(), "Please Select Month", Toast.LENGTH_SHORT).show();


                } else {

                    progressDialog.show();
                    display();
                }

            }

        });



        return view;
    }


    //display data from server

    private void display (){

        // A new list for each request, so rows from a month queried earlier are not carried over.
        dataModels= new ArrayList<>();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try{
                    JSONObject obj = new JSONObject(response);
                    JSONArray contacts = obj.getJSONArray("posts");



                    String no_data = contacts.toString();

                    // Compared on the serialised array, so only the exact one-element marker array
                    // counts as no data.
                    if(no_data.equals("[\"No data found\"]"))
                    {
                        Toast.makeText(getContext(), "No Data", Toast.LENGTH_SHORT).show();
                        listView.setVisibility(View.GONE);
                        progressDialog.dismiss();

                    }
                    else {


                        // Each row rebuilds the adapter over the growing list and dismisses the
                        // dialog again. With three rows, three adapters are made, and the last
                        // one, holding all three rows, stays on the list.
                        for (int i = 0; i < contacts.length(); i++) {
                            JSONObject c = contacts.getJSONObject(i);

                            String  attendance_date= c.getString("attendance_date");
                            String status = c.getString("status");




                            // Arguments are the student id, an empty second value, the date and
                            // the status, in that order.
                            dataModels.add(new DataModel(std_id, "",attendance_date,status));

                            // The list becomes visible once a row arrives, and is hidden again
                            // when a month has no data.
                            listView.setVisibility(View.VISIBLE);
                            adapter = new CustomAdapter(dataModels, getContext());

                            listView.setAdapter(adapter);
                            progressDialog.dismiss();

                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent, View view,
                                                        int position, long id) {


                                }
                            });


                        }
                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();

                Toast.makeText(getContext(),"Check your Internet Connection\n Please try again",Toast.LENGTH_LONG).show();


            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // For March, the body carries the stored class, section and user id, plus
                // att_month=03.
                Map<String,String> params = new HashMap<String, String>();
                params.put("std_class",std_class);
                params.put("std_section",std_section);
                params.put("user_id",std_id);
                params.put("att_month",dates[0]);
                return params;

            }
        };
        MySingleton.getInstance(getContext()).addtorequestque(stringRequest);


    }

}
