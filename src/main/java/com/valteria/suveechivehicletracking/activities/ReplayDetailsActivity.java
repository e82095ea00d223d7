/*
 * Shows a vehicle's replay records in a list, parsed from a JSON string cached in the default
 * shared preferences under "replay_json", and lets the user open one record or the whole route on
 * a map. onCreate reads the unit number and date range from the launching intent. When all three
 * extras are present, it parses the cached JSON into Replay objects, fills the adapter and reveals
 * the map button. Item clicks and the map button pass the same unit and date extras to the next
 * screens, and item clicks add the chosen record's fields. The logout menu path, when a network is
 * available, queues a POST through deleteRegId, marks the user logged out in preferences and
 * restarts at the login screen in a cleared task.
 */
package com.valteria.suveechivehicletracking.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valteria.suveechivehicletracking.R;
import com.valteria.suveechivehicletracking.adapters.ReplayAdapter;
import com.valteria.suveechivehicletracking.models.Replay;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplayDetailsActivity extends AppCompatActivity {
    /**
     * Holds the progress dialog shown by deleteRegId so that onDestroy can dismiss it if the
     * activity ends while the request is pending.
     */
    private ProgressDialog mLogoutLoading;

    private String mJSON;
    /**
     * One Replay per element of the "data" array, in array order; item-click positions are used as
     * indexes into this list.
     */
    private List<Replay> mReplayList;
    private List<Replay> mTempList;
    private TextView mTextViewEmpty;
    private ListView mListViewReplay;
    private ReplayAdapter mReplayAdapter;
    private int preLast,last;
    private Button mButtonMap;
    /**
     * Set from intent extras only when all three are present; otherwise they stay null and are
     * forwarded as null by the click listeners.
     */
    private String mUnitNo, mStartDate, mEndDate;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A NullPointerException anywhere in this setup is swallowed by the empty catch below, and
        // other exceptions are only printed, so a failure partway leaves later steps, including
        // the click listeners, not done.
        try{

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_replay_details);
            // The title is "Welcome, " plus the stored user name, coloured across its full length;
            // with no stored name, string concatenation yields "Welcome, null".
            String value=PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("user_name",null);
            String first="Welcome, ";
            String next=first+value;
            SpannableStringBuilder SS= new SpannableStringBuilder(next);
            SS.setSpan(new ForegroundColorSpan(Color.parseColor("#262626")),0,next.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            getSupportActionBar().setTitle(SS);
            // Must run before the parsing block, because it creates mReplayList and looks up the
            // views used below.
            initializeViews();

        //check if data is available to show in listview
        if(getIntent().getStringExtra("unitno")!=null && getIntent().getStringExtra("start_date")!=null && getIntent().getStringExtra("end_date")!=null)
        {
            //get data
            mJSON=PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("replay_json",null);

            mUnitNo=getIntent().getStringExtra("unitno");
            mStartDate=getIntent().getStringExtra("start_date");
            mEndDate=getIntent().getStringExtra("end_date");

            //parsing json
            try {

                //get json object
                JSONObject jsonObject = new JSONObject(mJSON);
                // A status other than "yes" shows the server's "msg" text as a long toast and
                // leaves the views as laid out. A missing "status" or "msg" key throws
                // JSONException, which is only printed.
                if(jsonObject.getString("status").equals("yes")) {

                    //get json aray
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // An empty "data" array goes to the else branch, which hides the list and the
                    // map button and shows the empty-state text.
                    if (jsonArray != null && jsonArray.length() > 0) {

                        //List view is visible & textview is hidden
                        mListViewReplay.setVisibility(View.VISIBLE);
                        mTextViewEmpty.setVisibility(View.GONE);

                        //looping through all json Array items
                        Log.d("in Replay", "details");

                        // Each element must carry all ten keys with this exact case (e.g.
                        // "reportTime1", "STATUS"). A missing key throws inside the loop, so
                        // records parsed so far stay in mReplayList but no adapter is ever set.
                        for (int count = 0; count < jsonArray.length(); count++) {

                            JSONObject jsonObjectTest = jsonArray.getJSONObject(count);

                            Replay replay = new Replay();
                            replay.setReportTime(jsonObjectTest.getString("reportTime1"));
                            replay.setSpeed(jsonObjectTest.getString("speed"));
                            replay.setDistance(jsonObjectTest.getString("distance"));
                            replay.setFuel(jsonObjectTest.getString("fuel"));
                            replay.setStatus(jsonObjectTest.getString("STATUS"));
                            replay.setLocation(jsonObjectTest.getString("location"));
                            replay.setLatitude(jsonObjectTest.getString("latitude"));
                            replay.setLongitude(jsonObjectTest.getString("longitude"));
                            replay.setTemperatureA(jsonObjectTest.getString("tempA"));
                            replay.setTemperatureB(jsonObjectTest.getString("tempB"));

                            mReplayList.add(replay);
                        }
                        //refresh adapter
                        Log.d("replay list size", String.valueOf(mReplayList.size()));
                        // The adapter is built once, after the loop, over the fully filled list.
                        mReplayAdapter = new ReplayAdapter(this, mReplayList);
                        mListViewReplay.setAdapter(mReplayAdapter);
                        mListViewReplay.setVisibility(View.VISIBLE);
                        mTextViewEmpty.setVisibility(View.GONE);
                        // The map button appears only when at least one record was parsed.
                        mButtonMap.setVisibility(View.VISIBLE);
                    } else {

                        //no replay data
                        mListViewReplay.setVisibility(View.GONE);
                        mTextViewEmpty.setVisibility(View.VISIBLE);
                        mButtonMap.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else
        {
            // Without the extras, the empty-state text is shown and the map button keeps its
            // layout visibility.
            mListViewReplay.setVisibility(View.GONE);
            mTextViewEmpty.setVisibility(View.VISIBLE);
        }

            //go to single page on click of any item
            mListViewReplay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Record fields are forwarded as strings under the keys "lat", "long",
                    // "speed", "time", "location" and "status"; distance, fuel and temperatures
                    // are not sent.
                    Intent intent = new Intent(ReplayDetailsActivity.this, ReplaySingleActivity.class);
                    intent.putExtra("unitno", mUnitNo);
                    intent.putExtra("start_date", mStartDate);
                    intent.putExtra("end_date", mEndDate);
                    intent.putExtra("lat",mReplayList.get(position).getLatitude());
                    intent.putExtra("speed",mReplayList.get(position).getSpeed());
                    intent.putExtra("time",mReplayList.get(position).getReportTime());
                    intent.putExtra("location",mReplayList.get(position).getLocation());
                    intent.putExtra("status",mReplayList.get(position).getStatus());
                    intent.putExtra("long",mReplayList.get(position).getLongitude());
                    startActivity(intent);
                }
            });

            //to move to replay map
            mButtonMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The map screen receives only the unit and date range, not the parsed
                    // records.
                    Intent intent = new Intent(ReplayDetailsActivity.this, ReplayMapActivity.class);
                    intent.putExtra("unitno", mUnitNo);
                    intent.putExtra("start_date", mStartDate);
                    intent.putExtra("end_date", mEndDate);
                    startActivity(intent);
                }
            });
        }
        catch (NullPointerException e){
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //option menu create
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    //option menu click
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_logout is handled here; every item, including logout, still falls through to
        // the superclass call at the end.
        if(item.getItemId()==R.id.action_logout) {

            //setup alert dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("SuVeechi");
            builder.setMessage("Do you want to Logout?");
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    //check if internet is connected
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    // Without an active connected network nothing is logged out; the user only
                    // sees a non-cancelable dialog whose close button dismisses it.
                    if (networkInfo != null && networkInfo.isConnected()) {

                        dialogInterface.dismiss();
                        // deleteRegId only queues the POST. The preference update and restart
                        // below proceed without waiting for its reply, and finish() leads to
                        // onDestroy dismissing the progress dialog.
                        deleteRegId();

                        // commit() writes synchronously, so the logged-out flag is stored before
                        // the login screen starts.
                        PreferenceManager.getDefaultSharedPreferences(ReplayDetailsActivity.this)
                                .edit()
                                .putString("user_logged_in", "false")
                                .commit();

                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        // CLEAR_TASK together with NEW_TASK removes the existing task's
                        // activities, so Back cannot return to this screen after logout.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();

                    } else {
                        try {

                            //setup alert dialog
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(ReplayDetailsActivity.this);
                            builder1.setTitle("No internet Connection");
                            builder1.setMessage("Please turn on internet connection to continue");
                            builder1.setNegativeButton("close", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });

                            AlertDialog dialog = builder1.create();
                            dialog.setCancelable(false);
                            dialog.show();

                        } catch (Exception e) {

                        }
                    }
                }
            });

            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();

                }
            });
            builder.show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (mLogoutLoading != null) {
            mLogoutLoading.dismiss();
        }
        super.onDestroy();
    }

    private void deleteRegId() {

        // Shown as determinate and not cancelable; it is closed by either the success listener or
        // the error listener, or by onDestroy.
        final ProgressDialog loading = ProgressDialog.show(ReplayDetailsActivity.this, "Processing...", "Please wait for a moment...", false, false);
        mLogoutLoading = loading;
        // The host comes from the "server_name" preference; if that is absent, concatenation puts
        // "null" in the URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://" + PreferenceManager.getDefaultSharedPreferences(ReplayDetailsActivity.this).getString("server_name", null) + "/alerts/RegIdDeleteFromServer.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();
                        Log.d("regIdResult", response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        Log.d("regIdResult", String.valueOf(error));
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Hashtable rejects null values, so a missing user name or device token makes put
                // throw a NullPointerException inside getParams.
                Map<String, String> params = new Hashtable<>();

                params.put("user_name",PreferenceManager.getDefaultSharedPreferences(ReplayDetailsActivity.this)
                        .getString("user_name",null));
                params.put("fcm_token", SharedPrefManager.getInstance(ReplayDetailsActivity.this).getDeviceToken());

                return params;
            }
        };

        // The request goes through the shared queue held by MySingletonFirebase rather than a
        // queue local to this activity.
        RequestQueue requestQueue = MySingletonFirebase.getmInstance(this).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    private void initializeViews() {
        // The views come from activity_replay_details, and the list is created empty here so that
        // onCreate can append parsed records.
        mListViewReplay=(ListView)findViewById(R.id.activity_replay_details_listview);
        mTextViewEmpty=(TextView)findViewById(R.id.activity_replay_details_textview_empty);
        mReplayList = new ArrayList<>();
        mButtonMap=(Button)findViewById(R.id.activity_replay_button_map);

    }

}
