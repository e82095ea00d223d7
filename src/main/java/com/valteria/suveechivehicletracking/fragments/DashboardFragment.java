package com.valteria.suveechivehicletracking.fragments;

import android.app.ProgressDialog;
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
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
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
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.valteria.suveechivehicletracking.R;
import com.valteria.suveechivehicletracking.activities.ComplaintActivity;
import com.valteria.suveechivehicletracking.activities.CreateLocationActivity;
import com.valteria.suveechivehicletracking.activities.LoginActivity;
import com.valteria.suveechivehicletracking.activities.MapActivity;
import com.valteria.suveechivehicletracking.activities.MySingletonFirebase;
import com.valteria.suveechivehicletracking.activities.PanicEntryActivity;
import com.valteria.suveechivehicletracking.activities.SearchActivity;
import com.valteria.suveechivehicletracking.activities.SelectReportActivity;
import com.valteria.suveechivehicletracking.activities.SharedPrefManager;
import com.valteria.suveechivehicletracking.adapters.DashboardAdapter;
import com.valteria.suveechivehicletracking.models.DashboardBean;
import com.valteria.suveechivehicletracking.models.Fleet;
import com.valteria.suveechivehicletracking.utilities.CheckNetworkConnection;
import com.valteria.suveechivehicletracking.utilities.DisplayAlert;
import com.valteria.suveechivehicletracking.utilities.LoadingAnimation;
import com.valteria.suveechivehicletracking.utilities.Singleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every drill-down replaces the view with id fragment_container in the host activity's support
 * fragment manager, so the host layout must contain it. onBackPressed below is an ordinary public
 * method, not a Fragment callback, so it runs only when the host calls it.
 */
