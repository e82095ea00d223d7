/*
 * Signs a user in and hands off to MainActivity. A button click checks that both fields are filled
 * and a network is reachable, then callLoginApi posts the credentials; its response goes to
 * parseLoginJSON and its failures to handleError. On a "yes" status the first details entry is
 * written to default SharedPreferences, where MainActivity reads timer and both other screens read
 * user_name, the device token is posted to the alert registration endpoint without waiting for an
 * answer, and MainActivity starts while this screen finishes. The click handler sets mUserName,
 * mPassword, mServerName and mUrl, which the request bodies read later, so they must be set before
 * callLoginApi runs.
 */
package com.valteria.suveechivehicletracking.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.valteria.suveechivehicletracking.R;
import com.valteria.suveechivehicletracking.utilities.CheckNetworkConnection;
import com.valteria.suveechivehicletracking.utilities.DisplayAlert;
import com.valteria.suveechivehicletracking.utilities.LoadingAnimation;
import com.valteria.suveechivehicletracking.utilities.Singleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login page is displayed by this activity
 * User name and password are inserted in login page.
 * User credentials are validated using server call, on successful validation of credentials Main Activity is started
 * Errors are handled for invalid user credentials and connection timeout
 */
public class LoginActivity extends Activity {
    private Button mButtonProceed;
    /**
     * Shows the device token, or a placeholder text when none is stored, after a successful login.
     */
    private TextView textViewToken;
    /**
     * Built in the click handler from mServerName and read by callLoginApi, so it only holds a
     * value after a click.
     */
    private String mUrl;
    /**
     * Trimmed copies of the fields taken at click time; both request bodies read them when Volley
     * sends, not when the requests are created.
     */
    private String mUserName;
    private String mPassword;
    /**
     * Set to a fixed host on click; used for the stored base URL, the token registration URL and
     * that request's servername parameter.
     */
    private String mServerName;
    private EditText mEditTextUserName;
    private EditText mEditTextPassword;
    /**
     * Started before the login request and stopped in both of its listeners.
     */
    private LoadingAnimation mLoadingAnimation;
    private DisplayAlert mDisplayAlert;
    /**
     * Assigned in initializeViews from MySingletonFirebase.
     */
    private RequestQueue mRequestQueue;
    private CheckNetworkConnection mCheckNetworkConnection;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            // Hides the status bar for the login screen.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.setContentView(R.layout.activity_login);

            textViewToken = (TextView) findViewById(R.id.textViewToken);
            // Must run before the click listener is attached, because it assigns mButtonProceed
            // and every other view and helper the listener uses.
            initializeViews();

