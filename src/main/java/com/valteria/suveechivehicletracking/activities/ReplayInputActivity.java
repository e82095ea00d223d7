/*
 * Lets a signed-in user pick a vehicle unit and a start and end time, checks them, and fetches
 * replay data for that window from the server named in shared preferences. onCreate wires the date
 * and time pickers, the unit auto-complete and the Get Replay button. The button runs its checks
 * in a fixed order: fields filled, unit chosen, dates parse, start not after end, span at most 24
 * hours, network up. Only then does callReplayDataApi post the form, and a successful response is
 * saved under "replay_json" before ReplayDetailsActivity starts with the unit and both dates. The
 * unit number and the two date fields are shared by the checks, the request and graphLine, and the
 * menu's logout deletes the device token on the server and returns to LoginActivity.
 */
package com.valteria.suveechivehicletracking.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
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
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.valteria.suveechivehicletracking.R;
import com.valteria.suveechivehicletracking.adapters.AutoCompleteAdapter;
import com.valteria.suveechivehicletracking.models.Unit;
import com.valteria.suveechivehicletracking.utilities.CheckNetworkConnection;
import com.valteria.suveechivehicletracking.utilities.DisplayAlert;
import com.valteria.suveechivehicletracking.utilities.LoadingAnimation;
import com.valteria.suveechivehicletracking.utilities.Singleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/***
 * This class is providing replay input screen like entering vehicle no, date, time, etc,..
 */
public class ReplayInputActivity extends AppCompatActivity {
    /**
     * Holds the progress dialog shown by deleteRegId, so that onDestroy can dismiss it when logout
     * finishes this activity while the request is still pending.
     */
    private ProgressDialog mLogoutLoading;
    private EditText mEditTextStart, mEditTextEnd;
    private Button mButtonGetReplay, mButtonGraphReplay;
    private AutoCompleteTextView mAutoCompleteTextView;
    private List<Unit> mUnitList;
    /**
     * mStartDate and mEndDate keep the "dd-MM-yyyy" part chosen in the date dialog until the
     * following time dialog joins it with the "HH:mm" part. mUnitNumber is the id of the chosen
     * unit and stays null until one is picked or passed in the intent.
     */
    private String mUnitNumber, mUnitName, mStartDate, mStartTime, mEndDate, mEndTime, mJSON;

    /**
     * Set from the two text fields when Get Replay is pressed, and reset by the start-after-end
     * dialog.
     */
    private Date mDateStart, mDateEnd;

    private CheckNetworkConnection mCheckNetworkConnection;
    private DisplayAlert mDisplayAlert;
    private LoadingAnimation mLoadingAnimation;
    private RequestQueue mRequestQueue;
    private StringRequest stringRequestUnit;

    /**
     * Seed values for the pickers; the date fields are refreshed to today on each click, while the
     * hour and minute fields are never assigned here, so both time dialogs open at 00:00.
     */
    private int mYearStart, mMonthStart, mDayStart, mHourStart, mMinuteStart;
    private int mYearEnd, mMonthEnd, mDayEnd, mHourEnd, mMinuteEnd;


    /**
     * onItemClick indexes this list with the dropdown position, so it must hold the units in the
     * same order as the adapter shows them.
     */
    public List<Unit> getmUnitList() {
        return mUnitList;
    }

    public void setmUnitList(List<Unit> mUnitList) {
        this.mUnitList = mUnitList;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_replay_input);

