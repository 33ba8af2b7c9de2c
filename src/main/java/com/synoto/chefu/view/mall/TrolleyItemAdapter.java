/*
 * Shows a shopping cart as one flat list in which each store row is followed by the rows of its
 * goods, and tracks which rows are selected and in what quantity. setDatas flattens the store list
 * into DNode wrappers in showdata, and getView binds each node to a store holder or a goods holder
 * by view type. Checkbox and plus/minus taps change the node's check flag and count directly, then
 * report through OnCheckItemChangeListener; that listener must be set before any of these paths
 * run, because it is called without a null check. getNeedBuyGoods reads the checked goods nodes
 * back into a purchase event.
 */
package com.synoto.chefu.view.mall;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortafen.util.image.ImageLoaderConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.TrolleyGoodsInfo;
import com.synoto.chefu.bean.TrolleyStoreInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购物车适配器
 */

public class TrolleyItemAdapter extends BaseAdapter {

    public AppCompatActivity context;
    /**
     * Store list last given to setDatas; removeData also prunes goods and emptied stores from it.
     */
    public List<TrolleyStoreInfo> datas = new ArrayList<>() ;
    /**
     * Flat rows: every store node is followed directly by its goods nodes, and the store checkbox
     * and removeData depend on that order.
     */
    public List<DNode> showdata = new ArrayList<>();
    private OnCheckItemChangeListener changeListener = null;

    public OnCheckItemChangeListener getChangeListener() {
        return changeListener;
    }

    public void setOnChangeListener(OnCheckItemChangeListener l) {
        changeListener = l;
    }


    /**
     * Per-row state wrapper holding either a TrolleyStoreInfo or a TrolleyGoodsInfo, plus the
     * row's selection and chosen quantity.
     */
    public static class DNode {
        private boolean isOpen = true;
        private boolean isCheck = false;
        /**
         * Chosen quantity; store nodes keep 0.
         */
        private int count = 0;
        private int attrs = -1;
        /**
         * For goods nodes, the store node they were listed under; null for store nodes.
         */
        private DNode parent;
        private Object data;

        DNode(Object data) {
            this.data = data;
        }

        /**
         * A null list gives an empty result. Each node gets the given parent; a goods line starts at
         * its cart quantity, any other node at defaultcount.
         */
        public static final List<DNode> createList(DNode parent, List datas, int defaultcount) {
            List<DNode> q = new ArrayList<>();
            if (datas != null) {
                for (int m = 0; m < datas.size(); m ++) {
                    DNode node = new DNode(datas.get(m));
                    node.parent = parent;
                    node.count = datas.get(m) instanceof TrolleyGoodsInfo ? (int) ((TrolleyGoodsInfo) datas.get(m)).getCount() : defaultcount;
                    q.add(node);
                }

            }
            return q;
        }

