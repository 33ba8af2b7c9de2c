/*
 * Lists the comments on a news item. Each row shows the author's avatar, name, text, time, like
 * count and reply count, plus a nested block of replies for comments that have any, fetched when
 * the row is bound. getView recycles rows through the Holder in the row's tag, writes the row
 * position into the like and reply-count views' tags, and then binds the comment. The shared click
 * listeners read that position back: the like listener sends a praise request for the comment at
 * that index, and commBtnListener hands the comment to the optional CommUserListener. The reply
 * callback compares the reply area's tag with its own comment before filling the area.
 */
package com.synoto.chefu.view.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortafen.util.CLog;
import com.dortafen.util.image.ImageLoaderConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.NewsCommInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.NewsCommListener;
import com.synoto.chefu.http.callback.PraiseListener;

import java.util.ArrayList;
import java.util.List;

public class NewsCommAdapter extends BaseAdapter {
    public Context context;
    /**
     * Starts empty, so getCount is 0 until setDatas; setDatas does not notify the list.
     */
    public List<NewsCommInfo> datas = new ArrayList<>();

    public interface CommUserListener {
        void selectComm(NewsCommInfo info);
    }

    /**
     * Null by default; commBtnListener does nothing until a listener is set.
     */
    public CommUserListener commListener = null;

    public NewsCommAdapter(Context context) {
        this.context = context;
    }

    public CommUserListener getCommListener() {
        return commListener;
    }

    public void setCommListener(CommUserListener commListener) {
        this.commListener = commListener;
    }

    public List<NewsCommInfo> getDatas() {
        return datas;
    }

    public void setDatas(List<NewsCommInfo> datas) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder(context);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Positions go into tags because one listener instance serves every row. They are set on
        // each bind, so a recycled row points to its new position.
        holder.tvCommcount.setTag(position);
        holder.tvNice.setTag(position);
        holder.setData(datas.get(position));
        return holder.rootView;
    }


    public Holder getHolder(View v) {
        return (Holder) v.getTag();
    }

    public class Holder {
        public View rootView;
        private ImageView ivImage;
        private LinearLayout llReply;
        private TextView tvContent, tvUsername, tvTime, tvNice, tvCommcount;

        public Holder(Context context) {
            rootView = LayoutInflater.from(context).inflate(R.layout.item_comment_news, null);
            rootView.setTag(this);
            initView();
        }

        public void setData(final NewsCommInfo info) {
            ImageLoader.getInstance().displayImage(info.getHeadimg(), ivImage, ImageLoaderConfig.getStoreConfig(context));
            tvCommcount.setText(info.getCNum() + "");
            // Concatenating with "" turns a null field into the text "null" instead of passing
            // null to setText.
            tvContent.setText(info.getRContent() + "");
            tvNice.setText(info.getPraise() + "");
            tvUsername.setText(info.getNickname() + "");
            tvTime.setText(info.getRTime() + "");
            tvNice.setText(info.getPraise() + "");
            // This replaces the bare count set above; a CNum of 3 shows "回复 3".
            tvCommcount.setText("回复 " + info.getCNum());

            // The reply request is sent again each time a row with replies is bound or re-bound.
            // Rows with no replies hide the reply area. The area is emptied and tagged with the
            // bound comment, so a recycled row shows no earlier comment's replies.
            llReply.removeAllViews();
            llReply.setTag(info);
            if (info.getCNum() > 0) {
                // 显示回复信息
                llReply.setVisibility(View.VISIBLE);
                // The comment's ID goes in the second argument with 0 in the first, the reverse of
                // the fragment's call for a news item's own comments.
                CFHttp.getApi().getComm(0, info.getID(), 1, 50, new NewsCommListener(context) {
                    @Override
                    public void onGetSuccess(List<NewsCommInfo> data) {
                        // A late answer for a comment this row no longer shows is dropped.
                        if (llReply.getTag() != info) {
                            return;
                        }
                        // Cleared again because an earlier request for this same comment, made on
                        // a previous bind, may already have filled the area.
                        llReply.removeAllViews();
                        for (NewsCommInfo c : data) {
                            CLog.d("数据:" + c);
                            TextView content = new TextView(context);
                            // Opaque dark grey in ARGB: alpha FF, each color channel 0x33.
                            int commColor = 0xFF333333;
                            content.setTextColor(commColor);
                            // With no unit given, setTextSize uses sp, so replies scale with the
                            // user's font setting.
                            content.setTextSize(12);
                            content.setText(c.getNickname() + ": " + c.getRContent());
                            llReply.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        }
                    }

                    @Override
                    public void onGetFail() {

                    }
                });
            } else {
                llReply.setVisibility(View.GONE);
            }

        }

        private void initView() {
            ivImage = (ImageView) rootView.findViewById(R.id.iv_image);
            tvUsername = (TextView) rootView.findViewById(R.id.tv_usercoin);
            tvNice = (TextView) rootView.findViewById(R.id.tv_nice);
            tvContent = (TextView) rootView.findViewById(R.id.tv_content);
            llReply = (LinearLayout) rootView.findViewById(R.id.ll_reply);
            tvTime = (TextView) rootView.findViewById(R.id.tv_time);
            tvCommcount = (TextView) rootView.findViewById(R.id.tv_commcount);
            // The like view shares one listener, which learns its comment from the position tag
            // set in getView.
            tvNice.setOnClickListener(niceBtnListener);
        }

    }

    /**
     * Resolves the clicked view's position tag to a comment and passes it on; if no listener is
     * set, nothing happens.
     */
    public View.OnClickListener commBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unboxing throws unless the clicked view carries the Integer tag that getView set.
            int index = (Integer) v.getTag();
            if (commListener != null) {
                NewsCommInfo info = (NewsCommInfo) getItem(index);
                commListener.selectComm(info);
            }
        }
    };
    public View.OnClickListener niceBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position comes from the tag written on the last bind, so it indexes the current
            // datas list.
            int index = (Integer) v.getTag();
            NewsCommInfo info = (NewsCommInfo) getItem(index);
            CLog.d("赞评论:" + info);
            // The praise result is ignored, and the shown like count is not changed here.
            CFHttp.getApi().praiseComms(info.getID(), new PraiseListener() {
                @Override
                public void onResult(boolean b) {

                }
            });
        }
    };
}
