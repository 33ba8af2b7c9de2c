/*
 * A ListView adapter for rescue items, where each row shows an image loaded from the item's URL
 * and the item's tel text. getView reuses recycled rows by reading the Holder stored as each row's
 * tag. The list is public and mutable: setDatas replaces it, addDatas appends to it, and callers
 * must then call notifyDataSetChanged.
 */
package com.synoto.chefu.view.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortafen.util.image.ImageLoaderConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.RescueItem;

import java.util.ArrayList;
import java.util.List;

public class RescueAdapter extends BaseAdapter {
    public Context context;
    public List<RescueItem> datas = new ArrayList<>();

    public RescueAdapter(Context context) {
        this.context = context;
    }

    /**
     * @return the datas
     */
    public List<RescueItem> getDatas() {
        return datas;
    }

    /**
     * @param datas the datas to set
     */
    public void setDatas(List<RescueItem> datas) {
        // Keeps the caller's list by reference, so later changes to that list show up here.
        // Passing null makes getCount throw.
        this.datas = datas;
    }

    public void addDatas(List<RescueItem> data) {
        datas.addAll(data);
    }



    @Override
    public int getCount() {
        return this.datas.size();
    }

    @Override
    public Object getItem(int position) {
        return this.datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            // A new row inflates its layout and tags itself. A recycled row gets its Holder back
            // from that tag, so each row keeps one Holder.
            holder = new Holder(context);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.setData(datas.get(position));
        return holder.rootView;
    }

    public Holder getHolder(View v) {
        return (Holder) v.getTag();
    }
    public class Holder{
        public View rootView;
        public Holder(Context context) {
            rootView = LayoutInflater.from(context).inflate(R.layout.item_rescue,null);
            // The tag is what lets getView and getHolder recover this Holder from a recycled view.
            this.rootView.setTag(this);
            initView(rootView);
        }
        public void setData(RescueItem info) {
            ImageLoader.getInstance().displayImage(info.getImgurl(), ivImage, ImageLoaderConfig.getStoreConfig(context));
            tvContent.setText(info.getTel());
        }
        private ImageView ivImage;
        private TextView tvContent;


        private void initView(View rootView) {
            ivImage = (ImageView) rootView.findViewById(R.id.iv_image);
            tvContent = (TextView) rootView.findViewById(R.id.tv_content);
        }
    }

    public interface OnItemAddListener {
        void onAddClick(int position);
    }
}
