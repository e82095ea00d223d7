/*
 * Shows one geofence event on a Google map, using values passed in the launching Intent. onCreate
 * copies the extras into fields and asks the map fragment for its map; onMapReady then places a
 * single marker at the given latitude and longitude and zooms the camera there. The inner adapter
 * builds the marker's info window from the same fields.
 */
package com.valteria.suveechivehicletracking.activities;

import android.content.Intent;
import android.content.SharedPreferences;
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

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.valteria.suveechivehicletracking.R;

public class GeoMapActivity extends AppCompatActivity implements OnMapReadyCallback {

    private String mUnitNo;
    private String mGeoName;
    private String mTime;
    private String mAddress;
    private String mLat;
    private String mLong;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_geo_map);
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(GeoMapActivity.this);
            String title = "Welcome, " + pref.getString("user_name", null);
            Spannable spannablecenter = new SpannableStringBuilder(title);
            spannablecenter.setSpan(new ForegroundColorSpan(Color.parseColor("#262626")), 0, title.length(), Spannable
                    .SPAN_INCLUSIVE_INCLUSIVE);
            getSupportActionBar().setTitle(spannablecenter);

            // All six extras are read only when "unit_no" is present; otherwise every field stays
            // null.
            Intent intent = getIntent();
            if (intent.getStringExtra("unit_no") != null) {
                mUnitNo = intent.getStringExtra("unit_no");
                mGeoName = intent.getStringExtra("geo_name");
                mTime = intent.getStringExtra("time");
                mAddress = intent.getStringExtra("address");
                mLat = intent.getStringExtra("lat");
                mLong = intent.getStringExtra("lon");
            }

            // getMapAsync calls onMapReady later on the main thread, after the fields above are
            // set.
            mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.geo_map);
            if (mapFragment != null) {
                mapFragment.getMapAsync(this);
            }

        } catch (NullPointerException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    SupportMapFragment mapFragment;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Latitude and longitude arrive as text and are parsed here; zoom level 10 is used for the
        // camera move below.
        MarkerOptions marker = new MarkerOptions().position(new LatLng(Double.parseDouble(mLat),
                Double.parseDouble(mLong)));

        // Must be set before the marker is tapped so its info window uses the custom layout.
        googleMap.setInfoWindowAdapter(new GeoMapActivity.MarkerInfoWindowAdapter());
        googleMap.addMarker(marker);
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(mLat),
                Double.parseDouble(mLong)), 10));
    }

    public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the default window frame and asks getInfoContents for the
            // content.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // Inflated fresh each time the info window opens, so it always shows the current field
            // values.
            View myContentView = getLayoutInflater().inflate(R.layout.marker_window_2, null);

            TextView txtVehicleNo = (TextView) myContentView.findViewById(R.id.textview_vehicle_no);
            txtVehicleNo.setText("No.: " + mUnitNo);
            TextView txtGeoName = (TextView) myContentView.findViewById(R.id.textview_status);
            txtGeoName.setText("Geofence Name: " + mGeoName);
            TextView txtAddress = (TextView) myContentView.findViewById(R.id.textview_address);
            // The view with id textview_address shows the date and time, and textview_report_time
            // below shows the address.
            txtAddress.setText("Date & Time: " + mTime);

            TextView txtReportTime = (TextView) myContentView.findViewById(R.id.textview_report_time);
            txtReportTime.setText("Address: " + mAddress);

            return myContentView;
        }
    }

}
