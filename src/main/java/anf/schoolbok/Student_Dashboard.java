/*
 * Home screen of the student area. It shows the stored name, id and profile image, and six buttons
 * that each replace this fragment in the host's stdent_holder container with another student
 * screen. The host captured in onAttach supplies the fragment manager for those swaps, so the
 * fragment needs a FragmentActivity host whose layout has that container.
 */
package anf.schoolbok;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class Student_Dashboard extends Fragment implements View.OnClickListener {
    private SessionManager session;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * Set in onAttach, which runs before onCreateView, so it is ready when the fragment manager is
     * taken from it.
     */
    private FragmentActivity myContext;
    TextView tch_name, tch_id;
    String name, user_id,user_profile;
    ImageButton b1, b2, b3, b4, b5, b6;
    ImageView profile;



    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the host is not a FragmentActivity.
        myContext=(FragmentActivity ) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
// Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_student__dashboard, container, false);

        session = new SessionManager(getContext());
        // The activity's manager is used because stdent_holder belongs to the host layout. A child
        // manager would look for the container inside this fragment's own view.
        fragmentManager = myContext.getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();


        SharedPreferences prefs = getActivity().getSharedPreferences("school", Context.MODE_PRIVATE);
        String restoredText = prefs.getString("name", null);
        // If no name is stored, name, user_id and user_profile remain null when they are passed to
        // the views below.
        if (restoredText != null) {


            name = prefs.getString("name", "No name defined");
            user_id = prefs.getString("user_id", "No name defined");
            user_profile = prefs.getString("user_profile", "No name defined");



        }

        tch_name = view.findViewById(R.id.tch_name);
        tch_id = view.findViewById(R.id.tch_id);

        tch_name.setText(name);
        tch_id.setText(user_id);

        profile=view.findViewById(R.id.tch_profile);
        // Glide.with(this) ties the image load to this fragment's lifecycle.
        Glide.with(this).load(user_profile)
                .into(profile);

        b1 = view.findViewById(R.id.b1);
        b2 = view.findViewById(R.id.b2);
        b3 = view.findViewById(R.id.b3);
        b4 = view.findViewById(R.id.b4);
        b5 = view.findViewById(R.id.b5);
        b6 = view.findViewById(R.id.b6);

        // One listener serves all six buttons, and onClick tells them apart by view id.
        b1.setOnClickListener(this);
        b2.setOnClickListener(this);
        b3.setOnClickListener(this);
        b4.setOnClickListener(this);
        b5.setOnClickListener(this);
        b6.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The mapping is b1 test, b2 homework, b3 subjects, b4 fee, b5 attendance and b6 result.
        // No case adds to the back stack, so Back is handled by the host, which in Parents puts a
        // new dashboard back.
        switch (v.getId()) {
            case R.id.b1:
                Student_Test d = new Student_Test();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.stdent_holder, d);
                fragmentTransaction.commit();
                break;
            case R.id.b2:

                Student_Homework hw  = new Student_Homework();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.stdent_holder, hw);
                fragmentTransaction.commit();

                break;
            case R.id.b3:

                Students_Subjects s  = new Students_Subjects();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.stdent_holder, s);
                fragmentTransaction.commit();

                break;
            case R.id.b4:

                Student_Fee  f = new Student_Fee();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.stdent_holder, f);
                fragmentTransaction.commit();


                break;
            case R.id.b5:

                Student_Attendance  a = new Student_Attendance();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.stdent_holder, a);
                fragmentTransaction.commit();
                break;
            case R.id.b6:

                Student_Result  r = new Student_Result();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.stdent_holder, r);
                fragmentTransaction.commit();

                break;

        }
    }

}
