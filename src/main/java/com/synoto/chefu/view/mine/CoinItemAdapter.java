/*
 * Binds a list of CoinItemInfo records to rows inflated from item_coin_goods for an AdapterView.
 * getView reuses the Holder stored in a recycled row's tag, or creates a Holder that inflates and
 * tags a new row. Holder.setData then fills the image, name and amount, and stripes the background
 * by position. The whole list is replaced through setDatas.
 */
package com.synoto.chefu.view.mine;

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
import com.synoto.chefu.bean.CoinItemInfo;

import java.util.ArrayList;
import java.util.List;

public class CoinItemAdapter extends BaseAdapter {

    /**
     * Starts empty, so getCount returns 0 before any setDatas call. setDatas swaps the reference,
     * so the caller has to call notifyDataSetChanged afterwards for the view to redraw.
     */
    public List<CoinItemInfo> datas = new ArrayList<>();

    public Context context;

    public List<CoinItemInfo> getDatas() {
        return datas;
    }

    public void setDatas(List<CoinItemInfo> datas) {
        this.datas = datas;
    }

    public CoinItemAdapter(Context context) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A recycled row already carries its Holder as its tag, set in the Holder constructor, so
        // only a null convertView costs an inflation.
        if (convertView == null) {
            holder = new Holder(context);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.setData(datas.get(position), position);
        return holder.rootView;
    }

    /**
     * Works only for views built by Holder, since only those have a Holder set as their tag.
     */
    public Holder getHolder(View v) {
        return (Holder) v.getTag();
    }

    public class Holder {
        public View rootView;
        private ImageView imageView;
        private TextView tvGoodname;
        private TextView tvContent;

        public Holder(Context context) {
            // The row is inflated without a parent. The tag set next is what getView and getHolder
            // read back.
            rootView = LayoutInflater.from(context).inflate(R.layout.item_coin_goods, null);
            rootView.setTag(this);
            initView();
        }

        public void setData(CoinItemInfo info, int position) {
            // Odd positions get the gray background and even positions get white. For example,
            // position 3 gives 3 % 2 = 1, which is gray, and position 4 gives 0, which is white.
            rootView.setBackgroundResource(position % 2 != 0 ? R.color.color_grayF9 : R.color.color_white);

            // Uses the context passed to the adapter's constructor to build the image loader's
            // options.
            ImageLoader.getInstance().displayImage(info.getImgurl(), imageView, ImageLoaderConfig.getStoreConfig(context));
            // The amount is shown with a fixed text suffix appended.
            tvContent.setText(info.getAmount() + " 积分");
            tvGoodname.setText(info.getName());
        }


        private void initView() {
            imageView = (ImageView) rootView.findViewById(R.id.imageView);
            tvGoodname = (TextView) rootView.findViewById(R.id.tv_goodname);
            tvContent = (TextView) rootView.findViewById(R.id.tv_content);
        }
    }
}
