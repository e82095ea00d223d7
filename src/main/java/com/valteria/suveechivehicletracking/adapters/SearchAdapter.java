/*
 * Shows the units found by a search as one text row each, reading the name of each Unit from the
 * list passed in.
 */
package com.valteria.suveechivehicletracking.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valteria.suveechivehicletracking.R;
import com.valteria.suveechivehicletracking.models.Unit;

import java.util.List;

/**
 * Unit names found by the search, one text row per unit, using list_item_dialog as
 * DialogBoxAdapter does.
 */
public class SearchAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<Unit> mUnitList;

    public SearchAdapter(Context context, List<Unit> unitList){
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mContext = context;
        // Kept by reference; the list view reflects it as it stands when rows are drawn.
        this.mUnitList = unitList;
    }

    @Override
    public int getCount() {
        return mUnitList.size();
    }

    @Override
    public Unit getItem(int position) {
        return mUnitList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        HViewHolder holder;

        if(convertView == null){
            // Only a new row is inflated; a recycled row already carries its holder as the tag.
            convertView = mLayoutInflater.inflate(R.layout.list_item_dialog, null);
            holder = new HViewHolder();
            convertView.setTag(holder);
        } else
            holder = (HViewHolder)convertView.getTag();

        // Looked up again each time, then set from the unit at this position.
        holder.txtTitle = (TextView) convertView.findViewById(R.id.list_item_dialog_textview);
        holder.txtTitle.setText(mUnitList.get(position).getName());

        return convertView;
    }

    class HViewHolder{

        TextView txtTitle;
    }
}
