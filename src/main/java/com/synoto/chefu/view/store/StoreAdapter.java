/*
 * A ListView adapter for store rows. Each row shows the logo, a badge for one store type, the
 * name, rating, order count, address, distance from the current location, and up to four coloured
 * tag labels. createView inflates a row and tags it with its Holder, and getView reuses tagged
 * rows. Holder.setData overwrites or clears every field, because a recycled row still shows the
 * previous store. Distance is the straight line from LocationUtil's location to the store. Tags
 * come from two comma-separated lists that are read in parallel.
 */
package com.synoto.chefu.view.store;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.dortafen.util.DPPX;
import com.dortafen.util.image.ImageLoaderConfig;
import com.dortafen.util.view.StarCountView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.synoto.chefu.LocationUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.BaseLocation;
import com.synoto.chefu.bean.StoreListInfo;

import java.util.ArrayList;
import java.util.List;

public class StoreAdapter extends BaseAdapter {
    public Context context;
    public List<StoreListInfo> datas = new ArrayList<>();

    public StoreAdapter(Context context) {
        this.context = context;
    }

    /**
     * @return the datas
     */
    public List<StoreListInfo> getDatas() {
        return datas;
    }

    /**
     * @param datas the datas to set
     */
    public void setDatas(List<StoreListInfo> datas) {
        // Keeps the caller's list by reference; passing null makes getCount throw.
        this.datas = datas;
    }



    @Override
    public int getCount() {
        return this.datas.size();
    }

    @Override
    public Object getItem(int position) {
        return this.datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, not a stable store id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = createView();
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.setData(datas.get(position));
        return holder.rootView;
    }

    public Holder getHolder(View v) {
        return (Holder) v.getTag();
    }
    public Holder createView() {
        Holder holder;
        // Inflated with no parent, then tagged with its Holder so a recycled row can be matched
        // back to it.
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_mendian, null);
        holder = new Holder(convertView);
        convertView.setTag(holder);
        return holder;
    }
    public class Holder {
        
        public View rootView;
        
        public Holder(View rootView) {
            // Every child view is looked up once here; createView sets the tag.
            this.rootView=rootView;//父视图 用于可以不需要设置setData里面设置rootVIew.setTag(this);
            ivImage = (ImageView) rootView.findViewById(R.id.iv_image);
            tvStoreType = (TextView) rootView.findViewById(R.id.tv_store_type);
            tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
            tvOrdercount = (TextView) rootView.findViewById(R.id.tv_ordercount);
            tvAddr = (TextView) rootView.findViewById(R.id.tv_addr);
            tvDistance = (TextView) rootView.findViewById(R.id.tv_distance);
            llTags = (LinearLayout) rootView.findViewById(R.id.ll_tags);

            rbStore = (RatingBar) rootView.findViewById(R.id.rb_store);
        }

        public void setData(StoreListInfo info){
            //图片
            ImageLoader.getInstance().displayImage(info.getLogo(), ivImage, ImageLoaderConfig.getStoreConfig(context));
            //tag
            if (info.getStoresattr() == 1) {//直营
                // Shown only when storesattr is 1. The else branch hides it, otherwise a recycled
                // row would keep the badge.
                tvStoreType.setVisibility(View.VISIBLE);
                tvStoreType.setText("直营");
            } else {
                tvStoreType.setVisibility(View.GONE);
            }
            //标题
            tvTitle.setText(info.getName());
            //评分
            rbStore.setRating((float) info.getGrade());
            //销量
            tvOrdercount.setText(info.getOrdercount() + "单");
            //地址
            long distance=0;
            tvAddr.setText(info.getAddress());
            //距离
            BaseLocation location = LocationUtil.getLocationUtil().getLocation();
            // Distance is shown only when the location has a non-empty city. Otherwise the text is
            // cleared so a recycled row shows no stale value.
            if (!"".equals(location.getCity())) {
                LatLng sourceLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                LatLng endLatLng = new LatLng(info.getLat(), info.getLng());
                // Straight-line metres, truncated to a whole number.
                distance = (long) AMapUtils.calculateLineDistance(sourceLatLng, endLatLng);
                // Whole kilometres by integer division. Example: 2500 shows "2 km", 1000 shows
                // "1000 m", and 999 shows "999 m".
                if (distance > 1000) {
                    tvDistance.setText(distance / 1000 + " km");
                } else {
                    tvDistance.setText(distance + " m");
                }
            } else {
                tvDistance.setText("");
            }
            //标签
            llTags.removeAllViews();
            String tagnames = info.getTagnames();
            // An empty tagnames splits to one empty string, so the loop breaks at once and no tags
            // appear. ids must have at least as many entries as the names shown, each a valid
            // integer, or this throws.
            String[] names = tagnames.split(",");
            String tagids = info.getTagids();
            String[] ids = tagids.split(",");

            // At most four tags are added, stopping early at the first empty name. Name i is
            // paired with id i.
            for (int i = 0; i < names.length&&i<4; i++) {
                String ni = names[i];
                if(TextUtils.isEmpty(ni)){
                    break;
                }
                int tagid=Integer.parseInt(ids[i]);

                // The colour is picked by tag id modulo 5. Example: id 7 gives 2, which is
                // color_tag_2. A negative id such as -3 gives -3 and falls to color_tag_4.
                int color = context.getResources().getColor(getTagColor(tagid));

                GradientDrawable gd = new GradientDrawable();
                gd.setShape(GradientDrawable.RECTANGLE);

                // The corner radius and padding are raw pixels, while the 1dp stroke is converted
                // to pixels.
                gd.setCornerRadius(8f);
                gd.setStroke(DPPX.dip2px(context, 1f), color);
                TextView tag = new TextView(context);
                tag.setTextSize(10f);
                tag.setText(ni);
                tag.setTextColor(color);
                tag.setBackground(gd);
                int p=4;
                tag.setPadding(p,p,p,p);

                llTags.addView(tag);
            }
        }

        private int getTagColor(int tagId){
           // The cases cover remainders 0 to 4. default only catches the negative remainders.
           switch(tagId%5){
               case 0:
                   return R.color.color_tag_0;
               case 1:
                   return R.color.color_tag_1;
               case 2:
                   return R.color.color_tag_2;
               case 3:
                   return R.color.color_tag_3;
               case 4:
               default:
                   return R.color.color_tag_4;
           }
        }

        public ImageView ivImage;
        public TextView tvStoreType;
        public TextView tvTitle;
        public RatingBar rbStore;
        public TextView tvOrdercount;
        public TextView tvAddr;
        public TextView tvDistance;
        public StarCountView[] stars;
        public LinearLayout llTags;
    }
}
