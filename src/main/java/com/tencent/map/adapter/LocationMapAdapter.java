/*
 * Backs a list of map locations: each row shows a place's name and, beneath it, its distance and
 * address joined by " | ". A check mark appears only on the row whose position equals the stored
 * click position. setData and setClickPosition replace that state and ask the list to redraw,
 * while getView reuses row views through a Holder kept in each view's tag.
 */
package com.tencent.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.base.util.ViewUtils;
import com.tencent.map.R;
import com.tencent.map.bean.MapLocationBean;

import java.util.List;

public class LocationMapAdapter extends BaseAdapter {

    /**
     * Position of the chosen row; it starts at 0, so the first row shows the check mark until
     * setClickPosition is called.
     */
    private int clickPosition;
    private Context context;
    private List<MapLocationBean> list;
    private List<MapLocationBean> searchList;

    public LocationMapAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A list that has not been set counts as empty, so no rows are drawn before setData.
        return list == null ? 0 : list.size();
    }

    @Override
    public MapLocationBean getItem(int position) {
        // There is no bounds check; position must be below getCount.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<MapLocationBean> getList() {
        return list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new row is inflated and its three views are looked up once; a recycled row takes them
        // back from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_map, parent, false);
            holder = new Holder();
            holder.tvName = convertView.findViewById(R.id.tv_name);
            holder.tvContent = convertView.findViewById(R.id.tv_content);
            holder.ivChoose = convertView.findViewById(R.id.iv_choose);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        MapLocationBean bean = getItem(position);
        ViewUtils.setText(holder.tvName, bean.name);
        ViewUtils.setText(holder.tvContent, bean.distance + " | " + bean.address);
        // INVISIBLE rather than GONE keeps the check mark's space, so a row's layout does not
        // shift when its choice changes.
        if (position == clickPosition) {
            holder.ivChoose.setVisibility(View.VISIBLE);
        } else {
            holder.ivChoose.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public void refreshDisPlayList(List<MapLocationBean> tips) {
        notifyDataSetChanged();
    }

    public void setClickPosition(int clickPosition) {
        this.clickPosition = clickPosition;
        notifyDataSetChanged();
    }

    public void setData(List<MapLocationBean> list) {
        // The caller's own list object is kept, so later changes to it show on the next redraw.
        this.list = list;

        notifyDataSetChanged();
    }

    public class Holder {
        public ImageView ivChoose;
        public TextView tvContent;
        public TextView tvName;
    }
}
