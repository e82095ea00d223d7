/*
 * Lists the user's vehicles from the fleet list endpoint, keeping only those whose status equals
 * the "status" argument when one was given. onCreateView inflates the layout, posts the username
 * and, on reply, builds a Fleet row and a unit number per kept vehicle in two parallel lists. A
 * tap opens the vehicle's details with the unit number at the tapped index. Each new view starts
 * with empty lists and fetches again.
 */
package com.valteria.suveechivehicletracking.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.valteria.suveechivehicletracking.activities.FleetDetailsActivity;
import com.valteria.suveechivehicletracking.activities.MySingletonFirebase;
import com.valteria.suveechivehicletracking.adapters.FleetAdapter;
import com.valteria.suveechivehicletracking.models.Fleet;
import com.valteria.suveechivehicletracking.utilities.CheckNetworkConnection;
import com.valteria.suveechivehicletracking.utilities.DisplayAlert;
import com.valteria.suveechivehicletracking.utilities.LoadingAnimation;
import com.valteria.suveechivehicletracking.utilities.Singleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * The user's vehicles from the fleet list, only those of the "status" argument when it is given.
 * The dashboard's saved JSON holds counts only, so the fleet list is asked for here.
 */
public class FleetListFragment extends Fragment {

    private View mView;
    private ListView mListView;
    private TextView mEmptyView;
    private List<Fleet> mFleetList;
    private List<String> mUnitNumberList;
    /**
     * Null means no filter, so every vehicle is listed.
     */
    private String mStatus;

    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private LoadingAnimation mLoading;
    private RequestQueue mRequestQueue;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            mView = inflater.inflate(R.layout.fragment_fleet_list, container, false);
            // Must follow the inflate, since it finds the views on mView.
            initializeViews();
            if (getArguments() != null) {
                mStatus = getArguments().getString("status");
            }

            // The server comes from the saved preferences, the same host used by the other
            // screens.
            String url = "https://" + PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("server_name", null);
            StringRequest stringRequestFleet = new StringRequest(Request.Method.POST, url + Singleton.getInstance().getUrlFleetList(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Stopped first so the animation ends even when parsing fails.
                    mLoading.stopAnim();
                    try {
                        Log.d("json", response);
                        JSONObject jsonObject = new JSONObject(response);
                        // A status other than "yes" adds nothing, so the empty view is shown
                        // below.
                        if (jsonObject.getString("status").equals("yes")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("details");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                // An exact, case-sensitive match: a row is kept only when its
                                // status string equals the argument character for character.
                                if (mStatus == null || mStatus.equals(object.getString("status"))) {
                                    Fleet fleet = new Fleet();
                                    fleet.setVehicleNumber(object.getString("unitname"));
                                    fleet.setStatus(object.getString("status"));
                                    fleet.setAddress(object.getString("locationname"));
                                    fleet.setOdoMeter(object.getString("currentodo"));
                                    fleet.setLastCheckTime(object.getString("lastchecktime"));
                                    fleet.setTemperatureA(object.getString("tempA"));
                                    fleet.setTemperatureB(object.getString("tempB"));
                                    fleet.setTimeHours(object.getString("timehours"));
                                    fleet.setDistance(object.getString("distance"));
                                    fleet.setIndent(object.getString("indent"));
                                    fleet.setReportTime(object.getString("reporttime1"));
                                    // The unit number is appended at the same index as its Fleet
                                    // row, so a tap's position finds the right number.
                                    mFleetList.add(fleet);
                                    mUnitNumberList.add(object.getString("unitnumber"));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Rows parsed before the failure are kept and still shown below.
                        e.printStackTrace();
                    }
                    // Shown both when nothing matched the status and when parsing failed before
                    // any row was added.
                    if (mFleetList.isEmpty()) {
                        mEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        mEmptyView.setVisibility(View.GONE);
                        // The adapter is set only when there are rows, so an empty result leaves
                        // the list without one.
                        mListView.setAdapter(new FleetAdapter(getActivity(), mFleetList));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    mLoading.stopAnim();
                    // Maps the error to a message in an alert; no list is shown.
                    handleError(volleyError);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> hashMap = new HashMap<>();
                    // Read when Volley builds the body, so the user name stored at send time is
                    // used.
                    hashMap.put("username", PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("user_name", null));
                    return hashMap;
                }
            };

            // Set before the request completes; taps can only happen once rows exist, and each
            // position indexes mUnitNumberList.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), FleetDetailsActivity.class);
                    intent.putExtra("unitno", mUnitNumberList.get(position));
                    startActivity(intent);
                }
            });

            // When offline the request is never queued and the list stays empty with only the
            // alert shown.
            if (mCheck.isNetworkAvailable(getActivity())) {
                mLoading.startAnim(getActivity());
                mRequestQueue.add(stringRequestFleet);
            } else
                mDisplay.displayAlert(getActivity(), "Network connection unavailable!\nPlease check your network connection...");
        } catch (Exception e) {
            // A failure here is only logged; the view, if it was inflated, is still returned.
            e.printStackTrace();
        }
        // Null when the inflate itself threw, since mView is set only by that call.
        return mView;
    }

    private void initializeViews() {
        mListView = mView.findViewById(R.id.fragment_fleet_list_listview);
        mEmptyView = mView.findViewById(R.id.fragment_fleet_list_textview_empty);
        mFleetList = new ArrayList<>();
        mUnitNumberList = new ArrayList<>();
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mLoading = new LoadingAnimation(getActivity());
        // Uses the app-wide queue from MySingletonFirebase, shared with the other screens.
        mRequestQueue = MySingletonFirebase.getmInstance(getActivity()).getRequestQueue();
    }

    /**
     * Same mapping as the reports menu: NoConnectionError extends NetworkError in Volley, so the
     * first branch answers it.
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
        mDisplay.displayAlert(getActivity(), message);
    }
}