public class DashboardFragment extends Fragment
{
    /**
     * Progress dialog of the logout request. It is kept here so onDestroy can dismiss it after the
     * activity has been finished. It stays null until deleteRegId runs.
     */
    private ProgressDialog mLogoutLoading;
    private View mView;
    /**
     * Pie chart whose slices are built in the same order as mDashBoardList, which lets a slice tap
     * be turned back into a list index.
     */
    private PieChart mPieChart;
    /**
     * Shared queue taken from MySingletonFirebase in initializeViews; every request this fragment
     * sends, dashboard, notification and logout, goes through it.
     */
    private RequestQueue mRequestQueue;
    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private LoadingAnimation mLoading;
    String url;
    private List<Fleet> mFleetList;
    private FloatingActionButton mButtonFleetList;
    private FloatingActionButton mButtonMapView;
    private FloatingActionsMenu mFloatingMenu;
    private LinearLayout mFrameLayout;
    private LinearLayout mLinearLayoutDashBoard;
    private DashboardAdapter mDashBoardAdapter;
    /**
     * Status rows of the last dashboard response. Entry i, chart slice i and row view i all
     * describe the same status. The response handler only appends, so the list must be empty when
     * a response arrives: on first load it is the new list from initializeViews, and refresh
     * clears it before queuing.
     */
    private List<DashboardBean> mDashBoardList;
    /**
     * Raw body of the last dashboard response, written to the fleet_json preference just before a
     * slice or row opens the fleet list.
     */
    private String mJson;
    /**
     * The "total" string from the response, shown as sent in the chart's center text; it is not
     * computed from the counts.
     */
    private String mTotal;
    /**
     * Menu passed to onCreateOptionsMenu. onOptionsItemSelected changes the panic item's
     * visibility through it, so the menu must have been created before any item is handled.
     */
    private Menu globalMenu;
    /**
     * Built once in onCreateView and added to the queue again on each refresh, so its URL,
     * parameters and listeners are the ones fixed at creation.
     */
    private StringRequest mStringRequestDashBoard;
    /**
     * Switches of the notification dialog. They are reassigned each time the dialog is built, so
     * they always point at the dialog shown last.
     */
    Switch overspeed;
    Switch panic;
    Switch geofence;
    Switch idel;
    /**
     * Default preferences, reassigned before each read or edit by the switch handlers.
     */
    SharedPreferences prefs;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // An exception thrown while building the view or queuing the request is printed and
        // swallowed, and the method still returns whatever view was inflated. The Volley callbacks
        // run later, outside this try block.
        try {
            mView = inflater.inflate(R.layout.activity_dashboard, container, false);
            // Must run before the request is built, because the request's listeners and the
            // queueing below use the fields it sets: list, loading animation, alert helper and
            // queue.
            initializeViews();
            // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would
            // not be called.
            setHasOptionsMenu(true);
            SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(getActivity());
            url="https://"+sp.getString("server_name",null);
            Log.d("servername",url+ Singleton.getInstance().getUrlDashboard());
            // POST to the base URL plus the dashboard path from Singleton. Both listeners stop the
            // loading animation first; the anonymous subclass below supplies the form fields.
            mStringRequestDashBoard = new StringRequest(Request.Method.POST, url+Singleton.getInstance().getUrlDashboard(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response)
                {
                    // Stopped before any parsing, so every way out of this handler, including the
                    // early returns, ends the animation.
                    mLoading.stopAnim();
                    if (response != null) {
                        Log.d("json", response);
                        try {
                            // Saved before parsing, so even a body that then fails the status
                            // check replaces the previous one.
                            mJson = response;
                            JSONObject jsonObject = new JSONObject(response);
                            // Only status "yes" counts as success. Any other value shows the
                            // server's "msg", or the generic text when "msg" is absent, and
                            // returns before the chart and rows are touched.
                            if (jsonObject.getString("status").equals("yes")) {
                                // Each element of status_count must carry statusid, name, count
                                // and colorCode; getString throws JSONException when one is
                                // missing, which lands in the catch below.
                                JSONArray jsonArray = jsonObject.getJSONArray("status_count");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObjectChild = jsonArray.getJSONObject(i);
                                    DashboardBean dashboardBean = new DashboardBean();
                                    dashboardBean.setStatusId(jsonObjectChild.getString("statusid"));
                                    dashboardBean.setStatus(jsonObjectChild.getString("name"));
                                    dashboardBean.setCount(jsonObjectChild.getString("count"));
                                    dashboardBean.setColor(jsonObjectChild.getString("colorCode"));
                                    // Appended rather than replaced, which is why the list must
                                    // start empty. If parsing fails part way, the entries added so
                                    // far stay in the list until the next refresh clears it.
                                    mDashBoardList.add(dashboardBean);
                                }
                                // Read after the loop, so a response without "total" fills the
                                // list and then goes to the JSONException branch.
                                mTotal = jsonObject.getString("total");
                            } else {
                                mDisplay.displayAlert(getActivity(), jsonObject.optString("msg", "Some error occurred! Please try again after some time!!"));
                                return;
                            }
                        } catch (JSONException e) {
                            // Parsing failure: print the trace, show the generic alert and leave
                            // the chart as it was.
                            e.printStackTrace();
                            mDisplay.displayAlert(getActivity(), "Some error occurred! Please try again after some time!!");
                            return;
                        }
                        // With percent values on, the chart shows each slice as its share of the
                        // sum of all entries. For counts 6, 3 and 1 the sum is 10 and the slices
                        // read about 60, 30 and 10 percent.
                        mPieChart.setUsePercentValues(true);
                        mPieChart.getDescription().setEnabled(false);
                        mPieChart.setDragDecelerationFrictionCoef(0.95f);
                        mPieChart.setDrawCenterText(true);
                        // Shows the total string exactly as the server sent it.
                        mPieChart.setCenterText("Total No. of vehicles: " + mTotal);
                        ArrayList<PieEntry> yValues = new ArrayList<PieEntry>();
                        for (int i = 0; i < mDashBoardList.size(); i++) {
                            // Each count string must parse as a float. The entry built at index i
                            // is the one a tap reports back as highlight x equal to i.
                            yValues.add(new PieEntry(Float.parseFloat(mDashBoardList.get(i).getCount())));
                        }
                        PieDataSet dataSet = new PieDataSet(yValues, "Tracking Report");
                        // Slice gap and the outward shift of a selected slice, both given in dp to
                        // the chart library.
                        dataSet.setSliceSpace(3f);
                        dataSet.setSelectionShift(5f);

                        ArrayList<Integer> colors = new ArrayList<Integer>();
                        for (int i = 0; i < mDashBoardList.size(); i++) {
                            // Colors are added in list order, so slice i takes colorCode of entry
                            // i. Color.parseColor throws IllegalArgumentException for a string it
                            // cannot read, for example one without the leading "#".
                            colors.add(Color.parseColor(mDashBoardList.get(i).getColor()));
                        }
                        dataSet.setColors(colors);

                        PieData data = new PieData(dataSet);
                        // Formats the percent values produced by setUsePercentValues above, adding
                        // the percent sign.
                        data.setValueFormatter(new PercentFormatter());
                        data.setValueTextSize(14f);
                        data.setValueTextColor(Color.BLACK);
                        mPieChart.setData(data);
                        mPieChart.setDrawCenterText(true);
                        mPieChart.setRotationAngle(0);

                        mPieChart.setHighlightPerTapEnabled(true);
                        // Animates the slices in along the Y axis over 800 ms with ease-in-out
                        // easing.
                        mPieChart.animateY(800, Easing.EasingOption.EaseInOutQuad);
                        // Registered again on every successful response; the new listener replaces
                        // the old one.
                        mPieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                            @Override
                            public void onValueSelected(Entry e, Highlight h) {
                                // The floating menu is collapsed before leaving so its dimmed
                                // background is reset by the collapse listener.
                                mFloatingMenu.collapse();
                                Bundle bundle = new Bundle();
                                // For a pie chart the highlight's x value is the entry index, and
                                // entries were built in list order. Tapping the second slice gives
                                // x 1.0, cast to 1, so the status of mDashBoardList.get(1) is
                                // passed.
                                bundle.putString("status", mDashBoardList.get((int) h.getX()).getStatus());
                                // commit writes synchronously, so the JSON is stored before the
                                // new fragment is created and shown.
                                PreferenceManager.getDefaultSharedPreferences(getActivity())
                                        .edit()
                                        .putString("fleet_json", mJson)
                                        .commit();
                                Fragment fragment = new FleetListFragment();
                                fragment.setArguments(bundle);

                                // replace together with addToBackStack lets Back return to this
                                // dashboard; the new fragment gets the tag "FLEET_LIST".
                                getActivity().getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.fragment_container, fragment, "FLEET_LIST")
                                        .addToBackStack(null)
                                        .commit();
                            }

                            @Override
                            public void onNothingSelected() {

                            }
                        });

