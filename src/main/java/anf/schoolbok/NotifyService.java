/*
 * Runs in the background, polling a notifications endpoint for the logged-in user and raising a
 * phone notification with the returned text. Its state lives in the "notification" preferences
 * (status, result, logout). onCreate reads these values and decides whether to stop, to do
 * nothing, or to start a Handler loop that calls checkdata at once and then every ten minutes.
 * checkdata posts the stored user_id and writes the reply back into those preferences.
 * addNotification always posts with id 0, so each notification replaces the one before.
 */
package anf.schoolbok;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.NotificationCompat;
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

public class NotifyService extends Service {

    /**
     * handler and runable are created only when status is "true", so they stay null otherwise. For
     * that reason onDestroy checks handler before use.
     */
    Handler handler;
    Runnable runable;

    // Until a status is stored, the same marker stands for each value, so nothing is scheduled.
    String result = "No name defined", result_data, status = "No name defined", user_id, logout = "No name defined";
    TextToSpeech t1;
    String charger;

    int battery_level;
    @Override
    public IBinder onBind(Intent arg0)
    {
        // Returning null means clients cannot bind to this service. It is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences prefs = this.getSharedPreferences("notification", Context.MODE_PRIVATE);
        String restoredText = prefs.getString("status", null);
        if (restoredText != null) {
            status = prefs.getString("status", "No name defined");//"No name defined" is the default value.
            result = prefs.getString("result", "No name defined");//"No name defined" is the default value.
            logout = prefs.getString("logout", "No name defined");//"No name defined" is the default value.
        }
        // A stored logout value of "logout" makes the service ask to stop itself, and it schedules
        // nothing.
        if (logout.equals("logout")) {
            //Stop service once it finishes its execution:
            stopService(new Intent(getApplicationContext(), NotifyService.class));

        } else {
            if (status.equals("true")) {
                result_data = result;
                // The last stored result is shown again as soon as the service is created, unless
                // it is the marker value.
                if (!result.equals("No name defined"))
                    addNotification();
                runable = new Runnable() {
                    @Override
                    public void run() {
                        //call the service here
                        startService(new Intent(getApplicationContext(), NotifyService.class));
                        checkdata();

                        // poll again every ten minutes
                        handler.postDelayed(runable, 1 * 60 * 10000);
                    }

                };
                handler = new Handler();
                // A delay of 0 runs the first poll on the next pass of the main looper, right
                // after onCreate returns.
                handler.postDelayed(runable, 0);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Removing the pending runnable stops any further poll once the service is destroyed.
        super.onDestroy();
        if (handler != null)
            handler.removeCallbacks(runable);

    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onCreate();
    }

    private void checkdata() {
        SharedPreferences prefs = this.getSharedPreferences("school", Context.MODE_PRIVATE);
        // If no user id is stored, user_id keeps its earlier value, which is null on the first
        // poll.
        String restoredText = prefs.getString("user_id", null);
        if (restoredText != null) {
            user_id = prefs.getString("user_id", "No name defined");//"No name defined" is the default value.
        }
        final StringRequest stringRequest1 = new StringRequest(Request.Method.POST, "https://portal.example/and/std_notifications.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            // Getting JSON Array node
                            final JSONArray contacts = jsonObj.getJSONArray("posts");
                            final String no = contacts.toString();
                            // The flag is stored and the next poll of this instance is
                            // cancelled.
                            if (no.equals("[\"no\"]")) {
                                // The Toast shows even though this is a service, because it uses
                                // the application context.
                                Toast.makeText(getApplicationContext(), "No RFID", Toast.LENGTH_SHORT).show();
                                handler.removeCallbacks(runable);
                                SharedPreferences.Editor editor = getSharedPreferences("notification", Context.MODE_PRIVATE).edit();
                                editor.putString("status", "false");
                                editor.putString("result", "No name defined");
                                editor.commit();

                            } else if (no.equals("[\"wrong\"]")) {
                                // A reply of ["wrong"] keeps polling enabled but clears the
                                // result, so the next onCreate shows no stale notification.
                                SharedPreferences.Editor editor = getSharedPreferences("notification", Context.MODE_PRIVATE).edit();
                                editor.putString("status", "true");
                                editor.putString("result", "No name defined");
                                editor.commit();

                                startService(new Intent(getApplicationContext(), NotifyService.class));
                            } else {
                                // Each record overwrites the stored result and posts a
                                // notification. With two records, the second notification replaces
                                // the first under id 0.
                                for (int i = 0; i < contacts.length(); i++) {

                                    JSONObject c = contacts.getJSONObject(i);
                                    result_data = c.getString("result");
                                    SharedPreferences.Editor editor = getSharedPreferences("notification", Context.MODE_PRIVATE).edit();
                                    editor.putString("status", "true");
                                    editor.putString("result", result_data);
                                    editor.putString("result1", result_data);
                                    editor.commit();
                                    addNotification();
                                    startService(new Intent(getApplicationContext(), NotifyService.class));
                                }

                            }

                        } catch (final JSONException e) {
                            e.printStackTrace();
                        }


                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "Check your Internet Connection\n Please try again", Toast.LENGTH_LONG).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                // The stored user id is the only parameter, and it is read when Volley builds the
                // body.
                params.put("user_id", user_id);
                return params;
            }
        };
        MySingleton.getInstance(getApplicationContext()).addtorequestque(stringRequest1);
    }

    /**
     * Builds a notification whose text is the current result_data. Tapping it opens MainActivity,
     * which forwards a logged-in user to the screen for their role.
     */
    private void addNotification() {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.notyfication_icon)
                        .setContentTitle("www.portal.example")
                        .setContentText(result_data);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across all
        // notifications.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(sound);
        builder.setContentIntent(contentIntent);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 means only one notification from this service is ever visible.
        manager.notify(0, builder.build());
    }
}
