/*
 * Shows one reported vehicle position on a Google Map with an info window, and lets the user
 * switch between normal and satellite map types. onCreate registers the activity as the map
 * callback, then reads the position and report details from Intent extras into fields that
 * onMapReady later reads. onMapReady places a blue marker with the details attached and centres
 * the camera on it. Two floating buttons each fetch the map again through getMapAsync, set the map
 * type, and swap which of the two buttons is visible.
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
import android.view.View;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.valteria.suveechivehicletracking.R;
import com.valteria.suveechivehicletracking.adapters.CustomInfoWindowGoogleMap;
import com.valteria.suveechivehicletracking.models.InfoWindowData;

public class ReplaySingleActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Kept from onMapReady; the map-type buttons do not use it and instead get the map through
     * their own getMapAsync calls.
     */
    private GoogleMap mMap;
    /**
     * Raw coordinate text from the "lat" and "long" extras; onMapReady parses it with
     * Double.parseDouble, which throws on null or non-numeric text.
     */
    String mLatitude, mLongitude;
    private FloatingActionButton mButtonMapType, mButtonMapTypeSat;
    private TextView satelliteText;
    /**
     * Report details from the Intent, shown as text in the marker's info window; a missing extra
     * is null and prints as "null" after its label.
     */
    String location, speed, reporttime, status;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        try {
            // A NullPointerException anywhere in this block is swallowed, and every setup step
            // after the failing line is skipped without notice.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_replay_single);

            SupportMapFragment mapFragment =
                    (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.activity_replay_map);
            // Passing this makes onMapReady below the first-load handler for the map.
            mapFragment.getMapAsync(this);


            /** actionbar color**/
            String no = "Welcome, " + PreferenceManager.getDefaultSharedPreferences(this).getString("user_name", null);
            // With no stored "user_name" the concatenation gives "Welcome, null".
            SpannableStringBuilder titleText = new SpannableStringBuilder(no);
            // The span runs from 0 to no.length(), so the whole title is coloured.
            titleText.setSpan(new ForegroundColorSpan(Color.parseColor("#262626")), 0, no.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            getSupportActionBar().setTitle(titleText);

            mLatitude = getIntent().getStringExtra("lat");
            mLongitude = getIntent().getStringExtra("long");

            mButtonMapType = (FloatingActionButton) findViewById(R.id.floating_button_map_type);
            mButtonMapTypeSat = (FloatingActionButton) findViewById(R.id.floating_button_map_sat);
            satelliteText = (TextView) findViewById(R.id.satelliteText);
            location = getIntent().getStringExtra("location");
            speed = getIntent().getStringExtra("speed");
            reporttime = getIntent().getStringExtra("time");
            status = getIntent().getStringExtra("status");


            // Switches to the normal map: the satellite button becomes visible, this one is
            // hidden, and the label gets black text naming the view the remaining button leads to.
            mButtonMapType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mapFragment is a local captured by this anonymous class, which works because
                    // it is never reassigned.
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

            // Mirror of the handler above: sets the satellite map, shows the normal-map button,
            // hides this one and turns the label text white.
            mButtonMapTypeSat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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


        } catch (NullPointerException ignored) {

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Manipulates the map once available.
     * Adds a marker with an info window at the given position and moves the camera to it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Zoom buttons are turned on, and zooming out stops at level 11.
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.setMinZoomPreference(11);
        // Add a marker and move the camera
        LatLng point = new LatLng(Double.parseDouble(mLatitude), Double.parseDouble(mLongitude));
        MarkerOptions options = new MarkerOptions();
        options.position(point)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));


        InfoWindowData info = new InfoWindowData();

        // Each value gets a label prefix here, so the info window receives finished lines of text.
        info.setAddress("Address: " + location);
        info.setReporttime("Report Time: " + reporttime);
        info.setSpeed("Speed: " + speed);
        info.setStatus("Status: " + status);

        CustomInfoWindowGoogleMap customInfoWindow = new CustomInfoWindowGoogleMap(this);
        // The adapter is set before the marker is added and its window opened, so the first info
        // window shown already uses it.
        mMap.setInfoWindowAdapter(customInfoWindow);

        Marker mr = mMap.addMarker(options);
        // The tag attaches the InfoWindowData to the marker, where the info window adapter set
        // above can reach it; showInfoWindow then opens the window without a tap.
        mr.setTag(info);
        mr.showInfoWindow();

        // newLatLng changes only the centre, so the current zoom is kept, and it stays at least 11
        // because of the minimum set above.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(point));
    }
}
