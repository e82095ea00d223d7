/*
 * Loads the company's created locations from the server and shows each one as a green marker on a
 * Google map, with a logout option in the menu. onCreate sends a GET request. Its success callback
 * parses the reply into locationBeanArrayList and only then asks the map fragment for its map.
 * That makes onMapReady plot the list and record each marker against its bean, and the info window
 * adapter later reads that mapping. Two floating buttons switch between normal and satellite map
 * types. Logout asks for confirmation, posts a token deletion, clears the login flag and restarts
 * at the login screen.
 */
package com.valteria.suveechivehicletracking.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the map fragment's OnMapReadyCallback once the locations response has been
 * handled, so plotting always starts from an already filled list.
 */
public class ShowCreatedLocation extends AppCompatActivity implements OnMapReadyCallback {
    private ProgressDialog mLogoutLoading;
    private Button mButtonSubmit;
    private EditText mEditTextDescription, mEditTextRadius, mEditTextReferRadius, mEditTextLocationName, mEditTextLatitude, mEditTextLongitude;
    private FloatingActionButton mButtonMapType;
    private FloatingActionButton mButtonMapTypeSat;
    private TextView satelliteText;
    private String mLocationName, mDescription, mRadius, mReferRadius, mLat, mLong;
    private StringRequest mStringRequestAddLocation;
    private DisplayAlert mDisplay;
    private LoadingAnimation mLoading;
    private CheckNetworkConnection mCheck;
    private RequestQueue mRequestQueue;
    /**
     * Links each marker added to the map with the bean it was built from; the info window adapter
     * looks beans up here by the tapped marker.
     */
    private HashMap<Marker, LocationBean> mLocationMarkersHashMap;
    private ArrayList<Marker> mLocationMarkersList;
    private Marker mMarker;
    private StringRequest mStringRequestLocations;
    /**
     * Bounds accumulator that receives every plotted location; the local variables named builder
     * in onCreate and onOptionsItemSelected shadow this field.
     */
    LatLngBounds.Builder builder;
    SupportMapFragment mapFragment;
    LocationBean locationBean;

    /**
     * Filled by the locations response callback and read by onMapReady; both run on the main
     * thread, and the map is requested only after parsing ends.
     */
    ArrayList<LocationBean> locationBeanArrayList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

           // Wraps the whole setup, so an exception stops the remaining steps (button listeners
           // included) without closing the activity.
           try {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replay_map);

        //configuring action bar
        String welcomeString = "Welcome, " + PreferenceManager.getDefaultSharedPreferences(ShowCreatedLocation.this).getString("user_name", null);
        // Colours the whole title dark grey; if no user_name is stored, the concatenation yields
        // the text "Welcome, null".
        SpannableStringBuilder builder = new SpannableStringBuilder(welcomeString);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#262626")), 0, welcomeString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        getSupportActionBar().setTitle(builder);

        // Must run before the request and listeners below, because it creates mCheck, mLoading,
        // mDisplay, mRequestQueue and finds the map-type buttons.
        initializeViews();
        String company_id = PreferenceManager.getDefaultSharedPreferences(ShowCreatedLocation.this).getString("company_id", null);

        // Host and company come from stored preferences; a missing value is concatenated as the
        // literal text "null" in the URL.
        String JSON_EVENTS_URL = "https://" + PreferenceManager.getDefaultSharedPreferences(ShowCreatedLocation.this).getString("server_name", null) + "/alerts/json_code_created_location.php?company_id=" + company_id;

