/*
 * Adapter that lists a store's service types, one row per ProjectsBean, each showing the type
 * name, an action label and an icon. Rows are built by the nested Holder, which inflates the row
 * layout and stores itself as the view's tag, so getView can reuse a recycled row by reading the
 * tag back. Types 1 to 5 get fixed icons and labels; any other id gets a label derived from its
 * name and no icon.
 */
package com.synoto.chefu.view.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoto.chefu.R;
import com.synoto.chefu.bean.StoreAllInfo;

import java.util.ArrayList;
import java.util.List;

public class StoreTypeAdapter extends BaseAdapter {
    public Context context;
    /**
     * Starts as an empty list so getCount works before setDatas is called.
     */
    public List<StoreAllInfo.ProjectsBean> datas =new ArrayList<>();

    public StoreTypeAdapter(Context context){
        this.context = context;
    }

    public List<StoreAllInfo.ProjectsBean> getDatas() {
        return datas;
    }

    /**
     * Replaces the list reference only; the caller has to call notifyDataSetChanged for the list
     * to redraw.
     */
    public void setDatas(List<StoreAllInfo.ProjectsBean> datas) {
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
        // The position doubles as the id, so ids do not stay with an item when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A new row is inflated only when there is no recycled view; otherwise the Holder saved in
        // its tag is reused and refilled.
        if(convertView==null){
            holder = new Holder(context);
            convertView = holder.rootView;
        }else{
            holder = getHolder(convertView);
        }
        
        holder.setData(datas.get(position));
        return holder.rootView;
    }


    public Holder getHolder(View v){
        return (Holder)v.getTag();
    }

    public static class Holder{
        public View rootView;
        public TextView tvTypetitle;
        public TextView tvTypename;
        public TextView btnAction;

       public Holder(Context context){
            // Inflated without a parent, so the row root's layout_ attributes are not applied
            // against the list.
            rootView = LayoutInflater.from(context).inflate(R.layout.item_store_type,null);
            // The tag is what getHolder reads back when this row is recycled.
            rootView.setTag(this);
            initView(rootView);
        }

        /**
         * 设置数据
         */
        public void setData(StoreAllInfo.ProjectsBean info){
            tvTypename.setText(info.getName());
            // Ids 1 to 5 get fixed labels. Other ids build the label from the first two characters
            // of the name, or from the whole name when it is shorter.
            btnAction.setText(getTypeBtnStr((int)info.getId(),info.getName()));
            int id = getTypeIcon((int)info.getId(),info.getName());
            // Unknown types get -1 and an INVISIBLE icon view, which hides the icon but keeps its
            // space in the row.
            if(id==-1){
                tvTypetitle.setVisibility(View.INVISIBLE);
            }else{
                tvTypetitle.setVisibility(View.VISIBLE);
                tvTypetitle.setBackgroundResource(id);
            }
        }
        /**
         * Returns a one-character short label for the type; other ids use the first character of
         * the name, so the name must not be empty there.
         */
        public String getTypeStr(int type,String name){
            String typeStr = "";
            switch(type){
                case 1:
                    typeStr = "修";
                    break;
                case 2:
                    typeStr = "养";
                    break;
                case 3:
                    typeStr = "美";
                    break;
                case 4:
                    typeStr = "洗";
                    break;
                case 5:
                    typeStr = "轮";
                    break;
                default:
                    typeStr = ""+name.charAt(0);
                    break;
            }
            return typeStr;
        }
        /**
         * Maps ids 1 to 5 to mipmap icons and anything else to -1, which setData treats as no
         * icon; the name is not used.
         */
        public int getTypeIcon(int type,String name){
            int icon = 0;
            switch(type){
                case 1:
                    icon = R.mipmap.icon_service_fix;
                    break;
                case 2:
                    icon = R.mipmap.icon_service_baoyang;
                    break;
                case 3:
                    icon = R.mipmap.icon_service_mei;
                    break;
                case 4:
                    icon = R.mipmap.icon_service_xi;
                    break;
                case 5:
                    icon = R.mipmap.icon_service_lun;
                    break;
                default:
                    icon = -1;
                    break;
            }
            return icon;
        }

        public String getTypeBtnStr(int type,String name){
            String typeStr = "";
            switch(type){
                case 1:
                    typeStr = "去维修";
                    break;
                case 2:
                    typeStr = "去保养";
                    break;
                case 3:
                    typeStr = "做美容";
                    break;
                case 4:
                    typeStr = "去洗车";
                    break;
                case 5:
                    typeStr = "换轮胎";
                    break;
                default:
                    // A four-character name yields 做 plus its first two characters, a
                    // one-character name yields 做 plus that character, and an empty name gives
                    // just 做.
                    typeStr = "做"+name.substring(0,Math.min(2,name.length()));
                    break;
            }
            return typeStr;
        }


        private void initView(View rootView){
            tvTypetitle = (TextView) rootView.findViewById(R.id.tv_typetitle);
            tvTypename = (TextView) rootView.findViewById(R.id.tv_typename);
            btnAction = (TextView) rootView.findViewById(R.id.btn_action);
        }
    }

}
