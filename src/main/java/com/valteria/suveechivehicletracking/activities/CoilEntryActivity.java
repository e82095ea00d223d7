/*
 * Collects a coil shipment entry and sends it to the server as one GET request. The entry holds a
 * vehicle chosen from autocomplete suggestions, a loading yard and an unloading yard picked from a
 * server-supplied list, and up to three rows of coil number, weight and remarks. Picking a
 * suggestion stores the unit id and the text shown at that moment. Tapping either yard field
 * fetches the yard list into mYardList and opens a dialog that stores the chosen yard number in
 * mLoadingId or mUnLoadingId. Save checks these shared fields in a fixed order before
 * callCoilEntryApi builds the URL, and every Volley callback stops the loading animation.
 */
package com.valteria.suveechivehicletracking.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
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
import com.valteria.suveechivehicletracking.R;
import com.valteria.suveechivehicletracking.adapters.AutoCompleteAdapterCoil;
import com.valteria.suveechivehicletracking.adapters.DialogBoxAdapter;
import com.valteria.suveechivehicletracking.models.Unit;
import com.valteria.suveechivehicletracking.utilities.CheckNetworkConnection;
import com.valteria.suveechivehicletracking.utilities.DisplayAlert;
import com.valteria.suveechivehicletracking.utilities.Group;
import com.valteria.suveechivehicletracking.utilities.LoadingAnimation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so one onClick switch handles both yard fields and the
 * save button.
 */
public class CoilEntryActivity extends AppCompatActivity implements View.OnClickListener
{

    /**
     * Taken from MySingletonFirebase in initializeViews, and both the yard request and the coil
     * request are queued on it.
     */
    private RequestQueue mRequestQueue;

    private AutoCompleteTextView mAutoCompleteTextView;
    /**
     * Backs the suggestion dropdown and is indexed by the clicked position in onItemClick, so its
     * order must match the order of the suggestions shown.
     */
    private List<Unit> mUnitList;
    /**
     * Server id of the chosen unit and the first URL segment on save; save only goes ahead when
     * the field text equals mUnitPicked, which is set by a pick, so this is set by then.
     */
    private String mUnitNumber;
    private String mUnitPicked; // the field's text when mUnitNumber was picked

    /**
     * Tapping either yard field opens the yard dialog, which writes the chosen yard's name into
     * the field and its number into mLoadingId or mUnLoadingId.
     */
    private EditText mEditTextLoadingYard;
    private EditText mEditTextUnLoadingYard;
    private EditText mEditTextCoilNo1;
    private EditText mEditTextCoilNo2;
    private EditText mEditTextCoilNo3;

    private EditText mEditTextCoilWt1;
    private EditText mEditTextCoilWt2;
    private EditText mEditTextCoilWt3;

    private EditText mEditTextRemarks1;
    private EditText mEditTextRemarks2;
    private EditText mEditTextRemarks3;

    private Button mButtonSave;

    /**
     * Trimmed copies of the row fields, taken on each save tap; callCoilEntryApi later replaces
     * the empty optional ones with "NA".
     */
    private String mCoilNo1;
    private String mCoilNo2;
    private String mCoilNo3;
    private String mCoilWt1;
    private String mCoilWt2;
    private String mCoilWt3;

    private String mRemarks1;
    private String mRemarks2;
    private String mRemarks3;

    /**
     * Yard numbers chosen in the dialog; empty means none was chosen, which blocks save, and the
     * dialog refuses a yard whose number equals the other one.
     */
    private String mLoadingId = "";
    private String mUnLoadingId = "";

    private DisplayAlert mDisplay;
    private CheckNetworkConnection mCheck;
    private LoadingAnimation mLoading;

    /**
     * Refilled from the server on every yard-field tap and shared by the dialog adapter and its
     * click handler, which reads entries by position.
     */
    private List<Group> mYardList;

    /**
     * Read by the suggestion click handler to turn a clicked position into a Unit.
     */
    public List<Unit> getmUnitList() {
        return mUnitList;
    }

