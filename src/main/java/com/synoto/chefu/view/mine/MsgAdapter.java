/*
 * Turns a list of MessageInfo into rows of three text views. Each row's views are found once
 * through Holder and reused when the list recycles that row. getCount and getView read the list on
 * every call, and neither setDatas nor getDatas notifies. A caller that replaces the list or
 * appends to it must therefore call notifyDataSetChanged afterwards.
 */
package com.synoto.chefu.view.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoto.chefu.R;
import com.synoto.chefu.bean.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over MessageInfo rows: title, time and text. Each row keeps its Holder in the view tag.
 */
public class MsgAdapter extends BaseAdapter {
    /**
     * Swapped wholesale by setDatas and appended to by the activity through getDatas.
     */
    public List<MessageInfo> datas = new ArrayList<>();
    /**
     * Its only use is to inflate new rows, in getView through the Holder constructor.
     */
    public Context context;

    public MsgAdapter(Context context) {
        this.context = context;
    }

    public List<MessageInfo> getDatas() {
        return datas;
    }

    /**
     * The list must not be null, since getCount calls size on it.
     */
    public void setDatas(List<MessageInfo> datas) {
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
        // The position doubles as the id, so a row's id changes when rows before it are inserted
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A recycled view already carries its Holder, set as the tag in the Holder constructor.
        if (convertView == null) {
            holder = new Holder(context);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.setData(datas.get(position));
        return holder.rootView;
    }

    public class Holder {
        public View rootView;
        private TextView tvTitle;
        private TextView tvTime;
        private TextView tvContent;

        public Holder(Context context) {
            // The row is inflated without a parent, so layout attributes on the layout's root
            // element are not applied to it.
            rootView = LayoutInflater.from(context).inflate(R.layout.item_msg, null);
            rootView.setTag(this);
            initView();
        }

        public void setData(MessageInfo data) {
            // Concatenating with an empty string turns a null field into the text "null" instead
            // of throwing.
            tvTitle.setText("" + data.getTitle());
            tvTime.setText("" + data.getMsgTime());
            tvContent.setText("" + data.getMsg());
        }

        private void initView() {
            tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
            tvTime = (TextView) rootView.findViewById(R.id.tv_time);
            tvContent = (TextView) rootView.findViewById(R.id.tv_content);
        }
    }
}
