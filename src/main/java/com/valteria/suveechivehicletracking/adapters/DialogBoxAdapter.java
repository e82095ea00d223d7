/*
 * Shows each Group in the given list as a single line of text, its name, using the dialog list
 * item layout. The list is held by reference and positions index it directly, so getItem returns
 * the Group behind a tapped row.
 */
package com.valteria.suveechivehicletracking.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valteria.suveechivehicletracking.R;
import com.valteria.suveechivehicletracking.utilities.Group;

import java.util.List;

public class DialogBoxAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<Group> mGroupList;

    public DialogBoxAdapter(Context context, List<Group> groupList){
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mGroupList = groupList;
    }

    @Override
    public int getCount() {
        return mGroupList.size();
    }

    @Override
    public Group getItem(int position) {
        return mGroupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids equal positions, so they only identify a Group while the list order is
        // unchanged.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        HViewHolder holder;

        // Inflates a row only when the list view has none to recycle; a recycled row brings back
        // its holder through the tag.
        if(convertView == null){
            convertView = mLayoutInflater.inflate(R.layout.list_item_dialog, null);
            holder = new HViewHolder();
            convertView.setTag(holder);
        } else
            holder = (HViewHolder)convertView.getTag();

        holder.txtTitle = (TextView) convertView.findViewById(R.id.list_item_dialog_textview);
        holder.txtTitle.setText(mGroupList.get(position).getName());

        return convertView;
    }

    class HViewHolder{

        TextView txtTitle;
    }
}