        /**
         * Unchecked cast to whatever type the caller assigns to, so a store node read as goods
         * fails with ClassCastException at the assignment.
         */
        public <T> T getData() {
            return (T) data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public boolean isOpen() {
            return isOpen;
        }

        public void setOpen(boolean open) {
            isOpen = open;
        }

        public boolean isCheck() {
            return isCheck;
        }

        public void setCheck(boolean check) {
            isCheck = check;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }


    public interface OnCheckItemChangeListener {
        void onCheckChange() ;
        void onRemove(TrolleyGoodsInfo goods);
    }

    public TrolleyItemAdapter(AppCompatActivity context) {
        this.context = context;
    }
    /**
     * Checks every row, stores included, and raises a zero count to 1 so a checked goods row
     * always carries a quantity.
     */
    public void checkAll() {
        for (DNode m : showdata) {
            if (! m.isCheck) {
                if (m.count == 0) m.count = 1;
                m.setCheck(true);
            }
        }
        notifyDataSetChanged();
        changeListener.onCheckChange();
    }

    public void checkNone() {
        for (DNode m : showdata) {
            if (m.isCheck) {
                m.setCheck(false);
            }
        }

        notifyDataSetChanged();
        changeListener.onCheckChange();
    }

    public List<TrolleyStoreInfo> getDatas() {
        return datas;
    }

    /**
     * Rebuilds showdata from scratch but does not call notifyDataSetChanged; the caller must
     * refresh the list. For stores A(2 goods) and B(1) the rows become A, a1, a2, B, b1.
     */
    public void setDatas(List<TrolleyStoreInfo> datas, int defaultcount) {
        this.datas = datas;
        this.showdata.clear();
        for (TrolleyStoreInfo m : this.datas) {
            DNode node = new DNode(m);
            node.setOpen(true);
            this.showdata.add(node);
            this.showdata.addAll(DNode.createList(node, m.getGoods(), defaultcount));
        }
    }
    /**
     * Store rows are ignored; only a goods row is removed, from both showdata and its store's
     * goods list.
     */
    public void removeData(int showDataIndex) {
        if (!(showdata.get(showDataIndex).getData() instanceof TrolleyStoreInfo)) {
            TrolleyGoodsInfo data = showdata.get(showDataIndex).getData();
            TrolleyStoreInfo needRemoveStore = null;

            showdata.remove(showDataIndex);
            for (TrolleyStoreInfo m : datas) {
                // Goods are matched to their store by store id, and then by mid within the store.
                if (data.getStoresid() == m.getId()) {
                    for (int n = 0; n < m.getGoods().size(); n ++) {
                        if (m.getGoods().get(n).getMid() ==  data.getMid()) {
                            m.getGoods().remove(n);
                        }
                    }
                    // An emptied store is dropped from datas, and its header row is dropped as
                    // well.
                    if (m.getGoods().size() == 0) {
                        needRemoveStore = m;
                    }
                    break;
                }
            }
            if (needRemoveStore != null) {
                datas.remove(needRemoveStore);

                // Once the goods row is gone, the store header sits just before showDataIndex. For
                // rows A, a1, B, b1, removing b1 at 3 leaves B at 2, and B is removed.
                if (showDataIndex >= 1) {
                    showdata.remove(showDataIndex - 1);
                }
            }

            notifyDataSetChanged();

        }

    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a store header and type 1 a goods row, so a recycled convertView always
        // carries a holder of the matching class.
        return showdata.get(position).getData() instanceof TrolleyStoreInfo ?0:1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return showdata.size();
    }

    @Override
    public Object getItem(int position) {
        // Looks up a store in datas by the flat row position, not the DNode in showdata.
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rootView = null;
        if (getItemViewType(position) == 0) {
            RootHolder holder = null;
            // A fresh view builds its holder, which stores itself as the view's tag; a recycled
            // view gets its holder back from that tag.
            if (convertView == null) {
                holder = new RootHolder(context);
                rootView = holder.rootView ;
            } else {
                rootView   = convertView ;
                holder = (RootHolder) rootView.getTag();
            }
            holder.setData(showdata.get(position), position);
        } else {
            ItemHolder holder = null;
            if (convertView == null) {
                holder = new ItemHolder(context);
                rootView = holder.rootView ;
            } else {
                rootView   = convertView ;
                holder = (ItemHolder) rootView.getTag();
            }
            holder.setData(showdata.get(position),position);
        }
        return rootView;
    }

    /**
     * Binds one goods row and edits its DNode from the checkbox and the plus/minus buttons.
     */
    public class ItemHolder {
        private CheckBox cbBuy;
        private Button btnSub;
        private Button btnAdd;
        private TextView tvAmount;
        private TextView tvCount;
        private TextView tvGoodname;
        private TextView tvContent;
        private ImageView ivImage;
        public View rootView;
        private TextView tvOprice;

        public ItemHolder(Context context) {
            rootView = rootView;
            rootView = LayoutInflater.from(context).inflate(R.layout.item_trolley_2, null);
            rootView.setTag(this);
            initView(rootView);
        }

        /**
         * Refreshed on every bind, so the click handlers set once in initView always act on the
         * row currently shown.
         */
        private int index = 0;
        private DNode node = null;
        public void setData(DNode node, int pos) {
            this.index = pos;
            this.node = node ;

            TrolleyGoodsInfo info = node.getData();
            if (TextUtils.isEmpty(info.getImgurl())) {
                ivImage.setVisibility(View.GONE);
            } else {
                ImageLoader.getInstance().displayImage(info.getImgurl(), ivImage, ImageLoaderConfig.getStoreConfig(context));
                ivImage.setVisibility(View.VISIBLE);
            }

            tvGoodname.setText("" + info.getName());
            tvContent.setText("" +info.getAttr());
            // Prefixes the amount with the fullwidth yen sign.
            tvAmount.setText("\uffe5"+info.getAmount());
            tvCount.setText("" + node.count);
            cbBuy.setChecked(node.isCheck) ;
        }

        private void initView(View rootView) {
            cbBuy = (CheckBox) rootView.findViewById(R.id.cb_buy);
            ivImage = (ImageView) rootView.findViewById(R.id.iv_image);
            tvGoodname = (TextView) rootView.findViewById(R.id.tv_goodname);
            tvContent = (TextView) rootView.findViewById(R.id.tv_content);
            tvAmount = (TextView) rootView.findViewById(R.id.tv_amount);
            btnSub = (Button) rootView.findViewById(R.id.btn_sub);
            tvCount = (TextView) rootView.findViewById(R.id.tv_count);
            btnAdd = (Button) rootView.findViewById(R.id.btn_add);
            tvOprice = (TextView) rootView.findViewById(R.id.tv_oprice);
            tvOprice.setVisibility(View.INVISIBLE);
            // Toggles only this row and updates the count text in place without
            // notifyDataSetChanged; checking a row with quantity 0 sets it to 1.
            cbBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    node.isCheck = ! node.isCheck ;
                    if (node.isCheck && node.count <= 0) node.count = 1;
                    tvCount.setText("" + node.count);
                    changeListener.onCheckChange();
                }
            });
            // Any increment also checks the row, since the count is then at least 1.
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    node.count ++;
                    if (node.count >= 1) {
                        node.isCheck = true;
                        cbBuy.setChecked(true);
                    }
                    tvCount.setText(""+node.getCount());

