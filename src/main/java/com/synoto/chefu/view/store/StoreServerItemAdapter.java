/*
 * Backs a ListView that shows store service items, each followed by its goods, where the user
 * ticks goods and sets their quantities. setDatas flattens every item and its goods into showdata
 * as DNode wrappers, with a parent node followed directly by its children, and every row position
 * indexes into that list. RootHolder rows toggle a whole item and its children, and ItemHolder
 * rows toggle one good and change its count. Both kinds of row write into the shared DNode state
 * and then notify the registered listener. getNeedBuyGoods later reads that same state to build a
 * StoreBuyEvent holding the ticked goods, their counts and the spec chosen on their parent item.
 */
package com.synoto.chefu.view.store;

import android.content.Context;
import android.graphics.Paint;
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
import com.synoto.chefu.bean.CarStoreServerItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreServerItemAdapter extends BaseAdapter {
    public StoreServerItemAdapter(AppCompatActivity context) {
        this.context = context;
    }

    /**
     * Callback fired after a tick, count or spec change made through a row.
     */
    public interface OnCheckItemChangeListener{
        void onCheckChange();
    }

    private OnCheckItemChangeListener changeListener= null ;

    public OnCheckItemChangeListener getChangeListener() {
        return changeListener;
    }

    public void setOnChangeListener(OnCheckItemChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Source items as last passed to setDatas. showdata is derived from them, so changes must go
     * through setDatas; editing this list alone does not rebuild the rows.
     */
    public List<CarStoreServerItem> datas = new ArrayList<>();

    /**
     * Flattened rows. For items A (2 goods) and B (1 good) the order is A, A.g0, A.g1, B, B.g0, so
     * a parent at position p has its n children at positions p+1 to p+n.
     */
    public List<DNode> showdata = new ArrayList<>();


    public List<CarStoreServerItem> getDatas() {
        return datas;
    }

    /**
     * Replaces the list and rebuilds showdata from scratch, so every tick, count and spec choice
     * held in the old nodes is dropped. An item with null goods gets a parent row and no children,
     * because createList returns an empty list for null.
     */
    public void setDatas(List<CarStoreServerItem> datas) {
        this.datas = datas;
        showdata.clear();
        for (CarStoreServerItem i :this.datas
             ) {
            DNode node = new DNode(i);
            node.setOpen(true);
            showdata.add(node);
            showdata.addAll(DNode.createList(node, i.getGoods()));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Rows wrapping a CarStoreServerItem are type 0 (RootHolder), and any other data, which
        // here means goods, is type 1 (ItemHolder). Because getViewTypeCount returns 2, the
        // ListView recycles views only within the same type, and the holder casts in getView
        // depend on that.
        if (showdata.get(position).getData() instanceof CarStoreServerItem){
            return 0 ;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public AppCompatActivity context;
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
        // Uses the position as the id, so ids do not stay the same across setDatas.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A new view gets a fresh holder whose rootView is returned, and a recycled view gives
        // back its holder from the tag set in the holder constructor. In both cases setData
        // rebinds the holder to the current node and position, which the click handlers then read.
        if (getItemViewType(position)==0){
            RootHolder holder;
            if (view==null){
                holder = new RootHolder(context);
                view = holder.rootView;
            }else {
                holder = (RootHolder) view.getTag();
            }
            holder.setData(showdata.get(position), position);
        }else {
            ItemHolder holder;
            if (view==null){
                holder = new ItemHolder(context);
                view = holder.rootView ;
            }else {
                holder = (ItemHolder) view.getTag();
            }
            holder.setData(showdata.get(position), position);
        }
        return view;
    }

    /**
     * Header row for one service item: a checkbox that ticks the item together with all of its
     * goods, and a spec label that opens a picker for the item's attrs.
     */
    public class RootHolder {
        public RootHolder(Context context) {
            rootView = LayoutInflater.from(context).inflate(R.layout.item_server_1, null);
            rootView.setTag(this);
            rootView.setOnClickListener(rootClick);
            initView(rootView);
            // Listeners are attached once per view and read index at click time, so after
            // recycling they act on whichever row setData bound last.
            cbBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the parent, then walks its n children at index+1 to index+n, relying
                    // on the layout built by setDatas. Ticking a child whose count is 0 raises it
                    // to 1 so that it counts as bought, while unticking keeps the counts.
                    // notifyDataSetChanged redraws the child rows. The listener is invoked
                    // unconditionally here, so one must be registered before this row can be
                    // clicked.
                    DNode node = showdata.get(index);
                    boolean isChecked = !node.isCheck;
                    node.isCheck = isChecked;
                    List<CarStoreServerItem.Goods> goods = ((CarStoreServerItem) node.getData()).getGoods();
                    if (goods != null) {
                        for (int i = 0; i < goods.size(); i++) {
                            DNode childNode = showdata.get(i + 1 + index);
                            childNode.isCheck=isChecked;
                            if (isChecked&&childNode.count<=0){
                                childNode.count=1;
                            }
                        }
                    }
                    notifyDataSetChanged();
                    changeListener.onCheckChange();
                }
            });

            tvStrs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens a dialog listing the item's attrs. The picked position is stored in
                    // the parent node's attrs, and setData and getNeedBuyGoods later turn it back
                    // into the attr string.
                    TypeFragment.newInstance(
                            "车型对应规格",
                          ((CarStoreServerItem) showdata.get(index).getData()).getAttrs()
                    ).setOnCheckListener(new TypeFragment.OnCheckListener() {
                        @Override
                        public void onCheck(int cbindex, String data) {
                            showdata.get(index).attrs = cbindex ;
                            notifyDataSetChanged();
                            if (changeListener != null) {
                                changeListener.onCheckChange();
                            }
                        }
                    }).show(StoreServerItemAdapter.this.context.getSupportFragmentManager(),"dialog");

                }
            });
        }

        public View rootView;
        private CheckBox cbBuy;
        private TextView tvItemname;
        private TextView tvTip;
        private TextView tvStrs;
        private int index ;
        private void initView(View rootView) {
            cbBuy = (CheckBox) rootView.findViewById(R.id.cb_buy);
            tvItemname = (TextView) rootView.findViewById(R.id.tv_itemname);
            tvTip = (TextView) rootView.findViewById(R.id.tv_tip);
            tvStrs = (TextView) rootView.findViewById(R.id.tv_strs);
        }

        /**
         * Binds the header row and saves index for the click handlers. tvStrs visibility is first
         * set from the tags and then decided again by whether the item has any attrs.
         */
        public void setData(DNode node, int index) {
            CarStoreServerItem info = (CarStoreServerItem) node.getData();

            this.index=index ;
            tvItemname.setText(""+info.getName());
            if (!TextUtils.isEmpty(info.getTags())) {
                tvTip.setText(info.getTags());
                tvTip.setVisibility(View.VISIBLE);
                tvStrs.setVisibility(View.VISIBLE);
            }else {
                tvTip.setVisibility(View.INVISIBLE);
                tvStrs.setVisibility(View.INVISIBLE);
            }

            // When the item has attrs, the label shows the prompt while node.attrs is -1 and the
            // chosen entry otherwise; for example, attrs [a, b] with node.attrs 1 shows b.
            if (info.getAttrs()!=null&&info.getAttrs().size()!=0){
                tvStrs.setText(
                        node.attrs == -1 ? "切换规格" : info.getAttrs().get(node.attrs)
                );
                tvStrs.setVisibility(View.VISIBLE);
                tvStrs.setVisibility(View.VISIBLE);
            }else {
                tvStrs.setVisibility(View.INVISIBLE);
            }


            cbBuy.setChecked(
                    node.isCheck
            );
        }
    }

    /**
     * Row for one good: a checkbox, an image, name, remark, price, a struck-through original price
     * and a minus/plus counter, all bound to the good's DNode.
     */
    public class ItemHolder {
        public View rootView;
        private ImageView ivImage;
        private TextView tvGoodname;
        private TextView tvContent;
        private TextView tvAmount;
        private TextView tvCount;
        private Button btnSub;
        private Button btnAdd;
        private int index;

        public ItemHolder(Context context) {
            rootView = LayoutInflater.from(context).inflate(R.layout.item_server_2, null);
            rootView.setTag(this);
            initView(rootView);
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
            // The handlers read the node field, which setData replaces on each bind, so they
            // change whichever node the row currently shows.
            cbBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ticking a good whose count is 0 sets the count to 1. Unticking leaves the
                    // count as it is; getNeedBuyGoods needs both a tick and a count above 0, so an
                    // unticked good is not bought.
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
                public void onClick(View view) {
                    // Count never goes below 0, so adding always leaves it at 1 or more and the
                    // good becomes ticked; for example, 0 becomes 1 and the checkbox is ticked.
                    node.count++;
                    if (node.count>=1){
                        node.isCheck=true;
                        cbBuy.setChecked(true);
                    }

                    tvCount.setText("" + node.getCount());
                    changeListener.onCheckChange();
                }
            });
            btnSub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    CarStoreServerItem.Goods data = (CarStoreServerItem.Goods) node.getData();
                    // Decrements only from a non-zero count, so the count stays at 0 or above.
                    // Reaching 0 unticks the good; for example, 1 becomes 0 and the checkbox
                    // clears. The listener fires even when nothing changed.
                    if (node.getCount() != 0) {
                        node.count--;
                        tvCount.setText("" + node.count);

                        if (node.count<=0){
                            node.isCheck = false;
                            cbBuy.setChecked(false);
                        }
                    }

                    changeListener.onCheckChange();
                }
            });


        }

        private CheckBox cbBuy;
        private TextView tvOprice;

        private DNode node ;
        /**
         * Binds the good's fields. An empty image URL hides the image entirely instead of leaving
         * a blank slot.
         */
        public void setData(DNode node, int index) {
            this.index = index;
            this.node = node ;
            CarStoreServerItem.Goods info = (CarStoreServerItem.Goods) node.getData();
            if (TextUtils.isEmpty(info.getImgurl())) {

                ivImage.setVisibility(View.GONE);
            } else {
                ImageLoader.getInstance().displayImage(info.getImgurl(), ivImage, ImageLoaderConfig.getStoreConfig(context));
                ivImage.setVisibility(View.VISIBLE);
            }
            tvGoodname.setText("" + info.getName());
            tvContent.setText("" + info.getRemark());
            tvAmount.setText("￥" + info.getPrice());

            tvOprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tvOprice.setText("原价" + info.getOprice());
            tvCount.setText("" + node.count);

            cbBuy.setChecked(
                    node.isCheck
            );

        }
    }


    /**
     * Scans showdata for nodes that are ticked and have a count above 0. Parent nodes are never
     * given a count by this adapter, so only goods nodes pass and the cast to Goods holds. Counts
     * are stored in a HashMap keyed by the Goods object, so equal keys keep only the last count.
     * When the good's parent has a chosen spec (attrs is not -1), the matching attr string is
     * recorded for that good; for example, parent attrs 0 records item.getAttrs().get(0).
     */
    public StoreBuyEvent getNeedBuyGoods(){
        StoreBuyEvent event = new StoreBuyEvent();
        Map<CarStoreServerItem.Goods, Integer> result = new HashMap<>();
        Map<CarStoreServerItem.Goods, String> attrs = new HashMap<>();
        for (DNode i :showdata) {
            if (i.isCheck&&i.count>0){
                CarStoreServerItem.Goods goods = (CarStoreServerItem.Goods) i.getData();
                result.put(
                       goods,
                       i.getCount()
                );
                if (i.parent!=null){
                    int strIndex = i.parent.attrs;
                    if (strIndex!=-1){
                        CarStoreServerItem item = (CarStoreServerItem) i.parent.data;
                        attrs.put(
                                goods,
                                item.getAttrs().get(strIndex)
                        );
                    }
                }
            }
        }
        event.setBuyItem(result);
        event.setGoodsAttr(attrs);
        return event ;
    }

    private View.OnClickListener rootClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    /**
     * List row wrapper holding either a CarStoreServerItem, whose parent is null, or a Goods,
     * whose parent is set by createList. It also carries the user's selection state for that row.
     */
    public static class DNode{

        private DNode parent ;

        private Object data ;

        DNode(Object data) {
            this.data = data;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        /**
         * Wraps each element of data, in order, in a child node that points at parent. Null data
         * yields an empty list.
         */
        public static final List<DNode> createList(DNode parent,List data ){
            List<DNode> result = new ArrayList<>();
            if (data!=null){
                for (int i = 0; i < data.size(); i++) {
                    DNode node = new DNode(data.get(i));
                    node.parent = parent ;
                    result.add(node);
                }
            }
            return result;
        }

        private boolean isOpen = true ;
        private boolean isCheck = false ;
        /**
         * Quantity chosen for a good. It starts at 0, and the row handlers never take it below 0.
         */
        private int count = 0 ;

        private int attrs = -1 ; //-1未选择属性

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
}
