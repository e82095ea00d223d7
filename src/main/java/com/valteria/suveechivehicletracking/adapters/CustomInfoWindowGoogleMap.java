package com.valteria.suveechivehicletracking.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.valteria.suveechivehicletracking.R;
import com.valteria.suveechivehicletracking.models.InfoWindowData;

/**
 * Info window of a replay point: shows the InfoWindowData kept as the marker's tag.
 */
public class CustomInfoWindowGoogleMap implements GoogleMap.InfoWindowAdapter {

    private Context mContext;

    public CustomInfoWindowGoogleMap(Context context) {
        this.mContext = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.map_view_marker_window, null);
        InfoWindowData infoWindowData = (InfoWindowData) marker.getTag();

        // The layout has no report time view, so the report time takes the first line.
        ((TextView) view.findViewById(R.id.textview_vehicle_no)).setText(infoWindowData.getReporttime());
        ((TextView) view.findViewById(R.id.textview_address)).setText(infoWindowData.getAddress());
        ((TextView) view.findViewById(R.id.textview_speed)).setText(infoWindowData.getSpeed());
        ((TextView) view.findViewById(R.id.textview_status)).setText(infoWindowData.getStatus());

        return view;
    }
}