        /**
         * Requests the created locations from the server
         */
        mStringRequestLocations = new StringRequest(Request.Method.GET, JSON_EVENTS_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Stopped before parsing so the loading animation ends on both successful and
                // malformed replies.
                mLoading.stopAnim();
                //display the data on the map
                try {
                    Log.d("json", response);

                    // Expects an object whose "Locations" array holds elements with string fields
                    // latitude, longitude, locationname and description; a missing key throws
                    // JSONException.
                    JSONObject obj = new JSONObject(response);

                    JSONArray dataArray = obj.getJSONArray("Locations");

                    if (dataArray != null && dataArray.length() > 0) {
                        for (int i = 0; i < dataArray.length(); i++) {

                            JSONObject obj1 = dataArray.getJSONObject(i);
                            String str = obj1.getString("latitude");
                            // A fresh bean per element, also kept in the locationBean field, which
                            // ends up holding the last parsed element.
                            locationBean = new LocationBean();
                            locationBean.setLocationname(obj1.getString("locationname"));
                            locationBean.setLatitude(obj1.getString("latitude"));
                            locationBean.setLongitude(obj1.getString("longitude"));
                            locationBean.setDescription(obj1.getString("description"));
                            Double.parseDouble(str);

                            //add the location beans to array list
                            locationBeanArrayList.add(locationBean);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // After this alert execution still falls through to request the map, so beans
                    // parsed before the failing element are still plotted.
                    mDisplay.displayAlert(ShowCreatedLocation.this, "Some error occurred! Please try again after some time!!");
                }
                //instantiate the map

                mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.activity_replay_map);
                // will trigger the OnMapReady() method
                if (mapFragment != null) {
                    // Until this lookup mapFragment is null, which is why both map-type buttons
                    // return early if tapped before the response arrives.
                    mapFragment.getMapAsync(ShowCreatedLocation.this);
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //stopping animation
                mLoading.stopAnim();
                // Turns the Volley error class into a user-facing alert; the map is never
                // requested on this path, so nothing is plotted.
                handleError(error);
            }
        });

        //checking for network connection and sending the request
        if (mCheck.isNetworkAvailable(ShowCreatedLocation.this)) {
            mLoading.startAnim(ShowCreatedLocation.this);
            // Sets a 50000 ms initial timeout with Volley's default retry count and backoff
            // multiplier.
            mStringRequestLocations.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            mRequestQueue.add(mStringRequestLocations);
        } else {
            // Offline at start: no request is queued and the map is never requested, leaving it
            // empty until the activity is recreated.
            mDisplay.displayAlert(ShowCreatedLocation.this, "Network connection unavailable!\nPlease check your network connection...");
        }

