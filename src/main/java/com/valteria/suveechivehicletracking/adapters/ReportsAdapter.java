/*
 * Shows a plain list of strings, one per row, in the same single-text dialog list item layout used
 * for group names. The list is held by reference, and getItem returns the string at the tapped
 * position.
 */
package com.valteria.suveechivehicletracking.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valteria.suveechivehicletracking.R;

import java.util.List;

public class ReportsAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<String> mGroupList;

    public ReportsAdapter(Context context, List<String> groupList){
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mGroupList = groupList;
    }

    @Override
    public int getCount() {
        return mGroupList.size();
    }

    @Override
    public String getItem(int position) {
        return mGroupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they only identify a string while the list order holds.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        HViewHolder holder;

        // A row is inflated only when none is recycled; otherwise its holder returns through the
        // tag.
        if(convertView == null){
            convertView = mLayoutInflater.inflate(R.layout.list_item_dialog, null);
            holder = new HViewHolder();
            convertView.setTag(holder);
        } else
            holder = (HViewHolder)convertView.getTag();

        holder.txtTitle = (TextView) convertView.findViewById(R.id.list_item_dialog_textview);
        // The string is shown as is, with no formatting.
        holder.txtTitle.setText(mGroupList.get(position));

        return convertView;
    }

    class HViewHolder{

        TextView txtTitle;
    }
}
