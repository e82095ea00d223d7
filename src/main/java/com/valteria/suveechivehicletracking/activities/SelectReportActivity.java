/*
 * Shows the reports menu: a vehicle spinner, start and end fields, and the fixed list of report
 * names. onCreate fills the fields with today from midnight to now, then posts the username to the
 * fleet list and fills two parallel lists, vehicle names for the spinner and unit numbers under
 * the same indexes. A tap on a report calls openReport, which reads the spinner position and
 * splits both fields into date and time parts for the chosen screen's extras. initializeViews must
 * run before the request is built, because the response and error listeners use the fields it
 * sets.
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
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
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
import com.valteria.suveechivehicletracking.adapters.ReportsAdapter;
import com.valteria.suveechivehicletracking.utilities.CheckNetworkConnection;
import com.valteria.suveechivehicletracking.utilities.DisplayAlert;
import com.valteria.suveechivehicletracking.utilities.LoadingAnimation;
import com.valteria.suveechivehicletracking.utilities.Singleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * Reports menu: a vehicle of the user's fleet, a start and an end (dd-MM-yyyy HH:mm:ss) and the
 * list of reports; a report row opens its screen for that vehicle and period.
 */
public class SelectReportActivity extends AppCompatActivity {

    /**
     * Stays without an adapter until the fleet response arrives, so its selected position is -1
     * until then or when no vehicle came back.
     */
    private Spinner mSpinnerVehicle;
    private EditText mEditTextStart, mEditTextEnd;
    private ListView mListView;
    /**
     * Parallel lists: index i of the names (shown in the spinner) belongs to index i of the unit
     * numbers (sent to reports).
     */
    private List<String> mUnitNameList, mUnitNumberList;

    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private LoadingAnimation mLoading;
    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_select_report);

            // A missing user_name is concatenated as the text "null".
            String welcome = "Welcome, " + PreferenceManager.getDefaultSharedPreferences(this).getString("user_name", null);
            Spannable wordtoSpan = new SpannableStringBuilder(welcome);
            // The span runs from 0 to the full length, so the whole title takes the one colour.
            wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#262626")), 0, welcome.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            getSupportActionBar().setTitle(wordtoSpan);
            initializeViews();

            // Today from midnight until now, as ReplayInputActivity starts.
            Calendar c = Calendar.getInstance();
            // Calendar.MONTH counts from 0, so 1 is added; day and month are zero-padded to two
            // digits to match dd-MM-yyyy.
            mEditTextStart.setText(String.format("%02d", c.get(Calendar.DAY_OF_MONTH)) + "-" + String.format("%02d", c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR) + " " + "00:00:00");
            // HOUR_OF_DAY gives the 24-hour clock, so afternoon times are written as 13 to 23 and
            // stay in the HH:mm:ss form.
            mEditTextEnd.setText(String.format("%02d", c.get(Calendar.DAY_OF_MONTH)) + "-" + String.format("%02d", c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR) + " " + String.format("%02d", c.get(Calendar.HOUR_OF_DAY)) + ":" + String.format("%02d", c.get(Calendar.MINUTE)) + ":" + String.format("%02d", c.get(Calendar.SECOND)));

            // openReport compares against these exact strings, and any name that matches no branch
            // opens the coil entry screen, so renaming one here changes where it leads.
            final List<String> reportList = Arrays.asList("Replay", "Geofence Report", "Consolidated Report", "Created Locations", "Coil Entry");
            mListView.setAdapter(new ReportsAdapter(this, reportList));
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The click position indexes this same list, which is also what the adapter
                    // shows, so both must stay in the same order.
                    openReport(reportList.get(position));
                }
            });

            String url = "https://" + PreferenceManager.getDefaultSharedPreferences(this).getString("server_name", null);
            StringRequest stringRequestFleet = new StringRequest(Request.Method.POST, url + Singleton.getInstance().getUrlFleetList(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Stopped before parsing, so the loading animation ends even when the JSON is
                    // bad.
                    mLoading.stopAnim();
                    try {
                        Log.d("json", response);
                        JSONObject jsonObject = new JSONObject(response);
                        // Any status other than "yes" adds no vehicles, leaving the spinner empty
                        // and the vehicle-bound reports blocked in openReport.
                        if (jsonObject.getString("status").equals("yes")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("details");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                mUnitNameList.add(jsonArray.getJSONObject(i).getString("unitname"));
                                mUnitNumberList.add(jsonArray.getJSONObject(i).getString("unitnumber"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Built after the try, so the spinner gets an adapter even when parsing fails;
                    // it holds whatever names were added before the failure.
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(SelectReportActivity.this, android.R.layout.simple_spinner_item, mUnitNameList);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    mSpinnerVehicle.setAdapter(adapter);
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
                    // Sent as a form body of the POST; the server is asked for the fleet of the
                    // stored user.
                    Map<String, String> params = new HashMap<>();
                    params.put("username", PreferenceManager.getDefaultSharedPreferences(SelectReportActivity.this).getString("user_name", null));
                    return params;
                }
            };

            // When offline the request is never queued, so the spinner keeps no adapter and no
            // vehicle can be picked.
            if (mCheck.isNetworkAvailable(this)) {
                mLoading.startAnim(this);
                mRequestQueue.add(stringRequestFleet);
            } else {
                mDisplay.displayAlert(this, "Network connection unavailable. Please check your network connection...");
            }
        } catch (NullPointerException ne) {

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * Opens the chosen report with the extras its screen reads. Geofence and consolidated reports
     * get the date part (dd-MM-yyyy) as start_date/end_date; the geofence report also gets the
     * time part (HH:mm:ss) as start_time/end_time.
     */
    private void openReport(String report) {
        try {
            int position = mSpinnerVehicle.getSelectedItemPosition();
            // Replay, Created Locations and Coil Entry need no vehicle; only the two reports that
            // read a unit number are stopped here.
            if (position < 0 && (report.equals("Geofence Report") || report.equals("Consolidated Report"))) {
                Toast.makeText(this, "Please select your vehicle number.", Toast.LENGTH_LONG).show();
                return;
            }
            // Splitting "dd-MM-yyyy HH:mm:ss" on the space gives the date at index 0 and the time
            // at index 1; text without a space has no index 1, the geofence branch then throws,
            // and the catch below opens nothing.
            String[] start = mEditTextStart.getText().toString().trim().split(" ");
            String[] end = mEditTextEnd.getText().toString().trim().split(" ");
            Intent intent;
            if (report.equals("Replay")) {
                intent = new Intent(this, ReplayInputActivity.class);
                // Replay opens even without a vehicle, just without the unit extras.
                if (position >= 0) {
                    intent.putExtra("unit_name", mUnitNameList.get(position));
                    intent.putExtra("unit_number", mUnitNumberList.get(position));
                }
            } else if (report.equals("Geofence Report")) {
                intent = new Intent(this, GeofenceListActivity.class);
                // The position was checked above, so the unit number lookup has a valid index when
                // the fleet loaded fully.
                intent.putExtra("unit_no", mUnitNumberList.get(position));
                intent.putExtra("start_date", start[0]);
                intent.putExtra("end_date", end[0]);
                intent.putExtra("start_time", start[1]);
                intent.putExtra("end_time", end[1]);
            } else if (report.equals("Consolidated Report")) {
                intent = new Intent(this, ConsolidateActivity.class);
                intent.putExtra("unit_no", mUnitNumberList.get(position));
                intent.putExtra("start_date", start[0]);
                intent.putExtra("end_date", end[0]);
            } else if (report.equals("Created Locations")) {
                intent = new Intent(this, ShowCreatedLocation.class);
            } else {
                intent = new Intent(this, CoilEntryActivity.class);
            }
            startActivity(intent);
        } catch (Exception e) {
            // Any failure while building the intent is only logged; the user stays on this screen.
            e.printStackTrace();
        }
    }

    /**
     * Maps a Volley error to a message; in Volley NoConnectionError extends NetworkError, so it
     * gets the first branch's text.
     */
    private void handleError(VolleyError error) {
        String message;
        if (error instanceof NetworkError)
            message = "Cannot connect to Internet...Please check your connection!";
        else if (error instanceof ServerError)
            message = "The server could not be found. Please try again after some time!!";
        else if (error instanceof AuthFailureError)
            message = "Cannot connect to Internet...Please check your connection!";
        else if (error instanceof ParseError)
            message = "Parsing error! Please try again after some time!!";
        else if (error instanceof NoConnectionError)
            message = "Cannot connect to Internet...Please check your connection!";
        else if (error instanceof TimeoutError)
            message = "Connection TimeOut! Please check your internet connection.";
        else
            message = "Some error occurred! Please try again after some time!!";
        mDisplay.displayAlert(this, message);
    }

    private void initializeViews() {
        mSpinnerVehicle = (Spinner) findViewById(R.id.activity_select_report_spinner_vehicle);
        mEditTextStart = (EditText) findViewById(R.id.activity_select_report_edittext_start);
        mEditTextEnd = (EditText) findViewById(R.id.activity_select_report_edittext_end);
        mListView = (ListView) findViewById(R.id.activity_select_report_listview);
        mUnitNameList = new ArrayList<>();
        mUnitNumberList = new ArrayList<>();
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mLoading = new LoadingAnimation(this);
        // The queue comes from the app-wide MySingletonFirebase, so requests from this screen
        // share it with other screens.
        mRequestQueue = MySingletonFirebase.getmInstance(this).getRequestQueue();
    }
}
