/*
 * Searches vehicles by name and opens PanicInsertActivity for the one chosen. Each text change of
 * two or more characters queues a POST of the username and query to the server's units endpoint.
 * Its reply refills mUnitList, which backs a SearchAdapter on the list view. Tapping a real result
 * stores its id in mUnitno and starts PanicInsertActivity with that id. Both StringRequests are
 * built once in onCreate and reused, and their getParams read query and mUnitno only when Volley
 * sends them. A fleet-details request turns the server's details array into extras for
 * PanicInsertActivity.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PanicEntryActivity extends AppCompatActivity {

    private EditText mEditTextSearch;
    private ListView mListView;

    private RequestQueue mRequestQueue;
    private StringRequest mStringRequestSearch;
    private StringRequest mStringRequestVehicleDetails;
    private List<Unit> mUnitList;

    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;


    /**
     * Latest search text; the search request reads it in getParams when the request is sent, not
     * when it is queued.
     */
    private String query;
    /**
     * Id of the tapped unit; it is sent as the unitno parameter of the fleet-details request.
     */
    private String mUnitno;


    private LoadingAnimation mLoadingAnimation;

    @Override
    protected void onCreate ( @Nullable Bundle savedInstanceState ) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_panic_entry);

            SpannableStringBuilder titleText = new SpannableStringBuilder("  Search Vehicle");
            // The string is two spaces plus the 14 characters of "Search Vehicle", so the span
            // from 0 to 16 colours the whole title.
            titleText.setSpan(new ForegroundColorSpan(Color.parseColor("#262626")), 0, 16, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            getSupportActionBar().setTitle(titleText);

            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setIcon(R.mipmap.ic_search);

            // Must run before the watcher is attached, because it assigns mEditTextSearch and the
            // other objects the listeners use.
            initializeViews();

            mEditTextSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    // A query of at least two characters is needed: typing "a" sends nothing,
                    // while "ab" queues a search.
                    if (charSequence.length() > 1) {
                        query = charSequence.toString();
                        Log.d("query", query);

                        if (mCheck.isNetworkAvailable(PanicEntryActivity.this)) {
                            // The one request object built below is queued again on each change;
                            // its parameters come from query at send time.
                            mRequestQueue.add(mStringRequestSearch);
                        } else {
                            mDisplay.displayAlert(PanicEntryActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });//text watcher for search....


            String serverName = PreferenceManager.getDefaultSharedPreferences(this).getString("server_name", null);
            String url = "https://" + serverName;

            mStringRequestSearch = new StringRequest( Request.Method.POST, (url + Singleton.getInstance().getUrlUnits() ),

                    new Response.Listener<String>() {
                        @Override
                        public void onResponse ( String response ) {
                            Log.d("JSON Response====>", response);
                            Unit unit = null;
                            List<String> names = new ArrayList<>();
                            List<Unit> errorUnit = new ArrayList<>();
                            // Clearing first means each reply replaces the previous results
                            // instead of appending to them.
                            mUnitList.clear();

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A status of "yes" lists the data array; any other status becomes
                                // a single placeholder row whose name is the server's msg and
                                // whose id is "0".
                                if (jsonObject.getString("status").equals("yes")) {

                                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject object = jsonArray.getJSONObject(i);

                                            unit = new Unit();

                                            unit.setName(object.getString("name"));
                                            unit.setId(object.getString("id"));

                                            names.add(object.getString("name"));

                                            mUnitList.add(unit);
                                        }
                                    }

                                } else {

                                    unit = new Unit();

                                    unit.setName(jsonObject.getString("msg"));
                                    unit.setId("0");

                                    errorUnit.add(unit);
                                    names.add(jsonObject.getString("msg"));

                                    unit.setName(jsonObject.getString("msg"));

                                    mUnitList.add(unit);

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }//try catch

                                // A new adapter is set on every reply, even after a JSONException,
                                // so the list shows whatever units were added before the parse
                                // stopped.
                                SearchAdapter arrayAdapter = new SearchAdapter(PanicEntryActivity.this, mUnitList);

                                mListView.setAdapter(arrayAdapter);

                                // Row clicks are enabled only when there is at least one row and
                                // the first row is neither of these two exact message texts; for
                                // example, status "no" with msg "No vehicles found" removes the
                                // listener.
                                if (!mUnitList.isEmpty() && !mUnitList.get(0).getName().equals("No records found") && !mUnitList.get(0).getName().equals("No vehicles found")) {

                                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick ( AdapterView<?> parent, View view, int position, long id ) {

                                            // Position indexes mUnitList directly, which matches
                                            // the adapter because the adapter was built on the
                                            // same list object.
                                            mUnitno = mUnitList.get(position).getId();

                                            if (mCheck.isNetworkAvailable(PanicEntryActivity.this)) {
                                                Intent intent = new Intent(PanicEntryActivity.this, PanicInsertActivity.class);
                                                intent.putExtra("unitno" , mUnitno);
                                                startActivity(intent);
                                            } else {
                                                mDisplay.displayAlert(PanicEntryActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                                            }
                                        }
                                    });//list view click listener...

                                } else {
                                    // Clears any listener left over from an earlier reply that had
                                    // real results.
                                    mListView.setOnItemClickListener( null );//to avoid clicking on no records found...
                                }


                        }

                    },


                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse ( VolleyError error ) {
                            handleError(error);
                        }
                    }
            ){

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> params = new HashMap<String, String>();

                    String uName = PreferenceManager.getDefaultSharedPreferences(PanicEntryActivity.this).getString("user_name" , null);

                    params.put("username" , uName);
                    params.put("q" , query);

                    return params;
                }
            };//string request for search....


            // Posts the username and mUnitno, and on success launches PanicInsertActivity with the
            // vehicle's details.
            mStringRequestVehicleDetails = new StringRequest (Request.Method.POST, (url + Singleton.getInstance().getUrlFleetList() ) ,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse ( String response ) {
                            // The animation is stopped first in both the success and error
                            // listeners, so it ends whatever the outcome.
                            mLoadingAnimation.stopAnim();

                            // only the intent built last is started, after the loop
                            Intent intent = null;

                            try {
                                Log.d("detail response" , response);

                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("status").equals("yes")) {

                                    // Each entry in the details array supplies the name, status,
                                    // location, distance, odometer, fuel, unit number and status
                                    // id extras.
                                    JSONArray jsonArray = jsonObject.getJSONArray("details");

                                    if (jsonArray != null && jsonArray.length() > 0) {

                                        for (int i = 0; i < jsonArray.length(); i++) {

                                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                                                intent = new Intent(PanicEntryActivity.this, PanicInsertActivity.class);
                                                intent.putExtra("v_no", jsonObject1.getString("unitname"));
                                                intent.putExtra("status", jsonObject1.getString("status"));
                                                intent.putExtra("address", jsonObject1.getString("locationname"));//location
                                                intent.putExtra("distance", jsonObject1.getString("distance"));
                                                intent.putExtra("odo", jsonObject1.getString("currentodo"));
                                                intent.putExtra("fuel", jsonObject1.getString("fuel"));
                                                intent.putExtra("unitno",  jsonObject1.getString("unitnumber"));
                                            intent.putExtra("statusid",  jsonObject1.getString("statusid"));

                                                // The report time is reordered from day-month-year
                                                // to year-month-day, with the time of day unchanged.
                                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy HH:mm:ss");
                                                SimpleDateFormat sdf1  = new SimpleDateFormat("yy-MM-dd HH:mm:ss");

                                                try {

                                                    String time = jsonObject1.getString("reporttime1");
                                                    // If parsing fails, the report_time extra is left
                                                    // unset, but the intent is still started.
                                                    time = sdf1.format(sdf.parse(time));


                                                    intent.putExtra("report_time",time );

                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }

                                        }
                                    } else {
                                        // An empty details array leaves intent null, so only the
                                        // toast appears and no activity starts.
                                        Toast.makeText(PanicEntryActivity.this, "Some error occurred, please try later.", Toast.LENGTH_LONG).show();
                                    }

                                } else {

                                    // Any status other than "yes" shows the server's msg as a
                                    // toast.
                                    Toast.makeText(PanicEntryActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                // If a field is missing partway through an entry, the intent built
                                // so far is still non-null and is started with partial extras.
                                e.printStackTrace();
                            }

                            if (intent != null) {
                                startActivity(intent);
                            }


                        }
                    },


                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse ( VolleyError error ) {
                            mLoadingAnimation.stopAnim();
                            handleError(error);
                        }
                    }
            ) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> params = new HashMap<String, String>();

                    String uName = PreferenceManager.getDefaultSharedPreferences(PanicEntryActivity.this).getString( "user_name" , null );

                    params.put("username" , uName);
                    params.put("unitno" , mUnitno);

                    return params;
                }
            };//string request for getting vehicle details...onclicking on vehicle....


        }//try
        catch (NullPointerException e){

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    //initialize views....
    private void initializeViews() {

        // Both views come from activity_panic_entry, so this must follow setContentView.
        mEditTextSearch = findViewById(R.id.activity_search_edittext_search);
        mListView = findViewById(R.id.activity_search_listview);

        mRequestQueue = MySingletonFirebase.getmInstance(this).getRequestQueue();

        // The list is created once and then cleared and refilled by each reply, so the adapter and
        // click listener always use the current results.
        mUnitList = new ArrayList<>();

        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();

        mLoadingAnimation = new LoadingAnimation(this);

    }


    //function to handle Volley errors...
    private void handleError ( VolleyError volleyError ) {

        // The checks run in order and the first matching type wins; Volley's NoConnectionError
        // extends NetworkError, so the first branch catches it, and both give the same text.
        String message = "";

        if (volleyError instanceof NetworkError) {
            message = "Cannot connect to Internet...Please check your connection!";
        } else if (volleyError instanceof ServerError) {
            message = "The server could not be found. Please try again after some time!!";
        } else if (volleyError instanceof AuthFailureError) {
            message = "Cannot connect to Internet...Please check your connection!";
        } else if (volleyError instanceof ParseError) {
            message = "Parsing error! Please try again after some time!!";
        } else if (volleyError instanceof NoConnectionError) {
            message = "Cannot connect to Internet...Please check your connection!";
        } else if (volleyError instanceof TimeoutError) {
            message = "Connection TimeOut! Please check your internet connection.";
        } else {
            message = "Some error occurred! Please try again after some time!!";
        }

        // Every failure of either request ends in a single alert built from the chosen message.
        mDisplay.displayAlert(this, message);
    }


}//activity
