/*
 * Loads the subjects the logged-in teacher teaches from the server and lists them so one can be
 * picked for entering exam results. onCreateView shows a spinner dialog, reads the teacher's
 * user_id from the "school" preferences and queues a POST through MySingleton. The response
 * listener turns each entry of the "posts" array into a DataModel, binds CustomAdapter to the list
 * and dismisses the dialog. A tap on a row opens Teacher_Upload_Results_Form with that row's
 * class, section, subject and code as intent extras.
 */
package anf.schoolbok;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Teacher_Upload_Results extends Fragment {


    /**
     * Rebuilt over the whole dataModels list each time a row is parsed, so after the loop it shows
     * every subject.
     */
    private CustomAdapter adapter;
    /**
     * Subject rows in response order; list positions index straight into this list.
     */
    ArrayList<DataModel> dataModels;
    ListView listView;
    final String URL = "http://school-portal.example/and/tch_subjects.php";
    private AlertDialog progressDialog;
    String user_id;
    public Teacher_Upload_Results() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_teacher__upload__results, container, false);

        // Shown before the request is queued. It is dismissed on the no-data reply, after each
        // parsed row, on a JSON error and on a network error.
        progressDialog = new SpotsDialog(getContext(), R.style.Custom);
        progressDialog.show();
        listView=view.findViewById(R.id.list);
        SharedPreferences prefs =getActivity().getSharedPreferences("school", Context.MODE_PRIVATE);
        String restoredText = prefs.getString("name", null);
        // user_id is only set when a "name" is stored; otherwise it is still null when getParams
        // reads it.
        if (restoredText != null) {
             user_id = prefs.getString("user_id", "No name defined");
        }
        dataModels= new ArrayList<>();
        StringRequest stringRequest1 = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray contacts = jsonObject.getJSONArray("posts");
// The server's empty answer is a posts array holding the single string "No data found", so the
// array's exact JSON text is compared instead of reading it as rows.
if(contacts.toString().equals("[\"No data found\"]")) {
    progressDialog.dismiss();
}else {
    for (int i = 0; i < contacts.length(); i++) {
        JSONObject c = contacts.getJSONObject(i);

        String subject_name = c.getString("subject_name");
        String _class = c.getString("class");
        String section = c.getString("section");
        String tchr_name = c.getString("tch_name");
        String subject_code = c.getString("subject_code");

        dataModels.add(new DataModel(subject_code,_class,subject_name,section));
        listView.setVisibility(View.VISIBLE);
        adapter= new CustomAdapter(dataModels,getContext());
        listView.setAdapter(adapter);
        progressDialog.dismiss();

        // The position comes from the adapter built on dataModels, so it picks the same DataModel
        // the row shows. Teacher_Upload_Results_Form reads these four extras back under the keys
        // "subjects", "code", "class" and "section".
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DataModel dataModel= dataModels.get(position);
                Intent intent=new Intent(getContext(),Teacher_Upload_Results_Form.class);
                intent.putExtra("subjects", dataModel.getVersion_number());
                intent.putExtra("code", dataModel.getName());
                intent.putExtra("class", dataModel.getType());
                intent.putExtra("section", dataModel.getFeature());
                startActivity(intent);
            }
        });
    }

}



                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getContext(), "Check your Internet Connection\n Please try again", Toast.LENGTH_LONG).show();            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                // Volley calls getParams when it builds the POST body, so user_id is read at send
                // time. It is the only parameter sent.
                params.put("user_id", user_id);

                return params;
            }

        };

        MySingleton.getInstance(getContext()).addtorequestque(stringRequest1);
        return view;
    }

}
