/*
 * Lets a signed-in user send a complaint with name, email and message as a POST to a URL built
 * from the stored server_name and a path from Singleton. The request is built once in onCreate,
 * and its getParams reads mName, mEmail and mMessage only when Volley builds the body. The submit
 * handler therefore has to assign those fields before it queues the request. A "yes" status clears
 * the form and closes the activity; other statuses, bad JSON and network errors leave the form
 * filled and show a message.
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

public class ComplaintActivity extends AppCompatActivity
{

    private EditText mEditTextName;
    private EditText mEditTextEmail;
    private EditText mEditTextMessage;
    private Button mButtonSubmit;

    /**
     * Trimmed inputs, read again on each submit tap and sent by getParams.
     */
    private String mName;
    private String mEmail;
    private String mMessage;
    private RequestQueue mRequestQueue;
    /**
     * Built once in onCreate and added to the queue on each valid submit; its params come from the
     * field values at send time.
     */
    private StringRequest mStringRequestComplain;
    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private LoadingAnimation mLoading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_complaint);

            //change color of title bar
            String title = "Welcome, " + PreferenceManager.getDefaultSharedPreferences(this).getString("user_name", null);
            SpannableStringBuilder SS = new SpannableStringBuilder(title);
            SS.setSpan(new ForegroundColorSpan(Color.parseColor("#262626")), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            getSupportActionBar().setTitle(SS);

            initializeViews();

            // A missing server_name is concatenated as null, and the host becomes the text "null".
            mStringRequestComplain = new StringRequest(Request.Method.POST, "https://" + PreferenceManager.getDefaultSharedPreferences(this).getString("server_name", null) + Singleton.getInstance().getUrlComplain(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // Stopped first so the animation ends whatever the response holds.
                            mLoading.stopAnim();

                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                // The status must equal "yes" exactly; a missing "status" key
                                // throws JSONException and shows the not-submitted message.
                                if (jsonObject.getString("status").equals("yes")) {
                                    Toast.makeText(ComplaintActivity.this, "Complaint submit successfully", Toast.LENGTH_SHORT).show();
                                    // The fields are cleared before finish so no entered text
                                    // remains in the form.
                                    mEditTextName.setText("");
                                    mEditTextMessage.setText("");
                                    mEditTextEmail.setText("");
                                    finish();
                                } else {
                                    Toast.makeText(ComplaintActivity.this, "Complaint not submitted, please try again.", Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(ComplaintActivity.this, "Complaint not submitted, please try again.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mLoading.stopAnim();
                            handleError(error);
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();
                    // The username comes from preferences and is null when not stored; HashMap
                    // accepts a null value.
                    params.put("username", PreferenceManager.getDefaultSharedPreferences(ComplaintActivity.this).getString("user_name", null));
                    params.put("name", mName);
                    params.put("emailid", mEmail);
                    params.put("message", mMessage);
                    return params;
                }
            };

            // Reads the inputs into fields that getParams uses later, then queues the shared
            // request.
            mButtonSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mName = mEditTextName.getText().toString().trim();
                    mEmail = mEditTextEmail.getText().toString().trim();
                    mMessage = mEditTextMessage.getText().toString().trim();

                    // All three inputs must be non-empty after trim, so text of only spaces counts
                    // as empty.
                    if (!mName.isEmpty() && !mEmail.isEmpty() && !mMessage.isEmpty()) {
                        if (mCheck.isNetworkAvailable(ComplaintActivity.this)) {
                            mLoading.startAnim(ComplaintActivity.this);
                            // The same request object is queued each time; the values just
                            // assigned are what getParams sends.
                            mRequestQueue.add(mStringRequestComplain);
                        } else
                            mDisplay.displayAlert(ComplaintActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                    } else
                        Toast.makeText(ComplaintActivity.this, "Please enter all the details...", Toast.LENGTH_SHORT).show();
                }
            });

        } catch (NullPointerException nl) {
            // Ends setup silently; if this happens before the listener is attached, the submit
            // button does nothing.
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called from onCreate before the request and listener are built, so the helpers and the queue
     * exist when they are used.
     */
    private void initializeViews() {
        mEditTextName = (EditText) findViewById(R.id.activity_complaint_edittext_name);
        mEditTextEmail = (EditText) findViewById(R.id.activity_complaint_edittext_email);
        mEditTextMessage = (EditText) findViewById(R.id.activity_complaint_edittext_message);
        mButtonSubmit = (Button) findViewById(R.id.activity_complaint_button_submit);
        // The same shared queue that the coil screen also uses.
        mRequestQueue = MySingletonFirebase.getmInstance(this).getRequestQueue();
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mLoading = new LoadingAnimation(this);

    }

    /**
     * Maps the Volley error subclass to a message, tested in order with the first match winning;
     * unmatched errors get the generic text, and one alert is always shown.
     */
    private void handleError(VolleyError volleyError)
    {
        String errorMsg;

        if (volleyError instanceof NetworkError) {
            errorMsg = "Cannot connect to Internet...Please check your connection!";

        } else if (volleyError instanceof ServerError) {
            errorMsg = "The server could not be found. Please try again after some time!!";

        } else if (volleyError instanceof AuthFailureError) {
            errorMsg = "Cannot connect to Internet...Please check your connection!";

        } else if (volleyError instanceof ParseError) {
            errorMsg = "Parsing error! Please try again after some time!!";

        } else if (volleyError instanceof NoConnectionError) {
            errorMsg = "Cannot connect to Internet...Please check your connection!";

        } else if (volleyError instanceof TimeoutError) {
            errorMsg = "Connection TimeOut! Please check your internet connection.";

        } else {
            errorMsg = "Some error occurred! Please try again after some time!!";
        }

        mDisplay.displayAlert(this, errorMsg);

    }

}
