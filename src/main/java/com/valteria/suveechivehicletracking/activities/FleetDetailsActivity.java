/*
 * Shows the live details of one tracked vehicle and refreshes them once a minute. onCreate builds
 * a single POST request for the unit passed in the launching Intent, and a Timer re-adds that same
 * request to the shared Volley queue every sixty seconds on the main thread. Each successful
 * response fills the text fields and wires the call, Track and Replay actions to the values it
 * returned. The options menu offers a logout that clears the stored login flag, asks the server to
 * drop this device's token and returns to LoginActivity. The timer is cancelled in onDestroy and
 * onBackPressed.
 */
package com.valteria.suveechivehicletracking.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valteria.suveechivehicletracking.R;
import com.valteria.suveechivehicletracking.utilities.CheckNetworkConnection;
import com.valteria.suveechivehicletracking.utilities.DisplayAlert;
import com.valteria.suveechivehicletracking.utilities.LoadingAnimation;
import com.valteria.suveechivehicletracking.utilities.Singleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FleetDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds the progress dialog opened by deleteRegId so onDestroy can dismiss it, because logout
     * finishes this activity while that request may still be pending.
     */
    private ProgressDialog mLogoutLoading;

    private TextView mTextViewVehicleNumber;
    private TextView mTextViewStatus;
    private TextView mTextViewDistance;
    private TextView mTextViewSpeed;
    private TextView mTextViewAddress;
    private TextView mTextViewOdoMeter;
    private TextView mTextViewLastGeoFence;
    private TextView mTextViewNoMovement;
    private TextView mTextViewReportTime;
    private TextView mTextViewLastCheckTime;
    private TextView mTextViewDriverName;
    private TextView mTextViewDriverNumber;

    private TextView txtTemperaturea, txtTemperatureb;
    /**
     * Starts as the "unitno" Intent extra and is replaced by the server's "unitnumber" after each
     * good response; getParams, onClick and the Replay extras all read this field.
     */
    private String unitno;

    private Button mButtonReplay;
    private Button mButtonTrack;

    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;

    private CardView tempa, tempb;

    private String vehicleNumber;
    private String status;
    private  String address;
    private String distance;
    private String lastGeoFence;
    private String timeHours;
    private String speed;
    private String odo;
    private String reportTime;
    private String lastCheckTime;
    private String statusid;
    /**
     * Drives the one-minute polling; it must be cancelled when leaving, or its tasks keep posting
     * requests for a finished activity.
     */
    private Timer mTimer;
    private RequestQueue mRequestQueue;
    private String tempAString, tempBString;
    private String driverNameString;
    private String driverNumberString;
    private LoadingAnimation mLoadingAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_fleet_details);
            // Read again in getParams and deleteRegId, since the stored "user_name" and
            // "server_name" values identify the user and build every request URL.
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FleetDetailsActivity.this);
            String title = "Welcome, " + pref.getString("user_name", null);
            Spannable spannablecenter = new SpannableStringBuilder(title);
            // The span covers the whole title, from index 0 to its length, so the entire action
            // bar text is drawn in the dark grey colour.
            spannablecenter.setSpan(new ForegroundColorSpan(Color.parseColor("#262626")), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            getSupportActionBar().setTitle(spannablecenter);

            initializeViews();

            // Without the extra the toast is shown and unitno stays unset until a response
            // provides one.
            if (getIntent().getStringExtra("unitno") != null) {
                unitno = getIntent().getStringExtra("unitno");

            } else {
                Toast.makeText(this, "unit no is empty", Toast.LENGTH_SHORT).show();
            }


            // A stored "temp" value of "0" hides both temperature cards and their labels; any
            // other value shows them.
            if (pref.getString("temp", null).equals("0")) {
                txtTemperaturea.setVisibility(View.GONE);
                txtTemperatureb.setVisibility(View.GONE);
                tempb.setVisibility(View.GONE);
                tempa.setVisibility(View.GONE);
            } else {
                txtTemperaturea.setVisibility(View.VISIBLE);
                txtTemperatureb.setVisibility(View.VISIBLE);
                tempb.setVisibility(View.VISIBLE);
                tempa.setVisibility(View.VISIBLE);
            }
            // Every request URL is HTTPS to the host saved under "server_name", with the path
            // appended.
            String ip = "https://" + pref.getString("server_name", null);

            Log.d("URRLFleet", ip + Singleton.getInstance().getUrlFleetList());

            // Built once and re-added to the queue on every timer tick, so this listener runs once
            // per minute for as long as polling lasts.
            mStringRequestTrack = new StringRequest(Request.Method.POST, ip + Singleton.getInstance().getUrlFleetList(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Each tick starts the loading animation before sending, so both this listener
                    // and the error listener stop it.
                    mLoadingAnimation.stopAnim();
                    try {
                        Log.d("json==>", response);
                        JSONObject jsonObject = new JSONObject(response);
                        // Only a "status" of "yes" counts as success; any other value shows the
                        // server's "msg" (or a generic text) and leaves the screen as it was.
                        if (jsonObject.getString("status").equals("yes")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("details");
                            // Only the first element of "details" is used; any further entries are
                            // ignored.
                            JSONObject responseobject = jsonArray.getJSONObject(0);
                            vehicleNumber = responseobject.getString("unitname");
                            // Overwrites the Intent value, so the next poll and the Track and
                            // Replay screens use the unit number the server sent back.
                            unitno = responseobject.getString("unitnumber");
                            status = responseobject.getString("status");
                            address = responseobject.getString("locationname");
                            timeHours = responseobject.getString("timehours");
                            lastGeoFence = responseobject.getString("indent");
                            distance = responseobject.getString("distance");
                            speed = responseobject.getString("speed");
                            odo = responseobject.getString("currentodo");
                            reportTime = responseobject.getString("reporttime1");
                            lastCheckTime = responseobject.getString("lastchecktime");
                            statusid = responseobject.getString("statusid");
                            tempAString = responseobject.getString("tempA");
                            tempBString = responseobject.getString("tempB");
                            driverNameString = responseobject.getString("drivername");
                            driverNumberString = responseobject.getString("drivernumber");
                        } else {
                            mDisplay.displayAlert(FleetDetailsActivity.this, jsonObject.optString("msg", "Some error occurred! Please try again after some time!!"));
                            return;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        mDisplay.displayAlert(FleetDetailsActivity.this, "Some error occurred! Please try again after some time!!");
                        return;
                    }

                    // Android's org.json returns the text "null" from getString for a JSON null,
                    // so that text is what is tested here and below and shown as "NA".
                    if(timeHours.equals("null")){
                        mTextViewNoMovement.setText("NA");
                    } else {
                        long timeHoursLong = Long.parseLong(timeHours);
                        // timeHours is in seconds; split it into days, hours, minutes and seconds
                        String timeHoursFormatted = "";
                        // Example: 90061 seconds gives 1 day with 3661 seconds left, then 1 hour
                        // with 61 left, 1 minute and 1 second, shown as "1d 1h 1m 1s".
                        long days = (long) Math.floor(timeHoursLong / (24 * 3600));
                        long daysRemainderSeconds = timeHoursLong % (24 * 3600);

                        long hours = (long) Math.floor(daysRemainderSeconds / 3600);
                        long hoursRemainderSeconds = daysRemainderSeconds % 3600;

                        long minutes = (long) Math.floor(hoursRemainderSeconds / 60);
                        long minutesRemainderSeconds = hoursRemainderSeconds % 60;

                        long seconds = minutesRemainderSeconds;

                        // Leading zero units are dropped: 125 seconds gives "2m 5s", and exactly 0
                        // seconds matches no branch, so the field is set to an empty string.
                        if(days > 0)
                            timeHoursFormatted = days + "d " + hours + "h " + minutes + "m " + seconds + "s";
                        else if (hours > 0 && days == 0)
                            timeHoursFormatted = hours + "h " + minutes + "m " + seconds + "s";
                        else if (minutes > 0 && days == 0  && hours == 0)
                            timeHoursFormatted = minutes + "m " + seconds + "s";
                        else if (minutes == 0 && days == 0  && hours == 0 && seconds != 0)
                            timeHoursFormatted = seconds + "s";

                        mTextViewNoMovement.setText(timeHoursFormatted);
                    }

                    if(distance.equals("null")){
                        mTextViewDistance.setText("NA");
                    } else {
                        mTextViewDistance.setText(distance);
                    }

                    if(lastGeoFence.equals("null")){
                        mTextViewLastGeoFence.setText("NA");
                    } else {
                        mTextViewLastGeoFence.setText(lastGeoFence);
                    }

                    mTextViewVehicleNumber.setText(vehicleNumber);
                    mTextViewStatus.setText(status);
                    mTextViewAddress.setText(address);
                    mTextViewSpeed.setText(speed);
                    mTextViewOdoMeter.setText(odo);

                    txtTemperaturea.setText(tempAString);
                    txtTemperatureb.setText(tempBString);
                    mTextViewDriverName.setText(driverNameString);
                    mTextViewDriverNumber.setText(driverNumberString);

                    // Set again on every response so the call uses the latest driver number.
                    mTextViewDriverNumber.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toast.makeText(FleetDetailsActivity.this, "hi", Toast.LENGTH_SHORT).show();
                            // From API 23 onward CALL_PHONE is a runtime permission; when it is
                            // not granted this tap only asks for it, and a later tap places the
                            // call.
                            if (Build.VERSION.SDK_INT > 22) {
                                if (ActivityCompat.checkSelfPermission(FleetDetailsActivity.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(FleetDetailsActivity.this, new String[]{android.Manifest.permission.CALL_PHONE}, 101);

                                    return;
                                }
                                Intent call = new Intent(Intent.ACTION_CALL);


                                try {
                                    // A "+" is always put before the stored digits, so the
                                    // server's number must not already carry one.
                                    call.setData(Uri.parse("tel:+" + driverNumberString));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                startActivity(call);
                            } else {
                                Intent call = new Intent(Intent.ACTION_CALL);
                                try {
                                    call.setData(Uri.parse("tel:+" + driverNumberString));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                startActivity(call);
                            }
                        }
                    });

                    // The parsed date is discarded; parsing only decides whether both time fields
                    // are updated, and when reportTime fails to parse neither is set and the old
                    // text stays.
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
                    try {
                        sdf1.parse(reportTime);

                        mTextViewReportTime.setText(reportTime);
                        mTextViewLastCheckTime.setText(lastCheckTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // The buttons get their listener only after the first successful response, so
                    // taps before that do nothing and Track never starts with an empty statusid.
                    mButtonTrack.setOnClickListener(FleetDetailsActivity.this);
                    mButtonReplay.setOnClickListener(FleetDetailsActivity.this);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failed polls show an alert but leave the last displayed values in place, and
                    // the timer keeps retrying.
                    mLoadingAnimation.stopAnim();
                    handleError(error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Volley calls this each time the request is sent, so every poll picks up the
                    // current unitno and user name.
                    HashMap<String, String> params = new HashMap<>();
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FleetDetailsActivity.this);
                    params.put("username", pref.getString("user_name", null));
                    params.put("unitno", unitno);

                    return params;
                }
            };

            // First run is immediate, so the screen loads as soon as it is created.
            setRepeatingAsyncTask();

        } catch (NullPointerException e) {

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setRepeatingAsyncTask() {
        // Created on the main thread inside onCreate, so runnables posted to it run there and may
        // touch views and the dialog.
        final Handler handler = new Handler();
        mTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the Timer's own background thread; posting hands the
                // work to the main thread.
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // When offline no request is queued for this tick and an alert is
                            // shown instead; the next tick checks again.
                            if (mCheck.isNetworkAvailable(FleetDetailsActivity.this)) {
                                mLoadingAnimation.startAnim(FleetDetailsActivity.this);
                                mRequestQueue.add(mStringRequestTrack);
                            } else {
                                mDisplay.displayAlert(FleetDetailsActivity.this, "Network connection unavailable!\nPlease check your network " +
                                        "connection...");
                            }
                        } catch (Exception e) {
                            Log.d("error", e.toString());
                        }
                    }
                });
            }
        };
        // Delay 0 and period 60000 ms.
        mTimer.schedule(timerTask, 0, 1000 * 60); // execute for every 1 minute
    }

    /**
     * Shared between onCreate, which builds it, and the timer task, which re-queues it.
     */
    private StringRequest mStringRequestTrack;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Logging out needs a live connection, because the device token is removed on the server
        // before the local flag is cleared.
        if (id == R.id.action_logout) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setTitle("Logout");
            builder.setMessage("Do you want to Logout?");
            builder.setPositiveButton("YES", new android.content.DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int whichButton) {
                    // Checks the active network directly rather than through mCheck.
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo network = cm.getActiveNetworkInfo();

                    if (network != null && network.isConnected()) {
                        dialog.dismiss();
                        // Sends the token removal asynchronously; the activity moves on without
                        // waiting for its result.
                        deleteRegId();
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FleetDetailsActivity.this);
                        // commit writes synchronously, so LoginActivity, started next, sees
                        // "false".
                        pref.edit().putString("user_logged_in", "false").commit();
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        // Clearing the task removes this and any earlier screens, so Back from the
                        // login screen cannot return here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        FleetDetailsActivity.this.finish();
                    } else {
                        try {
                            android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(
                                    FleetDetailsActivity.this);
                            alertDialog.setTitle("No internet Connection");
                            alertDialog.setMessage("Please turn on internet connection to continue");
                            alertDialog.setNegativeButton("close", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            });
                            android.support.v7.app.AlertDialog alert = alertDialog.create();
                            alert.setCancelable(false);
                            alert.show();
                        } catch (Exception e) {

                        }

                    }
                }
            });
            builder.setNegativeButton("NO", new android.content.DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
        // Runs for every item, including logout, so items not handled here still reach the default
        // handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Closes the logout progress dialog, which would otherwise stay attached to the destroyed
        // window.
        if (mLogoutLoading != null) {
            mLogoutLoading.dismiss();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    private void deleteRegId() {
        // Not cancelable, and stored in mLogoutLoading so it can be closed when the activity is
        // destroyed.
        final ProgressDialog loading = ProgressDialog.show(this, "Processing...", "Please wait for a moment...", false, false);
        mLogoutLoading = loading;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FleetDetailsActivity.this);
        String ip = "https://" + pref.getString("server_name", null);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ip + "/alerts/RegIdDeleteFromServer.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A successful reply is only logged; the dialog is left for onDestroy to
                        // close.
                        Log.d("regIdResult", response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On failure the dialog is closed here if still showing, and the error is
                        // only logged.
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                        Log.d("regIdResult", String.valueOf(volleyError));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sends the user name plus the device token kept by SharedPrefManager, so the
                // server can drop that pairing.
                Map<String, String> params = new Hashtable<String, String>();
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FleetDetailsActivity.this);
                params.put("user_name", pref.getString("user_name", null));
                params.put("fcm_token", SharedPrefManager.getInstance(FleetDetailsActivity.this).getDeviceToken());
                return params;
            }
        };
        // Uses the same shared queue as the polling request.
        RequestQueue requestQueue = MySingletonFirebase.getmInstance(this).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    private void initializeViews() {
        mTextViewVehicleNumber = (TextView) findViewById(R.id.activity_fleet_details_textview_vehicle_number);
        mTextViewStatus = (TextView) findViewById(R.id.activity_fleet_details_textview_vehicle_status);
        mTextViewDistance = (TextView) findViewById(R.id.activity_fleet_details_textview_distance);
        mTextViewSpeed = (TextView) findViewById(R.id.activity_fleet_details_textview_vehicle_speed);
        mTextViewAddress = (TextView) findViewById(R.id.activity_fleet_details_textview_address);
        mTextViewOdoMeter = (TextView) findViewById(R.id.activity_fleet_details_textview_odo_meter);
        mTextViewLastGeoFence = (TextView) findViewById(R.id.activity_fleet_details_textview_last_geofence);
        mTextViewNoMovement = (TextView) findViewById(R.id.activity_fleet_details_textview_no_movement);
        mTextViewReportTime = (TextView) findViewById(R.id.activity_fleet_details_textview_reporttime);
        mTextViewLastCheckTime = (TextView) findViewById(R.id.activity_fleet_details_textview_lastchecktime);
        mTextViewDriverName = (TextView) findViewById(R.id.activity_fleet_details_textview_drivername);
        mTextViewDriverNumber = (TextView) findViewById(R.id.activity_fleet_details_textview_drivernumber);

        mButtonReplay = (Button) findViewById(R.id.activity_fleet_details_button_replay);
        mButtonTrack = (Button) findViewById(R.id.activity_fleet_details_button_track);

        tempa = (CardView) findViewById(R.id.tempa);
        tempb = (CardView) findViewById(R.id.tempb);
        txtTemperaturea=(TextView)findViewById(R.id.activity_fleet_details_textview_tempa);
        txtTemperatureb=(TextView)findViewById(R.id.activity_fleet_details_textview_tempb);
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        // Taken from the shared singleton so all requests from this screen go through one queue.
        mRequestQueue = MySingletonFirebase.getmInstance(this).getRequestQueue();

        mLoadingAnimation = new LoadingAnimation(this);
    }

    /**
     * Maps Volley's error subclasses to user messages in order, with the first matching instanceof
     * winning and any other type falling back to a generic message.
     */
    private void handleError(VolleyError error) {
        String display_msg;
        if (error instanceof NetworkError) {
            display_msg = "Cannot connect to Internet...Please check your connection!";
        } else if (error instanceof ServerError) {
            display_msg = "The server could not be found. Please try again after some time!!";
        } else if (error instanceof AuthFailureError) {
            display_msg = "Cannot connect to Internet...Please check your connection!";
        } else if (error instanceof ParseError) {
            display_msg = "Parsing error! Please try again after some time!!";
        } else if (error instanceof NoConnectionError) {
            display_msg = "Cannot connect to Internet...Please check your connection!";
        } else if (error instanceof TimeoutError) {
            display_msg = "Connection TimeOut! Please check your internet connection.";
        } else {
            display_msg = "Some error occurred! Please try again after some time!!";
        }
        mDisplay.displayAlert(this, display_msg);
    }

    @Override
    public void onClick(View view) {
        // Only the Track and Replay buttons are registered with this listener; other ids fall
        // through without action.
        switch (view.getId()) {
            case R.id.activity_fleet_details_button_track:
                Intent trackIntent = new Intent(FleetDetailsActivity.this, TrackActivity.class);
                // Passes the unit number and status id from the last response to the live tracking
                // screen.
                trackIntent.putExtra("unitno", unitno);
                trackIntent.putExtra("statusid",statusid);
                startActivity(trackIntent);
                break;
            case R.id.activity_fleet_details_button_replay:
                Intent replayIntent = new Intent(FleetDetailsActivity.this, ReplayInputActivity.class);
                // The replay screen gets the display name under "unit_name" and the number under
                // "unit_number".
                replayIntent.putExtra("unit_name", vehicleNumber);
                replayIntent.putExtra("unit_number", unitno);
                startActivity(replayIntent);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Stops polling before finishing, as onDestroy does, since this override skips the default
        // Back handling.
        if (mTimer != null) {
            mTimer.cancel();
        }
        finish();
    }
}
