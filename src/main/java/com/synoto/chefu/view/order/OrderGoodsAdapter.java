/*
 * Shows the goods of one order as plain rows of image, name and price times count. A list view can
 * use it through getView, which reuses rows through the Holder kept in each view's tag, or
 * createItem can build a single row to add to any layout by hand.
 */
package com.synoto.chefu.view.order;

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
import com.synoto.chefu.bean.OrderInfo;

import java.util.ArrayList;
import java.util.List;

public class OrderGoodsAdapter extends BaseAdapter {
    public Context context;
    /**
     * Starts empty so getCount returns 0; setDatas stores the caller's list and does not notify
     * the list view.
     */
    public List<OrderInfo.DetailsBean> datas = new ArrayList<>();

    public List<OrderInfo.DetailsBean> getDatas() {
        return datas;
    }

    public void setDatas(List<OrderInfo.DetailsBean> datas) {
        this.datas = datas;
    }

    public OrderGoodsAdapter(Context context) {
        this.context = context;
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
        // The id is the position, so it is not stable when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder h;
        // A new row is inflated only when none can be recycled; a recycled row brings its Holder
        // back through its tag.
        if (convertView == null) {
            h = new Holder(context);
        } else {
            h = getHolder(convertView);
        }
        h.setData(context, datas.get(position));
        return h.rootView;
    }

    public Holder getHolder(View v) {
        return (Holder) v.getTag();
    }

    /**
     * Builds a fresh row on every call with no recycling, for callers that fill a plain layout
     * instead of a list view.
     */
    public static View createItem(Context context, OrderInfo.DetailsBean project) {
        Holder h = new Holder(context);
        h.setData(context, project);
        return h.rootView;
    }

    public static class Holder {
        public View rootView;
        private ImageView ivImage;
        private TextView tvTitle;
        private TextView tvPrice;

        public Holder(Context context) {
            this.rootView = LayoutInflater.from(context).inflate(R.layout.item_order_goods, null);
            rootView.setTag(this);
            initView();
        }

        public void setData(Context context, OrderInfo.DetailsBean info) {
            // The image is loaded on every bind, so a reused row replaces the previous item's
            // picture.
            ImageLoader.getInstance().displayImage(info.getGoodsImg(), ivImage, ImageLoaderConfig.getStoreConfig(context));
            tvTitle.setText(info.getName());
            // For example, an amount of 30 and a num of 2 show as "￥30 * 2".
            tvPrice.setText("￥" + info.getAmount() + " * " + info.getNum());
        }

        private void initView() {
            ivImage = (ImageView) rootView.findViewById(R.id.iv_image);
            tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
            tvPrice = (TextView) rootView.findViewById(R.id.tv_price);
        }
    }

}