        //change maptype to normal view when floating button is clicked
        mButtonMapType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // the map fragment is only looked up once the locations have loaded
                if (mapFragment == null) {
                    return;
                }
                // getMapAsync hands back the fragment's map, so the type can be changed without
                // keeping a GoogleMap reference.
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        //switch floating button icon
                        mButtonMapTypeSat.setVisibility(View.VISIBLE);
                        // Only one of the two buttons is visible at a time; the label names the
                        // mode the visible button switches to, in a colour readable on that map
                        // type.
                        mButtonMapType.setVisibility(View.GONE);
                        satelliteText.setText("Satellite View");
                        satelliteText.setTextColor(Color.parseColor("#000000"));
                    }
                });
            }
        });
        //change maptype to satellite view when floating button is clicked
        mButtonMapTypeSat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // the map fragment is only looked up once the locations have loaded
                if (mapFragment == null) {
                    return;
                }
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        //switch floating button icon
                        mButtonMapType.setVisibility(View.VISIBLE);
                        // Mirror of the normal-view handler: the satellite button hides itself and
                        // reveals the normal-view button, and the label becomes "Map View" in
                        // white.
                        mButtonMapTypeSat.setVisibility(View.GONE);
                        satelliteText.setText("Map View");
                        satelliteText.setTextColor(Color.parseColor("#ffffff"));
                    }
                });
            }
        });
    }catch (NullPointerException np){

    }
    catch (Exception e) {
        // Any other exception is printed and the activity stays open in whatever state setup
        // reached.
        e.printStackTrace();
    }



    }
    /**
     * Creates a menu item
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu, menu);
        // Returns the superclass result after inflating the logout menu.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * logout menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_logout has a case; every item, that one included, falls through to the
        // superclass result.
        switch (item.getItemId()) {
            case R.id.action_logout:
                AlertDialog.Builder builder = new AlertDialog.Builder(ShowCreatedLocation.this);
                builder.setTitle("SuVeechi");
                builder.setMessage("Do you want to Logout?");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                        // Logout goes ahead only with an active connected network, because it
                        // begins by posting the token deletion to the server.
                        if (activeNetwork != null && activeNetwork.isConnected()) {
                            dialog.dismiss();
                            //removing the registration id from the server
                            deleteRegId();

                            //set login status to false and redirect to login screen
                            PreferenceManager.getDefaultSharedPreferences(ShowCreatedLocation.this).edit().putString("user_logged_in", "false").commit();
                            // commit() writes the flag synchronously, so it is stored before the
                            // login screen starts.
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            // NEW_TASK together with CLEAR_TASK clears the back stack, so Back
                            // from the login screen cannot return here.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            // Called straight after deleteRegId queues its request, so the
                            // activity is usually destroyed before the response arrives.
                            finish();
                        } else {
                            try {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ShowCreatedLocation.this);
                                builder.setTitle("No internet Connection");
                                builder.setMessage("Please turn on internet connection to continue");
                                builder.setNegativeButton("close", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                AlertDialog alertDialog = builder.create();
                                // Not cancelable, so the dialog closes only through its close
                                // button.
                                alertDialog.setCancelable(false);
                                alertDialog.show();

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
        }
        // Reached for every item, including after the logout dialog is shown.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Delete Registeration ID
     */
    @Override
    protected void onDestroy() {
        // Dismisses the logout progress dialog if the activity is torn down while it is still
        // showing, which is the usual case because finish() follows deleteRegId.
        if (mLogoutLoading != null) {
            mLogoutLoading.dismiss();
        }
        super.onDestroy();
    }

    private void deleteRegId() {

        // Non-cancelable progress dialog kept in mLogoutLoading so onDestroy can dismiss it.
        final ProgressDialog loading = ProgressDialog.show(this, "Processing...", "Please wait for a moment...", false, false);
        mLogoutLoading = loading;
        // Uses the same stored server_name host as the locations request.
        final String url = "https://" + PreferenceManager.getDefaultSharedPreferences(ShowCreatedLocation.this).getString("server_name", null) + "/alerts/RegIdDeleteFromServer.php";

        //send data to server
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    // The response callback may run after onDestroy has already dismissed the
                    // dialog, hence the isShowing check before dismissing; the reply is only
                    // logged.
                    @Override
                    public void onResponse(String response) {
                        //do stuffs with response
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                        Log.d("regIdResult", response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        //do stuffs with response error
                        loading.dismiss();
                        // Failures are only logged; the user is already logged out locally.
                        Log.d("regIdResult", String.valueOf(volleyError));
                    }
                }) {
            // Volley form-encodes this map as the POST body. Hashtable throws NullPointerException
            // on a null value, so a stored user_name and a device token must both be present.
            @Override
            protected Map<String, String> getParams()
                    throws com.android.volley.AuthFailureError {
                //Creating parameters
                Map<String, String> params = new Hashtable<String, String>();

                //Adding parameters
                params.put("user_name", PreferenceManager.getDefaultSharedPreferences(ShowCreatedLocation.this).getString("user_name", null));
                // Sends this device's token so the server can delete the registration tied to this
                // user.
                params.put("fcm_token", SharedPrefManager.getInstance(ShowCreatedLocation.this).getDeviceToken());

                //returning parameters
                return params;
            }
        };
        //creating a request queue
        RequestQueue requestQueue = MySingletonFirebase.getmInstance(this).getRequestQueue();

        //adding the string request to request queue
        requestQueue.add(stringRequest);
    }

    /**
     * Initialize objects
     */
    private void initializeViews() {
        //initializing request queue
        mRequestQueue = MySingletonFirebase.getmInstance(ShowCreatedLocation.this).getRequestQueue();
        // Both floating buttons and the label must exist in activity_replay_map, otherwise the
        // listener setup in onCreate throws.
        mButtonMapType = (FloatingActionButton) findViewById(R.id.floating_button_map_type);
        mButtonMapTypeSat = (FloatingActionButton) findViewById(R.id.floating_button_map_sat);
        satelliteText = (TextView) findViewById(R.id.satelliteText);
        mLocationMarkersHashMap = new HashMap<>();
        mLocationMarkersList = new ArrayList<>();
        // Created here rather than in the field declaration; plotLocationMarkers adds every
        // location to it.
        builder = new LatLngBounds.Builder();
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        // Shared loading animation that onCreate starts before the request and both response
        // callbacks stop.
        mLoading = new LoadingAnimation(ShowCreatedLocation.this);

    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Called once the locations have been parsed, because the fragment is asked for the map
        // only from the response callback.
        plotLocationMarkers(locationBeanArrayList, googleMap);

    }
    /**
     * Does nothing for an empty list. Otherwise each bean's latitude and longitude strings are
     * parsed to doubles, so a non-numeric value throws NumberFormatException here.
     */
    private void plotLocationMarkers(ArrayList<LocationBean> markerBeanArrayList, GoogleMap googleMap) {

        //check whether the marker list is empty
        if (markerBeanArrayList.size() > 0) {

            //looping through each marker
            for (LocationBean locationBean : markerBeanArrayList) {
                // Adds every location to the bounds builder before its marker is created.
                builder.include(new LatLng(Double.parseDouble(locationBean.getLatitude()), Double.parseDouble(locationBean.getLongitude())));
                //Set position of marker from data in the location bean
                MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(Double.parseDouble(locationBean.getLatitude()), Double.parseDouble(locationBean.getLongitude())));

                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.markergreen));

                Marker m = googleMap.addMarker(markerOptions);

                // Records marker and bean in both collections so the info window adapter can find
                // the bean when a marker is tapped.
                mLocationMarkersHashMap.put(m, locationBean);
                mLocationMarkersList.add(m);

                // Installs a new adapter on each pass; only the last one set stays in effect, and
                // each instance reads the same shared marker map.
                googleMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter());
                // Each pass starts a new camera animation at zoom 16, so the view ends centred on
                // the last location in the list.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(locationBean.getLatitude()), Double.parseDouble(locationBean.getLongitude())), 16));

            }
        }
    }





    /**
     * Class Implements method for adding info windows and showing info about a created location
     */
    public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * Returning null keeps the map's default window frame and makes it call getInfoContents
         * for the inner content.
         */
        @Override
        public View getInfoWindow(Marker arg0) {
            return null;
        }

        /**
         * Inflates the marker window layout and fills it from the bean mapped to the tapped
         * marker.
         */
        @Override
        public View getInfoContents(Marker marker) {

            View v = getLayoutInflater().inflate(R.layout.map_view_marker_window, null);
            LocationBean markerInfo = mLocationMarkersHashMap.get(marker);
            // A marker with no bean gets null, which makes the map fall back to its default
            // contents.
            if (markerInfo == null) {
                return null;
            }

            TextView vno = (TextView) v.findViewById(R.id.textview_vehicle_no);
            vno.setTypeface(null, Typeface.NORMAL);
            // The name row is the only visible row; the three rows below are filled and then
            // hidden.
            vno.setText("Name: " + markerInfo.getLocationname());

            TextView status = (TextView) v.findViewById(R.id.textview_status);
            status.setText("Report Time: " + markerInfo.getLocationname());
            status.setVisibility(View.GONE);


            TextView address = (TextView) v.findViewById(R.id.textview_address);
            address.setText("Status: " + markerInfo.getDescription());
            address.setVisibility(View.GONE);

            TextView speed = (TextView) v.findViewById(R.id.textview_speed);
            speed.setText("Speed: " + markerInfo.getLatitude() + "km/h");
            speed.setVisibility(View.GONE);

            return v;
        }
    }
    /**
     * Picks a message by the runtime class of the Volley error, checking in this order and falling
     * back to a generic message for any other type.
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
            message = "Some error occurred! Please try again after some time!!";
        }

        // Shown through the shared DisplayAlert helper, the same way as the parse and offline
        // alerts.
        mDisplay.displayAlert(ShowCreatedLocation.this, message);

    }

}