            mButtonProceed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trimmed, so fields holding only spaces count as empty and get the toast
                    // instead of a request.
                    if (!mEditTextUserName.getText().toString().trim().isEmpty() && !mEditTextPassword.getText().toString().trim().isEmpty()) {
                        // Checked before any request, so an offline device gets an alert rather
                        // than a Volley error.
                        if (mCheckNetworkConnection.isNetworkAvailable(LoginActivity.this)) {
                            mUserName = mEditTextUserName.getText().toString().trim();
                            mPassword = mEditTextPassword.getText().toString().trim();
                            mServerName="tracker.example";
                            mUrl = "https://" + mServerName + "/tracking/api/login";
                            Log.d("url",mUrl);
                            callLoginApi();
                        } else {
                            mDisplayAlert.displayAlert(LoginActivity.this, "Network connection unavailable. Please check your network connection...");
                        }
                    } else {
                        Toast.makeText(LoginActivity.this, "Please enter user name and password", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (NullPointerException e) {

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the credentials to mUrl; Volley runs exactly one of the two listeners, and both stop
     * the loading animation first so it never stays on screen.
     */
    private void callLoginApi() {
        mLoadingAnimation.startAnim(this);
        //Creating a string request
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                mUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String loginResponse) {
                mLoadingAnimation.stopAnim();
                Log.d("Login Response===>", loginResponse);
                parseLoginJSON(loginResponse);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingAnimation.stopAnim();
                VolleyLog.d("Login Error==>", error.toString());
                handleError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent form-encoded as username and password, using the values captured at click
                // time.
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", mUserName);
                params.put("password", mPassword);
                return params;
            }
        };

        //Adding request to the queue
        mRequestQueue.add(stringRequest);
    }

    /**
     * Only a "yes" status goes on to store the user and open MainActivity; any other status shows
     * the server's msg. A body that is not a JSON object, or is missing a read key, throws
     * JSONException and the catch shows the generic error toast.
     */
    private void parseLoginJSON(String loginJson) {
        JSONArray jsonArray;
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            JSONObject loginObject = new JSONObject(loginJson);
            String status = loginObject.getString("status");
            if (status.equals("yes")) {
                // The base URL is recorded in Singleton before details is read, so it is set even
                // when details then turns out to be empty.
                Singleton.getInstance().setUrlBase("https://" + mServerName);
                jsonArray = loginObject.getJSONArray("details");
                // Only the first entry of details is used; an empty array gives the generic error
                // toast and no login.
                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONObject userObject = jsonArray.getJSONObject(0);
                    // commit writes before returning. user_name titles the other screens and is
                    // sent by LineChartActivity, timer is parsed by MainActivity, and
                    // user_logged_in is marked "true".
                    preferences.edit().putString("user_name", userObject.getString("username")).
                            putString("user_id", userObject.getString("userId")).
                            putString("company_id", userObject.getString("companyid")).
                            putString("panic", userObject.getString("upanic")).
                            putString("temp", userObject.getString("temp")).
                            putString("timer",userObject.getString("timer")).
                            putString("user_logged_in", "true").
                            putString("server_name", "tracker.example").
                            commit();
                    // The fields are cleared, while mUserName and mPassword still hold the values
                    // for the token request below.
                    mEditTextUserName.setText("");
                    mEditTextPassword.setText("");

                    // May be null when no token has been stored; the label text and the fcm_token
                    // parameter both follow that case.
                    final String token = SharedPrefManager.getInstance(this).getDeviceToken();
                    Log.d("regstoken", token != null ? "token available" : "token missing");

                    if(token!=null) {
                        textViewToken.setText(token);
                    }
                    else {
                        textViewToken.setText("Token not generated");
                    }
                    // Both listeners only log, and the activity moves on without waiting, so a
                    // failed registration does not stop the login.
                    StringRequest tokenRequest = new StringRequest(Request.Method.POST,
                            "https://"+mServerName+"/alerts/customReg.php", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("regtrac",response);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("regtrac1",String.valueOf(error));
                        }
                    })

                    {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            params.put("user",mUserName);
                            params.put("password",mPassword);
                            params.put("servername",mServerName);
                            params.put("fcm_token",token);
                            return params;
                        }
                    };

                    // Queued through MySingletonFirebase's addToRequestQue instead of
                    // mRequestQueue.
                    MySingletonFirebase.getmInstance(this).addToRequestQue(tokenRequest);
                    Toast.makeText(LoginActivity.this, loginObject.getString("msg"), Toast.LENGTH_LONG).show();

                    // finish removes the login screen, so pressing back in MainActivity does not
                    // return here.
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                } else {
                    Toast.makeText(LoginActivity.this, "Some error occurred, please try later.", Toast.LENGTH_LONG).show();
                }
            } else {
                // The server's msg explains the rejection; if msg is absent, getString throws and
                // the catch shows the generic toast.
                Toast.makeText(LoginActivity.this, loginObject.getString("msg"), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(LoginActivity.this, "Some error occurred, please try later.", Toast.LENGTH_LONG).show();
        }
    }
    private void initializeViews() {
        mEditTextUserName = (EditText) findViewById(R.id.activity_login_edittext_user_name);
        mEditTextPassword = (EditText) findViewById(R.id.activity_login_edittext_password);
        mButtonProceed = (Button) findViewById(R.id.activity_login_button_proceed);
        mLoadingAnimation = new LoadingAnimation(LoginActivity.this);
        mCheckNetworkConnection = new CheckNetworkConnection();
        mDisplayAlert = new DisplayAlert();
        mRequestQueue = MySingletonFirebase.getmInstance(this).getRequestQueue();
    }

    /**
     * Picks one message by Volley error class and shows it in an alert; the first matching
     * instanceof wins, and anything unmatched gets the generic message.
     */
    private void handleError(VolleyError error) {
        String errorMessage;
        if (error instanceof NetworkError) {
            errorMessage = "The server could not be found...";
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
        } else {
            errorMessage = "Some error occurred! Please try again after some time!!";
        }
        mDisplayAlert.displayAlert(this, errorMessage);
    }

    /**
     * Asks before leaving; YES finishes this activity, NO only closes the dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Vehicle Tracker");
        builder.setMessage("Are you sure you want to exit?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }


}
