// Stand-in for the Places SDK's AutocompleteSupportFragment (support-v4 Fragment): a single-line
// Search field. On the keyboard's search action it asks the stand-in server's place search
// (place/findplacefromtext on maps.googleapis.com, see stubs/server) off the main thread for the
// typed text, and back on the main thread hands the first candidate to the listener; no candidate
// or a failed request → onError.
package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class AutocompleteSupportFragment extends Fragment {

    private static final String FIND_URL = "https://maps.googleapis.com/maps/api/place/findplacefromtext/json?input=";

    private List<Place.Field> mPlaceFields;
    private PlaceSelectionListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A plain text field; the Places SDK's fragment opens its own autocomplete screen, which
        // lists suggestions as the user types.
        EditText search = new EditText(inflater.getContext());
        search.setHint("Search");
        search.setSingleLine(true);
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                find(v.getText().toString().trim());
                return true;
            }
        });
        return search;
    }

    /**
     * The fields are stored and never read, so each Place carries id, name and LatLng; the Places
     * SDK fills only the requested fields.
     */
    public AutocompleteSupportFragment setPlaceFields(List<Place.Field> placeFields) {
        mPlaceFields = placeFields;
        return this;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        mListener = listener;
    }

    private void find(final String text) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Place place = null;
                Status status;
                try {
                    HttpURLConnection connection = (HttpURLConnection)
                            new URL(FIND_URL + URLEncoder.encode(text, "UTF-8")).openConnection();
                    JSONObject answer;
                    try (InputStream in = connection.getInputStream()) {
                        answer = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
                    }
                    JSONArray candidates = answer.optJSONArray("candidates");
                    if (candidates != null && candidates.length() > 0) {
                        JSONObject first = candidates.getJSONObject(0);
                        JSONObject location = first.getJSONObject("geometry").getJSONObject("location");
                        place = new Place(first.getString("place_id"), first.getString("name"),
                                new LatLng(location.getDouble("lat"), location.getDouble("lng")));
                    }
                    status = new Status(CommonStatusCodes.ERROR, answer.optString("status"));
                } catch (Exception e) {
                    status = new Status(CommonStatusCodes.NETWORK_ERROR, e.toString());
                }
                final Place found = place;
                final Status error = status;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener == null) {
                            return;
                        }
                        if (found != null) {
                            mListener.onPlaceSelected(found);
                        } else {
                            mListener.onError(error);
                        }
                    }
                });
            }
        }).start();
    }
}
