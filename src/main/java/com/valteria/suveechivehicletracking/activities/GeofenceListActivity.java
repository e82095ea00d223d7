/*
 * Lists the geofences available for one unit and time window, lets the user pick some, and opens
 * GeofenceDetailActivity for the picked ones. onCreate copies the filters from the intent, builds
 * a Volley POST with those filters as form parameters, wires the submit button and queues the
 * request when the network check passes. The response fills mGeofenceList from the JSON "details"
 * array and installs a GeofenceListAdapter that is also handed this activity. The selected ids
 * live in a public list with accessors, and submit joins them with commas and forwards them,
 * together with the same filters, as the geo_id extra.
 */
package com.valteria.suveechivehicletracking.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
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
import com.valteria.suveechivehicletracking.adapters.GeofenceListAdapter;
import com.valteria.suveechivehicletracking.models.Geofence;
import com.valteria.suveechivehicletracking.utilities.CheckNetworkConnection;
import com.valteria.suveechivehicletracking.utilities.DisplayAlert;
import com.valteria.suveechivehicletracking.utilities.LoadingAnimation;
import com.valteria.suveechivehicletracking.utilities.Singleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceListActivity extends AppCompatActivity {

    /**
     * Ids of the chosen geofences; public and reachable through the accessors below from any code
     * holding this activity. Submit joins its entries with commas into the geo_id extra.
     */
    public List<String> mSelectedList;
    private ListView mListView;
    private TextView mEmptyView;
    private Button mButtonSubmit;
    /**
     * Geofences parsed from the response, each holding an id and a name.
     */
    private List<Geofence> mGeofenceList;
    private LoadingAnimation mLoading;

    /**
     * Filters from the intent; null when unit_no is missing, and passed unchanged both to this
     * request and to the detail screen.
     */
    private String mUnitNumber;
    private String mStartDate;
    private String mEndDate;
    private String mStartTime;
    private String mEndTime;

    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private RequestQueue mRequestQueue;
    private StringRequest mStringRequestGeofenceList;

    public List<String> getmSelectedList() {
        return mSelectedList;
    }

    /**
     * Replaces the list object itself, so the clear in the response callback and the check on
     * submit act on whichever list was set last.
     */
    public void setmSelectedList(List<String> mSelectedList) {
        this.mSelectedList = mSelectedList;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // Any NullPointerException during setup ends onCreate with no output, and any other
        // exception is only printed; the steps after the throwing one, including wiring the submit
        // button, then do not run.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_geofence_list);

            // With no stored user_name the title reads "Welcome, null" because concatenation turns
            // null into that text.
            String title = "Welcome, " + PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("user_name", null);

            SpannableStringBuilder str = new SpannableStringBuilder(title);
            str.setSpan(new ForegroundColorSpan(Color.parseColor("#262626")), 0,
                    title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            getSupportActionBar().setTitle(str);
            // Must run before the request, the listener and the network check, all of which use
            // the fields it creates, including the empty selection list.
            initializeViews();

            // The other extras are read only when unit_no is present; otherwise all five filter
            // fields stay null.
            if (getIntent().getStringExtra("unit_no") != null) {
                mUnitNumber = getIntent().getStringExtra("unit_no");
                mStartDate = getIntent().getStringExtra("start_date");
                mEndDate = getIntent().getStringExtra("end_date");
                mStartTime = getIntent().getStringExtra("start_time");
                mEndTime = getIntent().getStringExtra("end_time");
            }

            String urlGeofenceList = "https://" + PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("server_name", null);

            mStringRequestGeofenceList = new StringRequest(Request.Method.POST,
                    urlGeofenceList + Singleton.getInstance().getUrlGeofenceList(),
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            // Stopped first so the animation ends even if parsing throws.
                            mLoading.stopAnim();

                            try {
                                String status;

                                Log.d("json", response);
                                JSONObject jsonObject = new JSONObject(response);
                                status = jsonObject.getString("status");

                                // Only a status of exactly "yes" is parsed; anything else leaves
                                // the list empty and shows the empty-state text.
                                if (status.equals("yes")) {

                                    JSONArray jArray = jsonObject.getJSONArray("details");

                                    // Each element needs both id and geofencename; a missing key
                                    // throws JSONException, ending the loop and keeping only the
                                    // geofences added before it.
                                    for (int i = 0; i < jArray.length(); i++) {

                                        jsonObject = jArray.getJSONObject(i);

                                        Geofence geofence = new Geofence();
                                        geofence.setId(jsonObject.getString("id"));
                                        geofence.setName(jsonObject.getString("geofencename"));
                                        mGeofenceList.add(geofence);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Also reached after a parse failure, so any geofences parsed before
                            // the failure are still shown.
                            if (mGeofenceList.isEmpty()) {
                                mEmptyView.setVisibility(View.VISIBLE);
                            } else {
                                mEmptyView.setVisibility(View.GONE);

                                // Clears any earlier selection before a new adapter is attached,
                                // so ids picked against a previous adapter are not submitted.
                                mSelectedList.clear();
                                // The activity is passed again as the third argument, giving the
                                // adapter a reference through which the public selection list is
                                // reachable.
                                GeofenceListAdapter geofenceListAdapter = new
                                        GeofenceListAdapter(GeofenceListActivity.this, mGeofenceList,
                                        GeofenceListActivity.this);
                                mListView.setAdapter(geofenceListAdapter);

                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    mLoading.stopAnim();
                    // The error path only shows an alert; the list stays empty and submit then
                    // reports that nothing is selected.
                    handleError(error);
                }
            }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    // Built by Volley at send time from the current field values; unlike the
                    // detail request it sends no geoid.
                    Map<String, String> paramsGeofenceList = new HashMap<>();
                    paramsGeofenceList.put("username", PreferenceManager.getDefaultSharedPreferences
                            (GeofenceListActivity.this).getString("user_name", null));
                    paramsGeofenceList.put("unit", mUnitNumber);
                    paramsGeofenceList.put("start_date", mStartDate);
                    paramsGeofenceList.put("end_date", mEndDate);
                    paramsGeofenceList.put("start_time", mStartTime);
                    paramsGeofenceList.put("end_time", mEndTime);
                    return paramsGeofenceList;
                }
            };

            // Wired before the request is queued, so the button responds even when the request
            // fails or is never sent.
            mButtonSubmit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // With nothing selected only a toast appears, which is also what happens when
                    // the geofence list never loaded.
                    if (mSelectedList.isEmpty()) {
                        Toast.makeText(GeofenceListActivity.this, "Please select atleast one geofence...",
                                Toast.LENGTH_SHORT).show();
                    } else {

                        // The five filters are forwarded unchanged so the detail request uses the
                        // same unit and time window as this list.
                        Intent intent = new Intent(GeofenceListActivity.this, GeofenceDetailActivity.class);
                        intent.putExtra("unit_no", mUnitNumber);
                        intent.putExtra("start_date", mStartDate);
                        intent.putExtra("end_date", mEndDate);
                        intent.putExtra("start_time", mStartTime);
                        intent.putExtra("end_time", mEndTime);
                        // Example: selections "4" and "9" become "4,9", which
                        // GeofenceDetailActivity sends unchanged as its geoid parameter.
                        String geoIds = TextUtils.join(",", mSelectedList);
                        intent.putExtra("geo_id", geoIds);
                        startActivity(intent);
                    }
                }
            });

            // Without a network the request is never queued and the animation never starts; only
            // the alert appears.
            if (mCheck.isNetworkAvailable(this)) {
                mLoading.startAnim(this);
                mRequestQueue.add(mStringRequestGeofenceList);

            } else {
                mDisplay.displayAlert(this, "Network connection unavailable. Please check your" +
                        " network connection...");
            }

        }

        catch (NullPointerException nullPointer) {
        }

        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the views, helpers, empty geofence and selection lists and the shared request queue;
     * onCreate calls it once before these fields are used.
     */
    private void initializeViews() {

        mListView = (ListView) findViewById(R.id.activity_geofence_listview);
        mEmptyView = (TextView) findViewById(R.id.activity_geofence_textview_empty);
        mButtonSubmit = (Button) findViewById(R.id.activity_geofence_button_submit);

        mGeofenceList = new ArrayList<>();
        mSelectedList = new ArrayList<>();
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mLoading = new LoadingAnimation(this);
        mRequestQueue = MySingletonFirebase.getmInstance(this).getRequestQueue();
    }

    /**
     * Types are checked in the order written and the first match wins, so an error that is a
     * subclass of an earlier type gets that earlier message; unmatched types get the generic
     * message.
     */
    private void handleError (VolleyError error) {

        String message;

        if ( error instanceof NetworkError) {
            message = "Cannot connect to Internet...Please check your connection!";

        } else if (error instanceof ServerError ) {
            message = "The server could not be found. Please try again after some time!!";

        } else if (error instanceof AuthFailureError) {
            message = "Cannot connect to Internet...Please check your connection!";

        } else if (error instanceof ParseError) {
            message = "Parsing error! Please try again after some time!!";

        } else if (error instanceof NoConnectionError) {
            message = "Cannot connect to Internet...Please check your connection!";

        } else if (error instanceof TimeoutError) {
            message = "Connection TimeOut! Please check your internet connection.";

        }
        else{
            message = "Some error occurred! Please try again after some time!!";
        }

        // Every error type ends in one alert shown in this activity.
        mDisplay.displayAlert(this, message);
    }
}
