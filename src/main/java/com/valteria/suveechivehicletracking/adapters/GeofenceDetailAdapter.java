/*
 * Lists geofence visits, one row per GeofenceDetail, with vehicle number, geofence name, entry
 * time, exit time and time spent. Each row has an entry and an exit button; a tap starts
 * GeoMapActivity with the coordinates, address and time of that end of the visit, plus the
 * geofence name and unit number. The button listeners are created on each bind and capture that
 * bind's position, so a recycled row's buttons always open the visit it currently shows.
 */
package com.valteria.suveechivehicletracking.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valteria.suveechivehicletracking.R;
import com.valteria.suveechivehicletracking.activities.GeoMapActivity;
import com.valteria.suveechivehicletracking.utilities.GeofenceDetail;

import java.util.List;

public class GeofenceDetailAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * Held by reference; the click handlers read it when tapped, so they see the entry at that
     * position at tap time rather than values taken during binding.
     */
    private List<GeofenceDetail> mGeofenceList;

    public GeofenceDetailAdapter(Context context, List<GeofenceDetail> dashboard){
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mGeofenceList = dashboard;
    }

    @Override
    public int getCount() {
        return mGeofenceList.size();
    }

    @Override
    public GeofenceDetail getItem(int position) {
        return mGeofenceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        HViewHolder holder;

        // Inflates a row only when none is recycled; otherwise the holder comes back from the
        // view's tag.
        if(convertView == null){
            convertView = mLayoutInflater.inflate(R.layout.list_item_geofence_detail, null);
            holder = new HViewHolder();
            convertView.setTag(holder);
        } else
            holder = (HViewHolder)convertView.getTag();

        holder.txtVehicleNumber = (TextView) convertView.findViewById(R.id.list_item_geofence_detail_vehicle_number);
        holder.txtGeoName = (TextView) convertView.findViewById(R.id.list_item_geofence_detail_geo_name);
        holder.txtEntryTime = (TextView) convertView.findViewById(R.id.list_item_geofence_detail_entry_time);
        holder.txtExitTime = (TextView) convertView.findViewById(R.id.list_item_geofence_detail_exit_time);
        holder.txtTimeSpent = (TextView) convertView.findViewById(R.id.list_item_geofence_detail_time_spent);
        holder.btnEntry = (Button) convertView.findViewById(R.id.list_item_geofence_detail_button_entry);
        holder.btnExit = (Button) convertView.findViewById(R.id.list_item_geofence_detail_button_exit);

        // All five texts are overwritten on every bind, so no value from a row's earlier use stays
        // visible.
        holder.txtVehicleNumber.setText(mGeofenceList.get(position).getUnitno());
        holder.txtGeoName.setText(mGeofenceList.get(position).getGeoName());
        holder.txtEntryTime.setText(mGeofenceList.get(position).getEntryTime());
        holder.txtExitTime.setText(mGeofenceList.get(position).getExitTime());
        holder.txtTimeSpent.setText(mGeofenceList.get(position).getTimeSpent());

        // Setting the listener here replaces the one set for the row's previous position.
        holder.btnEntry.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The entry handler fills the keys lat, lon, address, geo_name, unit_no
                        // and time with entry values; the exit handler below sends the same keys
                        // with exit values, so one activity serves both buttons.
                        Intent intent = new Intent(mContext, GeoMapActivity.class);
                        intent.putExtra("lat", mGeofenceList.get(position).getEntryLat());
                        intent.putExtra("lon", mGeofenceList.get(position).getEntryLon());
                        intent.putExtra("address", mGeofenceList.get(position).getEntryAddress());
                        intent.putExtra("geo_name", mGeofenceList.get(position).getGeoName());
                        intent.putExtra("unit_no", mGeofenceList.get(position).getUnitno());
                        intent.putExtra("time", mGeofenceList.get(position).getEntryTime());

                        // Started from the context handed to the constructor.
                        mContext.startActivity(intent);
                    }
                }
        );

        holder.btnExit.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same key set as the entry button, but lat, lon, address and time come
                        // from the exit side of the visit.
                        Intent intent = new Intent(mContext, GeoMapActivity.class);
                        intent.putExtra("lat", mGeofenceList.get(position).getExitLat());
                        intent.putExtra("lon", mGeofenceList.get(position).getExitLon());
                        intent.putExtra("address", mGeofenceList.get(position).getExitAddress());
                        intent.putExtra("geo_name", mGeofenceList.get(position).getGeoName());
                        intent.putExtra("unit_no", mGeofenceList.get(position).getUnitno());
                        intent.putExtra("time", mGeofenceList.get(position).getExitTime());

                        mContext.startActivity(intent);
                    }
                }
        );
        return convertView;
    }

    class HViewHolder {
        /*
        *   1. vehicle number
        *   2. geo-fence name
        *   3. entry time, exit time, time spent in geo-fence
        */

        TextView txtVehicleNumber, txtGeoName, txtEntryTime, txtExitTime, txtTimeSpent;
        Button btnEntry, btnExit;
    }
}
