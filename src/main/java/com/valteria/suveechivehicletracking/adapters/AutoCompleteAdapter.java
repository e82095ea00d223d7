/*
 * Offers unit names to an AutoCompleteTextView by searching the server for each typed text. The
 * filter's background step calls getUnits, which posts the username and query and parses the JSON
 * into units; the UI step copies their names into mNameList and hands the same list to the
 * activity through setUnitList, so row i of the dropdown is unit i. Subclasses change only where
 * that list is handed.
 */
package com.valteria.suveechivehicletracking.adapters;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.valteria.suveechivehicletracking.activities.ReplayInputActivity;
import com.valteria.suveechivehicletracking.models.Unit;
import com.valteria.suveechivehicletracking.utilities.Singleton;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Unit names for an AutoCompleteTextView, asked from the units search as the user types. The
 * units behind the shown names are handed to the activity, so a picked row gives its id.
 */
public class AutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

    private Context mContext;
    private ReplayInputActivity mActivity;
    /**
     * Backs getCount and getItem; the ArrayAdapter's own storage stays unused.
     */
    private List<String> mNameList;

    public AutoCompleteAdapter(Context context, int resource, ReplayInputActivity activity) {
        super(context, resource);
        this.mContext = context;
        this.mActivity = activity;
        this.mNameList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mNameList.size();
    }

    @Override
    public String getItem(int position) {
        return mNameList.get(position);
    }

    /**
     * Hook for where the search results go; a subclass overrides it to hand them to another
     * screen.
     */
    protected void setUnitList(List<Unit> unitList) {
        mActivity.setmUnitList(unitList);
    }

    @Override
    public Filter getFilter() {
        // A fresh Filter per call; Android runs performFiltering off the UI thread and
        // publishResults on it.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<Unit> unitList = new ArrayList<>();
                // A null constraint skips the network and publishes an empty list.
                if (constraint != null) {
                    unitList = getUnits(constraint.toString());
                }
                FilterResults results = new FilterResults();
                results.values = unitList;
                results.count = unitList.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                List<Unit> unitList = (List<Unit>) results.values;
                // Old names are cleared first, so the dropdown shows only the latest search.
                mNameList.clear();
                for (Unit unit : unitList) {
                    mNameList.add(unit.getName());
                }
                // Handed in the same order as the names, so a picked position maps to its unit and
                // id.
                setUnitList(unitList);
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    // An empty result invalidates the list so the dropdown closes instead of
                    // keeping old rows.
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * Runs on the filter's own thread, so the units search is called synchronously. Like
     * SearchActivity, an answer other than "yes" becomes one unit named by its msg with id "0".
     */
    private List<Unit> getUnits(String query) {
        List<Unit> unitList = new ArrayList<>();
        try {
            String server = PreferenceManager.getDefaultSharedPreferences(mContext).getString("server_name", null);
            String userName = PreferenceManager.getDefaultSharedPreferences(mContext).getString("user_name", null);
            HttpURLConnection connection = (HttpURLConnection) new URL("https://" + server
                    + Singleton.getInstance().getUrlUnits()).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            OutputStream outputStream = connection.getOutputStream();
            // Form-encoded body; URLEncoder turns a space into "+" and escapes "&" and "=", so a
            // typed "AB 12" goes as q=AB+12.
            outputStream.write(("username=" + URLEncoder.encode(userName, "UTF-8")
                    + "&q=" + URLEncoder.encode(query, "UTF-8")).getBytes("UTF-8"));
            outputStream.close();

            // Throws for an HTTP error status, which lands in the catch below.
            InputStream inputStream = connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Copies the body in 4096-byte chunks until read returns -1 at end of stream.
            while ((read = inputStream.read(buffer)) != -1) {
                response.write(buffer, 0, read);
            }
            inputStream.close();

            JSONObject jsonObject = new JSONObject(response.toString("UTF-8"));
            if (jsonObject.getString("status").equals("yes")) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    Unit unit = new Unit();
                    unit.setName(jsonArray.getJSONObject(i).getString("name"));
                    unit.setId(jsonArray.getJSONObject(i).getString("id"));
                    unitList.add(unit);
                }
            } else {
                // The message becomes one suggestion with id "0", so the user sees why nothing
                // matched.
                Unit unit = new Unit();
                unit.setName(jsonObject.getString("msg"));
                unit.setId("0");
                unitList.add(unit);
            }
        } catch (Exception e) {
            // Any failure returns the units parsed so far, usually none, so the dropdown shows
            // nothing rather than crashing.
            e.printStackTrace();
        }
        return unitList;
    }
}