            SharedPreferences shdPref = PreferenceManager.getDefaultSharedPreferences(ReplayInputActivity.this);
            String welcome = "Welcome, " + shdPref.getString("user_name", null);
            Spannable wordtoSpan = new SpannableStringBuilder(welcome);
            // The span covers the whole title text, from 0 to its length, so the fixed colour
            // applies to both the greeting and the user name.
            wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#262626")), 0, welcome.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            getSupportActionBar().setTitle(wordtoSpan);
            // Must run after setContentView, because it looks up the views that every listener
            // below uses.
            initializeViews();
            // A unit is taken from the intent only when both its name and its number are present,
            // so the Get Replay check on mUnitNumber passes without a dropdown pick.
            if (getIntent().getStringExtra("unit_name") != null && getIntent().getStringExtra("unit_number") != null) {
                mUnitName = getIntent().getStringExtra("unit_name");
                mUnitNumber = getIntent().getStringExtra("unit_number");
                mAutoCompleteTextView.setText(mUnitName);
            }
            // A "temp" value of "0" hides the graph button and any other value shows it. If the
            // key is missing, getString returns the null default, the equals call throws, and the
            // outer catch ends setup here.
            if (shdPref.getString("temp", null).equals("0")) {
                mButtonGraphReplay.setVisibility(View.GONE);
            } else {
                mButtonGraphReplay.setVisibility(View.VISIBLE);
            }

            Calendar c = Calendar.getInstance();

            // Default window runs from midnight today to now. For example, at 14:05:09 on the 7th
            // of March the start shows "07-03-<year> 00:00:00" and the end shows "07-03-<year>
            // 14:05:09". Calendar months are zero-based, hence the +1.
            mEditTextStart.setText(String.format("%02d", c.get(Calendar.DAY_OF_MONTH)) + "-" + String.format("%02d", c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR) + " " + "00:00:00");
            mEditTextEnd.setText(String.format("%02d", c.get(Calendar.DAY_OF_MONTH)) + "-" + String.format("%02d", c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR) + " " + String.format("%02d", c.get(Calendar.HOUR_OF_DAY)) + ":" + String.format("%02d", c.get(Calendar.MINUTE)) + ":" + String.format("%02d", c.get(Calendar.SECOND)));
            mEditTextStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Hides the keyboard before the dialogs open. When nothing has focus, a
                    // throwaway view is used so the call still gets a view to ask for a window
                    // token.
                    View view = ReplayInputActivity.this.getCurrentFocus();
                    if (view == null) {
                        view = new View(ReplayInputActivity.this);
                    }
                    InputMethodManager imm = (InputMethodManager) ReplayInputActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                    // Get Current Date
                    final Calendar c = Calendar.getInstance();
                    mYearStart = c.get(Calendar.YEAR);
                    mMonthStart = c.get(Calendar.MONTH);
                    mDayStart = c.get(Calendar.DAY_OF_MONTH);


