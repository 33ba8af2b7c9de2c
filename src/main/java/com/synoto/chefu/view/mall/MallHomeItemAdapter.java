/*
 * Binds a list of store records to list rows, each showing a store's logo, name, opening hours,
 * address and up to four goods tiles with image and price. getView either reuses a row the list
 * hands back, reading its Holder from the row's tag, or builds a new Holder that inflates the row
 * layout and looks up its views once. Either way, Holder.setData then redraws every field for the
 * store at that position. Rows are read from the datas list, which setDatas replaces and addDatas
 * appends to; callers notify the list themselves after changing it.
 */
package com.synoto.chefu.view.mall;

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
import com.synoto.chefu.bean.MallStoreInfo;

import java.util.ArrayList;
import java.util.List;

public class MallHomeItemAdapter extends BaseAdapter {

    /**
     * setDatas keeps the given list itself, so later addDatas calls append into that same list
     * object.
     */
    public List<MallStoreInfo> datas = new ArrayList<>();
    public Context context;

    private OnItemAddListener listener;

    public MallHomeItemAdapter(Context context) {
        this.context = context;
    }

    public List<MallStoreInfo> getDatas() {
        return datas;
    }

    public void setDatas(List<MallStoreInfo> datas) {
        this.datas = datas;
    }

    public void addDatas(List<MallStoreInfo> datas) {
        this.datas.addAll(datas);
    }


    public OnItemAddListener getListener() {
        return listener;
    }

    public void setListener(OnItemAddListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        // A null view means the list has no row to reuse; the Holder constructor stores itself in
        // the new row's tag, which the else branch reads back.
        if (view == null) {
            holder = new Holder(context);

        } else {
            holder = (Holder) view.getTag();
        }
        MallStoreInfo store = datas.get(i);
        holder.setData(i, store);
        return holder.rootView;
    }

    public Holder getHolder(View view) {
        return (Holder) view.getTag();
    }

    public class Holder {
        private ImageView ivImage;
        private TextView tvStoreName;
        private TextView tvOpentime;
        private TextView tvAddr;
        private View[] goodsImg;

        public View rootView;

        public Holder(Context context) {
            rootView = LayoutInflater.from(context).inflate(R.layout.item_mall_home_store, null);
            rootView.setTag(this);
            initView(rootView);
        }

        public void setData(int position, final MallStoreInfo data) {
            // A reused row may still show goods tiles from the store it held before, so all four
            // are hidden first and the loop below reveals only as many as this store has.
            goodsImg[0].setVisibility(View.INVISIBLE);
            goodsImg[1].setVisibility(View.INVISIBLE);
            goodsImg[2].setVisibility(View.INVISIBLE);
            goodsImg[3].setVisibility(View.INVISIBLE);

            ImageLoader.getInstance().displayImage(
                    data.getLogo(), ivImage, ImageLoaderConfig.getStoreConfig(context));
            tvStoreName.setText(data.getName());
            tvOpentime.setText(data.getBusinesshours());
            tvAddr.setText(data.getAddress());

            // show at most four goods of the store
            int goodsNum = 0;
            for(MallStoreInfo.GoodsBean goods : data.getGoods()){
                setGoodsData(goods, goodsImg[goodsNum]);
                // Stops after the fourth tile: with six goods, goodsNum reaches 4 after goods[3]
                // and the rest are skipped; with two goods, slots 2 and 3 stay hidden.
                if(++goodsNum >= 4){
                    break;
                }
            }
        }

        private void setGoodsData(MallStoreInfo.GoodsBean goods, View goodview){
            ((View)goodview.getParent()).setVisibility(View.VISIBLE);
            goodview.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(
                    goods.getImgurl(), (ImageView) goodview.findViewById(R.id.iv_goods_img), ImageLoaderConfig.getStoreConfig(context));
            ((TextView) goodview.findViewById(R.id.tv_price)).setText("¥"+goods.getAmount());
        }


        private void initView(View rootView) {
            ivImage = (ImageView) rootView.findViewById(R.id.iv_image);
            tvStoreName = (TextView) rootView.findViewById(R.id.tv_store_name);
            tvOpentime = (TextView) rootView.findViewById(R.id.tv_opentime);
            tvAddr = (TextView) rootView.findViewById(R.id.tv_addr);
            // The four slots map in order to v_store_img0 to v_store_img3, and setData relies on
            // there being exactly four.
            goodsImg = new View[4];
            goodsImg[0] = rootView.findViewById(R.id.v_store_img0);
            goodsImg[1] = rootView.findViewById(R.id.v_store_img1);
            goodsImg[2] = rootView.findViewById(R.id.v_store_img2);
            goodsImg[3] = rootView.findViewById(R.id.v_store_img3);
        }
    }

    public interface OnItemAddListener {
        public void onAddClick(int position);
    }
}
