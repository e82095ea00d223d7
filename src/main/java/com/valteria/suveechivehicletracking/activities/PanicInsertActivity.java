/*
 * Shows one vehicle's latest tracking details and lets the user send a panic alert for it.
 * onCreate builds a single POST request to the fleet-list endpoint. Its listener parses the first
 * "details" entry into the string fields and writes them into the text views.
 * setRepeatingAsyncTask re-queues that same request every minute on the main thread until the
 * timer is cancelled by back or onDestroy. The panic button posts the current unitno to a separate
 * endpoint. Logout removes the device token on the server, clears the logged-in flag and restarts
 * at LoginActivity. initializeViews must run before the request is built and the timer starts,
 * because both use the views and helpers it creates.
 */
package com.valteria.suveechivehicletracking.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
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

public class PanicInsertActivity extends AppCompatActivity
{
    /**
     * Holds the dialog shown by deleteRegId so onDestroy can dismiss it; it stays null until
     * logout is confirmed.
     */
    private ProgressDialog mLogoutLoading;

    /**
     * Drives the once-a-minute refresh. It is cancelled in onBackPressed and onDestroy, and is
     * only created if onCreate reaches setRepeatingAsyncTask.
     */
    private Timer mTimer;
    private RequestQueue mRequestQueue;
    /**
     * Built once in onCreate and added to the queue again on every timer tick, so each refresh
     * sends the same listeners and the same parameter logic.
     */
    private StringRequest mStringRequestTrack;
    private LoadingAnimation mLoadingAnimation;
    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private TextView mTextViewVehicleNumber;
    private TextView mTextViewStatus,mTextViewAddress,mTextViewDistance,mTextViewLastGeoFence,
            mTextViewNoMovement, mTextViewOdoMeter, mTextViewReportTime;
    private TextView mTextViewSpeed;
    private Button insertPanic;
    Button mButtonPanic;