                    changeListener.onCheckChange();
                }
            });
            // At 0 nothing changes but the listener still fires. Going from 1 to 0 unchecks the
            // row, removes it through removeData, and reports the removed goods.
            btnSub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrolleyGoodsInfo info = node.getData();
                    if (node.getCount() != 0) {
                        node.count --;
                        tvCount.setText("" + node.count);

                        if (node.count <= 0) {
                            node.isCheck = false ;
                            cbBuy.setChecked(false);
                            // Uses the position from the last bind; removeData refreshes the list
                            // itself.
                            removeData(index);
                            changeListener.onRemove(info);
                        }
                    }
                    changeListener.onCheckChange();
                }
            });
        }
    }

    /** 内容列表商店条目 */
    public class RootHolder {
        public View rootView;
        private CheckBox cbBuy;
        private TextView tvItemname;
        private TextView tvTip;
        private TextView tvStrs;
        private ImageView ivImg;

        /**
         * Header row for one store; its checkbox selects or clears every goods row of that store.
         */
        public RootHolder(Context context) {
            rootView = rootView;
            rootView = LayoutInflater.from(context).inflate(R.layout.item_trolley_1, null);
            rootView.setTag(this);
            rootView.setOnClickListener(rootClick);
            initView(rootView);
            cbBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The store's own node sits at the bound position, and its goods follow it in
                    // showdata.
                    DNode node = showdata.get(index);
                    boolean isChecked = ! node.isCheck ;
                    node.isCheck =isChecked ;
                    List<TrolleyGoodsInfo> goods = ((TrolleyStoreInfo) node.getData()).getGoods();
                    if (goods != null) {
                        for (int m = 0; m < goods.size(); m ++) {
                            // Goods k of the store is at index+1+k. For a store at row 2 with 3
                            // goods, rows 3, 4 and 5 take the new state, and checked rows with no
                            // quantity get 1.
                            DNode goodsNode = showdata.get(m + 1 + index);
                            goodsNode.isCheck = isChecked;
                            if (isChecked) {
                                if (goodsNode.count <= 0) goodsNode.count = 1;
                            }
                        }
                    }
                    notifyDataSetChanged();
                    changeListener.onCheckChange();
                }
            });

            tvStrs.setVisibility(View.INVISIBLE);
            tvTip.setVisibility(View.INVISIBLE);
        }
        /**
         * Row position from the last setData, read by the checkbox handler.
         */
        private int index = 0;
        public void setData(DNode node, int pos) {
            TrolleyStoreInfo data = node.getData();
            this.index = pos ;
            ImageLoader.getInstance().displayImage(data.getIcon(), ivImg, ImageLoaderConfig.getStoreConfig(context));

            tvItemname.setText("" + data.getName());
            cbBuy.setChecked(node.isCheck);
        }

        /**
         * 初始化控件
         * @param rootView
         */
        private void initView(View rootView) {
            cbBuy = (CheckBox) rootView.findViewById(R.id.cb_buy);
            tvItemname = (TextView) rootView.findViewById(R.id.tv_itemname);
            tvTip = (TextView) rootView.findViewById(R.id.tv_tip);
            tvStrs = (TextView) rootView.findViewById(R.id.tv_strs);
            ivImg = (ImageView) rootView.findViewById(R.id.iv_img);
        }
    }

    /**
     * Attached to each store header row, but taps on it do nothing.
     */
    private View.OnClickListener rootClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Collects every checked goods row with a quantity above 0; checked stores and zero counts are
     * skipped.
     */
    public MallBuyEvent getNeedBuyGoods() {
        MallBuyEvent pd = new MallBuyEvent();
        Map<TrolleyGoodsInfo, Integer> buy = new HashMap<>();
        Map<TrolleyGoodsInfo, String> attrmark = new HashMap<>();
        TrolleyGoodsInfo goods = null;
        for (DNode m : showdata) {
            if (m.isCheck ) {
                if (m.getCount() > 0) {
                    if (! (m.getData() instanceof TrolleyStoreInfo)) {
                        goods = m.getData();
                        // Keyed by the goods object, so HashMap equality of TrolleyGoodsInfo
                        // decides whether two rows merge.
                        buy.put(goods, m.getCount());

                        if (m.parent != null) {
                            if (m.parent.attrs != -1) {
                                TrolleyStoreInfo store = m.parent.getData();
                            }
                        }
                    }
                }
            }
        }
        pd.setBuyItem(buy);
        // attrmark is passed on empty, because nothing in the loop adds to it.
        pd.setGoodsAttr(attrmark);
        return pd;
    }
}
