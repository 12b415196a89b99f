/*
 * Binds a list of Item_info entries to list rows, each showing the item's name and its drawable.
 * Rows reuse recycled views through a ViewHolder kept in the view's tag, so inflation and view
 * lookups happen only when a new row is created.
 */
package com.syrolia.portadadeportivapro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class Info_adapter extends BaseAdapter {

    protected List<Item_info> listApps;
    LayoutInflater inflater;
    Context context;

    public Info_adapter (Context context, List<Item_info> apps) {
        this.listApps = apps;
        inflater = LayoutInflater.from(context);
        this.context=context;
    }

    @Override
    public int getCount() {
        return listApps.size();
    }

    @Override
    public Item_info getItem(int position) {
        return listApps.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The item's drawable resource id also serves as the row id, so two items that share a
        // drawable report the same id.
        return listApps.get(position).getDrawableId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A null convertView means no recycled row is available. Otherwise its tag already holds
        // the holder that was set when the row was first built.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.layout_list_item, parent, false);
            holder.txtApp = convertView.findViewById(R.id.txt_app);
            holder.imgApp = convertView.findViewById(R.id.img_app);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Item_info item_info = listApps.get(position);

        holder.txtApp.setText(item_info.getName());
        holder.imgApp.setImageResource(item_info.getDrawableId());

        return convertView;
    }


    private class ViewHolder {
        TextView txtApp;
        ImageView imgApp;
    }
}
