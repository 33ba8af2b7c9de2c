/*
 * Shows up to three side-by-side lists for a cascading choice, each column a ListView driven by a
 * RowAdapter that tracks one selected row. onCreateView inflates the layout, builds the adapters
 * and click handlers, and applies any titles given earlier through setColumnInfo. It then calls
 * OnInitListener.onInit, the first point at which row1, row2 and row3 exist and can be filled.
 * Picking a row clears the picks of the later columns and reports all three current picks through
 * OnChoseListener.onUpdate, so the listener can load data for those columns; the commit button
 * reports them through onChose.
 */
package com.dortafen.util.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synoto.chefu.R;
import com.synoto.chefu.view.base.CenterDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 三级联动Dialog
 */
public class MultiListChoseDialog extends CenterDialog {
    private ImageView btnBack;
    private Button btnCommit;
    private LinearLayout llContent;
    private LinearLayout column0;
    private TextView tvTitle0;
    private ListView lvDatas0;
    private LinearLayout column1;
    private TextView tvTitle1;
    private ListView lvDatas1;
    private LinearLayout column2;
    private TextView tvTitle2;
    private ListView lvDatas2;
    /**
     * Adapters for columns 0, 1 and 2; they are created in onCreateView, so they are null before
     * it and can be filled from OnInitListener or later.
     */
    public RowAdapter row1;
    public RowAdapter row2;
    public RowAdapter row3;
    /**
     * Kept so that titles set before the view exists are applied by initData once it does.
     */
    private String[] titles = null;
    private OnInitListener onInitListener;
    private OnChoseListener onChoseListener;

    /**
     * Only the listener is stored here, since no view exists yet; an OnInitListener has to be set
     * before the dialog creates its view to fill the columns.
     */
    public static MultiListChoseDialog newInstance(OnChoseListener listener) {
        MultiListChoseDialog d = new MultiListChoseDialog();
        d.onChoseListener = listener;
        return d;
    }

    public OnInitListener getOnInitListener() {
        return onInitListener;
    }

