/*
 * Lets the user pick a point on a Google map and register it as a named location on the server.
 * The map is centred either on a place chosen in the Places autocomplete box or on fused
 * device-location updates, which start once onMapReady has built the LocationRequest and
 * fine-location permission is granted, stop in onPause, and resume in onResume. A long press drops
 * a marker, stores the point, and opens a dialog whose submit button copies its fields into member
 * strings that a Volley POST reads through getParams. A "yes" reply restarts this activity fresh;
 * the continue button passes the last long-pressed coordinates on to AddLocationActivity.
 */
package com.valteria.suveechivehicletracking.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.valteria.suveechivehicletracking.R;
import com.valteria.suveechivehicletracking.utilities.CheckNetworkConnection;
import com.valteria.suveechivehicletracking.utilities.DisplayAlert;
import com.valteria.suveechivehicletracking.utilities.LoadingAnimation;
import com.valteria.suveechivehicletracking.utilities.Singleton;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateLocationActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs; the autocomplete, location and long-press callbacks all draw on
     * it.
     */
    GoogleMap mGoogleMap;
    SupportMapFragment mapFrag, mapFragment;
    /**
     * Null until onMapReady, and onResume uses that to tell whether location updates were ever
     * requested.
     */
    LocationRequest mLocationRequest;
    FusedLocationProviderClient mFusedLocationClient;
    Location mLastLocation;
    /**
     * Shared by the autocomplete pick and the location callback; each location update removes
     * whichever marker is stored here before adding its own.
     */
    Marker mCurrLocationMarker;

    private Button mButtonSubmit;
    private Button mButtonContinue;

    private EditText mEditTextLocationName;
    private EditText mEditTextDescription;
    private EditText mEditTextLatitude;
    private EditText mEditTextLongitude;
    private EditText mEditTextRadius;
    private EditText mEditTextReferRadius;

    private DisplayAlert mDisplay;
    private CheckNetworkConnection mCheck;
    private RequestQueue mRequestQueue;
    private StringRequest mStringRequestAddLocation;

    /**
     * mLat and mLong are set only by a long press, so until then the continue button passes null
     * extras.
     */
    private String mLat;
    private String mLong;
    /**
     * These four are filled when submit is tapped and read later by getParams, when Volley sends
     * the request.
     */
    private String mLocationName;
    private String mDescription;
    private String mRadius;
    private String mReferRadius;

    private LoadingAnimation mLoading;

    /**
     * Coordinates of the last place picked in the autocomplete box.
     */
    private double destlat;
    private double destLon;

    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult to recognise
     * the reply.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_location);

        // Created before the map is ready because onPause and onResume call it regardless of map
        // state.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Places may only be initialised once per process, so the guard skips this when the
        // activity is created again.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), "YOUR_PLACES_API_KEY");
        }

        // Initialize the AutocompleteSupportFragment.
        final AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment)
                getSupportFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);

        // Only ID, NAME and LAT_LNG are requested; onPlaceSelected depends on LAT_LNG, since
        // getLatLng returns null for a field that was not asked for.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG));

        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                Log.i("", "Place: " + place.getName() + ", " + place.getId());

                LatLng latLng;
                final LatLng cl;
                MarkerOptions markerOptions;


                latLng = place.getLatLng();
                destlat = latLng.latitude;
                destLon = latLng.longitude;
                cl = new LatLng(destlat, destLon);

                markerOptions = new MarkerOptions();
                markerOptions.position(cl);
                // Clearing first removes every earlier marker, including a long-press marker, so
                // only the chosen place is shown.
                mGoogleMap.clear();

                String name = place.getName();
                markerOptions.title(name);

                // Stored as the current marker, so the next device-location update removes it and
                // pulls the camera back to the device.
                mCurrLocationMarker = mGoogleMap.addMarker(markerOptions);
                // Zoom level 16 matches the zoom used for device-location updates.
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cl, 16f));

            }

            @Override
            public void onError(Status status) {
                // Failures are only logged; the map stays as it was.
                Log.i("", "An error occurred: " + status);
            }
        });

        mapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.create_map);
        // onMapReady is called later through this, and every map-dependent setup waits for it.
        mapFrag.getMapAsync(this);

        String name = "Welcome, " + PreferenceManager.getDefaultSharedPreferences(this).getString("user_name", null);
        SpannableStringBuilder SS = new SpannableStringBuilder(name);
        SS.setSpan(new ForegroundColorSpan(Color.parseColor("#262626")), 0, name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        getSupportActionBar().setTitle(SS);

        mButtonContinue = (Button) findViewById(R.id.activity_create_location_button_continue);
        mButtonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the last long-pressed point, or null for both values if none has been
                // made yet.
                Intent intent = new Intent(CreateLocationActivity.this, AddLocationActivity.class);
                intent.putExtra("lat", mLat);
                intent.putExtra("lon", mLong);
                startActivity(intent);
            }
        });

        // Shown on every creation, including the restart that follows a successful submission.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Create Location");
        builder.setMessage("Long press on the map to create location.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Updates are requested only from onMapReady, from onResume once mLocationRequest exists, and
     * from the permission result, so mGoogleMap is already set by the time this runs.
     */
    LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            List<Location> locationList = locationResult.getLocations();
            // An empty batch changes nothing on the map.
            if (locationList.size() > 0) {
                //The last location in the list is the newest
                Location location = locationList.get(locationList.size() - 1);
                Log.i("MapsActivity", "Location: " + location.getLatitude() + " " + location.getLongitude());
                mLastLocation = location;
                if (mCurrLocationMarker != null) {
                    // This may remove a place or long-press marker as well, since any of them can
                    // be the one stored here.
                    mCurrLocationMarker.remove();
                }

                //Place current location marker
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                mCurrLocationMarker = mGoogleMap.addMarker(markerOptions);

                //move map camera
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f));
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        //stop location updates when Activity is no longer active
        if (mFusedLocationClient != null) {
            // Paired with onResume so that updates run only while the activity is in the
            // foreground.
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //start location updates again once the map has asked for them before the pause
        if (mLocationRequest != null && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Looper.myLooper() is the main looper here, so the callback can change the map
            // directly.
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;

        // The interval and fastest interval are both 120000 ms, so updates arrive no more often
        // than once every two minutes.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(120000);
        mLocationRequest.setFastestInterval(120000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        // Below Android M, location permission is granted at install time, so updates are
        // requested without a runtime check.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
                mGoogleMap.setMyLocationEnabled(true);
            } else {
                // Without permission, updates and the my-location layer start from
                // onRequestPermissionsResult once the user grants access.
                checkLocationPermission();
            }
        } else {
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
            mGoogleMap.setMyLocationEnabled(true);
        }

        mGoogleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng point) {

                // Clears every marker, including the one still referenced by mCurrLocationMarker,
                // before placing the red custom marker.
                mGoogleMap.clear();
                mGoogleMap.addMarker(new MarkerOptions().position(point).title("Custom location").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));

                // Stored as strings because they go straight into the dialog fields, the intent
                // extras and the POST parameters.
                mLat = String.valueOf(point.latitude);
                mLong = String.valueOf(point.longitude);

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(CreateLocationActivity.this);
                LayoutInflater li = LayoutInflater.from(CreateLocationActivity.this);
                // A fresh dialog view is inflated for each long press, and the field references
                // are pointed at its widgets.
                View promptsView = li.inflate(R.layout.dialog_createloc, null);

                mEditTextLocationName = (EditText) promptsView.findViewById(R.id.activity_add_location_edittext_name);
                mEditTextDescription = (EditText) promptsView.findViewById(R.id.activity_add_location_edittext_description);
                mEditTextLatitude = (EditText) promptsView.findViewById(R.id.activity_add_location_edittext_latitude);
                mEditTextLongitude = (EditText) promptsView.findViewById(R.id.activity_add_location_edittext_longitude);
                mEditTextRadius = (EditText) promptsView.findViewById(R.id.activity_add_location_edittext_radius);
                mEditTextReferRadius = (EditText) promptsView.findViewById(R.id.activity_add_location_edittext_radius_refer);

                // The description defaults to "NA", so the mandatory-field check passes unless the
                // user clears it; the two radius fields start at 50 and 60.
                mEditTextLatitude.setText(mLat);
                mEditTextLongitude.setText(mLong);
                mEditTextRadius.setText("50");
                mEditTextReferRadius.setText("60");
                mEditTextDescription.setText("NA");

                mButtonSubmit = (Button) promptsView.findViewById(R.id.activity_add_location_button_submit);

                // The helpers and the request are rebuilt on every long press; getParams still
                // reads the member fields at send time, so the latest values are always sent.
                mRequestQueue = MySingletonFirebase.getmInstance(CreateLocationActivity.this).getRequestQueue();
                mCheck = new CheckNetworkConnection();
                mDisplay = new DisplayAlert();
                mLoading = new LoadingAnimation(CreateLocationActivity.this);

                String ipAddress = PreferenceManager.getDefaultSharedPreferences(CreateLocationActivity.this).getString("server_name", null);

                // Built before submit is pressed but only queued from the submit handler, and only
                // after the form fields have been copied into the member strings.
                mStringRequestAddLocation = new StringRequest(Request.Method.POST, "https://" + ipAddress + Singleton.getInstance().getUrlCreateLocation(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mLoading.stopAnim();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // On success a new instance of this activity is started and this one
                            // finished, which resets the map, the markers and every field.
                            if (jsonObject.getString("status").equals("yes")) {
                                Toast.makeText(CreateLocationActivity.this, "Location created successfully.", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(CreateLocationActivity.this, CreateLocationActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                // Shows the server's "msg" text; if that key is missing, the
                                // JSONException handler below shows the generic toast instead.
                                Toast.makeText(CreateLocationActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(CreateLocationActivity.this, "Some error occurred! Please try again after some time!!", Toast.LENGTH_SHORT).show();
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
                        params.put("username", PreferenceManager.getDefaultSharedPreferences(CreateLocationActivity.this).getString("user_name", null));
                        params.put("locName", mLocationName);
                        params.put("locDes", mDescription);
                        params.put("locLatitude", mLat);
                        params.put("locLongitude", mLong);
                        params.put("locRadius", mRadius);
                        params.put("locRefRadius", mReferRadius);
                        return params;
                    }
                };

                builder.setView(promptsView);

                // The dialog is final so the submit handler can dismiss it once the request has
                // been queued.
                final android.app.AlertDialog ad = builder.create();
                ad.show();

                mButtonSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Values are trimmed before the check, so input made only of spaces counts
                        // as empty.
                        mLocationName = mEditTextLocationName.getText().toString().trim();
                        mDescription = mEditTextDescription.getText().toString().trim();
                        mRadius = mEditTextRadius.getText().toString().trim();
                        mReferRadius = mEditTextReferRadius.getText().toString().trim();
                        // Only the name and the description are required; the radius fields may be
                        // empty and are sent as they are.
                        if (!mLocationName.isEmpty() && !mDescription.isEmpty()) {
                            if (mCheck.isNetworkAvailable(CreateLocationActivity.this)) {
                                mLoading.startAnim(CreateLocationActivity.this);
                                mRequestQueue.add(mStringRequestAddLocation);
                                // The dialog closes only after the request is queued; with no
                                // network it stays open so the user can try again.
                                ad.dismiss();
                            } else {
                                mDisplay.displayAlert(CreateLocationActivity.this, "Network connection unavailable. Please check your network connection...");
                            }
                        } else {
                            Toast.makeText(CreateLocationActivity.this, "'Location Name' and 'Description' are mandatory fields...", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Does nothing when permission is already granted; otherwise it asks directly, or first shows
     * the explanation dialog when the system says one is due.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                new AlertDialog.Builder(this)
                        .setTitle("Location Permission Needed")
                        .setMessage("This app needs the Location permission, please accept to use location functionality")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(CreateLocationActivity.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        })
                        .create()
                        .show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Requests with any other code fall through the switch with no action.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission granted: start the location-related tasks.
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {

                        // The only request with this code comes from checkLocationPermission,
                        // which onMapReady calls after setting mGoogleMap and mLocationRequest.
                        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
                        mGoogleMap.setMyLocationEnabled(true);
                    }
                } else {
                    // Permission denied.
                    Toast.makeText(this, "permission denied", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /**
     * The first matching error type wins; NetworkError, AuthFailureError and NoConnectionError
     * share one message. mDisplay is created in the long-press handler that also queues the
     * request, so it exists by the time this runs.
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
