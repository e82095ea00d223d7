/*
 * Collects a new location's name, description, coordinates and two radii from a form and posts
 * them to the server address stored in preferences. onCreate builds one POST request in advance,
 * and that request reads its parameters from the activity's fields only when Volley sends it. A
 * submit click copies the inputs into those fields, checks the mandatory ones and the network, and
 * then queues the request while a loading animation runs. The response listener stops the
 * animation and then either closes the screen on success or shows the server's message. Volley
 * failures go through handleError to an alert dialog, and coordinates can arrive prefilled from
 * the launching intent.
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
import com.valteria.suveechivehicletracking.R;
import com.valteria.suveechivehicletracking.utilities.CheckNetworkConnection;
import com.valteria.suveechivehicletracking.utilities.DisplayAlert;
import com.valteria.suveechivehicletracking.utilities.LoadingAnimation;
import com.valteria.suveechivehicletracking.utilities.Singleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddLocationActivity extends AppCompatActivity{
    private EditText mEditTextLocationName,mEditTextLatitude,mEditTextLongitude,mEditTextRadius,mEditTextReferRadius,mEditTextDescription;
    private Button mButtonSubmit;
    /**
     * These hold the trimmed form values that the submit click writes and getParams reads; mLat
     * and mLong may first be seeded from the intent extras.
     */
    private String mLocationName,mDescription,mLat,mLong,mRadius,mReferRadius;

    private RequestQueue mRequestQueue;
    private StringRequest mStringRequestAddLocation;
    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private LoadingAnimation mLoading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_add_location);

            // The same stored user name is sent again as the "username" parameter in getParams.
            String name = PreferenceManager.getDefaultSharedPreferences(AddLocationActivity.this)
                    .getString("user_name", null);
            String welcome = "Welcome, " + name;
            // The span runs from index 0 to welcome.length(), so the whole title, for example all
            // of "Welcome, Asha", is drawn in the colour #262626.
            Spannable titleSpannable = new SpannableStringBuilder(welcome);
            titleSpannable.setSpan(new
                    ForegroundColorSpan(Color.parseColor("#262626")), 0, welcome.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            getSupportActionBar().setTitle(titleSpannable);

            // This must run before the intent prefill and the listener setup below, because both
            // use the EditTexts and the button that it assigns.
            initializeViews();

            // Only the "lat" extra is checked, and "lon" is read along with it, so a caller is
            // expected to pass both together.
            if (getIntent().getStringExtra("lat") != null) {
                mLat = getIntent().getStringExtra("lat");
                mLong = getIntent().getStringExtra("lon");
                mEditTextLatitude.setText(mLat);
                mEditTextLongitude.setText(mLong);
            }

            String server = PreferenceManager.getDefaultSharedPreferences(AddLocationActivity.this)
                    .getString("server_name", null);
            String url = "https://" + server;
            mStringRequestAddLocation = new StringRequest(Request.Method.POST,
                    url + Singleton.getInstance().getUrlCreateLocation(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The animation is stopped before parsing, so the spinner clears on
                            // every outcome, including a body that is not JSON.
                            mLoading.stopAnim();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String status = jsonObject.getString("status");
                                // A status of "yes" means the location was created and the screen
                                // closes; any other value expects a "msg" field explaining why.
                                if (status.equals("yes")) {
                                    Toast.makeText(AddLocationActivity.this, "Location created successfully.", Toast.LENGTH_SHORT).show();
                                    AddLocationActivity.this.finish();
                                } else {
                                    String msg = jsonObject.getString("msg");
                                    Toast.makeText(AddLocationActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(AddLocationActivity.this, "Some error occurred! Please try again after some time!!", Toast.LENGTH_SHORT).show();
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
                    Map<String, String> params = new HashMap<>();
                    params.put("username",PreferenceManager.getDefaultSharedPreferences(AddLocationActivity.this)
                            .getString("user_name", null));
                    params.put("locName", mLocationName);
                    params.put("locDes", mDescription);
                    params.put("locLatitude", mLat);
                    params.put("locLongitude", mLong);
                    params.put("locRadius", mRadius);
                    params.put("locRefRadius", mReferRadius);
                    return params;
                }
            };

            mButtonSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // All six inputs are read again on every click, which replaces any values that
                    // were prefilled from the intent.
                    mLocationName = mEditTextLocationName.getText().toString().trim();
                    mDescription = mEditTextDescription.getText().toString().trim();
                    mRadius = mEditTextRadius.getText().toString().trim();
                    mReferRadius = mEditTextReferRadius.getText().toString().trim();
                    mLat = mEditTextLatitude.getText().toString().trim();
                    mLong = mEditTextLongitude.getText().toString().trim();

                    /* Checking for empty fields */
                    if (mLocationName.isEmpty() || mDescription.isEmpty())
                        Toast.makeText(AddLocationActivity.this, "'Location Name' and 'Description' are mandatory fields...", Toast.LENGTH_SHORT).show();
                    else {
                        // Only the name and the description are required, so radius and coordinate
                        // fields can be sent as empty strings; the network is checked just before
                        // queueing.
                        if (mCheck.isNetworkAvailable(AddLocationActivity.this)) {
                            // The animation starts before the request is queued, which is why both
                            // the success listener and the error listener stop it.
                            mLoading.startAnim(AddLocationActivity.this);
                            mRequestQueue.add(mStringRequestAddLocation);
                        } else
                            mDisplay.displayAlert(AddLocationActivity.this, "Network connection unavailable. Please check your network connection...");
                    }
                }
            });

        }catch(NullPointerException e){}
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Binds the form views and creates the helper objects; the request queue comes from a shared
     * singleton, not a new queue for this activity.
     */
    private void initializeViews() {
        mEditTextLocationName = findViewById(R.id.activity_add_location_edittext_name);
        mEditTextDescription = findViewById(R.id.activity_add_location_edittext_description);
        mEditTextLatitude = findViewById(R.id.activity_add_location_edittext_latitude);
        mEditTextLongitude = findViewById(R.id.activity_add_location_edittext_longitude);
        mEditTextRadius = findViewById(R.id.activity_add_location_edittext_radius);
        mEditTextReferRadius = findViewById(R.id.activity_add_location_edittext_radius_refer);
        mButtonSubmit = findViewById(R.id.activity_add_location_button_submit);
        mRequestQueue = MySingletonFirebase.getmInstance(AddLocationActivity.this).getRequestQueue();
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mLoading = new LoadingAnimation(AddLocationActivity.this);
    }

    /**
     * Tests the error's type with instanceof in the order written, uses the first branch that
     * matches, and falls back to a generic message when none does.
     */
    private void handleError(VolleyError error) {
        String errMsg;
        if (error instanceof NetworkError)
            errMsg = "Cannot connect to Internet...Please check your connection!";
        else if (error instanceof ServerError)
            errMsg = "The server could not be found. Please try again after some time!!";
        else if (error instanceof AuthFailureError)
            errMsg = "Cannot connect to Internet...Please check your connection!";
        else if (error instanceof ParseError)
            errMsg = "Parsing error! Please try again after some time!!";
        else if (error instanceof NoConnectionError)
            errMsg = "Cannot connect to Internet...Please check your connection!";
        else if (error instanceof TimeoutError)
            errMsg = "Connection TimeOut! Please check your internet connection.";
        else
            errMsg = "Some error occurred! Please try again after some time!!";
        mDisplay.displayAlert(AddLocationActivity.this, errMsg);
    }

    /**
     * Back closes this screen and explicitly opens CreateLocationActivity instead of simply
     * returning to whatever screen launched this one.
     */
    @Override
    public void onBackPressed() {
        AddLocationActivity.this.finish();
        startActivity(new Intent(AddLocationActivity.this, CreateLocationActivity.class));
    }
}
