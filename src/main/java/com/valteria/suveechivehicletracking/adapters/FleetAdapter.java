/*
 * Binds one Fleet entry per row of a vehicle list: number, status, address, odometer, last check
 * time, distance, geofence text, movement duration, report time and, when enabled, two temperature
 * readings. Each getView call looks up the row's views, then fills them from mFleetList at that
 * position, reading the shared preference "temp" to decide whether the temperature views appear.
 * Fields that arrive as the literal text "null" are shown as NA, and the movement value, a count
 * of seconds, is formatted into a days, hours, minutes and seconds string.
 */
package com.valteria.suveechivehicletracking.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valteria.suveechivehicletracking.R;
import com.valteria.suveechivehicletracking.models.Fleet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class FleetAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * Held by reference; getCount, getItem and getView all index into this list.
     */
    private List<Fleet> mFleetList;

    public FleetAdapter(Context context, List<Fleet> fleetList){
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mFleetList = fleetList;
    }

    @Override
    public int getCount() {
        return mFleetList.size();
    }

    @Override
    public Fleet getItem(int position) {
        return mFleetList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        HViewHolder holder;

        // A fresh row is inflated only when nothing is recycled; a recycled row already carries
        // its holder as a tag.
        if(convertView == null){

            convertView = mLayoutInflater.inflate(R.layout.list_item_fleet, null);
            holder = new HViewHolder();

            convertView.setTag(holder);

        } else
            holder = (HViewHolder)convertView.getTag();

        // Views are looked up again on every bind, so the holder always points at the views of the
        // row being returned.
        holder.txtVehicleNumber = (TextView) convertView.findViewById(R.id.list_item_fleet_vehicle_number);
        holder.txtStatus = (TextView) convertView.findViewById(R.id.list_item_fleet_vehicle_status);
        holder.txtAddress = (TextView) convertView.findViewById(R.id.list_item_fleet_vehicle_address);
        holder.txtReportTime = (TextView) convertView.findViewById(R.id.list_item_fleet_vehicle_report_time);
        holder.txtLastCheckTime = (TextView) convertView.findViewById(R.id.list_item_fleet_vehicle_last_check_time);
        holder.txtDay = (TextView) convertView.findViewById(R.id.list_item_fleet_vehicle_day);
        holder.txtOdo = (TextView) convertView.findViewById(R.id.list_item_fleet_vehicle_odo);
        holder.txtGeo = (TextView) convertView.findViewById(R.id.list_item_fleet_vehicle_geofence);
        holder.txtMovement=(TextView)convertView.findViewById(R.id.list_item_fleet_vehicle_movement);

        holder.txtTemperaturea = (TextView)convertView.findViewById(R.id.list_item_fleet_vehicle_temperaturea);
        holder.txtTemperatureb = (TextView)convertView.findViewById(R.id.list_item_fleet_vehicle_temperatureb);

        holder.tempa=(TextView)convertView.findViewById(R.id.tempa);
        holder.tempb=(TextView)convertView.findViewById(R.id.tempb);

        holder.txtVehicleNumber.setText(mFleetList.get(position).getVehicleNumber());
        holder.txtStatus.setText(mFleetList.get(position).getStatus());
        holder.txtAddress.setText(mFleetList.get(position).getAddress());
        holder.txtOdo.setText(mFleetList.get(position).getOdoMeter());
        holder.txtLastCheckTime.setText(mFleetList.get(position).getLastCheckTime());

        SharedPreferences settings =
                PreferenceManager.getDefaultSharedPreferences(mContext);

        // The "temp" preference is read from the default shared preferences on each bind, so a
        // change there takes effect on the next rows drawn.
        String temp=settings.getString("temp",null);

        // Only the exact value "0" hides both temperature values and their labels; any other value
        // shows them and fills in the readings, and because both branches set visibility a
        // recycled row never keeps the previous row's state.
        if(temp.equals("0"))
        {
            holder.txtTemperaturea.setVisibility(View.GONE);
            holder.txtTemperatureb.setVisibility(View.GONE);
            holder.tempb.setVisibility(View.GONE);
            holder.tempa.setVisibility(View.GONE);
        }
        else
        {
            holder.txtTemperaturea.setVisibility(View.VISIBLE);
            holder.txtTemperatureb.setVisibility(View.VISIBLE);
            holder.tempb.setVisibility(View.VISIBLE);
            holder.tempa.setVisibility(View.VISIBLE);
            holder.txtTemperaturea.setText(mFleetList.get(position).getTemperatureA());
            holder.txtTemperatureb.setText(mFleetList.get(position).getTemperatureB());

        }



        // The check is against the four-letter text "null", not a null reference; such an entry
        // shows NA.
        if(mFleetList.get(position).getTimeHours().equals("null"))
        {
            holder.txtMovement.setText("NA");
        }
        else
        {
            // split the duration in seconds into days, hours, minutes and seconds
            long timeinseconds=Long.parseLong(mFleetList.get(position).getTimeHours());
            long day,hours,min,sec,remaining;
            String print="";
            // Worked example: 90061 seconds gives 1 day with 3661 left; that gives 1 hour with 61
            // left; that gives 1 minute and 1 second, so the row shows "1d 1h 1m 1s".
            day= (long) Math.floor(timeinseconds/86400);
            remaining=timeinseconds%86400;
            hours= (long) Math.floor(remaining/3600);
            remaining=remaining%3600;
            min=(long) Math.floor(remaining/60);
            sec=remaining%60;

            // The largest nonzero unit decides the format: 125 seconds yields "2m 5s", 3600 yields
            // "1h 0m 0s", and 0 yields an empty string.
            if(day>0)
            {
                print=day+"d "+hours+"h "+min+"m "+sec+"s";
            }
            else if(hours>0&&day==0)
            {
                print=hours+"h "+min+"m "+sec+"s";
            }
            else if(min>0&&day==0&&hours==0)
            {
                print=min+"m "+sec+"s";
            }
            else if(min==0&&day==0&&hours==0&&sec!=0)
            {
                print=sec+"s";
            }
            else
            {
                print="";
            }
            holder.txtMovement.setText(print);

        }

        // Distance, like the geofence value below, falls back to NA when it holds the text "null"
        // and is otherwise shown as is.
        if(mFleetList.get(position).getDistance().equals("null"))
        {
            holder.txtDay.setText("NA");
        }
        else
        {
            holder.txtDay.setText(mFleetList.get(position).getDistance());
        }
        if(mFleetList.get(position).getIndent().equals("null"))
        {
            holder.txtGeo.setText("NA");
        }
        else
        {
            holder.txtGeo.setText(mFleetList.get(position).getIndent());
        }
        // The report time is parsed only to check that it matches "yy-MM-dd HH:mm:ss", and the raw
        // string is shown unchanged. On a parse failure the row shows NA.
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
        try {
            sdf.parse(mFleetList.get(position).getReportTime());
            holder.txtReportTime.setText(mFleetList.get(position).getReportTime());
        } catch (ParseException e) {
            e.printStackTrace();
            holder.txtReportTime.setText("NA");
        }

        return convertView;
    }

    class HViewHolder{

        TextView txtVehicleNumber, txtStatus, txtAddress, txtReportTime, txtLastCheckTime, txtDay, txtOdo, txtGeo;
        TextView txtMovement;
        TextView txtTemperaturea, txtTemperatureb;
        TextView tempa, tempb;

    }
}
