/*
 * Adapts a list of VoucherInfo records to voucher rows in a ListView, reusing row views through a
 * Holder stored as each row's tag. getView either makes a new Holder or recovers it from a
 * recycled row. Holder.setData then fills in the title, amount, validity dates and projects, and
 * picks a background and label by status. The owning screen replaces the list through setDatas or
 * appends to it through getDatas, and must call notifyDataSetChanged afterwards.
 */
package com.synoto.chefu.view.mine;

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

public class VoucherAdapter extends BaseAdapter {

    /**
     * Server times are parsed with fromDate and shown with toDate, so only the date part is
     * displayed.
     */
    public SimpleDateFormat fromDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public SimpleDateFormat toDate = new SimpleDateFormat("yyyy-MM-dd");
    public List<VoucherInfo> datas = new ArrayList<>();
    public Context context;

    public VoucherAdapter(Context context) {
        this.context = context;
    }


    public List<VoucherInfo> getDatas() {
        return datas;
    }

    public void setDatas(List<VoucherInfo> datas) {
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
        // Row ids are just positions, so they change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A null convertView means there is no row to recycle. Otherwise the Holder is read back
        // from the tag set in its constructor.
        if(convertView == null) {
            holder = new Holder(context);
        } else {
            holder = getHolder(convertView);
        }
        holder.setData(datas.get(position));
        return holder.rootView;
    }

    public Holder getHolder(View v) {
        return (Holder) v.getTag();
    }

    public class Holder {
        public View rootView;
        private TextView tvTitle;
        private TextView tvTime;
        private TextView tvContent;
        private TextView tvIcon;
        private TextView tvAmount;

        private TextView tvState;
        public Holder(Context context) {
            rootView = LayoutInflater.from(context).inflate(R.layout.item_voucher, null);
            // The tag links the row view to this Holder, so getHolder can find it when ListView
            // hands the row back for reuse.
            rootView.setTag(this);
            initView();
        }

        public void setData(VoucherInfo data) {
            // The title is the type names followed by 折扣卷 when vtype is 1, and by 抵用券 otherwise.
            tvTitle.setText(data.getTypenames() + "" + (data.getVtype() == 1? "折扣卷":"抵用券"));
            // The int cast truncates the residue, e.g. 12.9 is shown as ￥12.
            tvAmount.setText("￥" + (int) data.getResidue());
            try {
                // Both times must match yyyy-MM-dd HH:mm:ss. The range is shown as two dates
                // joined by 至.
                tvTime.setText(toDate.format(fromDate.parse(data.getBegintime())) + "至" +
                        toDate.format(fromDate.parse(data.getEndtime())));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            tvContent.setText(data.getProjectnames());
            // Status 1 is the usable state, drawn yellow when typeid is 1 and blue otherwise.
            // Statuses 2 to 4 share the gray background and differ only in their label.
            switch (data.getStatus()) {
                case 1:
                    rootView.setBackgroundResource(data.getTypeid() == 1? R.mipmap.bg_voucher_yellow :
                            R.mipmap.bg_voucher_blue);
                    tvState.setText("到店使用");
                    break;
                case 2:
                    rootView.setBackgroundResource(R.mipmap.bg_voucher_gray);
                    tvState.setText("已禁用");
                    break;
                case 3:
                    rootView.setBackgroundResource(R.mipmap.bg_voucher_gray);
                    tvState.setText("已使用");
                    break;
                case 4:
                    rootView.setBackgroundResource(R.mipmap.bg_voucher_gray);
                    tvState.setText("已过期");
                    break;
            }
        }

        private void initView() {
            tvAmount = (TextView) rootView.findViewById(R.id.tv_amount);
            tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
            tvContent = (TextView) rootView.findViewById(R.id.tv_content);
            tvIcon = (TextView) rootView.findViewById(R.id.tv_icon);

            tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
            tvContent = (TextView) rootView.findViewById(R.id.tv_content);
            tvTime = (TextView) rootView.findViewById(R.id.tv_time);
            tvAmount = (TextView) rootView.findViewById(R.id.tv_amount);
            tvState = (TextView) rootView.findViewById(R.id.tv_state);
        }
    }
}
