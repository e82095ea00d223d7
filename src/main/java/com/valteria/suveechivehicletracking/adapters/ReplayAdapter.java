/*
 * Binds one Replay point per row of a replay list: report time, speed, distance, fuel, status,
 * location and, when the "temp" preference allows, two temperature readings. The report time
 * arrives as "yy-MM-dd HH:mm:ss" and is shown reformatted as "dd-MM-yy HH:mm:ss"; the other fields
 * are shown as they come. The address, temperature and label views are found by ids named after
 * the fleet list item.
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
import com.valteria.suveechivehicletracking.models.Replay;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ReplayAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * Held by reference; every position indexes this list directly.
     */
    private List<Replay> mReplayList;

    public ReplayAdapter(Context context, List<Replay> replayList){
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mReplayList = replayList;
    }

    @Override
    public int getCount() {
        return mReplayList.size();
    }

    @Override
    public Replay getItem(int position) {
        return mReplayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        HViewHolder holder;

        // Inflates only when no recycled row is offered; a recycled one brings its holder back
        // through the tag.
        if(convertView == null){
            convertView = mLayoutInflater.inflate(R.layout.list_item_replay, null);
            holder = new HViewHolder();
            convertView.setTag(holder);
        } else
            holder = (HViewHolder)convertView.getTag();

        holder.txtReportTime = (TextView) convertView.findViewById(R.id.list_item_replay_textview_report_time);
        holder.txtSpeed = (TextView) convertView.findViewById(R.id.list_item_replay_textview_speed);
        holder.txtDistance = (TextView) convertView.findViewById(R.id.list_item_replay_textview_distance);
        holder.txtFuel = (TextView) convertView.findViewById(R.id.list_item_replay_textview_fuel);
        holder.txtStatus = (TextView) convertView.findViewById(R.id.list_item_replay_textview_status);
        holder.txtAddress=(TextView) convertView.findViewById(R.id.list_item_fleet_vehicle_address);

        holder.txtTemperaturea=(TextView)convertView.findViewById(R.id.list_item_fleet_vehicle_temperaturea);
        holder.txtTemperatureb=(TextView)convertView.findViewById(R.id.list_item_fleet_vehicle_temperatureb);

        holder.tempa=(TextView)convertView.findViewById(R.id.tempa);
        holder.tempb=(TextView)convertView.findViewById(R.id.tempb);

        // Two formatters are built on every bind; parsing with the first and formatting with the
        // second swaps the year and day fields while keeping the time, so "yy-MM-dd HH:mm:ss"
        // shows as "dd-MM-yy HH:mm:ss".
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
        SimpleDateFormat outPut=new SimpleDateFormat("dd-MM-yy HH:mm:ss");
        Date dtEvent = null;
        try {
            dtEvent = sdf.parse(mReplayList.get(position).getReportTime());
            String out=outPut.format(dtEvent);
            holder.txtReportTime.setText(out);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.txtSpeed.setText(mReplayList.get(position).getSpeed());
        holder.txtDistance.setText(mReplayList.get(position).getDistance());
        holder.txtFuel.setText(mReplayList.get(position).getFuel());
        holder.txtStatus.setText(mReplayList.get(position).getStatus());
        holder.txtAddress.setText(mReplayList.get(position).getLocation());

        SharedPreferences settings =
                PreferenceManager.getDefaultSharedPreferences(mContext);
        // Read from the default shared preferences on every bind, so a change shows on the next
        // rows drawn.
        String temp=settings.getString("temp",null);

        // Only "0" hides both temperature values and labels; any other value shows them with this
        // point's readings, and since each branch sets visibility a recycled row never keeps the
        // prior state.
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
            holder.txtTemperaturea.setText(mReplayList.get(position).getTemperatureA());
            holder.txtTemperatureb.setText(mReplayList.get(position).getTemperatureB());

        }

        return convertView;
    }

    class HViewHolder {

        TextView txtReportTime, txtSpeed, txtDistance, txtFuel, txtStatus, txtAddress;
        TextView txtTemperaturea, txtTemperatureb;
        TextView tempa, tempb;

    }
}