    /**
     * Stores the given list reference as is, and later position lookups use it.
     */
    public void setmUnitList(List<Unit> mUnitList) {
        this.mUnitList = mUnitList;
    }

    /**
     * A NullPointerException anywhere in setup ends onCreate silently, while other exceptions are
     * only printed, so setup steps after the failing one never run.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_coil_entry);

            //change color of title bar
            String title = "Welcome, " + PreferenceManager.getDefaultSharedPreferences(this).getString("user_name", null);
            // With no stored user_name the null default is concatenated, and the title reads
            // "Welcome, null".
            SpannableStringBuilder SS = new SpannableStringBuilder(title);
            // The span runs from 0 to the title length, so every character gets the same color.
            SS.setSpan(new ForegroundColorSpan(Color.parseColor("#262626")), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // getSupportActionBar returns null when the theme has no action bar, and the
            // NullPointerException that follows takes the silent-return catch before any views are
            // wired.
            getSupportActionBar().setTitle(SS);

            // Must run before the listener setup below, which uses the fields it assigns.
            initializeViews();

            //auto complete vehicle number
            mAutoCompleteTextView.setThreshold(2);
            // With the threshold set above, suggestions are only requested once two characters are
            // typed.
            AutoCompleteAdapterCoil adapterCoil = new AutoCompleteAdapterCoil(this, android.R.layout.simple_dropdown_item_1line, this);
            mAutoCompleteTextView.setAdapter(adapterCoil);
            mAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position is the dropdown index, so it picks the Unit at the same index;
                    // a shorter list makes get throw IndexOutOfBoundsException.
                    mUnitList = getmUnitList();
                    mUnitNumber = mUnitList.get(position).getId();
                    // Saving the text at pick time lets save spot a later edit: any change makes
                    // the field differ from this value, and save is refused.
                    mUnitPicked = mAutoCompleteTextView.getText().toString();

                    Log.d("unit number====>", mUnitNumber);

                    // Hiding the keyboard needs a window token, so when nothing has focus a new
                    // unattached View is made and getWindowToken is never called on null.
                    View view1 = getCurrentFocus();

                    if (view1 == null)
                        view1 = new View(CoilEntryActivity.this);

                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(view1.getWindowToken(), 0);

                }
            });

            // All three go to onClick below, which picks the action by view id.
            mEditTextLoadingYard.setOnClickListener(this);
            mEditTextUnLoadingYard.setOnClickListener(this);
            mButtonSave.setOnClickListener(this);

        } catch (NullPointerException nl) {
            // Ends setup without logging anything.
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the layout views and creates the helpers and the empty lists; onCreate calls it once
     * before any listener is set, so onClick and the callbacks can rely on these fields.
     */
    private void initializeViews()
    {
        mEditTextLoadingYard = (EditText) findViewById(R.id.activity_coil_entry_edittext_loading_yard);
        mEditTextUnLoadingYard = (EditText) findViewById(R.id.activity_coil_entry_edittext_unloading_yard);
        mEditTextCoilNo1 = (EditText) findViewById(R.id.activity_coil_entry_edittext_coil_no_1);
        mEditTextCoilNo2 = (EditText) findViewById(R.id.activity_coil_entry_edittext_coil_no_2);
        mEditTextCoilNo3 = (EditText) findViewById(R.id.activity_coil_entry_edittext_coil_no_3);
        mEditTextCoilWt1 = (EditText) findViewById(R.id.activity_coil_entry_edittext_coil_wt_1);
        mEditTextCoilWt2 = (EditText) findViewById(R.id.activity_coil_entry_edittext_coil_wt_2);
        mEditTextCoilWt3 = (EditText) findViewById(R.id.activity_coil_entry_edittext_coil_wt_3);
        mEditTextRemarks1 = (EditText) findViewById(R.id.activity_coil_entry_edittext_remarks_1);
        mEditTextRemarks2 = (EditText) findViewById(R.id.activity_coil_entry_edittext_remarks_2);
        mEditTextRemarks3 = (EditText) findViewById(R.id.activity_coil_entry_edittext_remarks_3);

        mAutoCompleteTextView = (AutoCompleteTextView)findViewById(R.id.activity_coil_entry_vehicle_name);
        mButtonSave = (Button) findViewById(R.id.activity_coil_entry_button_save);

        // The same shared queue is used for every request this activity sends.
        mRequestQueue = MySingletonFirebase.getmInstance(this).getRequestQueue();
        mDisplay = new DisplayAlert();
        mLoading = new LoadingAnimation(this);
        mCheck = new CheckNetworkConnection();

        // Start empty so the getter and the yard dialog never see null before data arrives.
        mUnitList = new ArrayList<>();
        mYardList = new ArrayList<>();
    }

