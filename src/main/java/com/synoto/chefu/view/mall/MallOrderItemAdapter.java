/*
 * Flattens stores and their goods into a single list for a ListView and renders it with two row
 * layouts. setDatas builds the flat list of DNode wrappers, with each store node followed directly
 * by its goods nodes; these nodes hold the selected flag and the quantity. The row holders change
 * those nodes when the user taps, then tell the registered listener. getNeedBuyGoods reads the
 * checked goods nodes back with their counts. A store row finds its goods by position, at the
 * slots right after its own, so it depends on this flat order.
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

public class MallOrderItemAdapter extends BaseAdapter {

    public AppCompatActivity context;

    /**
     * Flat display list; the positions here are the ones getView and the holders receive.
     */
    public List<DNode> showdata = new ArrayList<>();
    public List<TrolleyStoreInfo> datas = new ArrayList<>();
    /**
     * The row handlers call this without a null check, so setOnChangeListener must be called
     * before any row is tapped.
     */
    private OnCheckItemChangeListener changeListener = null;

    public OnCheckItemChangeListener getChangeListener() {
        return changeListener;
    }

    public MallOrderItemAdapter(AppCompatActivity context) {
        this.context = context;
    }

    public void setOnChangeListener(OnCheckItemChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public List<TrolleyStoreInfo> getDatas() {
        return datas;
    }

    /**
     * Rebuilds showdata from scratch, placing each open store node before its goods nodes; for
     * stores S1 with g1 and g2 and S2 with g3, it gives S1, g1, g2, S2, g3. The caller must then
     * call notifyDataSetChanged.
     */
    public void setDatas(List<TrolleyStoreInfo> datas, Map<TrolleyGoodsInfo, Integer> counts) {
        this.datas = datas;
        showdata.clear();
        for (TrolleyStoreInfo i : this.datas) {
            DNode node = new DNode(i);
            node.setOpen(true);
            showdata.add(node);

            showdata.addAll(DNode.createList(node, i.getGoods(), counts));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 for store rows and 1 for goods rows; getViewTypeCount returns 2 to match, so
        // recycled views reach the holder of the same kind.
        return showdata.get(position).getData() instanceof TrolleyStoreInfo ? 0 : 1;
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
        return showdata.get(position).getData();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each holder is stored as its view's tag, so a recycled convertView gives back the holder
        // of the matching type.
        if (getItemViewType(position) == 0) {
            RootHolder holder = null;
            if (convertView == null) {
                holder = new RootHolder(context);
                convertView = holder.rootView;
            } else {
                holder = (RootHolder) convertView.getTag();
            }
            holder.setData(showdata.get(position), position);
        } else {
            ItemHolder holder = null;
            if (convertView == null) {
                holder = new ItemHolder(context);
                convertView = holder.rootView;
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            holder.setData(showdata.get(position), position);
        }
        return convertView;
    }

    private View.OnClickListener rootClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     获取需要结算的商品
     @return 需要结算的商品及数量
     */
    public MallBuyEvent getNeedBuyGoods() {
        // Collects every goods node that is checked and has a count above 0, mapped to that count;
        // store nodes are skipped.
        MallBuyEvent event = new MallBuyEvent();
        Map<TrolleyGoodsInfo, Integer> result = new HashMap();
        Map<TrolleyGoodsInfo, String> attrs = new HashMap();
        TrolleyGoodsInfo goods;
        for (DNode i : showdata) {
            if (i.isCheck && i.count > 0 && !(i.getData() instanceof TrolleyStoreInfo)) {
                goods = i.getData();
                result.put(goods, i.getCount());
                if (i.parent != null) {
                    if (i.parent.attrs != -1) {
                        TrolleyStoreInfo store = (TrolleyStoreInfo) i.parent.data;
                    }
                }
            }
        }
        event.setBuyItem(result);
        event.setGoodsAttr(attrs);
        return event;
    }

    // 显示数据的树形结构 只有两级, 店铺+商品列表
    public static class DNode {
        /**
         * Store node of a goods node; null on store nodes.
         */
        private DNode parent; // 上级节点
        private boolean isOpen = true;  // 是否是展开状态
        private boolean isCheck = false; // 是否选中
        private Object data;  // 节点数据
        /**
         * Quantity to buy; createList sets it and the row buttons change it.
         */
        private int count = 0;
        private int attrs = -1; // 当前选中的属性

        DNode(Object data) {
            this.data = data;
        }

        /**
         将子节点集合转换为显示的列表
         @param datas 数据集合
         @return 子节点列表
         */
        public static final List<DNode> createList(DNode parent, List datas, Map<TrolleyGoodsInfo, Integer> counts) {
            // Each element becomes a checked child of parent, with its count taken from counts
            // when present and 1 otherwise; counts {g1:3} gives g1 3 and g2 1. A null datas gives
            // an empty list.
            List<DNode> result = new ArrayList();
            if (datas != null) {
                for (int i = 0; i < datas.size(); i++) {
                    DNode dNode = new DNode(datas.get(i));
                    if (counts != null && counts.containsKey(dNode.getData())) {
                        dNode.setCount(counts.get(dNode.getData()));
                    } else {
                        dNode.setCount(1);
                    }
                    dNode.parent = parent;
                    dNode.setCheck(true);
                    result.add(dNode);
                }
            }
            return result;
        }

        /**
         * Unchecked cast to whatever type the caller assigns; reading a store node as
         * TrolleyGoodsInfo throws ClassCastException at the assignment.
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

    /**
     * Store row holder: it shows the store icon and name, and its checkbox handler applies the
     * store's check state to the goods rows that follow it in showdata.
     */
    public class RootHolder {
        public View rootView;
        private TextView tvTip;
        private TextView tvStrs;
        private ImageView ivImg;
        private TextView tvItemname;
        private CheckBox cbBuy;

        /**
         * Position of the bound store node in showdata, refreshed on every bind, so the checkbox
         * handler works on the row's current node.
         */
        private int index;

        public RootHolder(Context context) {
            rootView = LayoutInflater.from(context).inflate(R.layout.item_trolley_1, null);
            rootView.setTag(this);
            rootView.setOnClickListener(MallOrderItemAdapter.this.rootClick);
            initView(rootView);
            cbBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the store and gives its goods nodes, at index+1 through index+size,
                    // the same state; a store at 3 with 2 goods changes 4 and 5. Checking raises
                    // any count of 0 or less to 1.
                    DNode node = showdata.get(index);
                    boolean isChecked = !node.isCheck;
                    node.isCheck = isChecked;

                    // 将所有的子选项选取
                    TrolleyStoreInfo row = node.getData();
                    List<TrolleyGoodsInfo> rows = row.getGoods();
                    if (rows != null) {
                        DNode item;
                        for (int i = 0; i < rows.size(); i++) {
                            item = showdata.get(i + 1 + index);
                            item.isCheck = isChecked;
                            if (isChecked) {
                                if (item.count <= 0) {
                                    item.count = 1;
                                }
                            }
                        }
                    }
                    // Redraws every row so the goods checkboxes show the change, then asks the
                    // listener to recompute.
                    notifyDataSetChanged();
                    changeListener.onCheckChange();
                }
            });

            tvStrs.setVisibility(View.INVISIBLE);
            tvTip.setVisibility(View.INVISIBLE);
            cbBuy.setVisibility(View.GONE);
        }

        /**
         * Stores the position for the checkbox handler, which reads showdata at that index.
         */
        public void setData(DNode node, int index) {
            TrolleyStoreInfo info = node.getData();
            this.index = index;
            ImageLoader.getInstance().displayImage(info.getIcon(), ivImg, ImageLoaderConfig.getStoreConfig(context));
            tvItemname.setText("" + info.getName());

            cbBuy.setChecked(node.isCheck);
        }

        private void initView(View rootView) {
            cbBuy = rootView.findViewById(R.id.cb_buy);
            tvItemname = rootView.findViewById(R.id.tv_itemname);
            tvTip = rootView.findViewById(R.id.tv_tip);
            tvStrs = rootView.findViewById(R.id.tv_strs);
            ivImg = rootView.findViewById(R.id.iv_img);
        }
    }

    /**
     商品条目
     */
    public class ItemHolder {
        public View rootView;

        private CheckBox cbBuy;
        private ImageView ivImage;
        private TextView tvGoodname;
        private TextView tvContent;
        private TextView tvAmount;
        private TextView tvCount;
        private Button btnSub;
        private Button btnAdd;
        private TextView tvOprice;

        private DNode node;
        private int index;

        public ItemHolder(Context context) {
            rootView = LayoutInflater.from(context).inflate(R.layout.item_trolley_2, null);
            rootView.setTag(this);
            initView(rootView);
        }

        /**
         * Image visibility is set in both branches so that a recycled row does not keep the
         * previous item's state.
         */
        public void setData(DNode node, int index) {
            this.index = index;
            this.node = node;
            TrolleyGoodsInfo info = node.getData();
            if (TextUtils.isEmpty(info.getImgurl())) {
                ivImage.setVisibility(View.GONE);
            } else {
                ImageLoader.getInstance().displayImage(info.getImgurl(), ivImage, ImageLoaderConfig.getStoreConfig(context));
                ivImage.setVisibility(View.VISIBLE);
            }
            tvGoodname.setText("" + info.getName());
            tvContent.setText("" + info.getRemark());
            tvAmount.setText("￥" + info.getAmount());
            tvCount.setText("" + node.count);

            cbBuy.setChecked(node.isCheck);
        }

        private void initView(View rootView) {
            cbBuy = rootView.findViewById(R.id.cb_buy);
            ivImage = rootView.findViewById(R.id.iv_image);
            tvGoodname = rootView.findViewById(R.id.tv_goodname);
            tvContent = rootView.findViewById(R.id.tv_content);
            tvAmount = rootView.findViewById(R.id.tv_amount);
            btnSub = rootView.findViewById(R.id.btn_sub);
            tvCount = rootView.findViewById(R.id.tv_count);
            btnAdd = rootView.findViewById(R.id.btn_add);
            tvOprice = rootView.findViewById(R.id.tv_oprice);
            tvOprice.setVisibility(View.INVISIBLE);

            cbBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checking raises a count of 0 or less to 1, so the item counts in
                    // getNeedBuyGoods.
                    node.isCheck = !node.isCheck;
                    if (node.isCheck) {
                        if (node.count <= 0) {
                            node.count = 1;
                        }
                    }
                    tvCount.setText("" + node.count);
                    changeListener.onCheckChange();
                }
            });

            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Since counts start at 0 or above, adding always lands at 1 or more, so the
                    // item also becomes checked; 0 goes to 1 and checked.
                    node.count++;
                    if (node.count >= 1) {
                        node.isCheck = true;
                        cbBuy.setChecked(true);
                    }
                    tvCount.setText("" + node.getCount());
                    changeListener.onCheckChange();
                }
            });

            btnSub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    TrolleyGoodsInfo data = node.getData();
                    // Reducing stops at 1: 2 becomes 1 and 1 stays 1. The listener is told either
                    // way.
                    if (node.getCount() > 1) {
                        node.count--;
                        tvCount.setText("" + node.count);
                    }
                    changeListener.onCheckChange();
                }
            });
            cbBuy.setVisibility(View.GONE);
        }
    }

    /**
     * Raised by the row handlers; onCheckChange follows every selection or count change.
     */
    public interface OnCheckItemChangeListener {

        void onCheckChange();

        // 删除商品
        void onRemove(TrolleyGoodsInfo info);
    }

}
