/*
 * Shows a list of status rows, each drawn from one DashboardBean: a count, a status name and a
 * coloured swatch. The list passed in is kept by reference, and getCount, getItem and getView all
 * index into it, so the positions the list view uses match the indexes of that list.
 */
package com.valteria.suveechivehicletracking.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valteria.suveechivehicletracking.R;
import com.valteria.suveechivehicletracking.models.DashboardBean;

import java.util.List;

public class DashboardAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held as given, not copied; every read goes through this reference.
     */
    private List<DashboardBean> mDashBoardList;

    LayoutInflater inflater;

    public DashboardAdapter(Context context, List<DashboardBean> dashboard){
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mDashBoardList = dashboard;
    }

    @Override
    public int getCount() {
        return mDashBoardList.size();
    }

    @Override
    public DashboardBean getItem(int position) {
        return mDashBoardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row's position, so it does not stay with a bean if the list is
        // reordered.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        HViewHolder holder;

        // A new row is inflated only when no recycled view is offered; otherwise the holder stored
        // as its tag is reused.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.list_item_dashboard, null);
            holder = new HViewHolder();
            convertView.setTag(holder);
        } else
            holder = (HViewHolder)convertView.getTag();

        holder.txtCount = (TextView) convertView.findViewById(R.id.list_item_dashboard_textview_count);
        holder.txtStatus = (TextView) convertView.findViewById(R.id.list_item_dashboard_textview_status);
        holder.color = convertView.findViewById(R.id.list_item_dashboard_view);

        holder.txtCount.setText(mDashBoardList.get(position).getCount());
        holder.txtStatus.setText(mDashBoardList.get(position).getStatus());
        // The bean's colour string must be in a form Color.parseColor accepts, such as "#RRGGBB"
        // or a colour name; any other value makes it throw IllegalArgumentException.
        holder.color.setBackgroundColor(Color.parseColor(mDashBoardList.get(position).getColor()));

        return convertView;
    }

    class HViewHolder {
        /*
        * Dashboard - Widgets in list item
        *   1. number of vehicles in that status
        *   2. status name
        *   3. colour
        */

        TextView txtCount, txtStatus;
        View color;
    }
}
