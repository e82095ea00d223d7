/*
 * Lists the consolidated report, one row per entry showing its unit name, date, distance and
 * working hours, read from the list passed in by reference.
 */
package com.valteria.suveechivehicletracking.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valteria.suveechivehicletracking.R;
import com.valteria.suveechivehicletracking.utilities.Consolidate;

import java.util.List;

/**
 * One row per day of the consolidated report: unit name, date, distance and working hours.
 */
public class ConsolidateAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<Consolidate> mConsolidateList;

    public ConsolidateAdapter(Context context, List<Consolidate> consolidateList){
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mContext = context;
        // Kept by reference, so changes to the caller's list show after the list view refreshes.
        this.mConsolidateList = consolidateList;
    }

    @Override
    public int getCount() {
        return mConsolidateList.size();
    }

    @Override
    public Consolidate getItem(int position) {
        return mConsolidateList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        HViewHolder holder;

        if(convertView == null){
            // Inflated only when there is no recycled row; recycled rows keep their holder as the
            // tag.
            convertView = mLayoutInflater.inflate(R.layout.list_item_consolidate, null);
            holder = new HViewHolder();
            convertView.setTag(holder);
        } else
            holder = (HViewHolder)convertView.getTag();

        // The views are looked up again on every call, so the holder only saves an allocation, not
        // the lookups.
        holder.txtUnitName = (TextView) convertView.findViewById(R.id.list_item_consolidate_unit_name);
        holder.txtDate = (TextView) convertView.findViewById(R.id.list_item_consolidate_date);
        holder.txtDistance = (TextView) convertView.findViewById(R.id.list_item_consolidate_distance);
        holder.txtWorkingHours = (TextView) convertView.findViewById(R.id.list_item_consolidate_working_hours);

        // The holder's text views always take the current row's values, so a recycled row shows no
        // stale data.
        holder.txtUnitName.setText(mConsolidateList.get(position).getUnitName());
        holder.txtDate.setText(mConsolidateList.get(position).getReportDate());
        holder.txtDistance.setText(mConsolidateList.get(position).getDistance());
        holder.txtWorkingHours.setText(mConsolidateList.get(position).getWorkingHours());

        return convertView;
    }

    class HViewHolder{

        TextView txtUnitName, txtDate, txtDistance, txtWorkingHours;
    }
}