    public void setOnInitListener(OnInitListener onInitListener) {
        this.onInitListener = onInitListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_multilist_chose, container, false);
        // initView must run first because initListener and initData use the views and adapters it
        // creates.
        initView(dialogView);
        initListener();
        initData();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Runs last, after the adapters and titles are in place, so the listener can call setData
        // and setColumnInfo on a fully built dialog.
        if (onInitListener != null) {
            onInitListener.onInit(this);
        }
        return dialogView;
    }

    private void initListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The commit button only reports the picks; closing is left to the listener, which
                // gets the dialog as its first argument.
                onChose();
            }
        });
    }

    private void initView(View dialogView) {
        //标题
        btnBack = (ImageView) dialogView.findViewById(R.id.btn_back);
        btnCommit = (Button) dialogView.findViewById(R.id.btn_commit);
        //内容
        llContent = (LinearLayout) dialogView.findViewById(R.id.ll_content);
        //第一列
        column0 = (LinearLayout) dialogView.findViewById(R.id.column_0);
        tvTitle0 = (TextView) dialogView.findViewById(R.id.tv_title0);
        lvDatas0 = (ListView) dialogView.findViewById(R.id.lv_datas0);
        //第二列
        column1 = (LinearLayout) dialogView.findViewById(R.id.column_1);
        tvTitle1 = (TextView) dialogView.findViewById(R.id.tv_title1);
        lvDatas1 = (ListView) dialogView.findViewById(R.id.lv_datas1);
        //第三列
        column2 = (LinearLayout) dialogView.findViewById(R.id.column_2);
        tvTitle2 = (TextView) dialogView.findViewById(R.id.tv_title2);
        lvDatas2 = (ListView) dialogView.findViewById(R.id.lv_datas2);
        //第一列布局
        row1 = new RowAdapter(R.drawable.selector_multichose_c0_select,
                R.drawable.selector_multichose_c0_normal, R.color.color_orange, R.color
                .color_333333);
        // The holder is not kept here; its constructor attaches the adapter to the list and tags
        // the column view with itself.
        new ColumnHolder(column0, tvTitle0, lvDatas0, row1);
        lvDatas0.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A new pick in the first column makes the second and third picks stale, so they
                // are reset to -1 and every list is redrawn before the listener sees the change.
                row1.selectItem = i;
                row2.selectItem = -1;
                row3.selectItem = -1;
                row1.notifyDataSetChanged();
                row2.notifyDataSetChanged();
                row3.notifyDataSetChanged();
                onUpdate();
            }
        });
        //第二列布局
        row2 = new RowAdapter(R.drawable.selector_multichose_c1_select,
                R.drawable.selector_multichose_c0_normal, R.color.color_orange, R.color
                .color_333333);
        new ColumnHolder(column1, tvTitle1, lvDatas1, row2);
        lvDatas1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Same rule one level down: only the third column is reset.
                row2.selectItem = i;
                row3.selectItem = -1;
                row2.notifyDataSetChanged();
                row3.notifyDataSetChanged();
                onUpdate();
            }
        });
        //第三列布局
        row3 = new RowAdapter(R.drawable.selector_multichose_c2_select,
                R.drawable.selector_multichose_c2_normal, R.color.color_orange, R.color
                .color_333333);
        new ColumnHolder(column2, tvTitle2, lvDatas2, row3);
        lvDatas2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The last column has nothing after it, so only its own highlight changes.
                row3.selectItem = i;
                row3.notifyDataSetChanged();
                onUpdate();
            }
        });

    }

    private void initData() {
        // Applies titles stored by a setColumnInfo call made before the view existed; with none
        // stored it returns without changes.
        setColumnInfo(titles);
    }

    private void commit() {
        dismiss();

    }

    /**
     * 设置每列标题
     *
     * @param titles
     */
    public void setColumnInfo(String... titles) {
        // Titles are stored even when the views are not ready yet, and initData reapplies them
        // after inflation.
        this.titles = titles;
        if (titles == null || column0 == null) {
            return;
        }
        // The column count follows the number of titles: one shows only the last column, two show
        // the first and last, three show all, and any other count leaves visibility as it was. For
        // example setColumnInfo("Province", "City") titles column 0 Province and column 2 City and
        // hides the middle one.
        switch (titles.length) {
            case 1:
                column0.setVisibility(View.GONE);
                column1.setVisibility(View.GONE);
                column2.setVisibility(View.VISIBLE);
                tvTitle2.setText(titles[0]);
                break;
            case 2:
                column0.setVisibility(View.VISIBLE);
                column1.setVisibility(View.GONE);
                column2.setVisibility(View.VISIBLE);
                tvTitle0.setText(titles[0]);
                tvTitle2.setText(titles[1]);
                break;
            case 3:
                column0.setVisibility(View.VISIBLE);
                column1.setVisibility(View.VISIBLE);
                column2.setVisibility(View.VISIBLE);
                tvTitle0.setText(titles[0]);
                tvTitle1.setText(titles[1]);
                tvTitle2.setText(titles[2]);
                break;
        }
    }

    /**
     * 选择更新
     */
    private void onUpdate() {
        if (onChoseListener != null) {
            // A column with no pick, including a hidden one, gives null; picking row 2 of the
            // first column alone yields row1's item 2, null, null.
            Object o1 = row1.selectItem == -1 ? null : row1.getData().get(row1.selectItem);
            Object o2 = row2.selectItem == -1 ? null : row2.getData().get(row2.selectItem);
            Object o = row3.selectItem == -1 ? null : row3.getData().get(row3.selectItem);
            onChoseListener.onUpdate(this, o1, o2, o);
        }
    }

    /**
     * 选择好了回调
     */
    private void onChose() {
        if (onChoseListener != null) {
            // Same mapping as onUpdate, passed to onChose when the commit button is pressed.
            Object o1 = row1.selectItem == -1 ? null : row1.getData().get(row1.selectItem);
            Object o2 = row2.selectItem == -1 ? null : row2.getData().get(row2.selectItem);
            Object o = row3.selectItem == -1 ? null : row3.getData().get(row3.selectItem);
            onChoseListener.onChose(this, o1, o2, o);
        }
    }

    /**
     * 一列布局
     */
    public class ColumnHolder {
        public View rootView;
        private TextView tvTitle;
        private ListView lvDatas;
        private RowAdapter rowAdapter;

        public ColumnHolder(View rootView, TextView tvTitle, ListView lvDatas, RowAdapter adapter) {
            rowAdapter = adapter;
            this.rootView = rootView;
            this.tvTitle = tvTitle;
            this.lvDatas = lvDatas;
            rootView.setTag(this);
            lvDatas.setAdapter(rowAdapter);
        }

        private void initView() {
            tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
            lvDatas = (ListView) rootView.findViewById(R.id.lv_datas);
        }
    }

    /**
     * 一行布局
     */
    public static class RowAdapter extends BaseAdapter {
        List<Object> data = new ArrayList<>();
        int bgSelect = -1;
        int bgNormal = -1;
        int textSelect = -1;
        int textNormal = -1;

        /**
         * Index into data of the picked row, or -1 for none; setData and clicks in earlier columns
         * reset it.
         */
        int selectItem = -1;

        public RowAdapter() {
        }

        public RowAdapter(int bgSelect, int bgNormal, int textSelect, int textNormal) {
            this.bgSelect = bgSelect;
            this.bgNormal = bgNormal;
            this.textSelect = textSelect;
            this.textNormal = textNormal;
        }

        public List<Object> getData() {
            return data;
        }

        /**
         * Keeps the given list itself and clears the pick; it does not notify the list, so call
         * notifyDataSetChanged afterwards.
         */
        public void setData(List data) {
            this.data = data;
            selectItem = -1;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Holder holder;
            // ListView hands back recycled rows; a new Holder tags its own root view, which is how
            // a recycled row finds its holder again.
            if (view == null) {
                holder = new Holder(viewGroup.getContext());
                view = holder.rootView;
            } else {
                holder = (Holder) view.getTag();
            }
            // Items must be non-null because toString gives the label; the row at selectItem gets
            // the selected style.
            holder.setData(data.get(i).toString(), (i == selectItem));
            return view;
        }

        public class Holder {

            public View rootView;
            private TextView tvTitle;


            public Holder(Context context) {
                rootView = LayoutInflater.from(context).inflate(R.layout
                        .item_dialog_multichose_row, null);
                initView();
                rootView.setTag(this);
            }

            private void initView() {
                tvTitle = (TextView) rootView.findViewById(R.id.tv_content);
                // Initial style for a fresh row; setData sets background and text color again on
                // every bind.
                if (bgNormal != -1)
                    tvTitle.setBackgroundResource(bgNormal);
                if (textNormal != -1) {
                    tvTitle.setTextColor(textNormal);
                }
            }

            public void setData(String title, boolean selected) {
                tvTitle.setText(title);
                // Both states are applied on each bind because a recycled row may still carry the
                // other state.
                tvTitle.setBackgroundResource(selected ? bgSelect : bgNormal);
                tvTitle.setTextColor(tvTitle.getContext().getResources().getColor(selected ?
                        textSelect : textNormal));
            }
        }


    }

    /**
     * 选择回调监听
     */
    public interface OnChoseListener {
        void onChose(MultiListChoseDialog dialog, Object c1, Object c2, Object c3);

        /**
         * Called after every row click, once later columns have been reset, so it is where
         * dependent columns get new data.
         */
        void onUpdate(MultiListChoseDialog dialog, Object c1, Object c2, Object c3);
    }

    /**
     * 创建完成回调监听
     */
    public interface OnInitListener {
        /**
         * Called once per onCreateView, after views, adapters and titles are set up.
         */
        void onInit(MultiListChoseDialog m);
    }
}
