/*
 * Shows each Geofence as a name with a checkbox, where the ticked state lives in the selection
 * list owned by GeofenceListActivity rather than in the adapter. Binding reads that list to set
 * each checkbox, and ticking or unticking a box adds or removes the geofence's id there, so the
 * activity sees the current selection without asking the adapter.
 */
package com.valteria.suveechivehicletracking.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valteria.suveechivehicletracking.R;
import com.valteria.suveechivehicletracking.activities.GeofenceListActivity;
import com.valteria.suveechivehicletracking.models.Geofence;

import java.util.List;

public class GeofenceListAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * Owner of the selection list; the adapter reads and changes it through getmSelectedList on
     * every bind and every checkbox change.
     */
    private GeofenceListActivity mActivity;
    private List<Geofence> mGeofenceList;

    public GeofenceListAdapter(Context context, List<Geofence> geofences, GeofenceListActivity activity){
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mActivity = activity;
        this.mGeofenceList = geofences;
    }

    @Override
    public int getCount() {
        return mGeofenceList.size();
    }

    @Override
    public Object getItem(int position) {
        return mGeofenceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        HViewHolder holder;

        if(convertView == null){
            convertView = mLayoutInflater.inflate(R.layout.list_item_geofence, null);
            holder = new HViewHolder();
            convertView.setTag(holder);
        } else
            holder = (HViewHolder)convertView.getTag();

        holder.txtName = (TextView) convertView.findViewById(R.id.list_item_geofence_textview_name);
        holder.checkBox = (CheckBox) convertView.findViewById(R.id.list_item_geofence_checkbox);
        // The tag holds this bind's position; the change handler reads it back to find which
        // geofence to remove.
        holder.checkBox.setTag(position);

        holder.txtName.setText(mGeofenceList.get(position).getName());
        // a reused row shows this geofence's tick, not the one of the row it showed before
        holder.checkBox.setOnCheckedChangeListener(null);
        // A box is ticked only if the geofence's id is in the activity's selection list at bind
        // time.
        holder.checkBox.setChecked(mActivity.getmSelectedList().contains(mGeofenceList.get(position).getId()));

        // Set after setChecked, so the tick applied above while binding does not itself add or
        // remove an id.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int pos = (Integer) buttonView.getTag();
                if(isChecked){
                    mActivity.getmSelectedList().add(mGeofenceList.get(position).getId());
                }
                else{
                    mActivity.getmSelectedList().remove(mGeofenceList.get(pos).getId());
                }
            }
        });

        return convertView;
    }

    class HViewHolder {
        TextView txtName;
        CheckBox checkBox;
    }
}
