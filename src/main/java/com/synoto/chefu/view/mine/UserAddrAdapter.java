/*
 * Supplies the rows of a delivery-address list to a ListView, showing the contact name, phone and
 * address from each UserAddrInfo. getView builds a Holder for a new row or reuses the one stored
 * in a recycled row's tag, then fills it with the item at that position. setDatas swaps the whole
 * backing list, and the change appears after notifyDataSetChanged.
 */
package com.synoto.chefu.view.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoto.chefu.R;
import com.synoto.chefu.bean.UserAddrInfo;

import java.util.ArrayList;
import java.util.List;

public class UserAddrAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount is 0 before setDatas; setDatas keeps the caller's list reference
     * rather than a copy.
     */
    public List<UserAddrInfo> datas = new ArrayList<>();
    public Context context;

    public UserAddrAdapter(Context context) {
        this.context = context;
    }

    public List<UserAddrInfo> getDatas() {
        return datas;
    }

    public void setDatas(List<UserAddrInfo> datas) {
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
        // The id is just the position, so it changes whenever rows are reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            // New rows inflate item_useraddr; recycled rows recover their Holder from the tag set
            // in the Holder constructor.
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


    public class Holder {

        public View rootView;

        // views
        private TextView tvTitle;
        private TextView tvPhone;
        private TextView tvContent;
        private View tvSigncoin;


        // init methods
        public Holder(Context context) {

            rootView = LayoutInflater.from(context).inflate(
                    R.layout.item_useraddr, null);
            // The tag is how getView and getHolder find this Holder from a row view.
            rootView.setTag(this);

            initView();
        }

        /**
        * @Description: 收货地址条目设置数据
         * @param info
        */
        public void setData(UserAddrInfo info) {

            // Concatenating with "" turns each value into text; a null field appears as the word
            // "null".
            tvTitle.setText("" + info.getContactname());
            tvPhone.setText("" + info.getPhone());
            tvContent.setText("" + info.getAddress());

        }

        private void initView() {

            tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
            tvPhone = (TextView) rootView.findViewById(R.id.tv_phone);
            tvContent = (TextView) rootView.findViewById(R.id.tv_content);
            tvSigncoin = rootView.findViewById(R.id.tv_signcoin);
        }
    }

}
