package com.synoto.chefu.view.order;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.synoto.chefu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of picked photo paths followed by an "add" cell. A tap on a cell is how the activity picks
 * the next photo, and the picked path is inserted at the tapped index, so a tap on the add cell
 * appends.
 * The activity allows a pick while getCount() is under 5. The add cell is shown while fewer than 4
 * photos are held, so that check lets a fifth photo in (by a tap on any cell) and refuses a sixth.
 */
public class UploadPicAdapter extends BaseAdapter {
    private static final int MAX_WITH_ADD = 4;
    /**
     * The activity adds picked paths to this list through getDatas and then notifies.
     */
    public List<String> datas = new ArrayList<>();
    public Context context;

    public UploadPicAdapter(Context context) {
        this.context = context;
    }

    public List<String> getDatas() {
        return datas;
    }

    @Override
    public int getCount() {
        return datas.size() < MAX_WITH_ADD ? datas.size() + 1 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no path.
        return position < datas.size() ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A recycled view already carries its Holder, set as the tag in the Holder constructor.
        if (convertView == null) {
            holder = new Holder(context, parent);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.setData(position < datas.size() ? datas.get(position) : null);
        return holder.rootView;
    }

    public class Holder {
        public View rootView;
        private ImageView ivPic;

        public Holder(Context context, ViewGroup parent) {
            rootView = LayoutInflater.from(context).inflate(R.layout.item_upload_pic, parent, false);
            rootView.setTag(this);
            ivPic = (ImageView) rootView.findViewById(R.id.iv_pic);
        }

        /**
         * A null path makes this the add cell.
         */
        public void setData(String path) {
            if (path == null) {
                ivPic.setImageResource(android.R.drawable.ic_input_add);
            } else {
                ivPic.setImageURI(Uri.fromFile(new File(path)));
            }
        }
    }
}
