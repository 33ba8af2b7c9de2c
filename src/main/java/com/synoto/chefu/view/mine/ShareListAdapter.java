/*
 * A ListView adapter over ShareInfo rows, where each row shows a user name, a phone number and
 * points. Rows are built by the inner Holder, which inflates the item layout and tags the view
 * with itself. When a view is recycled, its Holder is found again through that tag.
 */
package com.synoto.chefu.view.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoto.chefu.R;
import com.synoto.chefu.bean.ShareInfo;

import java.util.ArrayList;
import java.util.List;

public class ShareListAdapter extends BaseAdapter{
    /**
     * Must not be null, because getCount and getView use it directly. setDatas stores the given
     * list itself rather than a copy.
     */
    public List<ShareInfo> datas = new ArrayList<>();
    public Context context;

    public List<ShareInfo> getDatas() {
        return datas;
    }

    public void setDatas(List<ShareInfo> datas) {
        this.datas = datas;
    }
    public void addDatas(List<ShareInfo> datas) {
        this.datas.addAll(datas);
    }

    public ShareListAdapter(Context context) {
        this.context = context;
    }

    private OnItemAddListener listener;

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
    public Object getItem(int position) {
        return  datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever rows shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareListAdapter.Holder holder;
        // A recycled view already carries the Holder that its constructor put in the tag, so only
        // new views are inflated.
        if (convertView == null) {
            holder = new ShareListAdapter.Holder(context);
        }else {
            holder = (ShareListAdapter.Holder) convertView.getTag();
        }
        holder.setData(position,datas.get(position));
        return holder.rootView;
    }
    public Holder getHolder(View v){
        return (Holder) v.getTag();
    }
    public class Holder{
        public int index;
        public View rootView;
        private TextView tvUser;
        private TextView tvPhone;
        private TextView tvPoint;

        public Holder(Context context) {
            // Inflated with no parent, so the ListView supplies the layout params when it adds the
            // row.
            rootView = LayoutInflater.from(context).inflate( R.layout.item_share_info , null);
            rootView.setTag(this);
            initView(rootView);
        }
        public void setData(int index,ShareInfo data){
            this.index = index;

            tvUser.setText(""+data.getUsername());
            tvPhone.setText(""+data.getMobile());
            // Points get a leading plus sign, so 15 shows as "+15".
            tvPoint.setText("+"+data.getIntegral());
        }
        private void initView(View rootView){
            tvUser = (TextView) rootView.findViewById(R.id.tv_user);
            tvPhone = (TextView) rootView.findViewById(R.id.tv_phone);
            tvPoint = (TextView) rootView.findViewById(R.id.tv_point);
        }
    }
    public interface OnItemAddListener{
        public void onAddClick(View v,int index);
    }
}