                        // Rebuilt on each successful response over the same list object.
                        mDashBoardAdapter = new DashboardAdapter(getActivity(), mDashBoardList);
                        // Removes the previous rows so a refresh does not leave a second set of
                        // rows under the first.
                        mLinearLayoutDashBoard.removeAllViews();
                        for (int i = 0; i < mDashBoardAdapter.getCount(); i++) {
                            // Rows are made one by one into a plain LinearLayout with no recycled
                            // view, so every row is a fresh view produced by getView at its own
                            // position.
                            View v = mDashBoardAdapter.getView(i, null, mLinearLayoutDashBoard);
                            mLinearLayoutDashBoard.addView(v);
                        }
                        for (int i = 0; i < mLinearLayoutDashBoard.getChildCount(); i++) {
                            // Final copy of i for the listener. Row i came from getView(i) on an
                            // adapter over mDashBoardList, so pos indexes the matching status.
                            final int pos = i;
                            View view = mLinearLayoutDashBoard.getChildAt(i);
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Same drill-down as a slice tap: collapse the menu, store the
                                    // raw JSON, then replace the container with a
                                    // FleetListFragment for this row's status.
                                    mFloatingMenu.collapse();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("status", mDashBoardList.get(pos).getStatus());
                                    PreferenceManager.getDefaultSharedPreferences(getActivity())
                                            .edit()
                                            .putString("fleet_json", mJson)
                                            .commit();
                                    Fragment fragment = new FleetListFragment();
                                    fragment.setArguments(bundle);

                                    getActivity().getSupportFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.fragment_container, fragment, "FLEET_LIST")
                                            .addToBackStack(null)
                                            .commit();
                                }
                            });
                        }
                        // Redraws the chart with the new data set.
                        mPieChart.invalidate();

                        // The two floating buttons get their listeners only here, after a
                        // successful response, and they are reassigned on each refresh.
                        mButtonMapView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mFloatingMenu.collapse();
                                startActivity(new Intent(getActivity(), MapActivity.class));
                            }
                        });

                        mButtonFleetList.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mFloatingMenu.collapse();
                                {
                                    Bundle bundle = new Bundle();
                                    // Passes a null status and does not write fleet_json, unlike
                                    // the slice and row taps.
                                    bundle.putString("status", null);
                                    Fragment fragment = new FleetListFragment();
                                    fragment.setArguments(bundle);

                                    getActivity().getSupportFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.fragment_container, fragment, "FLEET_LIST")
                                            .addToBackStack(null)
                                            .commit();
                                }
                            }
                        });

                        // Dims the layout behind the expanded menu and clears it again on
                        // collapse. In "#CC262626" the first byte, CC, is the alpha, about 80
                        // percent opacity over dark grey.
                        mFloatingMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
                            @Override
                            public void onMenuExpanded() {
                                mFrameLayout.setBackgroundColor(Color.parseColor("#CC262626"));
                            }

                            @Override
                            public void onMenuCollapsed() {
                                // getActivity() must still be attached when the menu collapses,
                                // since the transparent color is read through its resources.
                                mFrameLayout.setBackgroundColor(getActivity().getResources().getColor(android.R.color.transparent));
                            }
                        });
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Error path: stop the spinner, then turn the Volley error type into a message
                    // in handleError.
                    mLoading.stopAnim();
                    handleError(volleyError);
                }
            }){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String,String> hashMap=new HashMap<>();
                    hashMap.put("username",PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("user_name",null));
                    return hashMap;
                }
            };

            // The request is queued only when the network check passes. Otherwise an alert is
            // shown and the chart and rows stay empty.
            if (mCheck.isNetworkAvailable(getActivity())) {
                mLoading.startAnim(getActivity());
                // 50000 ms initial timeout, with Volley's default retry count and backoff
                // multiplier. The same policy is set again before each refresh.
                mStringRequestDashBoard.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                mRequestQueue.add(mStringRequestDashBoard);
            } else
                mDisplay.displayAlert(getActivity(),"Network connection unavailable!\nPlease check your network connection...");
        }catch (Exception e){
            e.printStackTrace();
        }
        return mView;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Kept so onOptionsItemSelected can reach the panic item later.
        globalMenu = menu;
        inflater.inflate(R.menu.fragment_menu, menu);
        // The filter item of the shared menu resource is hidden on the dashboard.
        menu.findItem(R.id.action_filter).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The "panic" preference chooses between two almost equal branches. It must be present:
        // getString then returns null and equals throws NullPointerException. With "1", the panic
        // item is left visible and handled. Otherwise every selection first hides it, and there is
        // no panic case.
        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("panic",null).equals("1")){

            // Logout asks for confirmation first. The network is checked only when YES is pressed,
            // not when the menu item is tapped.
            if (item.getItemId() == R.id.action_logout) {
            mFloatingMenu.collapse();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("SuVeechi");
            builder.setMessage("Do you want to Logout?");
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Connectivity is read from the system ConnectivityManager; no active network
                    // counts as offline.
                    ConnectivityManager cm =
                            (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    boolean isConnected = activeNetwork != null &&
                            activeNetwork.isConnected();
                    // Online: dismiss, start the token removal, mark the user logged out, then
                    // open login with NEW_TASK and CLEAR_TASK so the old back stack is dropped,
                    // and finish this activity. The removal request keeps running after finish.
                    if (isConnected) {
                        dialog.dismiss();
                        // deleteRegId captures the application context before the activity is
                        // finished, so its callbacks have a context afterwards.
                        deleteRegId();
                        // commit, not apply, so the logged-out flag is written before the login
                        // screen starts.
                        PreferenceManager.getDefaultSharedPreferences(getActivity())
                                .edit()
                                .putString("user_logged_in", "false")
                                .commit();
                        Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        getActivity().finish();
                    }
                    else{
                        // Offline: a dialog that cannot be cancelled by touch or Back, only by its
                        // close button. The user stays logged in and on the dashboard.
                        try {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(DashboardFragment.this.getContext());
                            alertDialog.setTitle("No internet Connection");
                            alertDialog.setMessage("Please turn on internet connection to continue");
                            alertDialog.setNegativeButton("close", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int which) {
                                    dialog.dismiss();
                                }
                            });

                            AlertDialog networkDialog = alertDialog.create();
                            networkDialog.setCancelable(false);
                            networkDialog.show();

                        }
                        catch (Exception e){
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
        } else if (item.getItemId() == R.id.action_refresh) {
            mFloatingMenu.collapse();
            if (mCheck.isNetworkAvailable(getActivity())) {
                mDashBoardList.clear();
                mLoading.startAnim(getActivity());
                mStringRequestDashBoard.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // The same request object is queued again, so its URL and listeners are the ones
                // built in onCreateView.
                mRequestQueue.add(mStringRequestDashBoard);
            } else
                mDisplay.displayAlert(getActivity(),"Network connection unavailable!\nPlease check your network connection...");
        }else if(item.getItemId()==R.id.action_search){
            mFloatingMenu.collapse();
            startActivity(new Intent(getActivity(), SearchActivity.class));
        }else if(item.getItemId()==R.id.action_complain){
            startActivity(new Intent(getActivity(), ComplaintActivity.class));
        }else if(item.getItemId()==R.id.action_reports){
            startActivity(new Intent(getActivity(), SelectReportActivity.class));
        }else if(item.getItemId()==R.id.action_create){
            startActivity(new Intent(getActivity(), CreateLocationActivity.class));
        }else if(item.getItemId()==R.id.action_panic){
            // Shows the panic item, then opens the panic entry screen.
            globalMenu.findItem(R.id.action_panic).setVisible(true);
            startActivity(new Intent(getActivity(), PanicEntryActivity.class));
        }else if (item.getItemId()==R.id.action_noti){
                    // create alert dialog
            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(getActivity());
            // Inflates the dialog layout with no parent. Its four switches are found by id and
            // bound to the four notification flags.
            View customLayout = getLayoutInflater(null).inflate(R.layout.random_dialog, null);
            overspeed=customLayout.findViewById(R.id.overspeed);
            panic=customLayout.findViewById(R.id.panic);
            geofence=customLayout.findViewById(R.id.geofence);
            idel=customLayout.findViewById(R.id.idel);
            // Both setChecked calls run before the listener is attached, so restoring the saved
            // state sends no request. A flag that was never stored reads as true.
            overspeed.setChecked(true);
            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            boolean silent = prefs.getBoolean("NameOfThingToSaveOver", true);
            overspeed.setChecked(silent);
            // Each toggle commits the new flag first and then posts the matching on or off result.
            // The error listeners only dismiss and log, so a failed post leaves the flag changed.
            overspeed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked){
                        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        boolean silent = true;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("NameOfThingToSaveOver", silent);
                        editor.commit();
                        // Only the overspeed switch shows a toast when turned on.
                        Toast.makeText(getActivity(), "checked", Toast.LENGTH_SHORT).show();
                        uploadNotificationResultToServerOverSpeed();
                    }else {
                        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        boolean silent = false;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("NameOfThingToSaveOver", silent);
                        editor.commit();
                        uploadNotificationResultSwitchOffOverSpeed();
                    }
                }
            });
            panic.setChecked(true);
            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // In this branch the panic switch reads as on when no value has been stored.
            boolean shown = prefs.getBoolean("NameOfThingToSavePanic", true);
            panic.setChecked(shown);
            panic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked){
                        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        boolean silent = true;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("NameOfThingToSavePanic", silent);
                        editor.commit();
                        uploadNotificationResultToServerPanic();
                    }else {
                        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        boolean silent = false;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("NameOfThingToSavePanic", silent);
                        editor.commit();
                        uploadNotificationResultSwitchOffPanic();
                    }
                }
            });
            geofence.setChecked(true);
            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            boolean confirmation = prefs.getBoolean("NameOfThingToSaveGeo", true);
            geofence.setChecked(confirmation);
            geofence.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked){
                        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        boolean silent = true;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("NameOfThingToSaveGeo", silent);
                        editor.commit();
                        uploadNotificationResultToServerGeoFence();
                    }else {
                        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        boolean silent = false;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("NameOfThingToSaveGeo", silent);
                        editor.commit();
                        uploadNotificationResultSwitchOffGeoFence();
                    }
                }
            });
            idel.setChecked(true);
            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            boolean confirm = prefs.getBoolean("NameOfThingToSaveIdel", true);
            idel.setChecked(confirm);
            idel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked){
                        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        boolean silent = true;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("NameOfThingToSaveIdel", silent);
                        editor.commit();
                        uploadNotificationResultToServerIdel();
                    }else {
                        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        boolean silent = false;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("NameOfThingToSaveIdel", silent);
                        editor.commit();
                        uploadNotificationResultSwitchOffIdel();
                    }
                }
            });

            // set the custom layout
            alertDialogBuilder.setView(customLayout);

            android.app.AlertDialog dialog = alertDialogBuilder.create();
            dialog.show();

        }
        }else {
            // In this branch the panic item is hidden on every selection, before the item is
            // handled.
            globalMenu.findItem(R.id.action_panic).setVisible(false);
            // Same logout flow as in the other branch. Here an exception while showing the offline
            // dialog is printed instead of ignored.
            if (item.getItemId() == R.id.action_logout) {
                mFloatingMenu.collapse();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("SuVeechi");
                builder.setMessage("Do you want to Logout?");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        ConnectivityManager cm =
                                (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

                        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                        boolean isConnected = activeNetwork != null &&
                                activeNetwork.isConnected();
                        if (isConnected) {
                            dialog.dismiss();
                            deleteRegId();
                            PreferenceManager.getDefaultSharedPreferences(getActivity())
                                    .edit()
                                    .putString("user_logged_in", "false")
                                    .commit();
                            Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            getActivity().finish();
                        }
                        else{
                            try {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(DashboardFragment.this.getContext());
                                alertDialog.setTitle("No internet Connection");
                                alertDialog.setMessage("Please turn on internet connection to continue");
                                alertDialog.setNegativeButton("close", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        dialog.dismiss();
                                    }
                                });

                                AlertDialog networkDialog = alertDialog.create();
                                networkDialog.setCancelable(false);
                                networkDialog.show();

                            }
                            catch (Exception e){
                                e.printStackTrace();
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
            } else if (item.getItemId() == R.id.action_refresh) {
                mFloatingMenu.collapse();
                if (mCheck.isNetworkAvailable(getActivity())) {
                    mDashBoardList.clear();
                    mLoading.startAnim(getActivity());
                    mStringRequestDashBoard.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    mRequestQueue.add(mStringRequestDashBoard);
                } else
                    mDisplay.displayAlert(getActivity(),"Network connection unavailable!\nPlease check your network connection...");
            }else if(item.getItemId()==R.id.action_search){
                mFloatingMenu.collapse();
                startActivity(new Intent(getActivity(), SearchActivity.class));
            }else if(item.getItemId()==R.id.action_complain){
                startActivity(new Intent(getActivity(), ComplaintActivity.class));
            }else if(item.getItemId()==R.id.action_reports){
                startActivity(new Intent(getActivity(), SelectReportActivity.class));
            }else if(item.getItemId()==R.id.action_create){
                startActivity(new Intent(getActivity(), CreateLocationActivity.class));
            }else if (item.getItemId()==R.id.action_noti){
                // create alert dialog
                android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(getActivity());
                View customLayout = getLayoutInflater(null).inflate(R.layout.random_dialog, null);
                overspeed=customLayout.findViewById(R.id.overspeed);
                panic=customLayout.findViewById(R.id.panic);
                geofence=customLayout.findViewById(R.id.geofence);
                idel=customLayout.findViewById(R.id.idel);
                overspeed.setChecked(true);
                prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                boolean silent = prefs.getBoolean("NameOfThingToSaveOver", true);
                overspeed.setChecked(silent);
                overspeed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked){
                            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            boolean silent = true;
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("NameOfThingToSaveOver", silent);
                            editor.commit();
                            Toast.makeText(getActivity(), "checked", Toast.LENGTH_SHORT).show();
                            uploadNotificationResultToServerOverSpeed();
                        }else {
                            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            boolean silent = false;
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("NameOfThingToSaveOver", silent);
                            editor.commit();
                            uploadNotificationResultSwitchOffOverSpeed();
                        }
                    }
                });
                panic.setChecked(true);
                prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // Here the panic switch reads as off when no value has been stored, unlike the
                // other branch.
                boolean shown = prefs.getBoolean("NameOfThingToSavePanic", false);
                panic.setChecked(shown);
                panic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked){
                            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            boolean silent = true;
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("NameOfThingToSavePanic", silent);
                            editor.commit();
                            uploadNotificationResultToServerPanic();
                        }else {
                            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            boolean silent = false;
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("NameOfThingToSavePanic", silent);
                            editor.commit();
                            uploadNotificationResultSwitchOffPanic();
                        }
                    }
                });
                geofence.setChecked(true);
                prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                boolean confirmation = prefs.getBoolean("NameOfThingToSaveGeo", true);
                geofence.setChecked(confirmation);
                geofence.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked){
                            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            boolean silent = true;
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("NameOfThingToSaveGeo", silent);
                            editor.commit();
                            uploadNotificationResultToServerGeoFence();
                        }else {
                            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            boolean silent = false;
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("NameOfThingToSaveGeo", silent);
                            editor.commit();
                            uploadNotificationResultSwitchOffGeoFence();
                        }
                    }
                });
                idel.setChecked(true);
                prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                boolean confirm = prefs.getBoolean("NameOfThingToSaveIdel", true);
                idel.setChecked(confirm);
                idel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked){
                            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            boolean silent = true;
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("NameOfThingToSaveIdel", silent);
                            editor.commit();
                            uploadNotificationResultToServerIdel();
                        }else {
                            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            boolean silent = false;
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("NameOfThingToSaveIdel", silent);
                            editor.commit();
                            uploadNotificationResultSwitchOffIdel();
                        }
                    }
                });

                // set the custom layout
                alertDialogBuilder.setView(customLayout);

                android.app.AlertDialog dialog = alertDialogBuilder.create();
                dialog.show();

            }
        }
        // Returned for every item, handled or not. Fragment's own implementation returns false.
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onDestroy() {
        // The logout flow finishes the activity while this dialog may still be showing, so it is
        // dismissed here rather than left attached to a window that is going away.
        if (mLogoutLoading != null) {
            mLogoutLoading.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Posts user_name and the device token to the server's token-removal endpoint and shows a
     * progress dialog that cannot be cancelled until the answer or error arrives. It is called
     * only from the logout confirmation, right before the activity is finished.
     */
    private void deleteRegId() {
        // the answer may come after the finished screen is gone (getActivity() null then)
        final Context context = getActivity().getApplicationContext();
        // Shown on the activity, not cancelable; onDestroy dismisses it through mLogoutLoading if
        // the fragment goes first.
        final ProgressDialog loading = ProgressDialog.show(getActivity(),"Processing...","Please wait for a moment...",false,false);
        mLogoutLoading = loading;

        StringRequest stringRequest=new StringRequest(Request.Method.POST, url + "/alerts/RegIdDeleteFromServer.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // On success the default preferences are rewritten. commit applies clear() first,
                // whatever the call order, so every other key is removed and only the four
                // notification flags remain, set to true.
                prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("NameOfThingToSaveOver",true);
                editor.putBoolean("NameOfThingToSavePanic",true);
                editor.putBoolean("NameOfThingToSaveGeo",true);
                editor.putBoolean("NameOfThingToSaveIdel",true);
                editor.clear();
                editor.commit();
                // Dismissed only after the preferences are committed. On error, only the dialog is
                // dismissed and the preferences are left as they were.
                loading.dismiss();

                Log.d("regIdResult",response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();

                Log.d("regIdResult",String.valueOf(error));
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Hashtable rejects null values, so a missing user_name or device token throws
                // NullPointerException when Volley builds the body.
                Map<String,String> map=new Hashtable<String,String>();

                map.put("user_name",PreferenceManager.getDefaultSharedPreferences(context).getString("user_name",null));
                map.put("fcm_token", SharedPrefManager.getInstance(context).getDeviceToken());

                return map;
            }
        };

        mRequestQueue.add(stringRequest);
    }
    /**
     * Shows a progress dialog that cannot be cancelled and posts user_name, the device token and
     * result "overspeedOn" to update_notification_reg.php. The server's reply is shown as a toast;
     * an error only dismisses the dialog and logs.
     */
    private void uploadNotificationResultToServerOverSpeed() {
        final ProgressDialog loading = ProgressDialog.show(getActivity(),"Processing...","Please wait for a moment...",false,false);

        StringRequest stringRequest=new StringRequest(Request.Method.POST, url + "/alerts/update_notification_reg.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                loading.dismiss();
                Log.d("query1", response);
                Toast.makeText(getActivity(),response,Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                Log.d("Eroor","ERrror");
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new Hashtable<String, String>();
                // Read through getActivity() when the request is sent, so the fragment must still
                // be attached at that moment.
                map.put("user_name",PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("user_name",null));
                map.put("fcm_token", SharedPrefManager.getInstance(getActivity()).getDeviceToken());
                map.put("result","overspeedOn");
                return map;
            }
        };

        mRequestQueue.add(stringRequest);
    }
    /**
     * Same as the overspeed call but sends result "panicOn"; called when the panic switch is
     * turned on.
     */
    private void uploadNotificationResultToServerPanic() {
        final ProgressDialog loading = ProgressDialog.show(getActivity(),"Processing...","Please wait for a moment...",false,false);

        StringRequest stringRequest=new StringRequest(Request.Method.POST, url + "/alerts/update_notification_reg.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                loading.dismiss();
                Log.d("query1", response);
                Toast.makeText(getActivity(),response,Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                Log.d("Eroor","ERrror");
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new Hashtable<String, String>();
                map.put("user_name",PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("user_name",null));
                map.put("fcm_token", SharedPrefManager.getInstance(getActivity()).getDeviceToken());
                map.put("result","panicOn");
                return map;
            }
        };

        mRequestQueue.add(stringRequest);
    }
    /**
     * Same pattern with result "geoFenceOn", called when the geofence switch is turned on.
     */
    private void uploadNotificationResultToServerGeoFence() {
        final ProgressDialog loading = ProgressDialog.show(getActivity(),"Processing...","Please wait for a moment...",false,false);

        StringRequest stringRequest=new StringRequest(Request.Method.POST, url + "/alerts/update_notification_reg.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                loading.dismiss();
                Log.d("query1", response);
                Toast.makeText(getActivity(),response,Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                Log.d("Eroor","ERrror");
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new Hashtable<String, String>();
                map.put("user_name",PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("user_name",null));
                map.put("fcm_token", SharedPrefManager.getInstance(getActivity()).getDeviceToken());
                map.put("result","geoFenceOn");
                return map;
            }
        };

        mRequestQueue.add(stringRequest);
    }
    /**
     * Same pattern with result "idelOn", called when the idel switch is turned on.
     */
    private void uploadNotificationResultToServerIdel() {
        final ProgressDialog loading = ProgressDialog.show(getActivity(),"Processing...","Please wait for a moment...",false,false);

        StringRequest stringRequest=new StringRequest(Request.Method.POST, url + "/alerts/update_notification_reg.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                loading.dismiss();
                Log.d("query1", response);
                Toast.makeText(getActivity(),response,Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                Log.d("Eroor","ERrror");
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new Hashtable<String, String>();
                map.put("user_name",PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("user_name",null));
                map.put("fcm_token", SharedPrefManager.getInstance(getActivity()).getDeviceToken());
                map.put("result","idelOn");
                return map;
            }
        };

        mRequestQueue.add(stringRequest);
    }
    /**
     * Counterpart of the "on" calls: posts result "overSpeedOff" to
     * update_notification_switch_off.php with the same user_name and token fields.
     */
    private void uploadNotificationResultSwitchOffOverSpeed() {
        final ProgressDialog loading = ProgressDialog.show(getActivity(),"Processing...","Please wait for a moment...",false,false);

        StringRequest stringRequest=new StringRequest(Request.Method.POST, url + "/alerts/update_notification_switch_off.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss();
                Log.d("query1", response);
                Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                // Unlike the other notification calls, this error handler also logs the stored
                // user name and the error itself.
                Log.d("usernameget", PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("user_name", null));
                Log.d("Eroor", String.valueOf(error));
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new Hashtable<String, String>();
                map.put("user_name",PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("user_name",null));
                map.put("fcm_token", SharedPrefManager.getInstance(getActivity()).getDeviceToken());
                map.put("result","overSpeedOff");
                return map;
            }
        };

        mRequestQueue.add(stringRequest);
    }
    /**
     * Posts result "panicOff" to the switch-off endpoint when the panic switch is turned off.
     */
    private void uploadNotificationResultSwitchOffPanic() {
        final ProgressDialog loading = ProgressDialog.show(getActivity(),"Processing...","Please wait for a moment...",false,false);

        StringRequest stringRequest=new StringRequest(Request.Method.POST, url + "/alerts/update_notification_switch_off.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                loading.dismiss();
                Log.d("query1", response);
                Toast.makeText(getActivity(),response,Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                Log.d("Eroor","ERrror");
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new Hashtable<String, String>();
                map.put("user_name",PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("user_name",null));
                map.put("fcm_token", SharedPrefManager.getInstance(getActivity()).getDeviceToken());
                map.put("result","panicOff");
                return map;
            }
        };

        mRequestQueue.add(stringRequest);
    }
    /**
     * Posts result "geoFenceOff" to the switch-off endpoint when the geofence switch is turned
     * off.
     */
    private void uploadNotificationResultSwitchOffGeoFence() {
        final ProgressDialog loading = ProgressDialog.show(getActivity(),"Processing...","Please wait for a moment...",false,false);

        StringRequest stringRequest=new StringRequest(Request.Method.POST, url + "/alerts/update_notification_switch_off.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                loading.dismiss();
                Log.d("query1", response);
                Toast.makeText(getActivity(),response,Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                Log.d("Eroor","ERrror");
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new Hashtable<String, String>();
                map.put("user_name",PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("user_name",null));
                map.put("fcm_token", SharedPrefManager.getInstance(getActivity()).getDeviceToken());
                map.put("result","geoFenceOff");
                return map;
            }
        };

        mRequestQueue.add(stringRequest);
    }
    /**
     * Posts result "idelOff" to the switch-off endpoint when the idel switch is turned off.
     */
    private void uploadNotificationResultSwitchOffIdel() {
        final ProgressDialog loading = ProgressDialog.show(getActivity(),"Processing...","Please wait for a moment...",false,false);

        StringRequest stringRequest=new StringRequest(Request.Method.POST, url + "/alerts/update_notification_switch_off.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                loading.dismiss();
                Log.d("query1", response);
                Toast.makeText(getActivity(),response,Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                Log.d("Eroor","ERrror");
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new Hashtable<String, String>();
                map.put("user_name",PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("user_name",null));
                map.put("fcm_token", SharedPrefManager.getInstance(getActivity()).getDeviceToken());
                map.put("result","idelOff");
                return map;
            }
        };

        mRequestQueue.add(stringRequest);
    }
    /**
     * Looks up the views in mView and creates the helpers and the empty status list. It needs
     * mView to be inflated already and must run before the dashboard request is built.
     */
    private void initializeViews() {
        mPieChart = mView.findViewById(R.id.chart1);
        // The queue comes from an app-wide holder, so requests from this fragment share it with
        // whatever else uses that holder.
        mRequestQueue = MySingletonFirebase.getmInstance(getActivity()).getRequestQueue();

        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mLoading = new LoadingAnimation(getActivity());
        mFleetList = new ArrayList<>();
        mButtonFleetList = mView.findViewById(R.id.floating_button_fleet_list);
        mButtonMapView = mView.findViewById(R.id.floating_button_map_view);
        mFloatingMenu = mView.findViewById(R.id.floating_menu);
        mFrameLayout = mView.findViewById(R.id.activity_dashboard_frame_layout);
        mLinearLayoutDashBoard = mView.findViewById(R.id.activity_dashboard_linear_layout);
        // Fresh empty list for the first load; refresh clears this same object later.
        mDashBoardList = new ArrayList<>();
    }
    /**
     * Maps a Volley error to a user message. The checks run in order and the first match wins; in
     * Volley, NoConnectionError extends NetworkError, so it takes the first branch, which has the
     * same text.
     */
    private void handleError(VolleyError error) {
        String message;
        if (error instanceof NetworkError)
            message = "Cannot connect to Internet...Please check your connection!";
        else if (error instanceof ServerError)
            message = "The server could not be found. Please try again after some time!!";
        else if (error instanceof AuthFailureError)
            message = "Cannot connect to Internet...Please check your connection!";
        else if (error instanceof ParseError)
            message = "Parsing error! Please try again after some time!!";
        else if (error instanceof NoConnectionError)
            message = "Cannot connect to Internet...Please check your connection!";
        else if (error instanceof TimeoutError)
            message = "Connection TimeOut! Please check your internet connection.";
        else
            message = "Some error occurred! Please try again after some time!!";
        // The alert uses getActivity(), so the fragment must still be attached when the error
        // arrives.
        mDisplay.displayAlert(getActivity(),message);
    }
    /**
     * If the floating menu is open, Back only collapses it. Otherwise it asks before finishing the
     * activity.
     */
    public void onBackPressed() {
        if (mFloatingMenu.isExpanded()) {
            mFloatingMenu.collapse();
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("SuVeechi");
            builder.setMessage("Are you sure you want to exit?");
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Finishes the whole host activity, not just this fragment.
                    getActivity().finish();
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
    }

}
