/*
 * Shows vouchers for selection in a list: each row gives the batch name, the remaining amount and
 * the validity range cut down to dates. It marks the row whose code matches selectVoucher. Rows
 * are built by Holder, which stores itself as the inflated view's tag, so getView can reuse it
 * when a view is recycled.
 */
package com.synoto.chefu.view.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoto.chefu.R;
import com.synoto.chefu.bean.VoucherInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PayVoucherAdapter extends BaseAdapter {

    public Context context;
    /**
     * Parses the full date-time strings, and toDate rewrites them as dates only. Both formatters
     * are shared by every Holder of this adapter.
     */
    public SimpleDateFormat fromDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public SimpleDateFormat toDate = new SimpleDateFormat("yyyy-MM-dd");

    public PayVoucherAdapter(Context context) {
        this.context = context;
    }

    public List<VoucherInfo> datas = new ArrayList<>();

    public List<VoucherInfo> getDatas() {
        return datas;
    }

    /**
     * Replaces the list reference; nothing here redraws the list.
     */
    public void setDatas(List<VoucherInfo> datas) {
        this.datas = datas;
    }

    private VoucherInfo selectVoucher = null;

    public VoucherInfo getSelectVoucher() {
        return selectVoucher;
    }

    /**
     * Only changes which row setData marks. Rows already on screen change when they are next
     * bound.
     */
    public void setSelectVoucher(VoucherInfo selectVoucher) {
        this.selectVoucher = selectVoucher;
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
        // Recycled views carry their Holder as a tag. setData runs on every call, so a reused row
        // shows the current item.
        if (convertView == null) {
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
        private TextView tvAmount;
        private TextView tvTitle;
        private TextView tvContent;
        private View vChose;

        public Holder(Context context) {
            rootView = LayoutInflater.from(context).inflate(R.layout.item_pay_voucher, null);
            rootView.setTag(this);
            initView();
        }

        public void setData(VoucherInfo data) {
            tvTitle.setText(data.getBatchname());
            tvAmount.setText("￥" + data.getResidue());
            try {
                // If either time fails to parse, the error is logged and tvContent keeps whatever
                // text it had.
                tvContent.setText(toDate.format(fromDate.parse(data.getBegintime())) + "至" + toDate.format(fromDate.parse(data.getEndtime())));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Matches by code rather than by object, so a selection held as a different
            // VoucherInfo instance with the same code still gets the mark.
            if (selectVoucher != null && selectVoucher.getCode().equals(data.getCode())) {
                vChose.setVisibility(View.VISIBLE);
            } else {
                vChose.setVisibility(View.GONE);
            }
        }

        private void initView() {
            tvAmount = (TextView) rootView.findViewById(R.id.tv_amount);
            tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
            tvContent = (TextView) rootView.findViewById(R.id.tv_content);
            vChose = rootView.findViewById(R.id.v_chose);
        }
    }
}