    /**
     * Filled from the latest fleet response. A JSON null arrives from getString as the text
     * "null", which the listener turns into "NA" for some of these fields.
     */
    private String unitno, vehicleNumber, status, address, distance, lastGeoFence, timeHours, speed, odo, reportTime,statusid;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_panic_insert);
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(PanicInsertActivity.this);
            String user_name = preferences.getString("user_name", null);
            String str = "Welcome, " + user_name;
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color
                    .parseColor("#262626"));
            // The span runs from 0 to the full length, so the whole "Welcome, ..." title,
            // including the user name, is drawn in the one colour.
            spannableStringBuilder.setSpan(foregroundColorSpan, 0, str.length(), Spannable
                    .SPAN_INCLUSIVE_INCLUSIVE);
            getSupportActionBar().setTitle(spannableStringBuilder);

            // Must come before the request is built, because the response listeners and the timer
            // use mLoadingAnimation, mDisplay, mRequestQueue and the text views set up here.
            initializeViews();

            // If the extra is missing only a toast is shown; unitno stays null, and getParams
            // sends that until a response supplies a value.
            if (getIntent().getStringExtra("unitno") != null)
                unitno = getIntent().getStringExtra("unitno");
            else
                Toast.makeText(this, "unit no is empty", Toast.LENGTH_SHORT).show();

            // The host comes from the server_name preference and the path from Singleton, so both
            // must be set before this screen opens.
            String url = "https://" + preferences.getString("server_name", null) + Singleton.getInstance().getUrlFleetList();
            mStringRequestTrack = new StringRequest(Request.Method.POST, url, new Response
                    .Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    // Stopped before parsing so the animation ends on every path, including the
                    // early returns below.
                    mLoadingAnimation.stopAnim();

                    try
                    {
                        Log.d("json==>",response);
                        JSONObject jsonObject = new JSONObject(response);
                        // Only the exact value "yes" counts as success. Any other value shows the
                        // server's "msg" (or a default text) and returns, leaving the views as
                        // they were.
                        String status = jsonObject.getString("status");
                        if (status.equals("yes"))
                        {
                            JSONArray arrayDetails = jsonObject.getJSONArray("details");
                            // Only the first element of "details" is read; an empty array throws
                            // JSONException and falls into the generic alert.
                            JSONObject jsonObjectTrack = arrayDetails.getJSONObject(0);
                            vehicleNumber = jsonObjectTrack.getString("unitname");
                            // unitno is replaced by the server's unitnumber, and the next refresh
                            // and any later panic upload send this value.
                            unitno = jsonObjectTrack.getString("unitnumber");
                            // Qualified with the outer class because the local variable status
                            // declared above hides the field inside this block.
                            PanicInsertActivity.this.status = jsonObjectTrack.getString("status");
                            address = jsonObjectTrack.getString("locationname");
                            timeHours = jsonObjectTrack.getString("timehours");
                            lastGeoFence = jsonObjectTrack.getString("indent");
                            distance = jsonObjectTrack.getString("distance");
                            speed = jsonObjectTrack.getString("speed");
                            odo = jsonObjectTrack.getString("currentodo");
                            reportTime = jsonObjectTrack.getString("reporttime1");
                            statusid = jsonObjectTrack.getString("statusid");
                        } else
                        {
                            mDisplay.displayAlert(PanicInsertActivity.this, jsonObject.optString("msg", "Some error occurred! Please try again after some time!!"));
                            return;
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                        mDisplay.displayAlert(PanicInsertActivity.this, "Some error occurred! Please try again after some time!!");
                        return;
                    }

                    // timehours is a count of seconds. Example: 93784 → 1 day, remainder 7384 → 2
                    // h, remainder 184 → 3 m, 4 s, shown as "1d 2h 3m 4s".
                    if (timeHours.equals("null"))
                    {
                        mTextViewNoMovement.setText("NA");
                    } else
                        {
                        long secondsLeft = Long.parseLong(timeHours);
                        long days = (long)Math.floor(secondsLeft / 86400);
                        secondsLeft = secondsLeft % 86400;
                        long hours = (long)Math.floor(secondsLeft / 3600);
                        secondsLeft = secondsLeft % 3600;
                        long minutes = (long)Math.floor(secondsLeft / 60);
                        secondsLeft = secondsLeft % 60;
                        String dhmsMsg = "";
                        // Output starts at the largest non-zero unit, so 125 seconds shows "2m
                        // 5s". A total of 0 matches no branch and leaves the view empty. A
                        // non-numeric value throws NumberFormatException, which this listener does
                        // not catch.
                        if(days > 0){
                            dhmsMsg =   days + "d " +
                                    hours + "h " +
                                    minutes + "m " +
                                    secondsLeft + "s"
                            ;
                        } else if(hours > 0 && days == 0){
                            dhmsMsg = hours + "h " +
                                    minutes + "m " +
                                    secondsLeft + "s";
                        } else  if(minutes > 0 && days == 0 && hours == 0){
                            dhmsMsg = minutes + "m " +
                                    secondsLeft + "s";
                        } else  if(minutes == 0 && days == 0 && hours == 0 && secondsLeft != 0){
                            dhmsMsg = secondsLeft + "s";
                        }

                        mTextViewNoMovement.setText(dhmsMsg);
                    }

                    if(distance.equals("null"))
                        mTextViewDistance.setText("NA");
                    else
                        mTextViewDistance.setText(distance);

                    if(lastGeoFence.equals("null"))
                        mTextViewLastGeoFence.setText("NA");
                    else
                    mTextViewLastGeoFence.setText(lastGeoFence);

                    mTextViewVehicleNumber.setText(vehicleNumber);
                    // The local status is out of scope here, so this reads the field assigned from
                    // the response.
                    mTextViewStatus.setText(status);
                    mTextViewAddress.setText(address);
                    mTextViewSpeed.setText(speed);
                    mTextViewOdoMeter.setText(odo);

                    // The parse only checks the format and its result is discarded. If the text
                    // does not fit "yy-MM-dd HH:mm:ss", the view keeps its previous text.
                    SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
                    try {
                        sdf.parse(reportTime);
                        mTextViewReportTime.setText(reportTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // Stops the animation started by the timer tick before handleError shows its
                    // alert.
                    mLoadingAnimation.stopAnim();
                    handleError(error);
                }
            })
            {
                // Called by Volley each time the request is sent, so every refresh reads the
                // current user_name preference and the current unitno.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError
                {
                    SharedPreferences preferences = PreferenceManager
                            .getDefaultSharedPreferences(PanicInsertActivity.this);
                    String user_name = preferences.getString("user_name", null);


                    Map<String, String> params = new HashMap<>();
                    params.put("username", user_name);
                    params.put("unitno",unitno);

                    return params;
                }
            };

            // Reached only if nothing above throws; otherwise no periodic refresh happens.
            setRepeatingAsyncTask();
        }
        catch (NullPointerException e){}
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private void setRepeatingAsyncTask() {

        // Created on the main thread, so the posted runnable touches views and the queue on the UI
        // thread while the Timer thread only schedules.
        final Handler handler = new Handler();

        mTimer = new Timer();
        // Delay 0 and period 60000 ms: the first fetch starts at once, then one follows every
        // minute.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // Network is checked on every tick, so while offline the alert
                            // reappears each minute.
                            if (mCheck.isNetworkAvailable(PanicInsertActivity.this))
                            {
                                mLoadingAnimation.startAnim(PanicInsertActivity.this);
                                mRequestQueue.add(mStringRequestTrack);
                            } else {
                                mDisplay.displayAlert(PanicInsertActivity.this,
                                        "Network connection unavailable!\nPlease check your " +
                                                "network connection...");
                            }
                        }
                        catch(Exception e)
                        {
                            Log.d("error",e.toString());
                        }
                    }
                });
            }
        }, 0, 60000);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Only the logout item is handled here; every item, logout included, is still passed to
        // the superclass.
        if (id == R.id.action_logout) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Logout");
            builder.setMessage("Do you want to Logout?");
            builder.setPositiveButton("YES",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Logout needs a connection, because the token deletion is a server call. With
                    // no network a non-cancellable dialog is shown and the user stays logged in.
                    ConnectivityManager conMgr = (ConnectivityManager) PanicInsertActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
                    if (netInfo == null || !netInfo.isConnected()) {

                        try
                        {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(PanicInsertActivity.this);
                            alertDialog.setTitle("No internet Connection");
                            alertDialog.setMessage("Please turn on internet connection to continue");

                            alertDialog.setNegativeButton("close", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alert = alertDialog.create();
                            alert.setCancelable(false);
                            alert.show();
                        } catch (Exception e)
                        {

                        }
                    }
                    else
                    {
                        // Order: deleteRegId queues the server call, then the flag is saved
                        // synchronously with commit. LoginActivity then starts with
                        // CLEAR_TASK|NEW_TASK so the back stack is dropped, and this activity
                        // finishes.
                        dialog.dismiss();

                        deleteRegId();
                        PreferenceManager.getDefaultSharedPreferences(PanicInsertActivity.this)
                                .edit().putString("user_logged_in", "false").commit();
                        Intent intent = new Intent(getApplicationContext(), LoginActivity
                                .class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent
                                .FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        PanicInsertActivity.this.finish();
                    }
                }
            });

            builder.setNegativeButton("NO",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();


        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onDestroy() {
        // deleteRegId's success listener only logs, so on that path this is where the logout
        // dialog is closed as the activity goes away.
        if (mLogoutLoading != null) {
            mLogoutLoading.dismiss();
        }
        // Stops further ticks so no runnable posts work to a destroyed activity.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    private void deleteRegId() {
        //Showing a progress dialog
        final ProgressDialog loading = ProgressDialog.show(this, "Processing...",
                "Please wait for a moment...", false, false);
        // Kept in a field because the request may still be pending when finish() runs.
        mLogoutLoading = loading;

        final SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(PanicInsertActivity.this);
        String server_name = preferences.getString("server_name", null);
        // Uses the same server_name preference as the fleet request, with a fixed path.
        String url_id_delete = "https://" +server_name+ "/alerts/RegIdDeleteFromServer.php";

        //Creating a string request
        StringRequest stringRequest = new StringRequest(Request.Method.POST,url_id_delete,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //Logging the response
                        Log.d("regIdResult", response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                //dismissing the progress dialog
                loading.dismiss();
                //Logging the error
                Log.d("regIdResult", String.valueOf(volleyError));
            }
        }) {
            // Hashtable throws NullPointerException for a null value, so both user_name and the
            // stored device token must exist when this request is sent.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Creating parameters
                Map<String,String> params = new Hashtable<String, String>();

                final SharedPreferences preferences = PreferenceManager
                        .getDefaultSharedPreferences(PanicInsertActivity.this);
                String user_name = preferences.getString("user_name", null);

                //Adding parameters
                params.put("user_name", user_name);
                params.put("fcm_token", SharedPrefManager.getInstance(PanicInsertActivity.this)
                        .getDeviceToken());

                //returning parameters
                return params;
            }
        };

        //Creating a request queue
        RequestQueue requestQueue = MySingletonFirebase.getmInstance(this).getRequestQueue();

        //Adding request to the queue
        requestQueue.add(stringRequest);
    }


    /**
     * Binds the views from activity_panic_insert and creates the helpers the request and timer
     * need. mRequestQueue is the shared queue from MySingletonFirebase, also used by the panic and
     * logout requests.
     */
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
        mButtonPanic = (Button) findViewById(R.id.activity_panic_insert);

        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mRequestQueue = MySingletonFirebase.getmInstance(this).getRequestQueue();
        mLoadingAnimation = new LoadingAnimation(this);

        // Each tap sends a new panic request with no guard, so repeated taps queue repeated
        // uploads.
        mButtonPanic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadPanicDetails();
            }
        });


    }

    /**
     * Shows a non-cancellable dialog, which is dismissed by both the success and error listeners.
     * The server's reply text is shown unchanged as a toast.
     */
    private void uploadPanicDetails() {
        final ProgressDialog loading = ProgressDialog.show(this, "Processing...", "Please wait for a moment...", false, false);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PanicInsertActivity.this);

        String server_name = preferences.getString("server_name", null);

        String url = "https://"+server_name+"/alerts/panic_insert_php.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST,url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();
                        Log.d("query1",response);
                        Toast.makeText(PanicInsertActivity.this, response, Toast.LENGTH_SHORT).show();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loading.dismiss();
                Log.d("Eroor","ERrror");

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new Hashtable<String, String>();

                // The key here is "unit", unlike "unitno" in the fleet request. A null unitno
                // makes Hashtable.put throw when Volley builds the body.
                params.put("unit", unitno);
                return params;
            }
        };

        RequestQueue requestQueue = MySingletonFirebase.getmInstance(this).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Maps the Volley error type to a user message. The first matching instanceof wins, so order
     * matters, and any type not listed gets the generic text.
     */
    private void handleError(VolleyError volleyError)
    {
        String msg = "";
        if (volleyError instanceof NetworkError) {
            msg = "Cannot connect to Internet...Please check your connection!";
        } else if (volleyError instanceof ServerError) {
            msg = "The server could not be found. Please try again after some time!!";
        } else if (volleyError instanceof AuthFailureError) {
            msg = "Cannot connect to Internet...Please check your connection!";
        } else if (volleyError instanceof ParseError) {
            msg = "Parsing error! Please try again after some time!!";
        } else if (volleyError instanceof NoConnectionError) {
            msg = "Cannot connect to Internet...Please check your connection!";
        } else if (volleyError instanceof TimeoutError) {
            msg = "Connection TimeOut! Please check your internet connection.";
        }else {
            msg = "Some error occurred! Please try again after some time!!";
        }

        mDisplay.displayAlert(this,msg);
    }

    @Override
    public void onBackPressed()
    {
        // Cancels the refresh and finishes directly instead of calling the superclass.
        if (mTimer != null)
            mTimer.cancel();
        finish();
    }
}
