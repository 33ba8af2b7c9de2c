/*
 * Adapts a flat list of goods into a two-column list: each row shows the goods at indexes 2×row
 * and 2×row+1, and the second cell is hidden when the count is odd. Rows are built by the inner
 * Holder, which inflates the row layout, stores itself as the row view's tag for reuse, and puts
 * each cell's goods record in the tags of that cell's views. A tap on a cell or on its add button
 * reads that tag and passes the record to the single listener set by setGoodsClickListener.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortafen.util.image.ImageLoaderConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.MallGoodsInfo;

import java.util.ArrayList;
import java.util.List;

public class MallStoreGoodsAdapter extends BaseAdapter {
    public Context context;
    /**
     * Goods in display order; setDatas replaces this list with the caller's list, and addDatas
     * appends to whichever list is current.
     */
    public List<MallGoodsInfo> datas = new ArrayList<MallGoodsInfo>();

    public List<MallGoodsInfo> getDatas() {
        return datas;
    }

    /**
     * Keeps the given list itself rather than a copy, so later addDatas calls also change the
     * caller's list.
     */
    public void setDatas(List<MallGoodsInfo> datas) {
        this.datas = datas;
    }

    public void addDatas(List<MallGoodsInfo> datas) {
        this.datas.addAll(datas);
    }

    public MallStoreGoodsAdapter(Context context) {
        this.context = context;
    }

    private onGoodsClickListener listener;

    public onGoodsClickListener getListener() {
        return listener;
    }

    public void setGoodsClickListener(onGoodsClickListener listener) {
        this.listener = listener;
    }

    public interface onGoodsClickListener {
        void onAddClick(View v, MallGoodsInfo goodsInfo);
        void onGoodsClick(MallGoodsInfo data);
    }

    @Override
    public int getCount() {
        // Row count is the goods count halved and rounded up: 5 goods give 5/2 + 5%2 = 2 + 1 = 3
        // rows, and 0 goods give 0 rows.
        return datas.size() / 2 + datas.size() % 2;
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A recycled row view carries its Holder as its tag, set in the Holder constructor, so
        // only new rows inflate a layout.
        if (convertView == null) {
            holder = new Holder(context);
        } else {
            holder = (Holder) convertView.getTag();
        }
        MallGoodsInfo data2 = null;
        // The second cell exists only if the list reaches index 2×position+1. With 5 goods, row 2
        // needs a size of at least 6, so it shows goods 4 alone.
        if (datas.size() >= position * 2 + 1 + 1) {//已经能够取到第二个数据
            data2 = datas.get(position * 2 + 1);
        }
        holder.setData(datas.get(position * 2), data2);
        return holder.rootView;
    }

    public Holder getHolder(View v) {
        return (Holder) v.getTag();
    }

    /**
     * Holds the views of one row of two cells; each new Holder inflates a row and attaches itself
     * as that row's tag.
     */
    public class Holder {
        public View rootView;

        public Holder(Context context) {
            rootView = LayoutInflater.from(context).inflate(R.layout.item_mall_store_goods, null);
            rootView.setTag(this);
            initView(rootView);
        }

        /**
         * Fills each cell from its record. A null record hides the cell with INVISIBLE, which
         * keeps the cell's space in the layout.
         */
        public void setData(MallGoodsInfo info1, MallGoodsInfo info2) {
            if (info1 != null) {
                ImageLoader.getInstance().displayImage(info1.getImgurl(), ivImage1, ImageLoaderConfig.getStoreConfig(context));
                tvTag1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                tvTag1.setText("");
                tvTitle1.setText(info1.getName());
                tvNum1.setText("¥" + info1.getAmount());
                // The record goes on both the add button and the cell, where the click listeners
                // read it back.
                btnAddTrolley1.setTag(info1);
                llItem1.setTag(info1);
                llItem1.setVisibility(View.VISIBLE);
            } else {
                llItem1.setVisibility(View.INVISIBLE);
            }
            if (info2 != null) {
                ImageLoader.getInstance().displayImage(info2.getImgurl(), ivImage2, ImageLoaderConfig.getStoreConfig(context));
                tvTag2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                tvTag2.setText("");
                tvTitle2.setText(info2.getName());
                tvNum2.setText("¥" + info2.getAmount());
                llItem2.setVisibility(View.VISIBLE);
                btnAddTrolley2.setTag(info2);
                llItem2.setTag(info2);
            } else {
                llItem2.setVisibility(View.INVISIBLE);
            }
        }


        private LinearLayout llItem1;
        private ImageView ivImage1;
        private TextView tvTitle1;
        private TextView tvNum1;
        private TextView tvTag1;
        private Button btnAddTrolley1;
        private LinearLayout llItem2;
        private ImageView ivImage2;
        private TextView tvTitle2;
        private TextView tvNum2;
        private TextView tvTag2;
        private Button btnAddTrolley2;

        private void initView(View rootView) {
            llItem1 = (LinearLayout) rootView.findViewById(R.id.ll_item_1);
            ivImage1 = (ImageView) rootView.findViewById(R.id.iv_image1);
            tvTitle1 = (TextView) rootView.findViewById(R.id.tv_title1);
            tvNum1 = (TextView) rootView.findViewById(R.id.tv_num1);
            tvTag1 = (TextView) rootView.findViewById(R.id.tv_tag1);
            btnAddTrolley1 = (Button) rootView.findViewById(R.id.btn_add_trolley1);
            llItem2 = (LinearLayout) rootView.findViewById(R.id.ll_item_2);
            ivImage2 = (ImageView) rootView.findViewById(R.id.iv_image2);
            tvTitle2 = (TextView) rootView.findViewById(R.id.tv_title2);
            tvNum2 = (TextView) rootView.findViewById(R.id.tv_num2);
            tvTag2 = (TextView) rootView.findViewById(R.id.tv_tag2);
            btnAddTrolley2 = (Button) rootView.findViewById(R.id.btn_add_trolley2);
            btnAddTrolley1.setOnClickListener(onAddClick);
            btnAddTrolley2.setOnClickListener(onAddClick);
            llItem1.setOnClickListener(onGoodsClick);
            llItem2.setOnClickListener(onGoodsClick);
        }

        /**
         * Shared by both add buttons: the tapped view's tag tells which goods was meant, and
         * nothing happens if no listener is set.
         */
        private View.OnClickListener onAddClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddClick(v, (MallGoodsInfo) v.getTag());
                }
            }
        };
        private View.OnClickListener onGoodsClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGoodsClick((MallGoodsInfo) v.getTag());
                }
            }
        };
    }
}