    /**
     * A yard tap checks connectivity, starts the loading animation and fetches yards. A save tap
     * copies all nine row fields, then checks both yards, an unchanged picked vehicle, a complete
     * row 1, then rows 2 and 3, and only then connectivity. Only the first check that fails shows
     * a message.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.activity_coil_entry_edittext_loading_yard:
                // The animation started here is stopped by whichever Volley callback runs.
                if (mCheck.isNetworkAvailable(this))
                {
                    mLoading.startAnim(this);
                    // true makes the loading field the target; the flag is captured by the
                    // callbacks and passed on to parseYardJson and the dialog.
                    callYardApi(true);
                }
                else
                    mDisplay.displayAlert(this, "Network connection unavailable!\nPlease check your network connection...");
                break;

            case R.id.activity_coil_entry_edittext_unloading_yard:
                if (mCheck.isNetworkAvailable(this))
                {
                    mLoading.startAnim(this);
                    // false makes the unloading field the target of the yard dialog.
                    callYardApi(false);
                }
                else
                    mDisplay.displayAlert(this, "Network connection unavailable!\nPlease check your network connection...");
                break;

            case R.id.activity_coil_entry_button_save:
                // Kept in fields because callCoilEntryApi reads them and may overwrite empty ones
                // with "NA".
                mCoilNo1 = mEditTextCoilNo1.getText().toString().trim();
                mCoilNo2 = mEditTextCoilNo2.getText().toString().trim();
                mCoilNo3 = mEditTextCoilNo3.getText().toString().trim();
                mCoilWt1 = mEditTextCoilWt1.getText().toString().trim();
                mCoilWt2 = mEditTextCoilWt2.getText().toString().trim();
                mCoilWt3 = mEditTextCoilWt3.getText().toString().trim();
                mRemarks1 = mEditTextRemarks1.getText().toString().trim();
                mRemarks2 = mEditTextRemarks2.getText().toString().trim();
                mRemarks3 = mEditTextRemarks3.getText().toString().trim();

                // An empty id means no yard was confirmed in the dialog for that field.
                if (!mLoadingId.isEmpty() && !mUnLoadingId.isEmpty())
                {
                    // only a unit picked from the suggestions, and not edited since, has its id
                    if (!mAutoCompleteTextView.getText().toString().trim().isEmpty()
                            && mAutoCompleteTextView.getText().toString().equals(mUnitPicked))
                    {
                        // Row 1 needs all three values; for example, a number and a weight with
                        // empty remarks show this branch's mandatory message.
                        if (!mCoilNo1.isEmpty() && !mCoilWt1.isEmpty() && !mRemarks1.isEmpty())
                        {
                            if ((mCoilNo1.isEmpty() && mCoilWt1.isEmpty()) || (!mRemarks1.isEmpty()))
                            {
                                // A row 2 with no number and no weight passes whatever its remarks
                                // hold; a number or a weight alone, such as just a weight,
                                // requires remarks.
                                if ((mCoilNo2.isEmpty() && mCoilWt2.isEmpty()) || (!mRemarks2.isEmpty()))
                                {
                                    // Same rule for row 3: an empty number and weight pass,
                                    // anything else needs remarks.
                                    if ((mCoilNo3.isEmpty() && mCoilWt3.isEmpty()) || (!mRemarks3.isEmpty()))
                                    {
                                        // Connectivity is checked only after every field passes,
                                        // so bad input never starts a request or the animation.
                                        if (mCheck.isNetworkAvailable(this))
                                        {
                                            mLoading.startAnim(this);
                                            callCoilEntryApi();
                                        }
                                        else
                                            mDisplay.displayAlert(this, "Network connection unavailable!\nPlease check your network connection...");
                                    }
                                    else
                                        Toast.makeText(this, "Please enter Remarks for Coil Number 3...", Toast.LENGTH_LONG).show();
                                }
                                else
                                    Toast.makeText(this, "Please enter Remarks for Coil Number 2...", Toast.LENGTH_LONG).show();
                            }
                            else
                                Toast.makeText(this, "Please enter Remarks for Coil Number 1...", Toast.LENGTH_LONG).show();
                        }
                        else
                            Toast.makeText(this, "Coil Number 1, Coil Weight 1 and Remarks are mandatory", Toast.LENGTH_LONG).show();
                    }
                    else
                        Toast.makeText(this, "Please Select a Vehicle...", Toast.LENGTH_SHORT).show();
                }
                else
                    Toast.makeText(this, "Please select both Loading and UnLoading Yards...", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Requests the yard list for the stored user_id. isLoading is captured by both callbacks, so
     * the response knows which field the chosen yard goes into.
     */
    private void callYardApi(final boolean isLoading)
    {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // With no stored user_id the "" default is appended, and the URL ends at the bare coil
        // path.
        String url = "https://tracker.example:8687/TrackingApp/Rest/coil/" + preferences.getString("user_id", "");

        StringRequest stringRequestLoading = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        mLoading.stopAnim();
                        Log.d("loading_response", response);

                        parseYardJson(response, isLoading);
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
                return new HashMap<>();
            }
        };

        // 50000 ms initial timeout, with Volley's default retry count and backoff multiplier.
        stringRequestLoading.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Sent asynchronously; Volley delivers callbacks on the main thread, so they can touch
        // views directly.
        mRequestQueue.add(stringRequestLoading);
    }

    /**
     * Expects an object whose "yardinfo" array holds objects with "yardname" and "yardno" strings;
     * malformed JSON or a missing key shows a generic alert and no dialog.
     */
    private void parseYardJson(String response, final boolean isLoading)
    {
        try {
            JSONObject jsonObject = new JSONObject(response);

            JSONArray array = jsonObject.getJSONArray("yardinfo");
            // Cleared before filling so repeated taps don't pile up duplicates; if parsing fails
            // partway, the list keeps the yards read so far.
            mYardList.clear();

            for (int i = 0; i < array.length(); i++)
            {
                JSONObject jsonObject1 = array.getJSONObject(i);
                Group yard = new Group();
                yard.setName(jsonObject1.getString("yardname"));
                yard.setNumber(jsonObject1.getString("yardno"));
                mYardList.add(yard);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            mDisplay.displayAlert(this, "Some error occurred! Please try again after some time!!");
            return;
        }

        final Dialog dialog;
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_list);

        // The title tells the user which of the two yards this dialog sets.
        TextView textViewTitle = (TextView) dialog.findViewById(R.id.dialog_box_list_textview);
        if (isLoading)
            textViewTitle.setText("Select Loading Yard");
        else
            textViewTitle.setText("Select Unloading Yard");

        ListView listView = (ListView) dialog.findViewById(R.id.dialog_box_list_listview);
        // The adapter and the click handler read the same mYardList, so a clicked position maps
        // straight to the yard shown there.
        listView.setAdapter(new DialogBoxAdapter(this, mYardList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Dismissed before the check, so a refused choice still closes the dialog and the
                // field must be tapped again.
                dialog.dismiss();
                if (isLoading)
                {
                    // Compared by yard number, not name; with unloading yard "7" chosen, picking
                    // yard "7" as the loading yard is refused and the loading field keeps its old
                    // value.
                    if (!mYardList.get(position).getNumber().equals(mUnLoadingId))
                    {
                        mEditTextLoadingYard.setText(mYardList.get(position).getName());
                        mLoadingId = mYardList.get(position).getNumber();
                    }
                    else
                        Toast.makeText(CoilEntryActivity.this, "Loading Yard and UnLoading Yard cannot be same...", Toast.LENGTH_LONG).show();
                }
                else
                {
                    // Mirror check: the unloading yard number may not equal the loading one
                    // already chosen.
                    if (!mYardList.get(position).getNumber().equals(mLoadingId))
                    {
                        mEditTextUnLoadingYard.setText(mYardList.get(position).getName());
                        mUnLoadingId = mYardList.get(position).getNumber();
                    }
                    else
                        Toast.makeText(CoilEntryActivity.this, "Loading Yard and UnLoading Yard cannot be same...", Toast.LENGTH_LONG).show();
                }
            }
        });

        dialog.show();

    }

    /**
     * Fills empty optional values with "NA" so no path segment is empty, then sends every value as
     * a URL segment in one GET. Overwriting the fields does no harm on a retry, because onClick
     * reads them from the views again first.
     */
    private void callCoilEntryApi()
    {
        if (mCoilNo2.isEmpty())
            mCoilNo2 = "NA";
        if (mCoilNo3.isEmpty())
            mCoilNo3 = "NA";
        if (mCoilWt2.isEmpty())
            mCoilWt2 = "NA";
        if (mCoilWt3.isEmpty())
            mCoilWt3 = "NA";
        if (mRemarks1.isEmpty())
            mRemarks1 = "NA";
        if (mRemarks2.isEmpty())
            mRemarks2 = "NA";
        if (mRemarks3.isEmpty())
            mRemarks3 = "NA";

        // company_id and user_id come from preferences, and a missing key adds an empty segment.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // user-entered values are encoded so they stay single path segments
        String url = "https://tracker.example:8687/TrackingApp/Rest/coil/" + mUnitNumber + "/" + mLoadingId + "/" + mUnLoadingId
                + "/" + preferences.getString("company_id", "") + "/" + preferences.getString("user_id", "")
                + "/" +  Uri.encode(mCoilNo1) + "/" + Uri.encode(mCoilWt1) + "/" + Uri.encode(mRemarks1) +
                "/" + Uri.encode(mCoilNo2) + "/" + Uri.encode(mCoilWt2) + "/" + Uri.encode(mRemarks2) +
                "/" + Uri.encode(mCoilNo3) + "/" + Uri.encode(mCoilWt3) + "/" + Uri.encode(mRemarks3);

        StringRequest stringRequestCoil = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        mLoading.stopAnim();
                        Log.d("coil_response", response);

                        try {
                            // Expects {"status":[{"status":...}]}; only the first element is
                            // checked, and any other value or a missing key counts as not saved.
                            JSONObject object = new JSONObject(response);
                            JSONArray array = object.getJSONArray("status");
                            JSONObject object1 = array.getJSONObject(0);

                            if (object1.getString("status").equals("success"))
                            {
                                Toast.makeText(CoilEntryActivity.this, "Coil details saved successfully", Toast.LENGTH_LONG).show();
                                // Closing on success means the entered coil details are not kept
                                // for another entry.
                                finish();
                            }
                            else
                                mDisplay.displayAlert(CoilEntryActivity.this, "Coil Details were not saved!!\nPlease try again...");

                        } catch (JSONException e) {
                            e.printStackTrace();
                            mDisplay.displayAlert(CoilEntryActivity.this, "Coil Details were not saved!!\nPlease try again...");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        mLoading.stopAnim();
                        handleError(error);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return new HashMap<>();
            }
        };

        // Same 50000 ms timeout and default retry settings as the yard request.
        stringRequestCoil.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        mRequestQueue.add(stringRequestCoil);

    }

    /**
     * Tests the error subclasses in order and the first match wins; anything unmatched gets the
     * generic message, and every path ends in exactly one alert.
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
