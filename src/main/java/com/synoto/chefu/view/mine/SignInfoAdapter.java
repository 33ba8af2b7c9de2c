/*
 * Supplies one row per SignInfo to a list. getView either inflates a new row with its Holder or
 * reuses a recycled row's Holder through the row's tag, then fills the Holder's two text views
 * from the record at that position. The adapter holds the list by reference, so count and rows
 * follow whatever list setDatas last gave it.
 */
package com.synoto.chefu.view.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoto.chefu.R;
import com.synoto.chefu.bean.SignInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over the user's check-in records: the time of each check-in and the coins it gave.
 */
public class SignInfoAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount is 0 until a list is set.
     */
    public List<SignInfo> datas = new ArrayList<>();
    public Context context;

    public SignInfoAdapter(Context context) {
        this.context = context;
    }

    public List<SignInfo> getDatas() {
        return datas;
    }

    /**
     * Replaces the list reference and does not notify. The caller calls notifyDataSetChanged.
     */
    public void setDatas(List<SignInfo> datas) {
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder(context);
        } else {
            // A recycled row always carries the Holder its constructor tagged it with.
            holder = (Holder) convertView.getTag();
        }
        holder.setData(datas.get(position));
        return holder.rootView;
    }

    public class Holder {
        public View rootView;
        private TextView tvTime;
        private TextView tvPoint;

        public Holder(Context context) {
            rootView = LayoutInflater.from(context).inflate(R.layout.item_sign, null);
            // getView reads this tag back when the row is reused.
            rootView.setTag(this);
            initView();
        }

        public void setData(SignInfo data) {
            tvTime.setText("签到 " + data.getSigntime());
            // Coins get a leading plus sign: 5 shows as +5.
            tvPoint.setText("+" + data.getIntegral());
        }

        private void initView() {
            tvTime = (TextView) rootView.findViewById(R.id.tv_time);
            tvPoint = (TextView) rootView.findViewById(R.id.tv_point);
        }
    }
}
