/*
 * Replays a vehicle's recorded positions on a Google Map. onCreate reads the unit number and date
 * range from the launching Intent and posts them with Volley. Each returned point is parsed into a
 * MyMarkers entry in mMyMarkersArray, and only then is the map fragment asked for the map so
 * onMapReady can draw. The checkString flag, set to "1" by onCreate and the unpin item and to "0"
 * by the location item, decides whether onMapReady draws only the replay points or also the saved
 * locations in locationBeanArrayList. A long press opens a dialog that posts a new location, and
 * Volley failures from every request here except logout go through handleError.
 */
package com.valteria.suveechivehicletracking.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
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
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.valteria.suveechivehicletracking.R;
import com.valteria.suveechivehicletracking.models.LocationBean;
import com.valteria.suveechivehicletracking.utilities.CheckNetworkConnection;
import com.valteria.suveechivehicletracking.utilities.DisplayAlert;
import com.valteria.suveechivehicletracking.utilities.LoadingAnimation;
import com.valteria.suveechivehicletracking.utilities.MyMarkers;
import com.valteria.suveechivehicletracking.utilities.Singleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is its own OnMapReadyCallback, so every getMapAsync(this) call re-runs onMapReady,
 * which clears the map and redraws it from the current lists.
 */
public class ReplayMapActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Progress dialog shown while the logout request runs; kept in a field so onDestroy can
     * dismiss it, since the activity finishes right after logout starts.
     */
    private ProgressDialog mLogoutLoading;

    private GoogleMap mMap;
    /**
     * Replay query taken from the Intent extras; getParams reads these fields each time a replay
     * request is sent, and they are forwarded when the activity restarts itself after a location
     * is created.
     */
    private String mUnitno, mStartDate, mEndDate;
    /**
     * Optional point to focus on, from the "lat" and "long" extras; when present, plotMarkers
     * zooms to it and remembers the marker at exactly that position.
     */
    private String mLatitude, mLongitude;
    private FloatingActionButton mButtonMapType;
    private FloatingActionButton mButtonMapTypeSat;
    private TextView satelliteText;
    /**
     * Scratch coordinates as strings: overwritten by each parsed replay point, then by a
     * long-pressed position, whose values the add-location request posts.
     */
    private String mLat, mLong;
    private RequestQueue mRequestQueue;
    private StringRequest mStringRequestReplayDetails;
    /**
     * Maps each drawn replay marker back to its data so MarkerInfoWindowAdapter can fill the info
     * window for it.
     */
    private HashMap<Marker, MyMarkers> mMarkersHashMap;
    /**
     * Replay points parsed from responses, in server order; the onCreate listener appends, while
     * the unpin listener clears the list before refilling it.
     */
    private ArrayList<MyMarkers> mMyMarkersArray = new ArrayList<>();
    private DisplayAlert mDisplay;
    private CheckNetworkConnection mCheck;
    /**
     * Bounds accumulator that every plotted point is added to; created once in initializeViews, so
     * it keeps growing across redraws.
     */
    LatLngBounds.Builder builder;
    private LoadingAnimation mLoading;
    /**
     * Drawing mode read by onMapReady: "1" draws replay points only, any other value also draws
     * the saved locations.
     */
    private String checkString;
    /**
     * Set in plotMarkers to the marker whose position equals the lat/long extras.
     */
    private Marker mMarker;
    private ArrayList<Marker> mMarkersList;
    private StringRequest mStringRequestLocations;
    private HashMap<Marker, LocationBean> mLocationMarkersHashMap;
    private ArrayList<Marker> mLocationMarkersList;
    LocationBean locationBean;
    /**
     * Saved locations from the location menu request; each response clears and refills it, and
     * onMapReady empties it in replay-only mode.
     */
    ArrayList<LocationBean> locationBeanArrayList = new ArrayList<>();

    /**
     * Views of the add-location dialog, looked up again on each long press because each press
     * inflates a new layout.
     */
    private EditText mEditTextLocationName, mEditTextDescription, mEditTextLatitude, mEditTextLongitude;
    private EditText mEditTextRadius, mEditTextReferRadius;
    private Button mButtonSubmit;
    /**
     * Trimmed form values, read when Submit is tapped and posted by the add-location request's
     * getParams.
     */
    private String mLocationName, mDescription, mRadius, mReferRadius;
    private StringRequest mStringRequestAddLocation;
    /**
     * Map fragment from the layout; each getMapAsync call on it delivers the same map to whichever
     * callback is passed.
     */
    SupportMapFragment mapFragment;


    /**
     * Sets the title, the helpers and the Intent fields, queues the replay request and wires the
     * map-type buttons; the first redraw through onMapReady comes from the replay response
     * listener, not from here.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // Any exception thrown part-way through ends the remaining setup steps in this block.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_replay_map);


            SharedPreferences preferenceNew = PreferenceManager.getDefaultSharedPreferences(this);
            // With no stored name this is null, and string concatenation then gives the title
            // "Welcome, null".
            String name = preferenceNew.getString("user_name", null);

            String title = "Welcome, " + name;

            SpannableStringBuilder ssBuilder = new SpannableStringBuilder(title);
            // One span from index 0 to the title's length paints the whole title dark grey.
            ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Color.parseColor("#262626"));
            ssBuilder.setSpan(foregroundSpan, 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            getSupportActionBar().setTitle(ssBuilder);

            initializeViews();

            // Start in replay-only mode so the first onMapReady skips saved locations.
            checkString = "1";

            // Focus coordinates are read only when "lat" is present; "long" is read alongside it
            // without its own check.
            if (getIntent().getStringExtra("lat") != null) {
                mLatitude = getIntent().getStringExtra("lat");
                mLongitude = getIntent().getStringExtra("long");
            }

            // Start and end dates are read only when a unit number is given; otherwise all three
            // stay null and are posted that way.
            if (getIntent().getStringExtra("unitno") != null) {
                mUnitno = getIntent().getStringExtra("unitno");
                mStartDate = getIntent().getStringExtra("start_date");
                mEndDate = getIntent().getStringExtra("end_date");
            }

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            String sName = preferences.getString("server_name", null);

            sName = "https://" + sName;

            // POST request whose listener parses the replay points and then hands the map to
            // onMapReady; its body comes from getParams below when Volley sends it.
            mStringRequestReplayDetails = new StringRequest(Request.Method.POST, sName + Singleton.getInstance().getUrlReplayDetails(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // Spinner stops before parsing, so it also ends when the response is not valid
                    // JSON.
                    mLoading.stopAnim();
                    try {

                        Log.d("json", response);
                        JSONObject object = new JSONObject(response);

                        // Only a "yes" status adds points; on any other status the list stays as
                        // it was and the map is still requested below.
                        if (object.getString("status").equals("yes")) {
                            JSONArray jsonArray = object.getJSONArray("data");

                            // Each element becomes one MyMarkers, added as soon as it is built;
                            // the driver name and number are joined into one string, e.g. "Ravi"
                            // and "5" give "Ravi Driver Number:5".
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                mLat = jsonObject.getString("latitude");
                                mLong = jsonObject.getString("longitude");

                                // Arguments are positional, so their order must match the
                                // MyMarkers constructor; empty strings fill the first and ninth
                                // slots.
                                MyMarkers markers = new MyMarkers("", jsonObject.getString("replayStatus"),
                                        jsonObject.getString("location"), Double.parseDouble(mLat), Double.parseDouble(mLong),
                                        jsonObject.getString("direction"), jsonObject.getString("reportTime1"), jsonObject.getString("speed"), "",
                                        jsonObject.getString("statusColor"), jsonObject.getString("indent"), jsonObject.getString("routenumber"),
                                        jsonObject.getString("drivername") + " Driver Number:" + jsonObject.getString("drivernumber"));

                                mMyMarkersArray.add(markers);

                            }
                        }
                    } catch (JSONException e) {
                        // A JSON error keeps every point parsed before it, because each point is
                        // added to the list as soon as it is built.
                        e.printStackTrace();
                    }
                    // The map is requested after parsing whatever the outcome, so onMapReady
                    // redraws with whatever the list now holds.
                    mapFragment = (SupportMapFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.activity_replay_map);
                    if (mapFragment != null) {
                        mapFragment.getMapAsync(ReplayMapActivity.this);

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Spinner stops before the error dialog so the two never show together.
                    mLoading.stopAnim();
                    handleError(error);
                }
            }) {

                // Volley calls this when it builds the body, so the stored user name and the
                // current date fields are read at send time.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    HashMap<String, String> mHashMap = new HashMap<>();

                    mHashMap.put("username", PreferenceManager.getDefaultSharedPreferences(ReplayMapActivity.this)
                            .getString("user_name", null));
                    mHashMap.put("start_date", mStartDate);
                    mHashMap.put("end_date", mEndDate);
                    mHashMap.put("unitno", mUnitno);

                    return mHashMap;
                }
            };

            // Checked before queueing; without a network the user gets an alert and neither the
            // request nor the spinner starts.
            if (mCheck.isNetworkAvailable(this)) {
                mLoading.startAnim(this);

                // 50000 ms first timeout with Volley's default retry count and backoff; with the
                // default multiplier of 1 a retry waits 100000 ms.
                mStringRequestReplayDetails.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                mRequestQueue.add(mStringRequestReplayDetails);

            } else {
                mDisplay.displayAlert(ReplayMapActivity.this, "Network connection unavailable!\nPlease check your network connection...");
            }

            // Stored here for the map-type buttons, which need the fragment before any response
            // has arrived.
            mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.activity_replay_map);

            // Switches to the road map, then swaps which button is visible and sets the label to
            // the other option in black text.
            mButtonMapType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A one-off callback receives the existing map, so changing its type does not
                    // re-run the activity's onMapReady or redraw markers.
                    mapFragment.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            mButtonMapTypeSat.setVisibility(View.VISIBLE);
                            mButtonMapType.setVisibility(View.GONE);
                            satelliteText.setText("Satellite View");
                            satelliteText.setTextColor(Color.parseColor("#000000"));
                        }
                    });

                }
            });

            // Counterpart of the road-map button: switches to satellite imagery and sets the label
            // to "Map View" in white text.
            mButtonMapTypeSat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mapFragment.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                            mButtonMapType.setVisibility(View.VISIBLE);
                            mButtonMapTypeSat.setVisibility(View.GONE);
                            satelliteText.setText("Map View");
                            satelliteText.setTextColor(Color.parseColor("#ffffff"));
                        }
                    });


                }
            });

        } catch (NullPointerException npe) {

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Inflates create_menu, which supplies the logout, location and unpin items handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles three items: logout, showing saved locations, and unpinning them by reloading the
     * replay; every path ends by passing the item to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_logout) {

            android.support.v7.app.AlertDialog.Builder build = new android.support.v7.app.AlertDialog.Builder(this);
            build.setTitle("SuVeechi");
            build.setMessage("Do you want to Logout?");
            // Logout requires an active connection because token removal is a server call;
            // offline, the user sees a notice and stays logged in.
            build.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    NetworkInfo info = manager.getActiveNetworkInfo();

                    if (info != null && info.isConnected()) {

                        // Order: the removal request is queued, then the login flag is written and
                        // the task is replaced by the login screen.
                        dialog.dismiss();
                        deleteRegId();

                        SharedPreferences preferenceSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ReplayMapActivity.this);
                        SharedPreferences.Editor editor = preferenceSharedPreferences.edit();

                        // commit writes synchronously, so the "false" flag is stored before the
                        // login screen starts.
                        editor.putString("user_logged_in", "false").commit();

                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        // NEW_TASK with CLEAR_TASK removes every activity in the task, so Back
                        // cannot return here after logout.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();

                    } else {
                        try {

                            android.support.v7.app.AlertDialog.Builder ab = new android.support.v7.app.AlertDialog.Builder(ReplayMapActivity.this);
                            ab.setTitle("No internet Connection");
                            ab.setMessage("Please turn on internet connection to continue");
                            ab.setNegativeButton("close", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            android.support.v7.app.AlertDialog alert = ab.create();
                            // Not cancelable, so only the close button dismisses the notice.
                            alert.setCancelable(false);
                            alert.show();
                        } catch (Exception e) {

                        }
                    }

                }
            });
            build.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });

            build.show();


        } else if (item.getItemId() == R.id.action_location) {

            // Saved locations are fetched per company with a GET that carries company_id in the
            // query string.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            String company_id = preferences.getString("company_id", null);
            String sName = preferences.getString("server_name", null);

            String url = "https://" + sName + "/alerts/json_code_created_location.php?company_id=" + company_id;

            mStringRequestLocations = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    mLoading.stopAnim();

                    try {

                        Log.d("json", response);
                        JSONObject jsonResponse = new JSONObject(response);

                        // getJSONArray throws when "Locations" is missing; that jumps to the catch
                        // before the clear below, so the old list is kept.
                        JSONArray jsonMainNode = jsonResponse.getJSONArray("Locations");


                        // Replace, not append: each response rebuilds the list from scratch.
                        locationBeanArrayList.clear();
                        if (jsonMainNode != null && jsonMainNode.length() > 0) {
                            for (int i = 0; i < jsonMainNode.length(); i++) {
                                JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);

                                // A new bean for each element; the locationBean field ends up
                                // holding only the last one.
                                locationBean = new LocationBean();

                                locationBean.setLocationname(jsonChildNode.getString("locationname"));
                                locationBean.setLatitude(jsonChildNode.getString("latitude"));
                                locationBean.setLongitude(jsonChildNode.getString("longitude"));
                                locationBean.setDescription(jsonChildNode.getString("description"));

                                locationBeanArrayList.add(locationBean);


                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Redraw through onMapReady; by now checkString is "0", set right after
                    // queueing, so both layers are drawn.
                    mapFragment = (SupportMapFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.activity_replay_map);
                    if (mapFragment != null) {
                        mapFragment.getMapAsync(ReplayMapActivity.this);

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    mLoading.stopAnim();
                    handleError(error);
                }
            });

            if (mCheck.isNetworkAvailable(this)) {
                mLoading.startAnim(this);

                mStringRequestLocations.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                mRequestQueue.add(mStringRequestLocations);


            } else {
                mDisplay.displayAlert(ReplayMapActivity.this, "Network connection unavailable!\nPlease check your network connection...");
            }
            // Set synchronously, before any response, so the redraw this request triggers draws
            // saved locations too; it is set even when offline.
            checkString = "0";


        } else if (item.getItemId() == R.id.action_unpin) {

            // Back to replay-only mode; the next onMapReady also empties the saved-location list.
            checkString = "1";
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            String sName = preferences.getString("server_name", null);

            sName = "https://" + sName;

            // Same request as in onCreate, except its listener clears mMyMarkersArray on a "yes"
            // status, so the points are replaced rather than appended.
            mStringRequestReplayDetails = new StringRequest(Request.Method.POST, sName + Singleton.getInstance().getUrlReplayDetails(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    mLoading.stopAnim();

                    try {

                        Log.d("json", response);
                        JSONObject object = new JSONObject(response);

                        if (object.getString("status").equals("yes")) {
                            // Cleared only after a "yes" status, so a failed reload keeps the
                            // previous points for the redraw.
                            mMyMarkersArray.clear();
                            JSONArray jsonArray = object.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                mLat = jsonObject.getString("latitude");
                                mLong = jsonObject.getString("longitude");

                                MyMarkers markers = new MyMarkers("", jsonObject.getString("replayStatus"),
                                        jsonObject.getString("location"), Double.parseDouble(mLat), Double.parseDouble(mLong),
                                        jsonObject.getString("direction"), jsonObject.getString("reportTime1"), jsonObject.getString("speed"), "",
                                        jsonObject.getString("statusColor"), jsonObject.getString("indent"), jsonObject.getString("routenumber"),
                                        jsonObject.getString("drivername") + " Driver Number:" + jsonObject.getString("drivernumber"));

                                mMyMarkersArray.add(markers);

                            }


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mapFragment = (SupportMapFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.activity_replay_map);
                    if (mapFragment != null) {
                        mapFragment.getMapAsync(ReplayMapActivity.this);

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

                    HashMap<String, String> mHashMap = new HashMap<>();

                    mHashMap.put("username", PreferenceManager.getDefaultSharedPreferences(ReplayMapActivity.this)
                            .getString("user_name", null));
                    mHashMap.put("start_date", mStartDate);
                    mHashMap.put("end_date", mEndDate);
                    mHashMap.put("unitno", mUnitno);


                    return mHashMap;
                }
            };

            if (mCheck.isNetworkAvailable(this)) {
                mLoading.startAnim(this);

                mStringRequestReplayDetails.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                mRequestQueue.add(mStringRequestReplayDetails);


            } else {
                mDisplay.displayAlert(ReplayMapActivity.this, "Network connection unavailable!\nPlease check your network connection...");
            }
        }
        // The superclass result is returned for every item, including the three handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dismisses the logout progress dialog when one was created, since logout finishes this
     * activity while its request may still be running.
     */
    @Override
    protected void onDestroy() {
        if (mLogoutLoading != null) {
            mLogoutLoading.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Shows a progress dialog and posts the user name and device token to the server's removal
     * script; both listeners only dismiss the dialog and log the outcome, so logout continues
     * without waiting for the result.
     */
    private void deleteRegId() {

        // The last two arguments make it a determinate, non-cancelable dialog that the user cannot
        // dismiss.
        final ProgressDialog loading = ProgressDialog.show(this, "Processing...", "Please wait for a moment...", false, false);
        mLogoutLoading = loading;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String sName = preferences.getString("server_name", null);
        StringRequest request = new StringRequest(Request.Method.POST, "https://" + sName + "/alerts/RegIdDeleteFromServer.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        // The listener checks isShowing first because the dialog may already have
                        // been dismissed by onDestroy.
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }

                        Log.d("regIdResult", s);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        loading.dismiss();
                        Log.d("regIdResult", String.valueOf(volleyError));

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {


                // Hashtable rejects null values, so a missing user name or token makes put throw
                // while the body is built.
                Map<String, String> params = new Hashtable<String, String>();

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ReplayMapActivity.this);

                params.put("user_name", preferences.getString("user_name", null));
                String fcmRegKey = SharedPrefManager.getInstance(ReplayMapActivity.this).getDeviceToken();
                params.put("fcm_token", fcmRegKey);

                return params;
            }

        };

        // Same shared queue that initializeViews stores in mRequestQueue.
        RequestQueue requestQueue = MySingletonFirebase.getmInstance(this).getRequestQueue();
        requestQueue.add(request);

    }

    /**
     * Must run before any request is built: it supplies mRequestQueue, mLoading, mCheck and
     * mDisplay, which onCreate uses right after.
     */
    private void initializeViews() {

        mRequestQueue = MySingletonFirebase.getmInstance(this).getRequestQueue();

        mButtonMapType = findViewById(R.id.floating_button_map_type);
        mButtonMapTypeSat = findViewById(R.id.floating_button_map_sat);
        satelliteText = findViewById(R.id.satelliteText);

        mMarkersHashMap = new HashMap<Marker, MyMarkers>();
        mMarkersList = new ArrayList<>();
        // Created once here, so points included by every plotMarkers and plotLocationMarkers call
        // accumulate in it.
        builder = new LatLngBounds.Builder();
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mLoading = new LoadingAnimation(this);

        mLocationMarkersHashMap = new HashMap<Marker, LocationBean>();
        mLocationMarkersList = new ArrayList<>();

    }


    /**
     * Called for each getMapAsync(this): clears the map, redraws from the lists according to
     * checkString, then installs the long-press handler.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {

        Log.d("array value", checkString);

        if (checkString.equals("1")) {

            // Replay-only mode also empties the saved-location list before drawing the replay
            // points.
            googleMap.clear();
            locationBeanArrayList.clear();
            plotMarkers(mMyMarkersArray, googleMap);

        } else {
            // Replay points first, then saved locations; plotLocationMarkers animates the camera
            // to each location, so the last one ends in view at zoom 16.
            googleMap.clear();
            plotMarkers(mMyMarkersArray, googleMap);
            plotLocationMarkers(locationBeanArrayList, googleMap);
        }


        // A long press clears every marker, puts one red pin at the pressed point and opens the
        // add-location dialog prefilled with its coordinates.
        googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                googleMap.clear();
                googleMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title("Custom location")
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));

                // Stored as strings for the request body, overwriting the last replay coordinate
                // held in the same fields.
                mLat = String.valueOf(latLng.latitude);
                mLong = String.valueOf(latLng.longitude);

                // custom dialog
                android.app.AlertDialog.Builder mBuilder = new android.app.AlertDialog.Builder(ReplayMapActivity.this);
                View mView = LayoutInflater.from(ReplayMapActivity.this).inflate(R.layout.dialog_createloc, null);

                mEditTextLocationName = mView.findViewById(R.id.activity_add_location_edittext_name);
                mEditTextDescription = mView.findViewById(R.id.activity_add_location_edittext_description);
                mEditTextLatitude = mView.findViewById(R.id.activity_add_location_edittext_latitude);
                mEditTextLongitude = mView.findViewById(R.id.activity_add_location_edittext_longitude);
                mEditTextRadius = mView.findViewById(R.id.activity_add_location_edittext_radius);
                mEditTextReferRadius = mView.findViewById(R.id.activity_add_location_edittext_radius_refer);

                mEditTextLatitude.setText(mLat);
                mEditTextLongitude.setText(mLong);
                // Defaults: radius 50, refer radius 60 and description "NA", so only the name has
                // to be typed.
                mEditTextRadius.setText("50");
                mEditTextReferRadius.setText("60");
                mEditTextDescription.setText("NA");

                mButtonSubmit = mView.findViewById(R.id.activity_add_location_button_submit);

                // The helpers are rebuilt for each dialog, so mLoading now refers to a new
                // animation object.
                mRequestQueue = MySingletonFirebase.getmInstance(ReplayMapActivity.this).getRequestQueue();


                mCheck = new CheckNetworkConnection();
                mDisplay = new DisplayAlert();

                mLoading = new LoadingAnimation(ReplayMapActivity.this);

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ReplayMapActivity.this);
                String sName = preferences.getString("server_name", null);

                sName = "https://" + sName;

                // Built once per long press, but its getParams runs at send time, so it posts the
                // form values read on the latest Submit tap.
                mStringRequestAddLocation = new StringRequest(Request.Method.POST, sName + Singleton.getInstance().getUrlCreateLocation(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        mLoading.stopAnim();

                        try {

                            JSONObject object = new JSONObject(response);

                            // On success the activity restarts itself with the same replay extras,
                            // which reloads the points in replay-only mode, so the new location
                            // shows only after the location item is used again.
                            if (object.getString("status").equals("yes")) {
                                Toast.makeText(ReplayMapActivity.this, "Location created successfully.", Toast.LENGTH_SHORT).show();


                                Intent mIntent = new Intent(ReplayMapActivity.this, ReplayMapActivity.class);
                                mIntent.putExtra("unitno", mUnitno);
                                mIntent.putExtra("start_date", mStartDate);
                                mIntent.putExtra("end_date", mEndDate);
                                mIntent.putExtra("lat", mLatitude);
                                mIntent.putExtra("long", mLongitude);
                                startActivity(mIntent);
                                finish();


                            } else {
                                // Otherwise the server's "msg" text is shown and the dialog stays
                                // open.
                                Toast.makeText(ReplayMapActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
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

                        HashMap<String, String> mHashMap = new HashMap<>();

                        mHashMap.put("username", PreferenceManager.getDefaultSharedPreferences(ReplayMapActivity.this)
                                .getString("user_name", null));
                        mHashMap.put("locName", mLocationName);
                        mHashMap.put("locDes", mDescription);
                        mHashMap.put("locLatitude", mLat);
                        mHashMap.put("locLongitude", mLong);
                        mHashMap.put("locRadius", mRadius);
                        mHashMap.put("locRefRadius", mReferRadius);

                        return mHashMap;
                    }
                };

                mButtonSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        mLocationName = mEditTextLocationName.getText().toString().trim();
                        mDescription = mEditTextDescription.getText().toString().trim();
                        mRadius = mEditTextRadius.getText().toString().trim();
                        mReferRadius = mEditTextReferRadius.getText().toString().trim();


                        // Name and description must be non-empty; the radius fields are sent as
                        // typed, even when empty.
                        if (!mLocationName.isEmpty() && !mDescription.isEmpty()) {

                            if (mCheck.isNetworkAvailable(ReplayMapActivity.this)) {

                                mLoading.startAnim(ReplayMapActivity.this);


                                mRequestQueue.add(mStringRequestAddLocation);


                            } else {
                                mDisplay.displayAlert(ReplayMapActivity.this, "Network connection unavailable. Please check your network connection...");
                            }


                        } else {
                            Toast.makeText(ReplayMapActivity.this, "'Location Name' and 'Description' are mandatory fields...", Toast.LENGTH_SHORT).show();
                        }

                    }
                });


                // The dialog uses default cancel behaviour, so Back or an outside tap closes it
                // without sending anything.
                mBuilder.setView(mView);
                android.app.AlertDialog mDialog = mBuilder.create();
                mDialog.show();
            }
        });


    }

    /**
     * Adds a green pin for each saved location, parsing its string coordinates; every pin has the
     * fixed title "Title" and snippet "Snippet".
     */
    private void plotLocationMarkers(final ArrayList<LocationBean> locationBeanArrayList, GoogleMap googleMap) {

        if (locationBeanArrayList.size() > 0) {
            for (LocationBean pin : locationBeanArrayList) {

                // Adds each location to the shared bounds builder, alongside the replay points
                // already in it.
                builder.include(new LatLng(Double.parseDouble(pin.getLatitude()), Double.parseDouble(pin.getLongitude())));

                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(pin.getLatitude()),
                        Double.parseDouble(pin.getLongitude())), 16));


                Marker marker = googleMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(pin.getLatitude()),
                        Double.parseDouble(pin.getLongitude()))).title("Title").snippet("Snippet")
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.markergreen)));

                // Google Maps keeps one info window open at a time, so only the last pin's window
                // stays; MarkerInfoWindowAdapter, if installed, returns null for these pins,
                // giving the default title and snippet.
                marker.showInfoWindow();

            }

        }

    }

    /**
     * Draws each replay point with an icon picked from its status and direction, maps the marker
     * to its point for the info window, and moves the camera after each point.
     */
    private void plotMarkers(final ArrayList<MyMarkers> markers, GoogleMap googleMap) {

        if (markers.size() > 0) {
            for (MyMarkers pin : markers) {

                builder.include(new LatLng(pin.getLatitude(), pin.getLongitude()));


                MarkerOptions markerOption = new MarkerOptions().position(new LatLng(pin.getLatitude(), pin.getLongitude()));
                Bitmap bitmap = null;


                // A non-empty direction selects the plain icon set, which is then rotated; an
                // empty one selects the _fill set, drawn unrotated.
                if (!pin.getDirection().equals("")) {

                    // Checks run in order and use contains, so the first match wins; e.g. a status
                    // containing both "Moving" and "Overspeed" gets the moving icon.
                    if (pin.getStatus().contains("Ign On") || pin.getStatus().contains("Ign Off") || pin.getStatus().contains("Poll R")) {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ignition);
                    } else if (pin.getStatus().contains("Moving")) {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.moving);
                    } else if (pin.getStatus().contains("Slow/Idle")) {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.slowidle);
                    } else if (pin.getStatus().contains("Overspeed")) {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.overspeed);
                    } else if (pin.getStatus().contains("Sudden Brake") || pin.getStatus().contains("Harsh Accel")) {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.suddenbrake);
                    } else if (pin.getStatus().contains("Geo")) {

                        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.geofence);
                    } else {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ignition);
                    }

                } else {
                    if (pin.getStatus().contains("Ign On") || pin.getStatus().contains("Ign Off") || pin.getStatus().contains("Poll R")) {

                        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ignoff_fill);
                    } else if (pin.getStatus().contains("Moving")) {

                        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.moving_fill);
                    } else if (pin.getStatus().contains("IdleEnd") || pin.getStatus().equals("IdleStart")) {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.idleend_fill);
                    } else if (pin.getStatus().contains("Slow/Idle")) {

                        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.idleend_fill);
                    } else if (pin.getStatus().contains("Overspeed")) {

                        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.overspeed_fill);
                    } else if (pin.getStatus().contains("Sudden Brake") || pin.getStatus().contains("Harsh Accel")) {

                        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.suddenbreak_fill);
                    } else {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ignoff_fill);
                    }
                }


                if (!pin.getDirection().equals("")) {

                    Matrix matrix = new Matrix();
                    // Direction is parsed as degrees and applied as a rotation about the origin;
                    // e.g. "90" turns the icon a quarter turn.
                    matrix.postRotate(Float.parseFloat(pin.getDirection()));
                    if (bitmap == null) {
                        Log.d("data", pin.getDirection() + "  " + pin.getStatus());
                        Log.d("myImg", "is null");
                    }

                    try {

                        // createBitmap with the matrix returns a rotated copy sized to the rotated
                        // bounds, with filtering on; if memory runs out a toast shows and the
                        // marker keeps the default icon.
                        markerOption.icon(BitmapDescriptorFactory.fromBitmap(
                                Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true)));

                    } catch (OutOfMemoryError outMemErr) {

                        Toast.makeText(this, "Out of Memory...", Toast.LENGTH_LONG).show();

                    }
                } else {
                    markerOption.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                    if (bitmap == null) {
                        Log.d("data", pin.getDirection() + "  " + pin.getStatus());
                        Log.d("myImg", "is null");
                    }
                }

                Marker marker = googleMap.addMarker(markerOption);

                // Lets the info window adapter find this point's data from the marker the user
                // taps.
                mMarkersHashMap.put(marker, pin);

                mMarkersList.add(marker);

                googleMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter());

                if (getIntent().getStringExtra("lat") != null) {
                    // Double.compare returns 0 only for equal values, so the extra must parse to
                    // exactly the server's number; e.g. "12.50" matches 12.5 but "12.50001" does
                    // not.
                    if (Double.compare(pin.getLatitude(), Double.parseDouble(mLatitude)) == 0 && Double.compare(pin.getLongitude(), Double.parseDouble(mLongitude)) == 0) {
                        Log.d("Marker", "not null");
                        mMarker = marker;
                    }

                }

                // With focus extras, every iteration moves to the same point at zoom 18; without
                // them each iteration moves the camera, so it ends on the last replay point at
                // zoom 13.
                if (getIntent().getStringExtra("lat") != null) {
                    Log.d("lat", "inside if");
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(mLatitude),
                            Double.parseDouble(mLongitude)), 18));
                } else {
                    builder.build();
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(pin.getLatitude(), pin.getLongitude()), 13));
                }

            }

        }
    }

    /**
     * Fills the default info-window frame with a replay point's address, report time, status and
     * speed; getInfoWindow returning null keeps that frame.
     */
    public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        @Override
        public View getInfoContents(Marker marker) {
            View inflate = getLayoutInflater().inflate(R.layout.map_view_marker_window, null);
            MyMarkers events = mMarkersHashMap.get(marker);
            // Markers not created by plotMarkers, such as saved locations or the long-press pin,
            // get null here, so Maps falls back to their title and snippet.
            if (events == null) {
                return null;
            }

            // Ids and contents differ: the address goes into textview_vehicle_no, the report time
            // into textview_status and the status into textview_address, so edit by id rather than
            // by name.
            TextView action = inflate.findViewById(R.id.textview_vehicle_no);
            action.setTypeface(null, Typeface.NORMAL);
            action.setText("Address: " + events.getAddress());

            TextView status = inflate.findViewById(R.id.textview_status);
            status.setText("Report Time: " + events.getReportTime());


            TextView address = inflate.findViewById(R.id.textview_address);
            address.setText("Status: " + events.getStatus());

            TextView speed = inflate.findViewById(R.id.textview_speed);
            // Speed is shown as received with "km/h" appended without a space, e.g. "40" gives
            // "Speed: 40km/h".
            speed.setText("Speed: " + events.getSpeed() + "km/h");

            return inflate;
        }


        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }
    }

    /**
     * Maps Volley's error subclasses to a user message and shows it through mDisplay; in Volley
     * NoConnectionError extends NetworkError, so the first branch catches it and both give the
     * same text.
     */
    private void handleError(VolleyError error) {
        String errorMsg;

        if (error instanceof NetworkError) {

            errorMsg = "Cannot connect to Internet...Please check your connection!";

        } else if (error instanceof ServerError) {

            errorMsg = "The server could not be found. Please try again after some time!!";

        } else if (error instanceof AuthFailureError) {

            errorMsg = "Cannot connect to Internet...Please check your connection!";

        } else if (error instanceof ParseError) {

            errorMsg = "Parsing error! Please try again after some time!!";

        } else if (error instanceof NoConnectionError) {

            errorMsg = "Cannot connect to Internet...Please check your connection!";


        } else if (error instanceof TimeoutError) {
            errorMsg = "Connection TimeOut! Please check your internet connection.";


        } else {
            // Any other VolleyError, including a plain VolleyError, gets the generic message.
            errorMsg = "Some error occurred! Please try again after some time!!";

        }

        mDisplay.displayAlert(ReplayMapActivity.this, errorMsg);
    }


}
