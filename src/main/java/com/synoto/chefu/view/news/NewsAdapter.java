/*
 * Feeds a ListView with news items, one row per item from item_news, showing the item's first
 * image, title, type tag and creation time. getView reuses a recycled row by reading the Holder
 * kept in its tag, or builds a new Holder that inflates the layout and tags it. Either way the
 * Holder then binds the item at that position. setDatas swaps the list without notifying the view,
 * so callers refresh it themselves.
 */
package com.synoto.chefu.view.news;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortafen.util.DPPX;
import com.dortafen.util.image.ImageLoaderConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.NewsItemInfo;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends BaseAdapter {
    /**
     * The list starts empty, so getCount is 0 before setDatas. A null passed to setDatas makes
     * getCount throw.
     */
    public List<NewsItemInfo> datas = new ArrayList<>();
    public Context context;

    public NewsAdapter(Context context) {
        this.context = context;
    }

    public List<NewsItemInfo> getDatas() {

        return datas;
    }

    public void setDatas(List<NewsItemInfo> datas) {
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
        // The id is just the position, so it follows the row and not the item when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder(context);
        } else {
            // A recycled row carries the Holder that its constructor set as the tag.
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
        private TextView tvTitle;
        private TextView tvTag, tvTime;
        private ImageView ivImage;

        public Holder(Context context) {
            // Inflating with a null parent skips the layout params of item_news's root; the
            // ListView applies its own defaults.
            rootView = LayoutInflater.from(context).inflate(R.layout.item_news, null);
            rootView.setTag(this);
            initView();
        }

        public void setData(NewsItemInfo info) {
            // ImageLoader loads the image asynchronously into ivImage, using the store display
            // config.
            ImageLoader.getInstance().displayImage(info.getFirstImg(), ivImage, ImageLoaderConfig.getStoreConfig(context));
            tvTitle.setText(info.getTitle());
            tvTag.setText(info.getAType());
            tvTime.setText(info.getCreateTime());
        }

        private void initView() {
            tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
            tvTag = (TextView) rootView.findViewById(R.id.tv_tag);
            // Each tag gets an outline built in code: 8 px corners and a 1 dp stroke in
            // color_tag_3, converted to pixels with DPPX.dip2px for the screen density.
            int color = context.getResources().getColor(R.color.color_tag_3);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setCornerRadius(8);
            shape.setStroke(DPPX.dip2px(context, 1), color);
            tvTag.setBackground(shape);
            tvTime = (TextView) rootView.findViewById(R.id.tv_time);
            ivImage = (ImageView) rootView.findViewById(R.id.iv_image);
        }

        /**
         * Maps an index to one of five color resource ids (not color values) by index % 5. For
         * example, index 7 gives 2 and so color_tag_2. A negative index such as -1 leaves a
         * negative remainder and falls to color_tag_4.
         */
        private int getTagColor(int index) {
            int color = 0;
            switch (index % 5) {
                case 0:
                    color = R.color.color_tag_0;
                    break;
                case 1:
                    color = R.color.color_tag_1;
                    break;
                case 2:
                    color = R.color.color_tag_2;
                    break;
                case 3:
                    color = R.color.color_tag_3;
                    break;
                default:
                    color = R.color.color_tag_4;
                    break;
            }
            return color;
        }
    }

}
