/*
 * Shows the latest position of each vehicle returned by the server's vehicle list as a marker on a
 * Google map, and refreshes it about once a minute. onCreate builds one reusable Volley POST
 * request. Its listener parses the JSON into mVehicleList, turns rows with numeric coordinates
 * into mMyMarkersArray and asks the map fragment for the map; onMapReady then hands that array to
 * plotMarkers, which redraws all markers and fits the camera. The same request is queued again by
 * a Timer whose ticks are posted to the main thread, by the refresh button and by the refresh menu
 * item. onPause, onResume and onDestroy stop and restart that timer, and the menu also offers
 * search and a logout that unregisters the device before returning to the login screen.
 */
package com.valteria.suveechivehicletracking.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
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
import com.valteria.suveechivehicletracking.models.MapViewVehicleBean;
import com.valteria.suveechivehicletracking.utilities.CheckNetworkConnection;
import com.valteria.suveechivehicletracking.utilities.DisplayAlert;
import com.valteria.suveechivehicletracking.utilities.LoadingAnimation;
import com.valteria.suveechivehicletracking.utilities.MyMarkers;
import com.valteria.suveechivehicletracking.utilities.Singleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so that each getMapAsync(this) made after a response lands in
 * onMapReady and redraws the markers.
 */
public class MapActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Kept so that onDestroy can dismiss the logout progress dialog, because the activity finishes
     * right after deleteRegId shows it.
     */
    private ProgressDialog mLogoutLoading;

    /**
     * Set by plotMarkers on the first draw and null until then, which is why the refresh paths
     * check it before clearing the map.
     */
    GoogleMap mGoogleMap;
    /**
     * Looked up inside the response listener, so it is assigned once the first answer has arrived;
     * the map-type buttons reuse it.
     */
    SupportMapFragment mapFragment;

    /**
     * Marker data built from the last response; rows whose latitude or longitude do not parse as
     * doubles are left out, so it can be shorter than mVehicleList.
     */
    private ArrayList<MyMarkers> mMyMarkersArray = new ArrayList<>();

    private FloatingActionButton mButtonRefresh, mButtonMapType, mButtonMapTypeSat;
    TextView satelliteText;

    private LoadingAnimation mLoading;
    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;

    /**
     * Raw rows from the response. It is cleared before each parse when the status is yes, and also
     * by the refresh button, the refresh menu item and the timer tick; the tick clears it only
     * once a map exists.
     */
    private List<MapViewVehicleBean> mVehicleList;

    private RequestQueue mRequestQueue;
    /**
     * One request object built in onCreate and queued again for every refresh, so all refreshes
     * share the same listeners and parameters.
     */
    private StringRequest mStringRequestMapView;

    /**
     * Collects every plotted position so the camera can be fitted to them; plotMarkers replaces it
     * on each redraw so old positions do not widen the bounds.
     */
    LatLngBounds.Builder builder;
    private ArrayList<Marker> mMarkersList, mMarkersListToll;
    /**
     * Links each marker on the map to its data so the info-window adapter can fill in the details;
     * it is cleared together with the map in plotMarkers.
     */
    private HashMap<Marker, MyMarkers> mMarkersHashMap;

    /**
     * The repeating refresh task and the Timer that runs it are always replaced as a pair in
     * setRepeatingAsyncTask.
     */
    private TimerTask mRefreshTask;
    private Timer mRefreshTimer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_map_view);

            // With no stored name, the concatenation below gives the title "Welcome, null".
            String name = PreferenceManager.getDefaultSharedPreferences(this).getString("user_name", null);

            String savedString = "Welcome, " + name;
            SpannableStringBuilder SS = new SpannableStringBuilder(savedString);
            ForegroundColorSpan titleColor = new ForegroundColorSpan(Color.parseColor("#262626"));
            // The span covers the whole title, so all of it is drawn in the dark grey colour.
            SS.setSpan(titleColor, 0, savedString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            getSupportActionBar().setTitle(SS);

            // Must run before the request is built and queued, because the listeners and the
            // network check use the fields it creates.
            initializeViews();

            String server_name = PreferenceManager.getDefaultSharedPreferences(MapActivity.this).getString("server_name", null);
            // The host comes from preferences and the path from Singleton; with no stored host,
            // the URL contains the text null.
            String url_live = "https://" + server_name + Singleton.getInstance().getUrlFleetList();

            mStringRequestMapView = new StringRequest(Request.Method.POST, url_live,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Volley delivers this on the main thread. The spinner stops before
                            // parsing, so it ends even when the JSON is invalid.
                            mLoading.stopAnim();
                            if (response != null) {
                                Log.d("json", response);
                                JSONObject json = null;
                                try {
                                    json = new JSONObject(response);

                                    String status = json.getString("status"); // Is the status yes or no

                                    // Any other status leaves mVehicleList as it was, so the
                                    // markers below are rebuilt from whatever it already held,
                                    // which is empty when a refresh path cleared it first.
                                    if (status.equals("yes")) {
                                        mVehicleList.clear(); // answers to requests sent together must not add up
                                        JSONArray array = json.getJSONArray("details");
                                        // A JSONException in any row stops the loop, but rows
                                        // already added stay, so a partly parsed list is still
                                        // drawn.
                                        for (int i = 0; i < array.length(); i++) {
                                            MapViewVehicleBean bean = new MapViewVehicleBean();
                                            JSONObject object = array.getJSONObject(i);
                                            bean.setUnitno(object.getString("unitnumber")); //UnitNumber
                                            bean.setUnitName(object.getString("unitname")); //UnitName
                                            bean.setLatitude(object.getString("latitude"));
                                            bean.setLongitude(object.getString("longitude"));
                                            bean.setStatus(object.getString("status")); // Vehicle Status
                                            bean.setAddress(object.getString("locationname"));
                                            bean.setDirection(object.getString("direction"));
                                            bean.setReportTime(object.getString("lastreporttime"));
                                            bean.setSpeed(object.getString("speed"));
                                            bean.setOdo(object.getString("currentodo"));
                                            bean.setStatusid(object.getString("statusColor"));
                                            // The indent and routenumber fields fill the slots
                                            // that the info window labels Last Geo and Last Geo
                                            // Time.
                                            bean.setLastGeo(object.getString("indent"));
                                            bean.setLastGeoTime(object.getString("routenumber"));
                                            // Name and number are joined into one display string;
                                            // for example, name A and number 5 give "A Driver
                                            // Number:5".
                                            bean.setDriverName(object.getString("drivername") + " " + "Driver Number:" + object.getString("drivernumber"));

                                            mVehicleList.add(bean);
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Rebuilt from scratch on each response so that markers from an
                                // earlier answer do not stay in the array.
                                mMyMarkersArray.clear();
                                for (int i = 0; i < mVehicleList.size(); i++) {
                                    double latitude, longitude;
                                    try {
                                        // Empty or non-numeric text throws NumberFormatException;
                                        // an empty latitude skips that vehicle, while "12.5"
                                        // parses to 12.5.
                                        latitude = Double.parseDouble(mVehicleList.get(i).getLatitude());
                                        longitude = Double.parseDouble(mVehicleList.get(i).getLongitude());
                                    } catch (NumberFormatException e) {
                                        continue; // no position to show
                                    }
                                    mMyMarkersArray.add(
                                            new MyMarkers(
                                                    mVehicleList.get(i).getUnitName(),
                                                    mVehicleList.get(i).getStatus(),
                                                    mVehicleList.get(i).getAddress(),
                                                    latitude,
                                                    longitude,
                                                    mVehicleList.get(i).getDirection(),
                                                    mVehicleList.get(i).getReportTime(),
                                                    mVehicleList.get(i).getSpeed(),
                                                    mVehicleList.get(i).getOdo(),
                                                    mVehicleList.get(i).getStatusid(),
                                                    mVehicleList.get(i).getLastGeo(),
                                                    mVehicleList.get(i).getLastGeoTime(),
                                                    mVehicleList.get(i).getDriverName()
                                            )
                                    );
                                }

                                // getMapAsync passes the map to onMapReady, which plots the array
                                // just built; with no fragment nothing is drawn.
                                mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
                                if (mapFragment != null) {
                                    mapFragment.getMapAsync(MapActivity.this);
                                }

                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only the spinner is stopped; markers already on the map remain, and
                    // handleError shows a message chosen by the error type.
                    mLoading.stopAnim();
                    handleError(error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // The body has a single form field, username, read from preferences each time
                    // the request is sent, so every refresh uses the value stored at that moment.
                    HashMap<String, String> params = new HashMap<>();

                    String username = PreferenceManager.getDefaultSharedPreferences(MapActivity.this).getString("user_name", null);

                    params.put("username", username);

                    return params;
                }
            };

            // Without a network, neither the first request nor the timer starts here; onResume
            // still starts the timer afterwards.
            if (mCheck.isNetworkAvailable(MapActivity.this)) {
                mLoading.startAnim(MapActivity.this);
                // A 50000 ms timeout with Volley's default retry count and backoff; the same
                // policy is set again before later sends from the button and the timer.
                mStringRequestMapView.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                mRequestQueue.add(mStringRequestMapView);
                // Starts the refresh cycle, whose first tick runs with no delay.
                setRepeatingAsyncTask();
            } else {
                mDisplay.displayAlert(MapActivity.this, "Network connection unavailable!\nPlease check your network connection...");
            }

            mButtonRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clearing the map and the list before sending leaves the screen empty until
                    // the answer is drawn; mGoogleMap stays null until the first plot, hence the
                    // check.
                    if (mCheck.isNetworkAvailable(MapActivity.this)) {
                        if (null != mGoogleMap) {
                            mGoogleMap.clear();
                        }
                        mVehicleList.clear();
                        mLoading.startAnim(MapActivity.this);
                        mStringRequestMapView.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        mRequestQueue.add(mStringRequestMapView);
                    } else {
                        mDisplay.displayAlert(MapActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                    }

                }
            });

            mButtonMapType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The map type is set from the fragment's callback, and the two buttons swap
                    // so that only the control for the other type is visible.
                    mapFragment.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            mButtonMapTypeSat.setVisibility(View.VISIBLE);
                            mButtonMapType.setVisibility(View.GONE);
                            // The label names the type that the visible button switches to, in
                            // black over the normal map.
                            satelliteText.setText("Satellite View");
                            satelliteText.setTextColor(Color.parseColor("#000000"));
                        }
                    });
                }
            });

            mButtonMapTypeSat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mapFragment.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                            mButtonMapType.setVisibility(View.VISIBLE);
                            mButtonMapTypeSat.setVisibility(View.GONE);
                            // White text is used over the satellite imagery.
                            satelliteText.setText("Map View");
                            satelliteText.setTextColor(Color.parseColor("#ffffff"));
                        }
                    });
                }
            });

        } catch (NullPointerException e) {

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A cancelled TimerTask or Timer cannot be scheduled again, so each call builds both anew.
     */
    private void setRepeatingAsyncTask() {

        // only one refresh task may run at a time
        if (mRefreshTask != null) {
            mRefreshTask.cancel();
        }

        // a new period or a resume replaces the earlier timer and its thread
        if (mRefreshTimer != null) {
            mRefreshTimer.cancel();
        }
        // Created on the calling thread, which is the main thread from onCreate and onResume, so
        // the posted work runs there instead of on the Timer's background thread.
        final Handler handler = new Handler();
        Timer timer = new Timer();
        mRefreshTimer = timer;
        mRefreshTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Each tick repeats the refresh. With a map already drawn it clears
                            // the map and the list first; with no network it shows an alert, once
                            // per minute while offline.
                            if (mCheck.isNetworkAvailable(MapActivity.this)) {
                                mStringRequestMapView.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                if (null != mGoogleMap) {
                                    mGoogleMap.clear();
                                    mVehicleList.clear();
                                }
                                mRequestQueue.add(mStringRequestMapView);
                            } else {
                                mDisplay.displayAlert(MapActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                            }
                        } catch (Exception e) {
                            // An exception during a tick is only logged, and the timer keeps
                            // running.
                            Log.d("error", e.toString());
                        }
                    }
                });
            }
        };
        // Delay 0 and period 60*1000 = 60000 ms: the first request goes out at once, then one
        // every minute while the task stays scheduled.
        timer.schedule(mRefreshTask, 0, 60*1000);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.fragment_menu, menu);

        // Of these three items only search is shown; the other items keep the visibility set in
        // the menu resource.
        menu.findItem(R.id.action_search).setVisible(true);
        menu.findItem(R.id.action_filter).setVisible(false);
        menu.findItem(R.id.overflow).setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Logout asks for confirmation, and YES checks connectivity itself before unregistering so
        // that the unregister request can reach the server.
        if (item.getItemId() == R.id.action_logout) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MapActivity.this);
            builder.setTitle("SuVeechi");
            builder.setMessage("Do you want to Logout?");
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
                    if (activeNetwork != null && activeNetwork.isConnected()) {
                        dialog.dismiss();
                        deleteRegId();
                        // commit writes the flag synchronously, so it is stored before the login
                        // screen starts.
                        PreferenceManager.getDefaultSharedPreferences(MapActivity.this).edit().putString("user_logged_in", "false").commit();
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        // CLEAR_TASK with NEW_TASK drops the current task, so Back from the login
                        // screen cannot return to the map.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        try {
                            AlertDialog.Builder alertDialogBuilder =
                                    new AlertDialog.Builder(MapActivity.this);
                            alertDialogBuilder.setTitle("No internet Connection");
                            alertDialogBuilder.setMessage("Please turn on internet connection to continue");
                            alertDialogBuilder.setNegativeButton("close", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alert = alertDialogBuilder.create();
                            // Not cancelable, so only the close button dismisses the notice.
                            alert.setCancelable(false);
                            alert.show();
                        } catch (Exception e) {

                        }
                    }
                }
            });
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            });
            builder.show();


        } else if (item.getItemId() == R.id.action_search) {
            Intent intent = new Intent(MapActivity.this, SearchActivity.class); // search vechicles
            startActivity(intent);

        } else if (item.getItemId() == R.id.action_refresh) {
            // Works like the refresh button, except that it reuses the retry policy already set on
            // the request.
            if (mCheck.isNetworkAvailable(MapActivity.this)) {
                if (null != mGoogleMap) {
                    mGoogleMap.clear();
                }
                mVehicleList.clear();
                mLoading.startAnim(MapActivity.this);
                mRequestQueue.add(mStringRequestMapView);
            } else {
                mDisplay.displayAlert(MapActivity.this, "Network connection unavailable. Please check your network connection...");
            }
        }

        // Every selection is also passed to the superclass.
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onDestroy() {
        // Dismisses a logout dialog that is still showing, and cancels the timer so that no ticks
        // run after destruction.
        if (mLogoutLoading != null) {
            mLogoutLoading.dismiss();
        }
        if (mRefreshTimer != null) {
            mRefreshTimer.cancel();
        }
        super.onDestroy();
    }

    private void deleteRegId() {
        try {

            // Modal and not cancelable; it closes when the unregister request answers or fails.
            final ProgressDialog loading = ProgressDialog.show(MapActivity.this, "Processing...", "Please wait for a moment...", false, false);
            mLogoutLoading = loading;

            String server_name = PreferenceManager.getDefaultSharedPreferences(MapActivity.this).getString("server_name", null);
            // Posts user_name and fcm_token to the server's unregister endpoint. The result is
            // only logged, so logout goes on whether it succeeds or not.
            String url = "https://" + server_name + "/alerts/RegIdDeleteFromServer.php";

            // listening for server response
            StringRequest regIdRequest = new StringRequest(Request.Method.POST, url,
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
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    // Hashtable allows no null values, so both fields must be present when Volley
                    // builds the body.
                    final Map<String, String> params = new Hashtable<>();
                    params.put("user_name", PreferenceManager.getDefaultSharedPreferences(MapActivity.this).getString("user_name", null));
                    params.put("fcm_token", SharedPrefManager.getInstance(MapActivity.this).getDeviceToken());
                    return params;

                }
            };
            RequestQueue requestQueue = MySingletonFirebase.getmInstance(this).getRequestQueue();
            requestQueue.add(regIdRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the collections and helpers that the request listeners and refresh paths rely on;
     * the bounds builder made here is replaced again on every plot.
     */
    private void initializeViews() {

        mVehicleList = new ArrayList<>();

        mRequestQueue = MySingletonFirebase.getmInstance(this).getRequestQueue();

        mMarkersHashMap = new HashMap<>();
        mMarkersList = new ArrayList<>();
        mMarkersListToll = new ArrayList<>();

        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();

        mLoading = new LoadingAnimation(MapActivity.this);

        builder = new LatLngBounds.Builder();
        mButtonRefresh = (FloatingActionButton) findViewById(R.id.activity_map_floating_button_refresh);
        mButtonMapType = (FloatingActionButton) findViewById(R.id.floating_button_map_type);
        mButtonMapTypeSat = (FloatingActionButton) findViewById(R.id.floating_button_map_sat);
        satelliteText = (TextView) findViewById(R.id.satelliteText);

    } //  initialize views

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Draws the array filled by the latest response; inside plotMarkers the map argument also
        // becomes mGoogleMap.
        plotMarkers(mMyMarkersArray, googleMap);

    } //  onMapReady

    /**
     * The parameter shadows the field of the same name, and the only caller passes that field.
     */
    private void plotMarkers(ArrayList<MyMarkers> mMyMarkersArray, GoogleMap googleMap) {

        mGoogleMap = googleMap;
        mGoogleMap.clear(); // each answer replaces the markers of the previous one
        builder = new LatLngBounds.Builder();
        mMarkersHashMap.clear();
        mMarkersList.clear();

        // With no vehicles the map stays cleared and the camera does not move, which also avoids
        // building bounds from zero points, a case that LatLngBounds.Builder.build rejects.
        if (mMyMarkersArray.size() > 0) {
            for (MyMarkers myMarker : mMyMarkersArray) {

                // Create user marker with custom icon and other options
                MarkerOptions markerOption;

                builder.include(new LatLng(myMarker.getLatitude(), myMarker.getLongitude()));
                markerOption = new MarkerOptions().position(new LatLng(myMarker.getLatitude(), myMarker.getLongitude()));

                Bitmap myImg;

                // A non-empty direction selects the icon set that is rotated below; an empty one
                // selects the _fill icons, which are drawn unrotated.
                if (!myMarker.getDirection().equals("")) {

                    // These are substring tests in a fixed order, so the first match wins: a
                    // status containing both Moving and Overspeed gets the moving icon. Geo is
                    // matched only in this branch, and any unmatched status falls back to the
                    // ignition icon.
                    if (myMarker.getStatus().contains("Ign On") || myMarker.getStatus().contains("Ign Off") || myMarker.getStatus().contains("Poll R")) {

                        myImg = BitmapFactory.decodeResource(getResources(), R.mipmap.ignition);

                    } else if (myMarker.getStatus().contains("Moving")) {

                        myImg = BitmapFactory.decodeResource(getResources(), R.mipmap.moving);

                    } else if (myMarker.getStatus().contains("Slow/Idle")) {

                        myImg = BitmapFactory.decodeResource(getResources(), R.mipmap.slowidle);

                    } else if (myMarker.getStatus().contains("Overspeed")) {

                        myImg = BitmapFactory.decodeResource(getResources(), R.mipmap.overspeed);

                    } else if (myMarker.getStatus().contains("Sudden Brake") || myMarker.getStatus().contains("Harsh Accel")) {

                        myImg = BitmapFactory.decodeResource(getResources(), R.mipmap.suddenbrake);

                    } else if (myMarker.getStatus().contains("Geo")) {

                        myImg = BitmapFactory.decodeResource(getResources(), R.mipmap.geofence);

                    } else {

                        myImg = BitmapFactory.decodeResource(getResources(), R.mipmap.ignition);

                    }

                } else {

                    // In this branch IdleEnd and IdleStart share the idle icon, while Geo is not
                    // tested and takes the ignoff_fill fallback.
                    if (myMarker.getStatus().contains("Ign On") || myMarker.getStatus().contains("Ign Off") || myMarker.getStatus().contains("Poll R")) {

                        myImg = BitmapFactory.decodeResource(getResources(), R.mipmap.ignoff_fill);

                    } else if (myMarker.getStatus().contains("Moving")) {

                        myImg = BitmapFactory.decodeResource(getResources(), R.mipmap.moving_fill);

                    } else if (myMarker.getStatus().contains("IdleEnd") || myMarker.getStatus().contains("IdleStart") || myMarker.getStatus().contains("Slow/Idle")) {

                        myImg = BitmapFactory.decodeResource(getResources(), R.mipmap.idleend_fill);

                    } else if (myMarker.getStatus().contains("Overspeed")) {

                        myImg = BitmapFactory.decodeResource(getResources(), R.mipmap.overspeed_fill);

                    } else if (myMarker.getStatus().contains("Sudden Brake") || myMarker.getStatus().contains("Harsh Accel")) {

                        myImg = BitmapFactory.decodeResource(getResources(), R.mipmap.suddenbreak_fill);

                    } else {

                        myImg = BitmapFactory.decodeResource(getResources(), R.mipmap.ignoff_fill);

                    }
                }

                Matrix mtx;
                Bitmap rotatedImage = null;

                if (!myMarker.getDirection().equals("")) {

                    mtx = new Matrix();
                    // The direction text is read as degrees; "90", for example, turns the icon a
                    // quarter turn, and createBitmap returns a new bitmap that holds the turned
                    // image.
                    mtx.postRotate(Float.parseFloat(myMarker.getDirection()));

                    if (null == myImg) {
                        Log.d("data", myMarker.getDirection() + "  " + myMarker.getStatus());
                        Log.d("myImg", "is null");
                    }
                    try {
                        // On OutOfMemoryError the marker keeps the default icon and a toast is
                        // shown.
                        rotatedImage = Bitmap.createBitmap(myImg, 0, 0, myImg.getWidth(), myImg.getHeight(), mtx, true);
                        markerOption.icon(BitmapDescriptorFactory.fromBitmap(rotatedImage));
                    } catch (OutOfMemoryError e) {
                        Toast.makeText(MapActivity.this, "Out of Memory...", Toast.LENGTH_LONG).show();
                    }
                } else {
                    markerOption.icon(BitmapDescriptorFactory.fromBitmap(myImg));

                    if (null == myImg) {
                        Log.d("data", myMarker.getDirection() + "  " + myMarker.getStatus());
                        Log.d("myImg", "is null");
                    }
                }

                // Each new marker is recorded in the map and the list so that the info window can
                // find its data.
                Marker newMarker = mGoogleMap.addMarker(markerOption);
                mMarkersHashMap.put(newMarker, myMarker);
                mMarkersList.add(newMarker);

                // Each call replaces the previously set adapter, so the map ends with one adapter.
                mGoogleMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter());
            }

            // Padding 0 fits the bounds to the map's edges; with one vehicle the bounds hold a
            // single point.
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));

        }
    }

    /**
     * Fills the default info-window frame with the vehicle's details; getInfoWindow returns null,
     * so the Maps library keeps its own frame and asks getInfoContents for the inside.
     */
    public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        @Override
        public View getInfoContents(Marker marker) {

            View view = getLayoutInflater().inflate(R.layout.marker_window_2, null);

            // A marker missing from the map gets null, which lets the library show its default
            // contents.
            final MyMarkers myMarker = mMarkersHashMap.get(marker);
            if (myMarker == null) {
                return null;
            } else {

                TextView unitNo = (TextView) view.findViewById(R.id.textview_vehicle_no);
                unitNo.setText("No.: " + myMarker.getTitle());

                TextView status = (TextView) view.findViewById(R.id.textview_status);
                status.setText("Status: " + myMarker.getStatus());

                TextView address = (TextView) view.findViewById(R.id.textview_address);
                address.setText("Address: " + myMarker.getAddress());

                TextView report_time = (TextView) view.findViewById(R.id.textview_report_time);
                // Rewrites yy-MM-dd HH:mm:ss as dd-MM-yy HH:mm:ss, swapping the year and day
                // fields; a report time in another form leaves the label as the layout defines it.
                SimpleDateFormat input = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
                SimpleDateFormat output = new SimpleDateFormat("dd-MM-yy HH:mm:ss");

                try {
                    report_time.setText("Report Time: " + output.format(input.parse(myMarker.getReportTime())));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                TextView speed = (TextView) view.findViewById(R.id.textview_speed);
                // Speed is shown as sent, with km/h appended directly; 40, for example, gives
                // "Speed: 40km/h".
                speed.setText("Speed: " + myMarker.getSpeed() + "km/h");

                TextView odo = (TextView) view.findViewById(R.id.textview_odo);
                odo.setText("Odo: " + myMarker.getOdo());

                TextView lastGeo = (TextView) view.findViewById(R.id.textview_last_geo_name);
                lastGeo.setText("Last Geo: " + myMarker.getLastGeo());

                TextView lastGeoTime = (TextView) view.findViewById(R.id.textview_last_geo_time);
                lastGeoTime.setText("Last Geo Time: " + myMarker.getLastGeoTime());

                TextView drivername = (TextView) view.findViewById(R.id.textview_drivername);
                drivername.setText("Driver Name " + myMarker.getDriverNamNum());
            }

            return view;
        } // getInfoContents

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

    } // MarkerInfoWindowAdapter

    /**
     * Starts from a generic message and replaces it according to the VolleyError subclass; any
     * other subclass keeps the generic text, and several network-related types share one message.
     */
    private void handleError(VolleyError error) {

        String errorMessage = "Some error occurred! Please try again after some time!!";

        if (error instanceof NetworkError) {
            errorMessage = "Cannot connect to Internet...Please check your connection!";
        } else if (error instanceof ServerError) {
            errorMessage = "The server could not be found. Please try again after some time!!";
        } else if (error instanceof AuthFailureError) {
            errorMessage = "Cannot connect to Internet...Please check your connection!";
        } else if (error instanceof ParseError) {
            errorMessage = "Parsing error! Please try again after some time!!";
        } else if (error instanceof NoConnectionError) {
            errorMessage = "Cannot connect to Internet...Please check your connection!";
        } else if (error instanceof TimeoutError) {
            errorMessage = "Connection TimeOut! Please check your internet connection.";
        }

        mDisplay.displayAlert(MapActivity.this, errorMessage);

    } // handleError

    @Override
    public void onBackPressed() {
        // Stops the refresh task before finishing; onDestroy then cancels the timer.
        mRefreshTask.cancel();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the task is cancelled, so no ticks run while paused; onResume builds a new task and
        // timer.
        mRefreshTask.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so the timer started there is replaced and a new first
        // request goes out at once.
        setRepeatingAsyncTask();
    }
} // MapActivity