                    final DatePickerDialog datePickerDialog = new DatePickerDialog(ReplayInputActivity.this,
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                                    // DatePicker months are zero-based: dayOfMonth 5 with
                                    // monthOfYear 0 gives "05-01-" followed by the year, which
                                    // matches the dd-MM-yyyy pattern parsed later.
                                    mStartDate = String.format("%02d-%02d", dayOfMonth, monthOfYear + 1) + "-" + year;


                                    TimePickerDialog mTimePicker;
                                    mTimePicker = new TimePickerDialog(ReplayInputActivity.this, new TimePickerDialog.OnTimeSetListener() {
                                        @Override
                                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                                            mStartTime = String.format("%02d:%02d", selectedHour, selectedMinute);
                                            // Seconds are always written as "00", because the time
                                            // dialog only picks hours and minutes. This keeps the
                                            // text in the "dd-MM-yyyy HH:mm:ss" form that Get
                                            // Replay parses.
                                            mEditTextStart.setText(mStartDate + " " + mStartTime + ":" + "00");

                                        }
                                    }, mHourStart, mMinuteStart, true);//Yes 24 hour time
                                    mTimePicker.show();

                                }
                            }, mYearStart, mMonthStart,
                            mDayStart);
                    // Dates after the current moment cannot be picked. Later times on today's date
                    // are not blocked, because the time dialog sets no limit.
                    datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                    datePickerDialog.show();

                }
            });


            mEditTextEnd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    View view = ReplayInputActivity.this.getCurrentFocus();
                    if (view == null) {
                        view = new View(ReplayInputActivity.this);
                    }
                    InputMethodManager imm = (InputMethodManager) ReplayInputActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                    // Get Current Date
                    final Calendar c = Calendar.getInstance();
                    mYearEnd = c.get(Calendar.YEAR);
                    mMonthEnd = c.get(Calendar.MONTH);
                    mDayEnd = c.get(Calendar.DAY_OF_MONTH);


                    final DatePickerDialog datePickerDialog = new DatePickerDialog(ReplayInputActivity.this,
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                                    // Builds the end date in the same zero-padded, one-based-month
                                    // form as the start date, so both fields parse with the same
                                    // pattern.
                                    mEndDate = String.format("%02d-%02d", dayOfMonth, monthOfYear + 1) + "-" + year;


                                    TimePickerDialog mTimePicker;
                                    mTimePicker = new TimePickerDialog(ReplayInputActivity.this, new TimePickerDialog.OnTimeSetListener() {
                                        @Override
                                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                                            mEndTime = String.format("%02d:%02d", selectedHour, selectedMinute);
                                            mEditTextEnd.setText(mEndDate + " " + mEndTime + ":" + "00");

                                        }
                                    }, mHourEnd, mMinuteEnd, true);//Yes 24 hour time
                                    mTimePicker.show();

                                }
                            }, mYearEnd, mMonthEnd,
                            mDayEnd);
                    datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                    datePickerDialog.show();

                }
            });

            mButtonGetReplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blank unit, start or end text stops here, before any parsing.
                    if (mAutoCompleteTextView.getText().toString().trim().isEmpty() || mEditTextStart.getText().toString().trim().isEmpty() || mEditTextEnd.getText().toString().trim().isEmpty()) {
                        Toast.makeText(ReplayInputActivity.this, "Please enter all the details.", Toast.LENGTH_LONG).show();
                    } else {
                        // A non-empty but unpicked unit text leaves mUnitNumber null; the text is
                        // cleared so the user has to choose from the dropdown.
                        if (mUnitNumber == null) {
                            mAutoCompleteTextView.setText("");
                            Toast.makeText(ReplayInputActivity.this, "Please select a unit number...", Toast.LENGTH_LONG).show();
                        } else {
                            String datePattern = "dd-MM-yyyy HH:mm:ss";
                            // The pattern has to match the text written by the pickers and by the
                            // defaults. Text that does not parse, for example if it was typed by
                            // hand, triggers the toast and return below.
                            SimpleDateFormat inputFormat = new SimpleDateFormat(datePattern);

                            try {
                                mDateStart = inputFormat.parse(mEditTextStart.getText().toString().trim());
                                mDateEnd = inputFormat.parse(mEditTextEnd.getText().toString().trim());

                            } catch (ParseException e) {
                                Toast.makeText(ReplayInputActivity.this, "Please enter the dates as dd-MM-yyyy HH:mm:ss", Toast.LENGTH_LONG).show();
                                return;
                            }


                            // Equal start and end times are allowed; only a strictly later start
                            // is refused.
                            if (mDateStart.after(mDateEnd)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ReplayInputActivity.this);
                                builder.setTitle("SuVeechi");
                                builder.setCancelable(false);
                                builder.setMessage("Start Date & Time should be before End Date & Time...");
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Calendar c = Calendar.getInstance();

                                        // Pressing OK restores the default window of today's
                                        // midnight to now in both fields and re-parses it, so the
                                        // stored dates stay in step with the text.
                                        mEditTextStart.setText(String.format("%02d", c.get(Calendar.DAY_OF_MONTH)) + "-" + String.format("%02d", c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR) + " " + "00:00:00");
                                        mEditTextEnd.setText(String.format("%02d", c.get(Calendar.DAY_OF_MONTH)) + "-" + String.format("%02d", c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR) + " " + String.format("%02d", c.get(Calendar.HOUR_OF_DAY)) + ":" + String.format("%02d", c.get(Calendar.MINUTE)) + ":" + String.format("%02d", c.get(Calendar.SECOND)));
                                        String datePattern = "dd-MM-yyyy HH:mm:ss";
                                        SimpleDateFormat inputFormat = new SimpleDateFormat(datePattern);

                                        try {
                                            mDateStart = inputFormat.parse(mEditTextStart.getText().toString().trim());
                                            mDateEnd = inputFormat.parse(mEditTextEnd.getText().toString().trim());

                                        } catch (ParseException e) {

                                        }

                                        dialog.dismiss();
                                    }
                                });

                                builder.show();


                            } else {
                                // Span in milliseconds, always zero or positive here because the
                                // earlier branch handles a start after the end.
                                long diff = mDateEnd.getTime() - mDateStart.getTime();


                                // The limit is 86,400,000 ms. Ten o'clock one day to ten o'clock
                                // the next is exactly that much and passes, while one second more
                                // is refused.
                                if (diff > 24 * 60 * 60 * 1000L) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ReplayInputActivity.this);
                                    builder.setTitle("SuVeechi");
                                    builder.setCancelable(false);
                                    builder.setMessage("You can generate report upto 24 hours only...");
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.dismiss();
                                        }
                                    });

                                    builder.show();


                                } else {
                                    // When the field shows the "No records found" text, the user
                                    // is asked to choose a vehicle instead of sending a request.
                                    if (!mAutoCompleteTextView.getText().toString().trim().equals("No records found")) {


                                        // The network check runs last, so connectivity is only
                                        // tested once all the input has passed.
                                        if (mCheckNetworkConnection.isNetworkAvailable(ReplayInputActivity.this)) {
                                            callReplayDataApi();
                                        } else {
                                            mDisplayAlert.displayAlert(ReplayInputActivity.this, "Network connection unavailable. Please check your network connection...");
                                        }
                                    } else {
                                        Toast.makeText(ReplayInputActivity.this, "Please select your vehicle number.", Toast.LENGTH_LONG).show();
                                    }
                                }


                            }

                        }


                    }
                }
            });
            // Suggestions appear only after at least two characters are typed.
            mAutoCompleteTextView.setThreshold(2);


            // The adapter receives this activity as its third argument, alongside the context and
            // the dropdown row layout.
            final AutoCompleteAdapter unitAutoCompleteAdapter = new AutoCompleteAdapter(this, android.R.layout.simple_dropdown_item_1line, ReplayInputActivity.this);
            mAutoCompleteTextView.setAdapter(unitAutoCompleteAdapter);

            mAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mUnitList = getmUnitList();
                    // The position is used as an index into mUnitList, and the unit's id becomes
                    // the number sent to the server.
                    mUnitNumber = mUnitList.get(position).getId();
                    Log.d("unit number====>", mUnitNumber);

                    View view2 = ReplayInputActivity.this.getCurrentFocus();
                    if (view2 == null) {
                        view2 = new View(ReplayInputActivity.this);
                    }
                    InputMethodManager imm = (InputMethodManager) ReplayInputActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view2.getWindowToken(), 0);
                }
            });


        } catch (NullPointerException ne) {

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /***
     * This method is used to call ReplayData API
     */
    private void callReplayDataApi() {
        // The animation started here is stopped in both the success and the error listener, so
        // each finished request clears it.
        mLoadingAnimation.startAnim(ReplayInputActivity.this);
        SharedPreferences shdPref = PreferenceManager.getDefaultSharedPreferences(ReplayInputActivity.this);
        String server_name = shdPref.getString("server_name", null);
        // The host comes from the "server_name" preference and the path from Singleton, joined
        // under https.
        String url = "https://" + server_name;
        StringRequest replayRequest = new StringRequest(Request.Method.POST,
                url + Singleton.getInstance().getUrlReplayDetails(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                // The raw response body is not parsed here; it is passed on as a string.
                mLoadingAnimation.stopAnim();
                Log.d("Replay Response===>", response);
                mJSON = response;
                Intent replay = new Intent(ReplayInputActivity.this, ReplayDetailsActivity.class);
                // commit writes synchronously, so "replay_json" is stored before
                // ReplayDetailsActivity starts. The data travels through preferences, while the
                // unit and dates travel in the intent.
                PreferenceManager.getDefaultSharedPreferences(ReplayInputActivity.this)
                        .edit()
                        .putString("replay_json", mJSON)
                        .commit();
                replay.putExtra("unitno", mUnitNumber);
                replay.putExtra("start_date", mEditTextStart.getText().toString().trim());
                replay.putExtra("end_date", mEditTextEnd.getText().toString().trim());
                startActivity(replay);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingAnimation.stopAnim();
                VolleyLog.d("Replay Error==>", error.toString());
                // handleError turns the Volley error into a user-facing alert; nothing else
                // happens on failure.
                handleError(error);


            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                SharedPreferences shdPref = PreferenceManager.getDefaultSharedPreferences(ReplayInputActivity.this);
                params.put("username", shdPref.getString("user_name", null));
                params.put("start_date", mEditTextStart.getText().toString().trim());
                params.put("end_date", mEditTextEnd.getText().toString().trim());
                params.put("unitno", mUnitNumber);

                return params;
            }
        };
        // Sets a 50,000 ms socket timeout and keeps Volley's default retry count and backoff
        // multiplier for this request.
        replayRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(replayRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        // Inflates the menu holding the logout action before letting the superclass finish.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_logout) {
            // Logout is confirmed first; "NO" only dismisses the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(ReplayInputActivity.this);
            builder.setTitle("SuVeechi");
            builder.setMessage("Do you want to Logout?");
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    // An active network that is connected is required, because logout has to reach
                    // the server to delete the token.
                    boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
                    // Log out only when connected, otherwise show an alert
                    if (isConnected) {
                        dialog.dismiss();
                        // The token delete is queued before the login flag is cleared and the
                        // activity finishes. Its progress dialog is then dismissed by onDestroy if
                        // the request has not returned yet.
                        deleteRegId();
                        PreferenceManager.getDefaultSharedPreferences(ReplayInputActivity.this)
                                .edit()
                                .putString("user_logged_in", "false")
                                .commit();
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        // CLEAR_TASK together with NEW_TASK empties the back stack, so Back from
                        // LoginActivity cannot return to this screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();

                    } else {
                        try {
                            AlertDialog.Builder ad = new AlertDialog.Builder(
                                    ReplayInputActivity.this);
                            ad.setTitle("No internet Connection");
                            ad.setMessage("Please turn on internet connection to continue");
                            ad.setNegativeButton("close",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            AlertDialog alert = ad.create();
                            // A non-cancelable alert can only be closed with its "close" button.
                            alert.setCancelable(false); // This blocks the 'BACK' button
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

        }


        // The superclass result is returned for every item, logout included.
        return super.onOptionsItemSelected(item);
    }

    /***
     * This method is used to delete registered Firebase token from server
     */
    @Override
    protected void onDestroy() {
        // Dismisses the progress dialog left open by deleteRegId, if one was ever shown.
        if (mLogoutLoading != null) {
            mLogoutLoading.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Posts the user name and the device token to the server's delete script, with a blocking
     * progress dialog that either listener dismisses. The response is only logged.
     */
    private void deleteRegId() {

        // Showing progress dialog while the token is deleted.
        final ProgressDialog loading = ProgressDialog.show(ReplayInputActivity.this, "Processing...", "Please wait for a moment...", false, false);
        // Keeping a reference lets onDestroy dismiss the dialog after the caller has finished the
        // activity.
        mLogoutLoading = loading;

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://" + PreferenceManager.getDefaultSharedPreferences(ReplayInputActivity.this).getString("server_name", null) + "/alerts/RegIdDeleteFromServer.php",
                new Response.Listener<String>() {
                    //If we are getting success from server
                    @Override
                    public void onResponse(String response) {
                        //Dismissing the progress dialog
                        loading.dismiss();
                        Log.d("regIdResult", response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        //Dismissing the progress dialog
                        loading.dismiss();

                        Log.d("regIdResult", String.valueOf(volleyError));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Creating parameters
                Map<String, String> params = new Hashtable<String, String>();

                //Adding parameters
                params.put("user_name", PreferenceManager.getDefaultSharedPreferences(ReplayInputActivity.this).getString("user_name", null));
                // Hashtable throws on null values, so a missing user name or device token makes
                // building the parameters fail.
                params.put("fcm_token", SharedPrefManager.getInstance(ReplayInputActivity.this).getDeviceToken());

                //returning parameters
                return params;
            }
        };

        //Creating a Request Queue
        RequestQueue requestQueue = MySingletonFirebase.getmInstance(this).getRequestQueue();

        //Adding request to the queue
        requestQueue.add(stringRequest);
    }

    /***
     * This method is displaying Volley errors.
     * @param error
     */
    private void handleError(VolleyError error) {
        // The first matching instanceof branch decides the message, and any error type not listed
        // gets the generic text.
        String errorString = "";
        if (error instanceof NetworkError) {
            errorString = "Cannot connect to Internet...Please check your connection!";

        } else if (error instanceof ServerError) {
            errorString = "The server could not be found. Please try again after some time!!";

        } else if (error instanceof AuthFailureError) {
            errorString = "Cannot connect to Internet...Please check your connection!";

        } else if (error instanceof ParseError) {
            errorString = "Parsing error! Please try again after some time!!";

        } else if (error instanceof NoConnectionError) {
            errorString = "Cannot connect to Internet...Please check your connection!";

        } else if (error instanceof TimeoutError) {
            errorString = "Connection TimeOut! Please check your internet connection.";

        } else {
            errorString = "Some error occurred! Please try again after some time!!";

        }
        // Every error ends in a single alert on this screen.
        mDisplayAlert.displayAlert(ReplayInputActivity.this, errorString);
    }

    /***
     * This method is used to initialize views
     */
    private void initializeViews() {
        // The views must exist in activity_replay_input, or these lookups return null and later
        // listener setup throws.
        mEditTextStart = findViewById(R.id.activity_replay_input_edittext_start);
        mEditTextEnd = findViewById(R.id.activity_replay_input_edittext_end);
        mButtonGetReplay = findViewById(R.id.activity_replay_input_button_get);
        mButtonGraphReplay = findViewById(R.id.activity_graph_button_map);
        mAutoCompleteTextView = findViewById(R.id.activity_replay_input_auto_complete_textview_unit);
        mCheckNetworkConnection = new CheckNetworkConnection();
        mDisplayAlert = new DisplayAlert();
        mLoadingAnimation = new LoadingAnimation(this);
        // Uses the shared request queue from MySingletonFirebase, which deleteRegId uses as well.
        mRequestQueue = MySingletonFirebase.getmInstance(this).getRequestQueue();
        mUnitList = new ArrayList<>();
    }

    /**
     * Starts LineChartActivity with the same three extras as the replay request but runs none of
     * the Get Replay checks, so mUnitNumber may still be null and the dates may be in any order.
     */
    public void graphLine(View view) {
        Intent intent = new Intent(this, LineChartActivity.class);
        intent.putExtra("unitno", mUnitNumber);
        intent.putExtra("start_date", mEditTextStart.getText().toString().trim());
        intent.putExtra("end_date", mEditTextEnd.getText().toString().trim());
        startActivity(intent);
    }
}
