/*
 * Shows a consolidated report for one unit over a date range. onCreate reads the unit number and
 * the start and end dates from the launching intent, builds a Volley POST aimed at the host in the
 * "server_name" preference, and queues it only when a network is available. The response listener
 * turns the "details" array into Consolidate rows, rewriting each report date from yyyy-MM-dd to
 * dd-MM-yyyy, and then either shows the empty-state text or binds the rows to the list through
 * ConsolidateAdapter. A failed request stops the loading animation and shows an alert chosen by
 * error type.
 */
package com.valteria.suveechivehicletracking.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.valteria.suveechivehicletracking.adapters.ConsolidateAdapter;
import com.valteria.suveechivehicletracking.utilities.CheckNetworkConnection;
import com.valteria.suveechivehicletracking.utilities.Consolidate;
import com.valteria.suveechivehicletracking.utilities.DisplayAlert;
import com.valteria.suveechivehicletracking.utilities.LoadingAnimation;
import com.valteria.suveechivehicletracking.utilities.Singleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsolidateActivity extends AppCompatActivity {

    private ListView mListView;
    /**
     * Filled only by the response listener, and cleared there before each parse so that rows from
     * an earlier response are not shown twice.
     */
    private List<Consolidate> mConsolidateList;

    private TextView mEmptyView;

    private RequestQueue mRequestQueue;
    private StringRequest mStringRequestConsolidate;
    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private LoadingAnimation mLoading;

    /**
     * These three fields are set together, and only when the intent carries "unit_no"; otherwise
     * they are still null when getParams reads them.
     */
    private String mUnitNumber;
    private String mStartDate;
    private String mEndDate;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_consolidate_report);

            // The span runs from index 0 to the full title length, so the fixed colour covers the
            // whole "Welcome, " line, user name included.
            String name = "Welcome, " + PreferenceManager.getDefaultSharedPreferences(this).getString("user_name", null);
            SpannableStringBuilder SS = new SpannableStringBuilder(name);
            SS.setSpan(new ForegroundColorSpan(Color.parseColor("#262626")), 0, name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            getSupportActionBar().setTitle(SS);

            // Must run before the request is built and queued, because the listeners, the network
            // check and the queue all use the helpers and views created there.
            initializeViews();

            // The "unit_no" extra decides whether any of the three extras are read, so a start or
            // end date sent without it is ignored.
            if (getIntent().getStringExtra("unit_no") != null) {
                mUnitNumber = getIntent().getStringExtra("unit_no");
                mStartDate = getIntent().getStringExtra("start_date");
                mEndDate = getIntent().getStringExtra("end_date");
            }

            String ipAddress = PreferenceManager.getDefaultSharedPreferences(this).getString("server_name", null);

            mStringRequestConsolidate = new StringRequest(Request.Method.POST, "https://" + ipAddress + Singleton.getInstance().getUrlConsolidatedData(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Stopped before parsing so the animation ends even if the JSON turns out to
                    // be malformed.
                    mLoading.stopAnim();
                    try {
                        Log.d("json", response);
                        JSONObject object = new JSONObject(response);
                        // For any status other than "yes" the list is left untouched, so on a
                        // first response it stays empty and the empty view appears.
                        if(object.getString("status").equals("yes")) {
                            JSONArray array = object.getJSONArray("details");
                            mConsolidateList.clear();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject json = array.getJSONObject(i);
                                Consolidate consolidate = new Consolidate();
                                consolidate.setUnitName(json.getString("unitname"));
                                consolidate.setDistance(json.getString("dist"));
                                consolidate.setWorkingHours(json.getString("workinghour"));

                                // Both formats are built for each row; the server's yyyy-MM-dd
                                // value is parsed and re-emitted as dd-MM-yyyy, putting the day
                                // first and the year last.
                                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                                SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
                                try {
                                    consolidate.setReportDate(outputFormat.format(inputFormat.parse(json.getString("reportdate"))));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                mConsolidateList.add(consolidate);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs whether or not parsing succeeded, so the screen always ends in either
                    // the empty view or a filled list.
                    if(mConsolidateList.isEmpty()) {
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                    else {
                        mEmptyView.setVisibility(View.GONE);
                        // A new adapter is built for each successful response and replaces
                        // whatever the list showed before.
                        ConsolidateAdapter adapter = new ConsolidateAdapter(ConsolidateActivity.this, mConsolidateList);
                        mListView.setAdapter(adapter);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    mLoading.stopAnim();
                    handleError(error);
                }
            }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("username", PreferenceManager.getDefaultSharedPreferences(ConsolidateActivity.this).getString("user_name", null));
                    params.put("unit", mUnitNumber);
                    params.put("start_date", mStartDate);
                    params.put("end_date", mEndDate);
                    return params;
                }
            };
            // Without a network no request is queued and the loading animation is never started;
            // only the alert appears.
            if (mCheck.isNetworkAvailable(this)) {
                mLoading.startAnim(this);
                mRequestQueue.add(mStringRequestConsolidate);
            } else {
                mDisplay.displayAlert(this, "Network connection unavailable. Please check your network connection...");
            }
        } catch(NullPointerException e) {

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the list, the helpers and the shared request queue that onCreate and both response
     * listeners depend on.
     */
    private void initializeViews() {
        mListView = (ListView) findViewById(R.id.activity_consolidate_report_listview);
        mEmptyView = (TextView) findViewById(R.id.activity_consolidate_report_textview_empty);
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mLoading = new LoadingAnimation(this);
        mConsolidateList = new ArrayList<>();
        mRequestQueue = MySingletonFirebase.getmInstance(this).getRequestQueue();
    }

    /**
     * Tests the error type in the order written and takes the first match; NetworkError,
     * AuthFailureError and NoConnectionError all produce the same connection message, and any
     * other type gets the generic text.
     */
    private void handleError(VolleyError error) {
        String errMsg;
        if (error instanceof NetworkError) {
            errMsg = "Cannot connect to Internet...Please check your connection!";
        } else if (error instanceof ServerError) {
            errMsg = "The server could not be found. Please try again after some time!!";
        } else if (error instanceof AuthFailureError) {
            errMsg = "Cannot connect to Internet...Please check your connection!";
        } else if (error instanceof ParseError) {
            errMsg = "Parsing error! Please try again after some time!!";
        } else if (error instanceof NoConnectionError) {
            errMsg = "Cannot connect to Internet...Please check your connection!";
        } else if (error instanceof TimeoutError) {
            errMsg = "Connection TimeOut! Please check your internet connection.";
        } else {
            errMsg = "Some error occurred! Please try again after some time!!";
        }
        mDisplay.displayAlert(this, errMsg);
    }
}
