/*
 * Shows the geofence entry and exit records for one unit, time window and set of geofence ids
 * passed in through the launching intent. onCreate sets the action bar title, copies the intent
 * extras into fields, builds a Volley POST that reads those fields as form parameters only when it
 * is sent, and queues it if the network check passes. The success callback parses the JSON
 * "details" array into GeofenceDetail rows and then shows either the empty-state text or a list
 * adapter. Failures go to handleError, which turns the Volley error type into an alert message.
 * The loading animation started before queuing is stopped in both callbacks.
 */
package com.valteria.suveechivehicletracking.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import com.valteria.suveechivehicletracking.adapters.GeofenceDetailAdapter;
import com.valteria.suveechivehicletracking.utilities.CheckNetworkConnection;
import com.valteria.suveechivehicletracking.utilities.DisplayAlert;
import com.valteria.suveechivehicletracking.utilities.GeofenceDetail;
import com.valteria.suveechivehicletracking.utilities.LoadingAnimation;
import com.valteria.suveechivehicletracking.utilities.Singleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceDetailActivity extends AppCompatActivity {

    private ListView mListView;
    private TextView mEmptyView;
    /**
     * Rows parsed from the server response; created empty in initializeViews and only appended to
     * here, so it is the single data source for the adapter.
     */
    private List<GeofenceDetail> mGeofenceList;
    private LoadingAnimation mLoading;

    /**
     * Request filters copied from the intent; they stay null when the intent has no unit_no extra,
     * and getParams sends whatever they hold at send time.
     */
    private String mUnitNo;
    private String mStartDate;
    private String mEndDate;
    private String mStartTime;
    private String mEndTime;
    /**
     * Comma-joined geofence ids as built by GeofenceListActivity, sent to the server as the geoid
     * parameter.
     */
    private String mGeoId;

    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private RequestQueue mRequestQueue;
    private StringRequest mStringRequestGeofenceDetail;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // Any NullPointerException during setup ends onCreate with no output, and any other
        // exception is only printed; either way the steps after the throwing one do not run.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_geofence_detail);

            // With no stored user_name the lookup returns null, and string concatenation renders
            // it as the text "null" in the title.
            String title = "Welcome, " + PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("user_name", null);

            SpannableStringBuilder str = new SpannableStringBuilder(title);
            // The span runs from 0 to title.length(), so the fixed color applies to the whole
            // title.
            str.setSpan(new ForegroundColorSpan(Color.parseColor("#262626")), 0,
                    title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            getSupportActionBar().setTitle(str);
            // Must run before the request is built or queued, because the callbacks and the
            // network check use the views, helpers, row list and queue it creates.
            initializeViews();

            // The other extras are read only when unit_no is present; otherwise all six filter
            // fields stay null.
            if (getIntent().getStringExtra("unit_no") != null) {
                mUnitNo = getIntent().getStringExtra("unit_no");
                mStartDate = getIntent().getStringExtra("start_date");
                mEndDate = getIntent().getStringExtra("end_date");
                mStartTime = getIntent().getStringExtra("start_time");
                mEndTime = getIntent().getStringExtra("end_time");
                mGeoId = getIntent().getStringExtra("geo_id");
            }

            String urlGeofenceDetail = "https://" + PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("server_name", null);

            mStringRequestGeofenceDetail = new StringRequest(Request.Method.POST,
                    urlGeofenceDetail + Singleton.getInstance().getUrlGeofenceData(),
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            // Stopped before parsing so the animation ends even when the response
                            // cannot be parsed.
                            mLoading.stopAnim();

                            try {
                                String status;
                                Log.d("json", response);
                                Log.d("geo id", mGeoId);

                                JSONObject jsonObject = new JSONObject(response);
                                status = jsonObject.getString("status");

                                // Only a status of exactly "yes" is parsed; any other status
                                // leaves the list empty and leads to the empty-state view below.
                                if (status.equals("yes")) {

                                    JSONArray jArray = jsonObject.getJSONArray("details");

                                    // Each element must carry all eleven keys read below;
                                    // getString throws JSONException on a missing key, which jumps
                                    // to the catch and keeps only the rows added before it.
                                    for (int i = 0; i < jArray.length(); i++) {

                                        // jsonObject is reused for the current element, since the
                                        // outer object is no longer needed once details has been
                                        // read.
                                        jsonObject = jArray.getJSONObject(i);

                                        GeofenceDetail geofenceDetail = new GeofenceDetail();
                                        geofenceDetail.setUnitno(jsonObject.getString("tUnitName"));
                                        geofenceDetail.setGeoName(jsonObject.getString("tGeoName"));
                                        geofenceDetail.setEntryLat(jsonObject.getString("tStartLat"));
                                        geofenceDetail.setEntryLon(jsonObject.getString("tStartLon"));
                                        geofenceDetail.setExitLat(jsonObject.getString("tEndLat"));
                                        geofenceDetail.setExitLon(jsonObject.getString("tEndLon"));
                                        geofenceDetail.setEntryAddress(jsonObject.getString("tStartLoc"));
                                        geofenceDetail.setExitAddress(jsonObject.getString("tEndLoc"));
                                        geofenceDetail.setEntryTime(jsonObject.getString("tStartTime"));
                                        geofenceDetail.setExitTime(jsonObject.getString("tEndTime"));
                                        geofenceDetail.setTimeSpent(jsonObject.getString("timespent"));

                                        mGeofenceList.add(geofenceDetail);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Runs even after a parse failure, so a partly parsed response still
                            // shows what it got: three good elements followed by a bad one give
                            // three rows.
                            if (mGeofenceList.isEmpty()) {
                                mEmptyView.setVisibility(View.VISIBLE);
                            } else {
                                mEmptyView.setVisibility(View.GONE);
                                // A new adapter is built over the same list for each successful
                                // response.
                                GeofenceDetailAdapter geofenceDetailAdapter = new
                                        GeofenceDetailAdapter(GeofenceDetailActivity.this, mGeofenceList);
                                mListView.setAdapter(geofenceDetailAdapter);
                            }
                        }

                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // The error path only shows an alert; nothing is retried and the list stays as
                    // it was.
                    mLoading.stopAnim();
                    handleError(error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    // Volley calls this while building the body, so it sees the field values at
                    // send time rather than when the request object was made; null filters go into
                    // the map as they are.
                    Map<String, String> paramsGeofenceDetail = new HashMap<>();
                    paramsGeofenceDetail.put("username", PreferenceManager.getDefaultSharedPreferences
                            (GeofenceDetailActivity.this).getString("user_name", null));
                    paramsGeofenceDetail.put("unit", mUnitNo);
                    paramsGeofenceDetail.put("start_date", mStartDate);
                    paramsGeofenceDetail.put("end_date", mEndDate);
                    paramsGeofenceDetail.put("start_time", mStartTime);
                    paramsGeofenceDetail.put("end_time", mEndTime);
                    paramsGeofenceDetail.put("geoid", mGeoId);
                    return paramsGeofenceDetail;
                }
            };

            // Without a network the request is never queued and the animation never starts, so
            // only the alert appears.
            if (mCheck.isNetworkAvailable(this)) {
                mLoading.startAnim(this);
                mRequestQueue.add(mStringRequestGeofenceDetail);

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
     * Creates the views, helpers, empty row list and the shared request queue from
     * MySingletonFirebase; onCreate calls it once before anything else uses these fields.
     */
    private void initializeViews() {
        mListView = (ListView) findViewById(R.id.activity_geofence_detail_listview);
        mEmptyView = (TextView) findViewById(R.id.activity_geofence_detail_textview_empty);
        mCheck = new CheckNetworkConnection();
        mGeofenceList = new ArrayList<>();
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
