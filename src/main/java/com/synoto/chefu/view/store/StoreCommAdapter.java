/*
 * Supplies the rows for a store's comment list. Each row is inflated from item_comment_store, and
 * its Holder is stored as the root view's tag, so recycled rows reuse the view lookups.
 * Holder.setData fills in the avatar, name, time, text, star rating with a text label, an optional
 * store reply, and up to four comment images. createView and Holder are also used without a
 * ListView, to build comment rows directly inside a layout.
 */
package com.synoto.chefu.view.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dortafen.util.image.ImageLoaderConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.StoreCommInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 商铺评价Adapter
 */
public class StoreCommAdapter extends BaseAdapter {
    /**
     * setDatas swaps in the caller's list reference, and getDatas returns that same list. A caller
     * that appends to it must then call notifyDataSetChanged.
     */
    public List<StoreCommInfo> datas = new ArrayList<>();
    public Context context;

    public StoreCommAdapter(Context context) {
        this.context = context;
    }

    public List<StoreCommInfo> getDatas() {
        return datas;
    }

    public void setDatas(List<StoreCommInfo> datas) {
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
        // The position is used as the id, so ids follow positions and change when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder h = null;
        // A recycled row already carries its Holder as a tag, so only new rows are inflated.
        if (convertView == null) {
            h = createView();
            convertView = h.rootView;
        } else {
            h = getHolder(convertView);
        }
        h.setData(datas.get(position));
        return h.rootView;
    }

    public Holder getHolder(View v) {
        return (Holder) v.getTag();
    }

    public Holder createView() {
        // The view is inflated with a null parent, so layout_ attributes on the item's root
        // element are not applied.
        Holder h = new Holder(LayoutInflater.from(context).inflate(R.layout.item_comment_store, null));
        // The tag is what lets getHolder find this Holder again when the row is recycled.
        h.rootView.setTag(h);
        return h;
    }

    public class Holder {
        private LinearLayout llCommivs;
        private LinearLayout llReply;
        public View rootView;
        public ImageView ivImage;
        private ImageView[] commImgs;
        public TextView tvUsername;
        public TextView tvTime;
        public RatingBar rbStore;
        public TextView tvStarmsg;
        public TextView tvContent;
        private TextView tvReplyTime;
        private TextView tvReplyContent;


        public Holder(View rootView) {
            this.rootView = rootView;
            this.ivImage = (ImageView) rootView.findViewById(R.id.iv_image);
            this.tvUsername = (TextView) rootView.findViewById(R.id.tv_usercoin);
            this.tvTime = (TextView) rootView.findViewById(R.id.tv_time);
            this.rbStore = (RatingBar) rootView.findViewById(R.id.rb_store);
            this.tvStarmsg = (TextView) rootView.findViewById(R.id.tv_starmsg);
            this.tvContent = (TextView) rootView.findViewById(R.id.tv_content);

            llReply = (LinearLayout) rootView.findViewById(R.id.ll_reply);
            tvReplyTime = (TextView) rootView.findViewById(R.id.tv_reply_time);
            tvReplyContent = (TextView) rootView.findViewById(R.id.tv_reply_content);

            llCommivs = (LinearLayout) rootView.findViewById(R.id.ll_commivs);
            // There are exactly four image slots, which is why setData stops after four images.
            commImgs = new ImageView[4];
            commImgs[0] = (ImageView) rootView.findViewById(R.id.iv_comm1);
            commImgs[1] = (ImageView) rootView.findViewById(R.id.iv_comm2);
            commImgs[2] = (ImageView) rootView.findViewById(R.id.iv_comm3);
            commImgs[3] = (ImageView) rootView.findViewById(R.id.iv_comm4);
        }

        public void setData(StoreCommInfo info) {
            // Everything is reset first because a recycled Holder may still show another comment's
            // images. The slots are made INVISIBLE rather than GONE, so they keep their space when
            // the row is visible.
            llCommivs.setVisibility(View.GONE);
            commImgs[0].setVisibility(View.INVISIBLE);
            commImgs[1].setVisibility(View.INVISIBLE);
            commImgs[2].setVisibility(View.INVISIBLE);
            commImgs[3].setVisibility(View.INVISIBLE);

            // Concatenating with "" turns a null avatar URL into the string "null" instead of
            // passing null to the loader.
            ImageLoader.getInstance().displayImage(info.getHeadimg() + "", ivImage, ImageLoaderConfig.getStoreConfig(context));
            tvUsername.setText(info.getUsername());
            tvTime.setText(info.getTime());
            tvContent.setText(info.getContent());

            // The reply block is shown only when the reply time is non-null and non-empty; the
            // reply content itself is not checked.
            if (info.getReplytime() == null || "".equals(info.getReplytime())) {
                llReply.setVisibility(View.GONE);
            } else {
                llReply.setVisibility(View.VISIBLE);
                tvReplyContent.setText(info.getReplycontent());
                tvReplyTime.setText(info.getReplytime());
            }

            rbStore.setRating((float) info.getGrade());
            tvStarmsg.setText(getStarMsg((float)info.getGrade()));
            if (info.getImgs() != null) {
                int i = 0;
                // 最多显示4张评论图片
                for (String s : info.getImgs()) {
                    // The image row appears only if at least one image exists. With six images,
                    // the first four fill the slots and the loop breaks when i reaches 4.
                    llCommivs.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(s + "", commImgs[i], ImageLoaderConfig.getStoreConfig(context));
                    commImgs[i].setVisibility(View.VISIBLE);
                    if (++i == 4) {
                        break;
                    }
                }
            }
        }

        /**
         * 获取评星的描述
         */
        public String getStarMsg(float point) {
            // The grade falls into one of five bands: below 1, 1 up to 2, 2 up to 3, 3 up to 4,
            // and 4 or more. For example, 3.5 gets the fourth label and 4.0 gets the last one.
            return point < 1 ? "非常差" :
                            point < 2 ? "差" :
                                    point < 3 ? "一般" :
                                            point < 4 ? "好" : "非常好";
        }

    }

}
