/*
 * List adapter for cart rows of CoinItemInfo, where each row shows the image, name, price and a
 * quantity held by TrolleyConfig, along with a checkbox and plus/minus buttons. Check state lives
 * in checkInfo keyed by item id, so it follows the item rather than the row position, and
 * quantities are re-read from TrolleyConfig on each use. Every checkbox change and button press
 * calls onCheckChangeListener, so totals can be recomputed from getCheckCount and getCheckAmount.
 * That listener must be set before any row is touched.
 */
package com.synoto.chefu.view.mall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortafen.util.image.ImageLoaderConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.CoinItemInfo;
import com.synoto.chefu.config.TrolleyConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrolleyAdapter extends BaseAdapter {

    /**
     * Rows in display order, replaced by setDatas and extended by addDatas.
     */
    public List<CoinItemInfo> datas = new ArrayList<>();
    public Map<Long, Boolean> checkInfo = new HashMap<>();      //选中的商品情况
    public Map<Long, Integer> countInfo = new HashMap<>();      //选中商品个数

    public OnCheckChangeListener onCheckChangeListener;         //选中商品状态变化
    public Context context;

    public TrolleyAdapter(Context context) {
        this.context = context;
    }

    public OnCheckChangeListener getOnCheckChangeListener() {
        return onCheckChangeListener;
    }

    public void setOnCheckChangeListener(OnCheckChangeListener onCheckChangeListener) {
        this.onCheckChangeListener = onCheckChangeListener;
    }

    public List<CoinItemInfo> getDatas() {
        return datas;
    }

    /**
     * Clearing checks here stops ids from the previous list counting toward totals. It does not
     * redraw, so the caller must call notifyDataSetChanged.
     */
    public void setDatas(List<CoinItemInfo> datas) {
        this.datas = datas;
        checkInfo.clear();

    }

    public void checkNone(){
        checkInfo.clear();
    }

    /**
     * Marks every current id as checked. Like checkNone, it needs a notifyDataSetChanged
     * afterwards before the checkboxes show it.
     */
    public void checkAll(){
        for (CoinItemInfo i : datas){
            checkInfo.put(i.getId(), true);
        }
    }

    /**
     * Adds the TrolleyConfig quantity of each checked item, skipping ids that are absent or mapped
     * to false. For example, checked items with quantities 2 and 3 give 5.
     */
    public int getCheckCount(){
        int count = 0;
        for (CoinItemInfo info : datas){
            if (checkInfo.containsKey(info.getId()) && checkInfo.get(info.getId())){
                count += TrolleyConfig.getTrolley(context).getGoodsCount(info.getId());
            }
        }

        return count;
    }

    /**
     * Sums price × quantity over the checked items in plain double arithmetic. For example, 9.9 ×
     * 2 plus 5 × 1 gives about 24.8.
     */
    public double getCheckAmount(){
        double amount = 0;
        for (CoinItemInfo info : datas){
            if (checkInfo.containsKey(info.getId()) && checkInfo.get(info.getId())){
                amount += info.getAmount() * TrolleyConfig.getTrolley(context).getGoodsCount(info.getId());
            }
        }

        return amount;
    }


    /**
     * Appends to the list and leaves existing check marks in place.
     */
    public void addDatas(List<CoinItemInfo> datas) {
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
        // The position serves as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new row gets a fresh Holder that tags itself on its root view. A recycled row gets its
        // Holder back from the tag, and then every field is rebound.
        if (convertView == null){
            holder = new Holder(context);
        }else{
            holder = (Holder)convertView.getTag();
        }

        holder.setData(datas.get(position), position);

        return holder.rootView;
    }

    public Holder getHolder(View v){
        return (Holder) v.getTag();
    }


    public interface OnCheckChangeListener{
        public void onCheckChange();
    }

    public class Holder{
        public View rootView;
        private CheckBox cbBuy;
        private ImageView ivImage;
        private TextView tvGoodname;
        private TextView tvContent;
        private TextView tvAmount;
        private Button btnSub;
        private TextView tvCount;
        private Button btnAdd;

        /**
         * Position of the bound item, refreshed by setData so the listeners created once in
         * initView act on the row's current item.
         */
        private int index;

        public Holder(Context context){
            rootView = LayoutInflater.from(context).inflate(R.layout.item_trolley, null);
            rootView.setTag(this);
            initView(rootView);
        }

        public void setData(CoinItemInfo info, int index){
            // index must be set before setChecked runs. setChecked fires the checked-change
            // listener when the state flips, and that listener writes checkInfo for
            // datas.get(index), so index must already point at this item.
            this.index = index;
            ImageLoader.getInstance().displayImage(info.getImgurl(), ivImage, ImageLoaderConfig.getStoreConfig(context));
            tvGoodname.setText(info.getName());
            tvAmount.setText("￥" + info.getAmount());
            // An id missing from checkInfo shows as unchecked.
            cbBuy.setChecked(checkInfo.containsKey(info.getId()) ? checkInfo.get(info.getId()) : false);

            tvContent.setVisibility(View.INVISIBLE);
            tvCount.setText("" + TrolleyConfig.getTrolley(context).getGoodsCount(info.getId()));
        }

        private void initView(View rootView) {
            cbBuy = (CheckBox)rootView.findViewById(R.id.cb_buy);
            ivImage = (ImageView)rootView.findViewById(R.id.iv_image);
            tvGoodname = (TextView)rootView.findViewById(R.id.tv_goodname);
            tvContent = (TextView)rootView.findViewById(R.id.tv_content);
            tvAmount = (TextView)rootView.findViewById(R.id.tv_amount);
            btnSub = (Button)rootView.findViewById(R.id.btn_sub);
            tvCount = (TextView)rootView.findViewById(R.id.tv_count);
            btnAdd = (Button)rootView.findViewById(R.id.btn_add);

            cbBuy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Stores the new state under the item's id, then asks the listener to
                    // recompute totals.
                    checkInfo.put(datas.get(index).getId(), isChecked);
                    onCheckChangeListener.onCheckChange();
                }
            });
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CoinItemInfo info = datas.get(index);
                    // Raises the stored quantity, then shows the new value read back from
                    // TrolleyConfig.
                    TrolleyConfig.getTrolley(context).addGoodsCount(info);
                    tvCount.setText("" + TrolleyConfig.getTrolley(context).getGoodsCount(info.getId()));

                    onCheckChangeListener.onCheckChange();
                }
            });
            btnSub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CoinItemInfo info = datas.get(index);
                    // When subGoodsCount returns true, the item is dropped from datas and the
                    // whole list redraws. Otherwise only this row's count text is refreshed.
                    if (TrolleyConfig.getTrolley(context).subGoodsCount(info)){
                        datas.remove(index);
                        notifyDataSetChanged();
                    }else{
                        tvCount.setText("" + TrolleyConfig.getTrolley(context).getGoodsCount(info.getId()));
                    }

                    onCheckChangeListener.onCheckChange();
                }
            });
        }
    }


}
