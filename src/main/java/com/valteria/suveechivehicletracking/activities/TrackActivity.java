/*
 * Shows one vehicle's live position on a Google map and refreshes it on a repeating timer.
 * onCreate builds a single Volley POST that sends the user name and unit number, and a Timer posts
 * that request onto the main thread every mRefreshTime seconds. Each response replaces
 * mMyMarkersArray with at most one parsed vehicle and asks the map fragment for the map, whose
 * onMapReady callback hands the array to plotMarkers. plotMarkers adds a status icon marker, opens
 * its info window through MarkerInfoWindowAdapter, appends the position to points and redraws the
 * route between consecutive positions on a worker thread. The plus and minus buttons step the
 * refresh period and restart the timer, and the options menu logs the user out after unregistering
 * the device token.
 */
package com.valteria.suveechivehicletracking.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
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
import android.widget.Button;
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
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.valteria.suveechivehicletracking.R;
import com.valteria.suveechivehicletracking.utilities.CheckNetworkConnection;
import com.valteria.suveechivehicletracking.utilities.DisplayAlert;
import com.valteria.suveechivehicletracking.utilities.GMapV2Direction;
import com.valteria.suveechivehicletracking.utilities.MyMarkers;
import com.valteria.suveechivehicletracking.utilities.Singleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Implements OnMapReadyCallback so each poll response can request the map with this activity as
 * the callback, and View.OnClickListener for the refresh, plus and minus buttons; the two map-type
 * buttons use their own listeners.
 */
public class TrackActivity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener {
    /**
     * Progress dialog of the logout request, kept in a field so onDestroy can dismiss it if the
     * activity finishes before that request answers.
     */
    private ProgressDialog mLogoutLoading;

    /**
     * Fragment holding the map; looked up in onCreate and again after each poll response.
     */
    SupportMapFragment mapFragment;
    private String mUnitNumber;
    /**
     * mUnitno starts from the intent extra and is then replaced by each response's unitnumber;
     * getParams reads it at send time, so it decides which unit every later poll asks for.
     */
    private String mStatusid, mStatus, mStatuscolor, mUnitno;
    private String mLat, mLong, mDirection, mAddress, mSpeed, mOdo, mReportTime, mLastCheckTime;

    /**
     * Every position plotted since the activity started; nothing clears it, so each refresh
     * appends one point and the route is redrawn through all of them.
     */
    ArrayList<LatLng> points = null;
    PolylineOptions rectLine;
    private FloatingActionButton mButtonMapType;
    private FloatingActionButton mButtonMapTypeSat;
    private FloatingActionButton mButtonRefresh;
    private Button mButtonPlus, mButtonMinus;
    /**
     * Shows the refresh period and also serves as the state that the plus and minus buttons read
     * and step.
     */
    private TextView mTextViewSeconds;
    TextView satelliteText;

    /**
     * Refresh period in seconds, kept as text and parsed by setRepeatingAsyncTask; the plus and
     * minus buttons only set it to 30, 60, 90, 180 or 240.
     */
    private String mRefreshTime="60";
    private TimerTask mRefreshTask;
    private Timer mRefreshTimer;
    private boolean isRepeating;
    /**
     * Route segments currently on the map; plotMarkers removes and refills them on each redraw,
     * and they are only added to on the main thread.
     */
    private final List<Polyline> mRoute = new ArrayList<Polyline>();

    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;

