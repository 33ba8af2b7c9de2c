/*
 * Backs a list of store service categories, each followed by rows for its goods, where the user
 * ticks goods, sets quantities and swaps the offered goods through a picker dialog. setDatas
 * flattens the categories into showdata as DNode entries, each category first and then its goods,
 * and getView picks a RootHolder or ItemHolder by whether a node holds a CarStoreServerItem. The
 * holders' click handlers change isCheck and count on the shared DNode objects and call the change
 * listener, and getNeedBuyGoods later reads those same nodes to build a StoreBuyEvent. The link on
 * a category row opens one of two MultiListChoseDialog pickers that load choices through CFHttp
 * and, on a final choice, replace that category's goods and rebuild showdata.
 */
package com.synoto.chefu.view.store;

import android.content.Context;
import android.graphics.Color;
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

import com.dortafen.util.CLog;
import com.dortafen.util.image.ImageLoaderConfig;
import com.dortafen.util.view.MultiListChoseDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.CarStoreServerItem;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.TyreBrandListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreTyreItemAdapter extends BaseAdapter {
    /**
     * Sent with every brand and goods request made by the two pickers.
     */
    private long storeID = 0;
    public List<CarStoreServerItem> datas = new ArrayList<>();
    /**
     * Flat row list that positions, view types and holder indices refer to; each category node is
     * immediately followed by one node per goods entry, and the category checkbox relies on that
     * order, so it should only be rebuilt through setDatas.
     */
    public List<DNode> showdata = new ArrayList<>();
    /**
     * Called without a null check by every checkbox and button handler, so it must be set before
     * any row can be clicked.
     */
    private OnCheckItemChangeListener changeListener = null;
    public AppCompatActivity context;

    public StoreTyreItemAdapter(AppCompatActivity context, long storesid) {
        this.context = context;
        this.storeID = storesid;
    }

    public OnCheckItemChangeListener getChangeListener() {
        return changeListener;
    }

    public void setOnChangeListener(OnCheckItemChangeListener listener) {
        this.changeListener = listener;
    }

    public List<CarStoreServerItem> getDatas() {
        return datas;
    }

    /**
     * Builds fresh DNode objects each time, so earlier ticks and counts are lost. Example:
     * categories A with two goods and B with none give four rows: A, goods, goods, B; a null goods
     * list adds no child rows.
     */
    public void setDatas(List<CarStoreServerItem> datas) {
        this.datas = datas;
        showdata.clear();
        for (CarStoreServerItem i : this.datas) {
            DNode node = new DNode(i);
            node.setOpen(true);
            showdata.add(node);
            showdata.addAll(DNode.createList(node, i.getGoods()));
        }
    }

    private View.OnClickListener rootClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a category node and type 1 a goods node; with getViewTypeCount returning 2,
        // ListView only hands back a convertView of the same type, which keeps the holder casts in
        // getView valid.
        return showdata.get(position).getData() instanceof CarStoreServerItem ? 0 : 1;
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
        // The id is the row position, so it changes whenever showdata is rebuilt.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            RootHolder holder = null;
            if (convertView == null) {
                holder = new RootHolder(context);
                convertView = holder.rootView;
            } else {
                // The holder was stored as the view's tag in its constructor.
                holder = (RootHolder) convertView.getTag();
            }
            // Passing the position lets the holder's click handler look its node up in showdata
            // again.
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

    /**
     * Collects goods nodes that are both ticked and have count above zero. Category nodes keep
     * count 0, since only goods nodes have their count changed, so they never pass the test and
     * the cast to Goods holds.
     */
    public StoreBuyEvent getNeedBuyGoods() {
        StoreBuyEvent event = new StoreBuyEvent();
        Map<CarStoreServerItem.Goods, Integer> result = new HashMap<>();
        Map<CarStoreServerItem.Goods, String> attrs = new HashMap<>();
        for (DNode i : showdata) {
            if (i.isCheck && i.count > 0) {
                CarStoreServerItem.Goods goods = (CarStoreServerItem.Goods) i.getData();
                result.put(goods, i.getCount());
                if (i.parent != null) {
                    // The parent's attrs is an index into the category's getAttrs list; -1, the
                    // DNode default, means the goods gets no attribute entry.
                    int strIndex = i.parent.attrs;
                    if (strIndex != -1) {
                        CarStoreServerItem item = (CarStoreServerItem) i.parent.data;
                        attrs.put(goods, item.getAttrs().get(strIndex));
                    }
                }
            }
        }
        event.setBuyItem(result);
        event.setGoodsAttr(attrs);
        return event;
    }

    /**
     * Fires after each tick or quantity change made in a row.
     */
    public interface OnCheckItemChangeListener {
        public void onCheckChange();
    }

    public class RootHolder {
        public View rootView;
        private CheckBox cbBuy;
        private TextView tvItemname;
        private TextView tvTip;
        private TextView tvStrs;
        private int index;

        public RootHolder(Context context) {
            rootView = LayoutInflater.from(context).inflate(R.layout.item_server_1, null);
            rootView.setTag(this);
            rootView.setOnClickListener(rootClick);
            initView(rootView);
            cbBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DNode node = showdata.get(index);
                    // Flips the category and copies its state to the following goods nodes.
                    // Example: a category at index 3 with two goods sets nodes 4 and 5 to the same
                    // state, and any of them with count 0 gets count 1. Unticking leaves counts as
                    // they are, but getNeedBuyGoods skips unticked nodes.
                    node.isCheck = node.isCheck == false;
                    List<?> goods = ((CarStoreServerItem) node.getData()).getGoods();
                    if (goods != null) {
                        // the child goods nodes directly follow their category node
                        for (int i = 0; i < goods.size(); i++) {
                            DNode childNode = showdata.get(i + index + 1);
                            childNode.isCheck = node.isCheck;
                            if (childNode.isCheck && childNode.count <= 0) {
                                childNode.count = 1;
                            }
                        }
                    }
                    // The child rows are separate views, so the whole list is redrawn from the
                    // nodes rather than updating this row only.
                    notifyDataSetChanged();
                    changeListener.onCheckChange();
                }
            });
        }

        public void setData(DNode node, int index) {
            CarStoreServerItem info = (CarStoreServerItem) node.getData();
            this.index = index;
            tvItemname.setText("" + info.getName());
            if (!TextUtils.isEmpty(info.getTags())) {
                tvTip.setText(info.getTags());
                tvTip.setVisibility(View.VISIBLE);
                tvStrs.setVisibility(View.VISIBLE);
            } else {
                tvTip.setVisibility(View.INVISIBLE);
                tvStrs.setVisibility(View.INVISIBLE);
            }
            // After the tag branch the link is shown in every case, so only the tag text depends
            // on getTags.
            tvStrs.setText("切换商品");
            tvStrs.setVisibility(View.VISIBLE);
            cbBuy.setChecked(node.isCheck);
            tvStrs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CLog.d("项目:" + info);
                    // A category whose name contains "轮胎" opens the three-column picker; any other
                    // category opens the two-column one.
                    if (info.getName().contains("轮胎")) {
                        showLuntaiDialog();
                    } else {
                        showJiyouDialog();
                    }
                }
            });
        }

        private void initView(View rootView) {
            cbBuy = (CheckBox) rootView.findViewById(R.id.cb_buy);
            tvItemname = (TextView) rootView.findViewById(R.id.tv_itemname);
            tvTip = (TextView) rootView.findViewById(R.id.tv_tip);
            tvStrs = (TextView) rootView.findViewById(R.id.tv_strs);
        }
    }

    public class ItemHolder {
        public View rootView;
        private CheckBox cbBuy;
        private ImageView ivImage;
        private TextView tvGoodname;
        private TextView tvContent;
        private TextView tvAmount;
        private Button btnSub;
        private TextView tvCount;
        private Button btnAdd;
        private int index;
        /**
         * The button and checkbox handlers are created once in initView and read this field, so
         * after a view is recycled they act on the node last bound here.
         */
        private DNode node;
        private TextView tvOprice;

        public ItemHolder(Context context) {
            rootView = LayoutInflater.from(context).inflate(R.layout.item_server_2, null);
            rootView.setTag(this);
            initView(rootView);
        }

        public void setData(DNode node, int index) {
            this.index = index;
            this.node = node;
            CarStoreServerItem.Goods info = (CarStoreServerItem.Goods) node.getData();
            if (TextUtils.isEmpty(info.getImgurl())) {
                ivImage.setVisibility(View.GONE);
            } else {
                ImageLoader.getInstance().displayImage(info.getImgurl(), ivImage,
                        ImageLoaderConfig.getStoreConfig(context));
                ivImage.setVisibility(View.VISIBLE);
            }
            tvGoodname.setText("" + info.getName());
            if (info.getTags() != null) {
                tvContent.setText("" + info.getTags());
            } else {
                tvContent.setText("");
            }
            tvAmount.setText("￥" + info.getPrice());
            // Strikes through the original-price text.
            tvOprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // An original price of 0 shows no label at all.
            if (info.getOprice() != 0) {
                tvOprice.setText("原价" + info.getOprice());
            } else {
                tvOprice.setText("");
            }
            tvCount.setText("" + node.count);
            cbBuy.setChecked(node.isCheck);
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
            tvContent.setBackgroundColor(Color.parseColor("#EAEAEA"));
            tvContent.setTextColor(Color.parseColor("#999999"));
            cbBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ticking a node with count 0 sets it to 1 so getNeedBuyGoods includes it;
                    // unticking keeps the count. Only this row's views are updated, so the
                    // category checkbox is not recomputed.
                    node.isCheck = node.isCheck == false;
                    if (node.isCheck && node.count <= 0) {
                        node.count = 1;
                    }
                    tvCount.setText("" + node.count);
                    changeListener.onCheckChange();
                }
            });
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: count 0 becomes 1 and the row is ticked, which also covers goods
                    // that were never ticked before.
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
                    CarStoreServerItem.Goods info = (CarStoreServerItem.Goods) node.getData();
                    // The count never drops below zero; going from 1 to 0 unticks the row. The
                    // listener fires even when the count was already 0.
                    if (node.getCount() != 0) {
                        node.count--;
                        tvCount.setText("" + node.count);
                        if (node.count <= 0) {
                            node.isCheck = false;
                            cbBuy.setChecked(false);
                        }
                    }
                    changeListener.onCheckChange();
                }
            });
        }
    }

    /**
     * One row of showdata: data is a CarStoreServerItem for a category or a Goods for a goods row,
     * and parent is set only on goods nodes.
     */
    public static class DNode {
        private Object data;
        private DNode parent;
        private boolean isOpen = true;
        private boolean isCheck = false;
        private int count = 0;
        private int attrs = -1;

        DNode(Object data) {
            this.data = data;
        }

        /**
         * A null goods list gives an empty result, so the category ends up with no child rows.
         */
        public static final List<DNode> createList(DNode parent, List data) {
            List<DNode> result = new ArrayList<>();
            if (data != null) {
                for (int i = 0; i < data.size(); i++) {
                    DNode node = new DNode(data.get(i));
                    node.parent = parent;
                    result.add(node);
                }
            }
            return result;
        }

        public Object getData() {
            return data;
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


    private MultiListChoseDialog.OnChoseListener jiyouDialogEvent = new MultiListChoseDialog.OnChoseListener() {

        @Override
        public void onUpdate(MultiListChoseDialog dialog, Object col1, Object col2, Object col3) {
            // Once a brand is picked in the first column and nothing in the third, loads that
            // brand's goods with type 2 and no model (-1) into the third column.
            if (col1 != null && col3 == null) {
                CarStoreServerItem.Goods brand = (CarStoreServerItem.Goods) col1;
                CFHttp.getApi().getTyreGoods(2, brand.getId(), storeID, -1, 1, 1000, new TyreBrandListener() {
                    @Override
                    public void onGetSuccess(List<CarStoreServerItem.Goods> data) {
                        CLog.d("获取到的品牌:" + data);
                        dialog.row3.setData(data);
                        dialog.row3.notifyDataSetChanged();
                    }

                    @Override
                    public void onGetFail() {

                    }
                });
            }

        }

        @Override
        public void onChose(MultiListChoseDialog dialog, Object col1, Object col2, Object col3) {
            CLog.d("选择了:" + col1 + ";" + col2 + ";" + col3);
            // A final choice needs the third column. The brand name is prefixed onto the goods
            // object's own name, and that goods becomes the only entry of the first category whose
            // name contains "机油".
            if (col3 != null) {
                CarStoreServerItem.Goods goods = (CarStoreServerItem.Goods) col3;
                CarStoreServerItem.Goods brand = (CarStoreServerItem.Goods) col1;
                goods.setName(brand.getName() + " " + goods.getName());
                for (CarStoreServerItem i : getDatas()) {
                    if (i.getName().contains("机油")) {
                        i.getGoods().clear();
                        i.getGoods().add(goods);
                        break;
                    }
                }
                // Rebuilding showdata makes fresh nodes, so all ticks and counts in the list are
                // reset.
                setDatas(getDatas());
                notifyDataSetChanged();
                dialog.dismiss();
            } else {
                NotifyUtil.toast(context, "请选择具体商品");
            }

        }
    };

    private MultiListChoseDialog.OnChoseListener luntaiDialogEvent = new MultiListChoseDialog.OnChoseListener() {

        @Override
        public void onUpdate(MultiListChoseDialog dialog, Object col1, Object col2, Object col3) {
            // Cascading loads: picking a brand fills the second column and empties the third,
            // since its entries belong to the earlier brand; picking a second-column entry then
            // fills the third with goods for that brand and model id. Example: brand A fills the
            // second column; then entry M fills the third for A and M.
            if (col1 != null && col2 == null) {
                CarStoreServerItem.Goods brand = (CarStoreServerItem.Goods) col1;
                CFHttp.getApi().getTyreGoods(1, brand.getId(), storeID, -1, 1, 1000, new TyreBrandListener() {
                    @Override
                    public void onGetSuccess(List<CarStoreServerItem.Goods> data) {
                        CLog.d("获取到的品牌:" + data);
                        dialog.row2.setData(data);
                        dialog.row2.notifyDataSetChanged();
                        dialog.row3.getData().clear();
                        dialog.row3.notifyDataSetChanged();
                    }

                    @Override
                    public void onGetFail() {

                    }
                });
            } else if (col2 != null && col3 == null) {
                CarStoreServerItem.Goods brand = (CarStoreServerItem.Goods) col1;
                CarStoreServerItem.Goods model = (CarStoreServerItem.Goods) col2;
                CFHttp.getApi().getTyreGoods(1, brand.getId(), storeID, model.getId(), 1, 1000, new TyreBrandListener() {
                    @Override
                    public void onGetSuccess(List<CarStoreServerItem.Goods> data) {
                        CLog.d("获取到的品牌:" + data);
                        dialog.row3.setData(data);
                        dialog.row3.notifyDataSetChanged();
                    }

                    @Override
                    public void onGetFail() {

                    }
                });
            }

        }

        @Override
        public void onChose(MultiListChoseDialog dialog, Object col1, Object col2, Object col3) {
            CLog.d("选择了:" + col1 + ";" + col2 + ";" + col3);
            if (col3 != null) {
                CarStoreServerItem.Goods spec = (CarStoreServerItem.Goods) col3;
                CarStoreServerItem.Goods model = (CarStoreServerItem.Goods) col2;
                CarStoreServerItem.Goods brand = (CarStoreServerItem.Goods) col1;
                // Example: brand "A", model "B" and spec "C" rename the spec to "A B C"; the
                // renamed spec replaces all goods of the first category whose name contains "轮胎".
                spec.setName(brand.getName() + " " + model.getName() + " " + spec.getName());
                for (CarStoreServerItem i : getDatas()) {
                    if (i.getName().contains("轮胎")) {
                        i.getGoods().clear();
                        i.getGoods().add((CarStoreServerItem.Goods) col3);
                        break;
                    }
                }
                // As in the other picker, this rebuild discards every tick and count.
                setDatas(getDatas());
                notifyDataSetChanged();
                dialog.dismiss();
            } else {
                NotifyUtil.toast(context, "请选择具体商品");
            }

        }
    };

    /**
     * Column headings are set before showing; once the dialog initialises it loads type 1 brands
     * for this store into the first column, and on failure nothing is loaded.
     */
    public void showLuntaiDialog() {
        final MultiListChoseDialog dialog = MultiListChoseDialog.newInstance(luntaiDialogEvent);
        dialog.setColumnInfo(" 选择品牌 ", "        选择型号        ", "选择规格");
        dialog.setOnInitListener(new MultiListChoseDialog.OnInitListener() {
            @Override
            public void onInit(MultiListChoseDialog dialog) {
                CFHttp.getApi().getTyreBrand(1, storeID, 1, 1000, new TyreBrandListener() {
                    @Override
                    public void onGetSuccess(List<CarStoreServerItem.Goods> data) {
                        CLog.d("获取到的品牌:" + data);
                        dialog.row1.setData(data);
                        dialog.row1.notifyDataSetChanged();
                    }

                    @Override
                    public void onGetFail() {

                    }
                });
            }
        });
        // Showing needs the activity's support fragment manager, which is why the adapter holds an
        // AppCompatActivity.
        dialog.show(context.getSupportFragmentManager(), "dialog");
    }

    /**
     * Uses type 2 brands and sets its two column headings inside onInit rather than before
     * showing.
     */
    public void showJiyouDialog() {
        final MultiListChoseDialog dialog = MultiListChoseDialog.newInstance(jiyouDialogEvent);
        dialog.setOnInitListener(new MultiListChoseDialog.OnInitListener() {
            @Override
            public void onInit(MultiListChoseDialog dialog) {
                dialog.setColumnInfo("选择品牌", "选择型号");
                CFHttp.getApi().getTyreBrand(2, storeID, 1, 1000, new TyreBrandListener() {
                    @Override
                    public void onGetSuccess(List<CarStoreServerItem.Goods> data) {
                        CLog.d("获取到的品牌:" + data);
                        dialog.row1.setData(data);
                        dialog.row1.notifyDataSetChanged();
                    }

                    @Override
                    public void onGetFail() {

                    }
                });
            }
        });

        dialog.show(context.getSupportFragmentManager(), "dialog");

    }

}
