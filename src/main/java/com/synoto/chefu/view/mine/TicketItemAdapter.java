/*
 * Supplies the rows of a points-store goods list to a ListView, each showing an image, a points
 * price and a name taken from a CoinItemInfo. getView builds a Holder for a new row or reuses the
 * one stored in a recycled row's tag, then fills it for the requested position. setDatas swaps the
 * whole backing list, and the list view shows the change only after notifyDataSetChanged.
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

public class TicketItemAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount returns 0 before setDatas is called; setDatas stores the caller's
     * list reference itself, so later changes to that list are what the adapter shows.
     */
    public List<CoinItemInfo> datas = new ArrayList<>();
    public Context context;

    public TicketItemAdapter(Context context) {
        this.context = context;
    }

    public List<CoinItemInfo> getDatas() {
        return datas;
    }

    public void setDatas(List<CoinItemInfo> datas) {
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
        // The position doubles as the id, so an id follows the row's place in the list, not the
        // item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A recycled row already carries the Holder set as its tag in the Holder constructor, so
        // inflation and view lookup happen only for new rows.
        if (convertView == null) {
            holder = new Holder(context);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The position is passed on so the Holder can stripe the background.
        holder.setData(datas.get(position), position);
        return holder.rootView;
    }

    public Holder getHolder(View v) {
        return (Holder) v.getTag();
    }


    public class Holder {

        public View rootView;

        // views
        private ImageView imageView;
        private TextView tvContent;
        private TextView tvGoodname;


        // init methods
        public Holder(Context context) {

            rootView = LayoutInflater.from(context).inflate(
                    R.layout.item_coin_goods, null);
            // Storing the Holder as the tag is what lets getView and getHolder get it back from a
            // row view.
            rootView.setTag(this);

            initView();
        }

        /**
        * @Description: 积分商品条目设置数据，奇数行使用灰色背景
         * @param info
         * @param position
        */
        public void setData(CoinItemInfo info, int position) {

            // For example, position 3 gives 3 % 2 = 1 and the gray color, while position 0 or 4
            // gives white.
            rootView.setBackgroundResource(position % 2 != 0 ? R.color.color_grayF9 : R.color.color_white);
            ImageLoader.getInstance().displayImage(
                    info.getImgurl(),
                    imageView,
                    ImageLoaderConfig.getStoreConfig(context));

            // The amount is joined with a points suffix, so 200 is shown as "200 积分".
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