    /**
     * Shared request queue used by every poll, taken from the singleton in initializeViews.
     */
    private RequestQueue mRequestQueue;
    private StringRequest mStringRequestTrack;
    /**
     * Looks up the parsed vehicle for a marker so the info window adapter can fill in its fields;
     * entries from every refresh are kept.
     */
    private HashMap<Marker, MyMarkers> mMarkersHashMap;
    private ArrayList<Marker> mMarkersList;
    /**
     * Vehicles parsed from the latest response; cleared at the start of each response, so it holds
     * zero or one entry.
     */
    private ArrayList<MyMarkers> mMyMarkersArray = new ArrayList<MyMarkers>();
    GoogleMap googleMap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_track);

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // A missing user_name makes the title read "Welcome, null", because string
            // concatenation turns null into that text.
            String strWelcome = "Welcome, " + sharedPreferences.getString("user_name", null);
            SpannableStringBuilder styledTitle = new SpannableStringBuilder(strWelcome);
            styledTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#262626")), 0, strWelcome.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            getSupportActionBar().setTitle(styledTitle);

            initializeViews();

            // Without the extra, mUnitno stays null until a response fills it.
            if (getIntent().getStringExtra("unitno") != null) {
                mUnitno = getIntent().getStringExtra("unitno");
            }

            // Allows any disk or network work on the main thread from here on.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(TrackActivity.this);
            final String serverName = sharedPreferences.getString("server_name", null);
            String url = "https://" + serverName;

            // Built once and re-added to the queue on every tick and every manual refresh, so its
            // listeners and getParams run again for each poll.
            mStringRequestTrack = new StringRequest(Request.Method.POST, url + Singleton.getInstance().getUrlFleetList(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String result) {
                            // Clearing first means a failed parse or an empty details array leaves
                            // nothing to plot, and plotMarkers then does nothing.
                            mMyMarkersArray.clear();
                            try {
                                Log.d("unitno", mUnitno);
                                Log.d("json==>", result);
                                JSONObject jsonObject = new JSONObject(result);
                                // Only a status of "yes" is read, and only the first entry of
                                // details is used even when the array holds more.
                                if (jsonObject.getString("status").equals("yes")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("details");
                                    if (jsonArray.length() > 0) {
                                        JSONObject details = jsonArray.getJSONObject(0);

                                        mUnitNumber = details.getString("unitnumber");
                                        // Overwriting mUnitno makes the server's unit number the
                                        // one posted on later polls.
                                        mUnitno =  details.getString("unitnumber");
                                        mStatusid = details.getString("statusid");
                                        mStatuscolor = details.getString("statusColor");
                                        mLat = details.getString("latitude");
                                        mLong = details.getString("longitude");
                                        mDirection = details.getString("direction");
                                        mStatus = details.getString("status");
                                        mAddress = details.getString("locationname");
                                        mSpeed = details.getString("speed");
                                        mOdo = details.getString("currentodo");
                                        mReportTime = details.getString("lastreporttime");

                                        // The last argument joins driver name and number into one
                                        // string, e.g. name "A" and number "5" give "A Driver
                                        // Number:5"; latitude and longitude are parsed to double
                                        // here.
                                        MyMarkers myMarkers = new MyMarkers(details.getString("unitname"), mStatus, mAddress,
                                                Double.parseDouble(mLat), Double.parseDouble(mLong),
                                                mDirection, mReportTime, mSpeed, mOdo, mStatuscolor,
                                                details.getString("indent"),
                                                details.getString("routenumber"), details.getString("drivername") + " Driver Number:"+details.getString("drivernumber"));
                                        mMyMarkersArray.add(myMarkers);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Log.d("mymarkers array size", String.valueOf(mMyMarkersArray.size()));
                            // The map is requested after every response; getMapAsync then calls
                            // onMapReady, which plots the array just filled.
                            mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.track_map);
                            if (mapFragment != null) {
                                mapFragment.getMapAsync(TrackActivity.this);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    handleError(error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> map = new HashMap<>();

                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(TrackActivity.this);
                    map.put("username", sharedPreferences.getString("user_name", null));
                    map.put("unitno",mUnitno);
                    return map;
                }
            };

            // Looked up before the timer starts so the map-type buttons have a fragment to call.
            mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.track_map);
            // The first tick has no delay but is posted to a main-thread Handler, so the first
            // poll goes out only after onCreate returns and the listeners below are in place.
            setRepeatingAsyncTask();

            mButtonPlus.setOnClickListener(this);
            mButtonMinus.setOnClickListener(this);
            mButtonRefresh.setOnClickListener(this);
            // The two map-type buttons toggle: pressing the normal-map button hides it and shows
            // the satellite button, and the other way round, with the label naming the view the
            // visible button switches to.
            mButtonMapType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
        } catch (NullPointerException ne) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the logout action.
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the logout item is handled here; every item, logout included, is still passed on to
        // the superclass.
        if(item.getItemId() == R.id.action_logout){
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("SuVeechi");
            alertDialog.setMessage("Do you want to Logout?");
            alertDialog.setPositiveButton("YES",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ConnectivityManager check = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo activenw = check.getActiveNetworkInfo();
                            // Logout goes ahead only with an active, connected network, because
                            // the device token is removed from the server first.
                            if (activenw != null && activenw.isConnected()) {
                                dialog.dismiss();
                                // Sends the unregister request before this activity finishes; its
                                // progress dialog is dismissed in onDestroy if the answer arrives
                                // later.
                                deleteRegId();
                                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(TrackActivity.this);
                                // commit writes the flag synchronously, so it is stored before the
                                // login screen starts.
                                sharedPreferences.edit().putString("user_logged_in", "false").commit();
                                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                                // NEW_TASK together with CLEAR_TASK drops the existing task, so
                                // Back from the login screen cannot return here.
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                                finish();
                            } else {
                                try{
                                    AlertDialog.Builder alert = new AlertDialog.Builder(TrackActivity.this);
                                    alert.setTitle("No internet Connection");
                                    alert.setMessage("Please turn on internet connection to continue");
                                    alert.setNegativeButton("close", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    AlertDialog d = alert.create();
                                    // Not cancelable, so only the close button dismisses it.
                                    d.setCancelable(false);
                                    d.show();
                                }catch(Exception e)
                                {}
                            }
                        }
                    });
            alertDialog.setNegativeButton("NO",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving its window when logout finishes the
        // activity before deleteRegId gets its response.
        if (mLogoutLoading != null) {
            mLogoutLoading.dismiss();
        }
        if (mRefreshTimer != null) {
            // Cancelling the Timer stops its thread and any pending tick, so no poll is posted
            // after destruction.
            mRefreshTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Posts the stored user name and device token to the server's unregister path on the shared
     * request queue, showing a non-cancelable progress dialog that either listener dismisses.
     */
    private void deleteRegId(){
        final ProgressDialog loading = ProgressDialog.show(this,"Processing...", "Please wait for a moment...",false,false);
        mLogoutLoading = loading;

        //Creating a string request
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://"+PreferenceManager.getDefaultSharedPreferences(TrackActivity.this).getString("server_name", null)+"/alerts/RegIdDeleteFromServer.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        //Dismissing the progress dialog
                        loading.dismiss();
                        Log.d("regIdResult",result);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        //Dismissing the progress dialog
                        loading.dismiss();
                        Log.d("regIdResult",String.valueOf(volleyError));
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Creating parameters
                Map<String,String> params = new Hashtable<String, String>();
                // Hashtable rejects null values, so a missing user name or token throws
                // NullPointerException here when Volley builds the body.
                params.put("user_name", PreferenceManager.getDefaultSharedPreferences(TrackActivity.this).getString("user_name", null));
                params.put("fcm_token",  SharedPrefManager.getInstance(TrackActivity.this).getDeviceToken());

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
     * Binds the views and creates the helpers that onCreate, the timer and plotMarkers use; it has
     * to run before the request, the timer and the click listeners are set up.
     */
    private void initializeViews() {
        mButtonRefresh = (FloatingActionButton) findViewById(R.id.floating_button_refresh);
        mButtonMapType = (FloatingActionButton) findViewById(R.id.floating_button_map_type);
        mButtonMapTypeSat = (FloatingActionButton) findViewById(R.id.floating_button_map_sat);
        satelliteText = (TextView)findViewById(R.id.satelliteText);
        mButtonPlus = (Button) findViewById(R.id.track_button_plus);
        mButtonMinus = (Button) findViewById(R.id.track_button_minus);
        mTextViewSeconds = (TextView) findViewById(R.id.track_textview_seconds);

        // The same shared queue that deleteRegId uses.
        mRequestQueue = MySingletonFirebase.getmInstance(this).getRequestQueue();
        mMarkersHashMap = new HashMap<>();
        mMarkersList = new ArrayList<>();
        points = new ArrayList<LatLng>();
        rectLine = new PolylineOptions().width(8).color(Color.parseColor("#00B3FD"));
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
    }

    /**
     * Schedules the polling task on a fresh Timer with no initial delay and a period of
     * mRefreshTime seconds.
     */
    private void setRepeatingAsyncTask() {
        // a new period or a resume replaces the earlier timer and its thread
        if (mRefreshTimer != null) {
            mRefreshTimer.cancel();
        }
        // Created on the main thread, so runnables posted from the Timer's background thread run
        // on the main thread, where the request queue and alerts are used.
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
                            // With no network a tick shows an alert instead of polling, so an
                            // alert appears on every tick while offline.
                            boolean isNetAvailable = mCheck.isNetworkAvailable(TrackActivity.this);
                            if (isNetAvailable) {
                                mRequestQueue.add(mStringRequestTrack);
                            } else {
                                mDisplay.displayAlert(TrackActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                            }
                        } catch (NullPointerException ne) {
                        } catch (Exception e) {
                            Log.d("error", e.toString());
                        }
                    }
                });
            }
        };
        // Period in milliseconds, e.g. "90" gives 90 * 1000 = 90000; text that is not an integer
        // throws NumberFormatException.
        timer.schedule(mRefreshTask, 0, Integer.parseInt(mRefreshTime) * 1000);
    }

    /**
     * Adds one marker per entry, centres the camera on it and records its position, then redraws
     * the route through all recorded positions; an empty list changes nothing on the map.
     */
    private void plotMarkers(ArrayList<MyMarkers> markersArray,GoogleMap googleMap) {

        if (markersArray.size() > 0) {
            for (MyMarkers myMarkers : markersArray) {
                // Create user marker with custom icon and other options
                MarkerOptions markerOption = new MarkerOptions().position(new LatLng(myMarkers.getLatitude(), myMarkers.getLongitude()));

                Bitmap myImg;
                // A known heading selects the outline icons, which are rotated below; no heading
                // selects the filled icons, drawn as they are. Status matching uses contains in
                // branch order, so the first matching text wins, e.g. "Ign On" picks the ignition
                // icon before any later check.
                if(!myMarkers.getDirection().equals("") )
                {          if (myMarkers.getStatus().contains("Ign On") || myMarkers.getStatus().contains("Ign Off") || myMarkers.getStatus().contains("Poll R")) {
                    myImg = BitmapFactory.decodeResource(getResources(), R.mipmap.ignition);
                } else if (myMarkers.getStatus().contains("Moving")) {
                    myImg = BitmapFactory.decodeResource(getResources(), R.mipmap.moving);
                } else if(myMarkers.getStatus().contains("Slow/Idle")){
                    myImg = BitmapFactory.decodeResource(getResources(), R.mipmap.slowidle);
                }else if(myMarkers.getStatus().contains("Overspeed")){
                    myImg = BitmapFactory.decodeResource(getResources(), R.mipmap.overspeed);
                } else if (myMarkers.getStatus().contains("Sudden Brake") || myMarkers.getStatus().contains("Harsh Accel")) {
                    myImg = BitmapFactory.decodeResource(getResources(), R.mipmap.suddenbrake);
                } else if (myMarkers.getStatus().contains("Geo")) {
                    myImg = BitmapFactory.decodeResource(getResources(), R.mipmap.geofence);
                } else {
                    myImg = BitmapFactory.decodeResource(getResources(), R.mipmap.ignition);
                }}
                else
                {
                    // Here IdleEnd, IdleStart and Slow/Idle share one icon, and any status that
                    // matches nothing, Geo included, gets the ignition-off icon.
                    if (myMarkers.getStatus().contains("Ign On") || myMarkers.getStatus().contains("Ign Off") || myMarkers.getStatus().contains("Poll R")) {
                        myImg = BitmapFactory.decodeResource(getResources(), R.mipmap.ignoff_fill);
                    }  else if (myMarkers.getStatus().contains("Moving")) {
                        myImg = BitmapFactory.decodeResource(getResources(), R.mipmap.moving_fill);
                    } else if (myMarkers.getStatus().contains("IdleEnd") || myMarkers.getStatus().contains("IdleStart") || myMarkers.getStatus().contains("Slow/Idle")) {
                        myImg = BitmapFactory.decodeResource(getResources(), R.mipmap.idleend_fill);
                    } else if (myMarkers.getStatus().contains("Overspeed")) {
                        myImg = BitmapFactory.decodeResource(getResources(), R.mipmap.overspeed_fill);
                    } else if (myMarkers.getStatus().contains("Sudden Brake") || myMarkers.getStatus().contains("Harsh Accel")) {
                        myImg = BitmapFactory.decodeResource(getResources(), R.mipmap.suddenbreak_fill);
                    }
                    else {
                        myImg = BitmapFactory.decodeResource(getResources(), R.mipmap.ignoff_fill);
                    }
                }
                // Rotate the icon to the vehicle's heading when one is known
                if (!(myMarkers.getDirection().equals(""))) {
                    Matrix matrix = new Matrix();
                    // A positive angle turns the icon clockwise on screen, e.g. a direction of
                    // "90" gives a quarter turn; createBitmap draws the result into a new bitmap
                    // sized to the rotated bounds, with filtering for smoother edges.
                    matrix.postRotate(Float.parseFloat(myMarkers.getDirection()));
                    Bitmap rotatedBitmap = Bitmap.createBitmap(myImg, 0, 0, myImg.getWidth(), myImg.getHeight(), matrix, true);

                    markerOption.icon(BitmapDescriptorFactory.fromBitmap(rotatedBitmap));

                } else {
                    markerOption.icon(BitmapDescriptorFactory.fromBitmap(myImg));
                    if(myImg==null) {
                        Log.d("data", myMarkers.getDirection() + "  " + myMarkers.getStatus());
                        Log.d("myImg", "is null");
                    }
                }

                // Add marker options to marker
                Marker marker = googleMap.addMarker(markerOption);
                // Kept in the lookup so the info window adapter can find this vehicle's fields.
                mMarkersHashMap.put(marker, myMarkers);
                mMarkersList.add(marker);

                // Set InfoWindowAdapter
                googleMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter());
                // Animates to zoom 15 on this marker; with several entries the last one ends up
                // centred.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myMarkers.getLatitude(), myMarkers.getLongitude()), 15));
                // Opens the window at once, which calls the adapter's getInfoContents.
                marker.showInfoWindow();

                // Appends to the field that lasts across refreshes, so the route grows by one
                // point per poll.
                points.add(new LatLng(myMarkers.getLatitude(), myMarkers.getLongitude()));
                if (mMyMarkersArray.size() > 1) {
                    for (int i = 0; i < mMyMarkersArray.size(); i++) {

                        Log.d("latitude", String.valueOf(mMyMarkersArray.get(i).getLatitude()));
                        Log.d("longitude", String.valueOf(mMyMarkersArray.get(i).getLongitude()));

                        if(i!=mMyMarkersArray.size() - 1)
                        if (!(bitwiseEqualsWithCanonicalNaN(mMyMarkersArray.get(i).getLatitude(),
                                mMyMarkersArray.get(i + 1).getLatitude())
                                && (bitwiseEqualsWithCanonicalNaN(mMyMarkersArray.get(i).getLongitude(),
                                mMyMarkersArray.get(i + 1).getLongitude())))) {
                        }
                    }
                }
            }

            // Removes the segments drawn last time so the redraw below does not stack on top of
            // them.
            for (Polyline segment : mRoute) {
                segment.remove();
            }
            mRoute.clear();
            // Draw the route between consecutive points; the directions are fetched off the main thread
            final ArrayList<LatLng> routePoints = new ArrayList<LatLng>(points);
            final GoogleMap map = googleMap;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // For n points it asks for n-1 walking directions, one per consecutive pair,
                    // e.g. three points give segments 0-1 and 1-2.
                    for(int i = 0; i < routePoints.size(); i++) {
                        GMapV2Direction md = new GMapV2Direction();

                        if(i!= routePoints.size()-1) {
                            Document doc = md.getDocument(routePoints.get(i), routePoints.get(i + 1), "walking");
                            ArrayList<LatLng> directionPoints = new ArrayList<LatLng>();

                            try{
                                // If reading the document throws NullPointerException, the empty
                                // list stays and an empty polyline is still added.
                                directionPoints = md.getDirection(doc);}
                            catch(NullPointerException npe)
                            {

                            }

                            final PolylineOptions segment = new PolylineOptions().width(8).color(Color.parseColor("#00B3FD"));

                            for (int j = 0; j < directionPoints.size(); j++) {
                                segment.add(directionPoints.get(j));
                            }
                            // Map objects are added on the main thread, and mRoute is only changed
                            // there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mRoute.add(map.addPolyline(segment));
                                }
                            });
                        }
                    }
                }
            }).start();


        }
    }
    /**
     * doubleToLongBits maps every NaN to one canonical bit pattern, so two NaNs compare equal,
     * while 0.0 and -0.0 compare unequal because their sign bits differ; for other values this
     * agrees with ==.
     */
    public static boolean bitwiseEqualsWithCanonicalNaN(double value1, double value2) {
        return Double.doubleToLongBits(value1) == Double.doubleToLongBits(value2);
    }
    /**
     * Runs once the map is available after a response and plots the current array, which holds at
     * most the one vehicle just parsed.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        plotMarkers(mMyMarkersArray,googleMap);
    }

    /**
     * Returning null from getInfoWindow keeps the default window frame, and getInfoContents
     * supplies the body from the vehicle stored for the marker.
     */
    public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            View view = getLayoutInflater().inflate(R.layout.marker_window_2, null);
            MyMarkers myMarker = mMarkersHashMap.get(marker);
            // A marker missing from the lookup gets the default contents.
            if (myMarker == null) {
                return null;
            }
            TextView tvVehicleNumber = (TextView) view.findViewById(R.id.textview_vehicle_no);
            tvVehicleNumber.setText("No.: " + myMarker.getTitle());
            TextView tvStatus = (TextView) view.findViewById(R.id.textview_status);
            tvStatus.setText("Status: " + myMarker.getStatus());
            TextView tvAddress = (TextView) view.findViewById(R.id.textview_address);
            tvAddress.setText("Address: " + myMarker.getAddress());
            TextView tvReportTime = (TextView) view.findViewById(R.id.textview_report_time);

            // The report time is read as year-month-day and shown as day-month-year with the time
            // unchanged, so only the order of the two-digit date fields changes; on a
            // ParseException the field keeps its layout text.
            SimpleDateFormat inputFormat=new SimpleDateFormat("yy-MM-dd HH:mm:ss");
            SimpleDateFormat outputFormat=new SimpleDateFormat("dd-MM-yy HH:mm:ss");
            try {
                Date returnDate = inputFormat.parse(myMarker.getReportTime());
                String formattedDate=outputFormat.format(returnDate);
                tvReportTime.setText("Report Time: " +formattedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            TextView tvSpeed = (TextView) view.findViewById(R.id.textview_speed);
            // Speed is shown as received, with km/h appended and no conversion.
            tvSpeed.setText("Speed: " + myMarker.getSpeed() + "km/h");
            TextView tvOdo = (TextView) view.findViewById(R.id.textview_odo);
            tvOdo.setText("Odo: " + myMarker.getOdo());
            TextView tvLastGeoName = (TextView) view.findViewById(R.id.textview_last_geo_name);
            tvLastGeoName.setText("Last Geo: " + myMarker.getLastGeo());
            TextView tvLastGeoTime = (TextView) view.findViewById(R.id.textview_last_geo_time);
            tvLastGeoTime.setText("Last Geo Time: " + myMarker.getLastGeoTime());
            TextView tvDriverNameNumber = (TextView) view.findViewById(R.id.textview_drivername);
            tvDriverNameNumber.setText("Driver Name " +myMarker.getDriverNamNum() );

            return view;
        }

    }

    /**
     * Splits the p1-to-p2 difference into 2 * zoom steps and draws a short dash from a quarter
     * step past p1 to one full step past p1, e.g. at zoom 15 each step is 1/30 of the difference.
     * Directions are fetched for each consecutive pair in points, and the dash is added once per
     * pair.
     */
    public static void createDashedLine(GoogleMap map, LatLng p1, LatLng p2, int color, List<LatLng> points) {

        double lat_diff = p2.latitude - p1.latitude;
        double lng_diff = p2.longitude - p1.longitude;

        float zoomLevel = map.getCameraPosition().zoom;
        // A zoom of 0 gives a divisor of 0, so the step sizes become infinite or NaN.
        double max_hypotenuse = 2 * zoomLevel;
        double lat_dash_space = lat_diff / max_hypotenuse;
        double lng_dash_space = lng_diff / max_hypotenuse;

        double newPoint_x = p1.latitude + (lat_dash_space * 0.25);
        double newPoint_y = p1.longitude + (lng_dash_space * 0.25);
        LatLng p = new LatLng(newPoint_x, newPoint_y);

        for(int i = 0; i < points.size(); i++) {
            GMapV2Direction md = new GMapV2Direction();
            PolylineOptions rectLine = null;

            if(i!= points.size()-1) {
                Document doc = md.getDocument(points.get(i), points.get(i + 1), "walking");
                ArrayList<LatLng> directionPoints = md.getDirection(doc);
                rectLine = new PolylineOptions().width(8).color(Color.parseColor("#00B3FD"));

                for (int j = 0; j < directionPoints.size(); j++) {
                    rectLine.add(directionPoints.get(j));
                }
                map.addPolyline(new PolylineOptions().
                        add(p)
                        .add(new LatLng(p1.latitude + lat_dash_space, p1.longitude + lng_dash_space))
                        .color(color)
                        .width(5));
            }

        }

        p = new LatLng(p1.latitude + lat_dash_space, p1.longitude + lng_dash_space);
    }

    /**
     * Handles the refresh, plus and minus buttons by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.floating_button_refresh:
                // A manual refresh queues the same poll request the timer uses, outside the
                // timer's schedule.
                boolean isNetAvailable = mCheck.isNetworkAvailable(TrackActivity.this);
                if (isNetAvailable) {
                    try {
                        mRequestQueue.add(mStringRequestTrack);
                    } catch (NullPointerException ne) {
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    mDisplay.displayAlert(TrackActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                }
                break;

            case R.id.track_button_plus:
                // The label text is the state: plus steps 30 to 60 to 90 to 180 to 240 and stops
                // at 240, and text outside these values leaves everything unchanged. Each step
                // restarts the timer, whose zero delay makes an immediate poll.
                if (mTextViewSeconds.getText().toString().equals("240")) {
                    break;
                } else if (mTextViewSeconds.getText().toString().equals("30")) {
                    mTextViewSeconds.setText("60");
                    mRefreshTime = "60";
                    // Cancelling the task here and then replacing the Timer in
                    // setRepeatingAsyncTask keeps only one schedule alive.
                    mRefreshTask.cancel();
                    setRepeatingAsyncTask();
                } else if (mTextViewSeconds.getText().toString().equals("60")) {
                    mTextViewSeconds.setText("90");
                    mRefreshTime = "90";
                    mRefreshTask.cancel();
                    setRepeatingAsyncTask();
                } else if (mTextViewSeconds.getText().toString().equals("90")) {
                    mTextViewSeconds.setText("180");
                    mRefreshTime = "180";
                    mRefreshTask.cancel();
                    setRepeatingAsyncTask();
                } else if (mTextViewSeconds.getText().toString().equals("180")) {
                    mTextViewSeconds.setText("240");
                    mRefreshTime = "240";
                    mRefreshTask.cancel();
                    setRepeatingAsyncTask();
                }
                break;

            case R.id.track_button_minus:
                // Minus walks the same steps downward and stops at 30.
                if (mTextViewSeconds.getText().toString().equals("30")) {
                    break;
                } else if (mTextViewSeconds.getText().toString().equals("240")) {
                    mTextViewSeconds.setText("180");
                    mRefreshTime = "180";
                    mRefreshTask.cancel();
                    setRepeatingAsyncTask();
                } else if (mTextViewSeconds.getText().toString().equals("180")) {
                    mTextViewSeconds.setText("90");
                    mRefreshTime = "90";
                    mRefreshTask.cancel();
                    setRepeatingAsyncTask();
                } else if (mTextViewSeconds.getText().toString().equals("90")) {
                    mTextViewSeconds.setText("60");
                    mRefreshTime = "60";
                    mRefreshTask.cancel();
                    setRepeatingAsyncTask();
                } else if (mTextViewSeconds.getText().toString().equals("60")) {
                    mTextViewSeconds.setText("30");
                    mRefreshTime = "30";
                    mRefreshTask.cancel();
                    setRepeatingAsyncTask();
                }
                break;


        }
    }

    /**
     * Maps the Volley error class to a user message by checking instanceof in order, so the first
     * matching branch wins; any other error gets the generic text.
     */
    private void handleError(VolleyError error) {
        String message = "";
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
            message = "Some error occurred! Please try again after some time!!";
        }

        mDisplay.displayAlert(TrackActivity.this, message);
    }

    @Override
    public void onBackPressed() {
        // Stops future ticks before finishing; the Timer itself is cancelled in onDestroy.
        mRefreshTask.cancel();
        mRequestQueue.cancelAll(mStringRequestTrack);
        finish();
    }

}
