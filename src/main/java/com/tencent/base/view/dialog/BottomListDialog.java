/*
 * Builds a bottom-sheet dialog whose body is a list of strings with a cancel label under it.
 * getView inflates the layout and keeps the list and cancel views in public fields. The inner
 * BottomAdapter draws one row per entry of the public list field, tinted with the public color
 * field. Callers fill list and color directly, so both are read at the moment rows are drawn.
 */
package com.tencent.base.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.base.R;
import com.tencent.base.util.ViewUtils;

import java.util.ArrayList;

public class BottomListDialog extends BaseBottomDialog {
    public ListView listView;
    public TextView tvCancel;
    /**
     * Hex colour string passed to Color.parseColor for every row; a value it cannot parse throws
     * when a row is drawn.
     */
    public String color = "#000000";
    public ArrayList<String> list;

    public BottomListDialog(@NonNull Context context) {
        super(context);
    }

    public BottomListDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public BottomListDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public View getView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_bottom, null);
        listView = view.findViewById(R.id.lv_list);
        tvCancel = view.findViewById(R.id.tv_cancel);
        return view;
    }


    public class BottomAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list counts as empty, so the list shows no rows instead of failing.
            return list == null ? 0 : list.size();
        }

        @Override
        public String getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = getLayoutInflater().inflate(R.layout.list_item_dialog_bottom, null);
            TextView textView = view.findViewById(R.id.tv_item);
            textView.setTextColor(Color.parseColor(color));
            ViewUtils.setText(textView, getItem(position));
            return textView;
        }
    }
}
