/*
 * A list adapter that shows MallGoodsInfo rows with an image, name and price. It forwards taps on
 * each row's add-to-trolley button to an OnItemAddListener along with the row's position. Each row
 * is built by a Holder, which inflates the layout and tags the root view with itself so that
 * recycled views give back their holder. setDatas and addDatas do not notify the list view, so the
 * caller must call notifyDataSetChanged afterwards.
 */
package com.synoto.chefu.view.mall;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortafen.util.image.ImageLoaderConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.MallGoodsInfo;

import java.util.ArrayList;
import java.util.List;

public class MallGoodsAdapter extends BaseAdapter {

    public List<MallGoodsInfo> datas = new ArrayList<>();
    public Context context;

    public MallGoodsAdapter(Context context) {
        this.context = context;
    }

    public List<MallGoodsInfo> getDatas() {
        return datas;
    }

    public void setDatas(List<MallGoodsInfo> datas) {
        // Stores the caller's list itself, so later changes to that list show up in the adapter.
        this.datas = datas;
    }

    public void addDatas(List<MallGoodsInfo> datas) {
        this.datas.addAll(datas);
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
        // The id is just the position, so ids shift when items are inserted before a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder(context);
        } else {
            // A recycled view's tag is the Holder that the Holder constructor attached to it.
            holder = (Holder) convertView.getTag();
        }
        // Rebinding also updates index, so the add button reports the row's current position.
        holder.setData(position, datas.get(position));
        return holder.rootView;
    }

    public Holder getHolder(View v) {
        return (Holder) v.getTag();
    }
    private OnItemAddListener listener;

    public OnItemAddListener getListener() {
        return listener;
    }

    public void setListener(OnItemAddListener listener) {
        this.listener = listener;
    }

    public class Holder {
        public View rootView;
        public int index;

        public Holder(Context context) {
            rootView = LayoutInflater.from(context).inflate(R.layout.item_mall_home, null);
            rootView.setTag(this);
            initView(rootView);
        }

        public ImageView ivImage;
        public TextView tvTitle;
        public TextView tvNum;
        public TextView tvTag;
        public Button btnAddTrolley;

        public void setData(int index, MallGoodsInfo info) {
            this.index = index;
            ImageLoader.getInstance().displayImage(info.getImgurl(), ivImage, ImageLoaderConfig.getStoreConfig(context));
            // setFlags replaces all of the paint's flags with strike-through only; the text is
            // then cleared to empty.
            tvTag.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tvTag.setText("");
            tvTitle.setText(info.getName());
            tvNum.setText("¥" + info.getAmount());
        }

        private void initView(View rootView) {
            ivImage = (ImageView) rootView.findViewById(R.id.iv_image);
            tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
            tvNum = (TextView) rootView.findViewById(R.id.tv_num);
            tvTag = (TextView) rootView.findViewById(R.id.tv_tag);
            btnAddTrolley = (Button) rootView.findViewById(R.id.btn_add_trolley);

            btnAddTrolley.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener!=null){
                        // The listener is read at click time, so one set after the rows exist
                        // still applies; index is the last position bound to this row.
                        listener.onAddClick(v,index);
                    }
                }
            });
        }
    }
    public interface OnItemAddListener{
        /**
         * index is the adapter position of the tapped row.
         */
        void onAddClick(View v,int index);
    }
}
