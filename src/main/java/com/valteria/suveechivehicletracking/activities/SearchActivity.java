/*
 * Implements search-as-you-type for vehicles and opens a details screen for the chosen one. Each
 * edit that leaves more than one character stores the text in query and adds the prebuilt POST
 * request mStringRequestSearch to the Volley queue. Its response handler rebuilds the shared
 * mUnitList from the JSON reply, installs a fresh SearchAdapter, and enables row clicks only for
 * real results. A click stores the row's id in mUnitno and starts FleetDetailsActivity with it. A
 * second prebuilt request posts mUnitno and turns the returned details into an Intent, and both
 * requests send Volley failures to handleError for a dialog.
 */
package com.valteria.suveechivehicletracking.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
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
import com.valteria.suveechivehicletracking.adapters.SearchAdapter;
import com.valteria.suveechivehicletracking.models.Unit;
import com.valteria.suveechivehicletracking.utilities.CheckNetworkConnection;
import com.valteria.suveechivehicletracking.utilities.DisplayAlert;
import com.valteria.suveechivehicletracking.utilities.LoadingAnimation;
import com.valteria.suveechivehicletracking.utilities.Singleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {
    private EditText mEditTextSearch;
    private ListView mListView;
    private RequestQueue mRequestQueue;
    /**
     * Both requests are built once in onCreate and reused; their params read the current query and
     * mUnitno fields rather than fixed values.
     */
    private StringRequest mStringRequestSearch,mStringRequestVehicleDetails;
    private List<Unit> mUnitList;
    /**
     * query is written by the TextWatcher and mUnitno by a list click; the request bodies pick up
     * whatever value is stored at the time Volley builds them.
     */
    private String query,mUnitno;

    /**
     * Network
     */
    private CheckNetworkConnection mCheck;

    /**
     * Alert class
     */
    private DisplayAlert mDisplay;
    /**
     * Loading animation instance
     */
    private LoadingAnimation mLoadingAnimation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_search);

            SpannableStringBuilder titleText = new SpannableStringBuilder("  Search Vehicle");
            // The end index 16 equals the length of "  Search Vehicle", leading spaces included,
            // so the whole title is coloured.
            titleText.setSpan(new ForegroundColorSpan(Color.parseColor("#262626")), 0, 16, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            getSupportActionBar().setTitle(titleText);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setIcon(R.mipmap.ic_search);
            // Must run before any request completes, because the response handlers clear and fill
            // mUnitList, which is created there.
            initializeViews();

            mEditTextSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // A search is sent only once the text has at least two characters, so "A"
                    // sends nothing and "AB" does; shortening the text to one character leaves the
                    // last results showing.
                    if(charSequence.length()>1) {
                        query = charSequence.toString();

                        Log.d("query",query);
                        if (mCheck.isNetworkAvailable(SearchActivity.this)) {
                            // Every qualifying keystroke queues the same request object again, and
                            // the body it sends carries the query stored when Volley calls
                            // getParams.
                            mRequestQueue.add(mStringRequestSearch);
                        } else {

                            mDisplay.displayAlert(SearchActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                        }

                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });



            String url = "https://" + PreferenceManager.getDefaultSharedPreferences(this).getString("server_name", null);
            mStringRequestSearch = new StringRequest(Request.Method.POST, url+Singleton.getInstance().getUrlUnits(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("JSON Response====>", response);
                    List<Unit> unitList = new ArrayList<>();
                    List<String> SearchList = new ArrayList<String>();
                    // The list is cleared first, so each reply replaces the previous results
                    // instead of adding to them.
                    mUnitList.clear();

                    try {
                        JSONObject responseObject = new JSONObject(response);
                        String status = responseObject.getString("status");
                        Unit unit;
                        // A "yes" status means "data" holds one object per match; each becomes a
                        // Unit with its name and id, and an empty array leaves the list empty.
                        if(status.equals("yes")) {
                            JSONArray jsonArray = responseObject.getJSONArray("data");

                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    unit = new Unit();
                                    unit.setName(obj.getString("name"));
                                    unit.setId(obj.getString("id"));


                                    SearchList.add(obj.getString("name"));
                                    mUnitList.add(unit);
                                }

                            }
                        }
                        else {

                            // A status other than "yes" becomes a single placeholder row whose
                            // name is the server's "msg" text and whose id is "0".
                            unit = new Unit();
                            unit.setName(responseObject.getString("msg"));
                            unit.setId("0");
                            unitList.add(unit);
                            SearchList.add(responseObject.getString("msg"));
                            unit.setName(responseObject.getString("msg"));
                            mUnitList.add(unit);



                        }

                    } catch (JSONException e) {
                        // On malformed JSON, any Units added before the failure stay in mUnitList
                        // and are still shown.
                        e.printStackTrace();
                    }


                    /**
                     * Adapter for the search results
                     */
                    SearchAdapter searchAdapter = new SearchAdapter(SearchActivity.this, mUnitList);

                    // A new adapter is built on the shared list for every response.
                    mListView.setAdapter(searchAdapter);

                    // Clicks are turned off when the list is empty or its first row is one of the
                    // two known "not found" messages; a placeholder row with any other text keeps
                    // the listener, with id "0".
                    if (mUnitList.isEmpty() || mUnitList.get(0).getName().equals("No records found")|| mUnitList.get(0).getName().equals("No vehicles found")) {
                        mListView.setOnItemClickListener(null);
                    }
                    else {
                        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                // The position indexes mUnitList directly, which works because the
                                // adapter was built on this same list.
                                mUnitno = mUnitList.get(position).getId();
                                // for network connection
                                if (mCheck.isNetworkAvailable(SearchActivity.this)) {

                                    // Intent to directly open FleetDetailsActivity
                                    Intent fleetIntent = new Intent(SearchActivity.this, FleetDetailsActivity.class);
                                    // Only the unit id is passed; the details screen gets nothing
                                    // else from this path.
                                    fleetIntent.putExtra("unitno",mUnitno);
                                    startActivity(fleetIntent);

                                } else {


                                    mDisplay.displayAlert(SearchActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                                }
                            }
                        });
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    // Display error message whenever an error occurs
                    handleError(e);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    // Called when Volley builds the body; "username" comes from preferences and
                    // "q" from the current query field.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("username", PreferenceManager.getDefaultSharedPreferences(SearchActivity.this).getString("user_name", null));

                    params.put("q",query);


                    return params;
                }
            };


            url = "https://" + PreferenceManager.getDefaultSharedPreferences(this).getString("server_name", null);
            // Posts the username and mUnitno, and on a "yes" status turns the "details" entries
            // into an Intent for FleetDetailsActivity.
            mStringRequestVehicleDetails = new StringRequest(Request.Method.POST, url+Singleton.getInstance().getUrlFleetList(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The loading animation is stopped before parsing, so it stops on a failed
                    // parse too.
                    mLoadingAnimation.stopAnim();
                    Intent intent = null;
                    try {
                        Log.d("detail response",response);
                        JSONObject obj = new JSONObject(response);
                        String status = obj.getString("status");
                        if(status.equals("yes")){
                                JSONArray fleetArray = obj.getJSONArray("details");
                                if (fleetArray != null && fleetArray.length() > 0) {
                                    for (int i = 0; i < fleetArray.length(); i++) {
                                        JSONObject objects = fleetArray.getJSONObject(i);



                                        // Each pass creates a new Intent and overwrites the
                                        // previous one, so with several entries only the last is
                                        // started.
                                        intent = new Intent(SearchActivity.this, FleetDetailsActivity.class);

                                        intent.putExtra("v_no", objects.getString("unitname"));
                                        intent.putExtra("status", objects.getString("status"));
                                        intent.putExtra("address", objects.getString("locationname"));
                                        intent.putExtra("distance", objects.getString("distance"));
                                        intent.putExtra("odo", objects.getString("currentodo"));
                                        intent.putExtra("fuel", objects.getString("fuel"));
                                        intent.putExtra("unitno", objects.getString("unitnumber"));
                                        intent.putExtra("statusid", objects.getString("statusid"));



                                        // Reorders "reporttime1" from day-month-year to
                                        // year-month-day with the time unchanged; on a
                                        // ParseException the "report_time" extra is left out and
                                        // the Intent is still used.
                                        SimpleDateFormat input = new SimpleDateFormat("dd-MM-yy HH:mm:ss");
                                        SimpleDateFormat output = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
                                        try {
                                            Date oneWayTripDate = input.parse(objects.getString("reporttime1")); // parse input
                                            intent.putExtra("report_time",output.format(oneWayTripDate)); // format output
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }



                                    }

                                }
                                else {
                                    // A "yes" status with an empty or absent details array is
                                    // reported as a general error.
                                    Toast.makeText(SearchActivity.this,"Some error occurred, please try later.",Toast.LENGTH_LONG).show();
                                }



                        }
                        else {
                            // For any other status the server's "msg" text is shown as the toast.
                            Toast.makeText(SearchActivity.this,obj.getString("msg"),Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The Intent is also started when a JSONException hits after it was created,
                    // carrying only the extras added before the failure.
                    if (intent!=null)startActivity(intent);



                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    mLoadingAnimation.stopAnim();
                    handleError(e);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("username", PreferenceManager.getDefaultSharedPreferences(SearchActivity.this).getString("user_name", null));
                    // mUnitno is the id stored by the last list click, or null if no row has been
                    // clicked yet.
                    params.put("unitno", mUnitno);

                    return params;
                }
            };



        } catch (NullPointerException ignored) {

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Initialize all views on create of activity
     */
    private void initializeViews() {
        mEditTextSearch = (EditText) findViewById(R.id.activity_search_edittext_search);
        mListView = (ListView) findViewById(R.id.activity_search_listview);

        // The request queue comes from a shared holder, so both requests go through the same
        // queue.
        mRequestQueue = MySingletonFirebase.getmInstance(this).getRequestQueue();
        // An empty list exists from the start, so the response handlers can call clear and add on
        // it directly.
        mUnitList = new ArrayList<>();

        mCheck = new CheckNetworkConnection();

        /**
         * Alert Instance
         */
        mDisplay = new DisplayAlert();

        mLoadingAnimation = new LoadingAnimation(this);
    }


    /**
     * Maps the Volley error type to a user message and shows it in a dialog; the first matching
     * instanceof branch decides the text, and AuthFailureError gets the same connection message as
     * network failures.
     */
    private void handleError(VolleyError error) {
        String message;
        if (error instanceof NetworkError) {
            message = "Cannot connect to Internet...Please check your connection!";
        } else if (error instanceof ServerError) {
            message = "The server could not be found. Please try again after some time!!";
        } else if (error instanceof AuthFailureError) {
            message = "Cannot connect to Internet...Please check your connection!";
        } else if (error instanceof ParseError) {
            message = "Parsing error! Please try again after some time!!";
        } else if (error instanceof NoConnectionError) {
            message = "Cannot connect to Internet...Please check your connection!";
        } else if (error instanceof TimeoutError) {
            message = "Connection TimeOut! Please check your internet connection.";
        } else {
            // Any error type not listed above gets this general message.
            message = "Some error occurred! Please try again after some time!!";
        }


        // Error Dialog
        mDisplay.displayAlert(this, message);
    }
}
