/*
 * Shows a shopping trolley as one flat list in which each store becomes a header row followed by
 * rows for its goods, all held as DNode wrappers in showdata in that order. setDatas builds the
 * list from TrolleyStoreInfo objects plus optional per-goods counts. getView binds header rows
 * through RootHolder and goods rows through ItemHolder, picked by getItemViewType. Check marks and
 * quantities live on the DNode objects; checkAll, checkNone and the row buttons change them and
 * report each change through OnCheckItemChangeListener.onCheckChange. getNeedBuyGoods reads the
 * checked goods rows back out as a MallBuyEvent.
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

public class MallOrderItemAdapter2 extends BaseAdapter {
    /**
     * Stays null until setOnChangeListener is called, and checkAll, checkNone and the row click
     * handlers call it without a null check, so it must be set before any of them run.
     */
    private OnCheckItemChangeListener changeListener=null;
    public List<TrolleyStoreInfo> datas=new ArrayList<>();
    /**
     * datas holds the store objects whose goods lists removeData edits in place. showdata is the
     * flattened row list, and it must keep each store's goods rows directly after that store's
     * header, because RootHolder's click handler and removeData both work from that order.
     */
    public List<DNode> showdata=new ArrayList<>();
    public AppCompatActivity context;

    public MallOrderItemAdapter2(AppCompatActivity context) {
        this.context=context;
    }

    public OnCheckItemChangeListener getChangeListener() {
        return changeListener;
    }

    public void setOnChangeListener(OnCheckItemChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Shared by every header row's root view; its empty body means a tap on a header does nothing.
     */
    private View.OnClickListener rootClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {}
    };

    /**
     * Header rows are marked as well. A zero count is raised to 1 because getNeedBuyGoods skips
     * rows whose count is 0; for example, a goods row at count 0 becomes checked with count 1.
     */
    public void checkAll(){
        for(DNode i:showdata){
            if(!i.isCheck){
                if(i.count==0)
                    i.count=1;
                i.setCheck(true);
            }
        }
        notifyDataSetChanged();
        changeListener.onCheckChange();
    }
    /**
     * Only the flags are cleared and counts are kept, so a later checkAll brings back the earlier
     * quantities.
     */
    public void checkNone(){
        for(DNode i:showdata){
            if(i.isCheck){
                i.setCheck(false);
            }
        }
        notifyDataSetChanged();
        changeListener.onCheckChange();
    }


    public List<TrolleyStoreInfo> getDatas() {
        return datas;
    }

    /**
     * Keeps the given list itself and rebuilds showdata from it, but does not call
     * notifyDataSetChanged, so the caller must. For example, two stores with 2 and 1 goods give
     * five rows: header, goods, goods, header, goods.
     */
    public void setDatas(List<TrolleyStoreInfo> datas, Map<TrolleyGoodsInfo,Integer> counts) {
        this.datas = datas;
        this.showdata.clear();

        for(TrolleyStoreInfo i:this.datas){
            DNode tmpParent=new DNode(i);
            tmpParent.setOpen(true);
            showdata.add(tmpParent);
            showdata.addAll( DNode.createList(tmpParent,i.getGoods(),counts));
        }
    }



    /**
     * Header rows are ignored. For a goods row, the row is dropped from showdata, and goods with
     * the same mid are dropped from the store in datas whose id equals the goods' storesid. A
     * store left with no goods is removed together with its header row.
     */
    public void removeData(int showDataIndex) {
        if(showdata.get(showDataIndex).getData() instanceof TrolleyStoreInfo)
            return;

        DNode showItem=showdata.get(showDataIndex);
        TrolleyGoodsInfo goods=showItem.getData();
        TrolleyStoreInfo removeStore=null;

        showdata.remove(showDataIndex);
        for(TrolleyStoreInfo i:datas){
             if(goods.getStoresid() != i.getId())
                 continue;

            for(int m=0;m<i.getGoods().size();m++){
                if(i.getGoods().get(m).getMid()==goods.getMid()){
                    i.getGoods().remove(m);
                }
            }
            if(i.getGoods().size()==0){
                removeStore=i;
            }
            break;
        }
        if(removeStore!=null){
            datas.remove(removeStore);
            // the emptied store's header row sits just before its last goods row
            if(showDataIndex>=1){
                showdata.remove(showDataIndex-1);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Header rows are type 0 and goods rows are type 1. With getViewTypeCount returning 2, the
     * ListView only hands getView a recycled view of the same type, so the tag cast there matches
     * the holder class.
     */
    @Override
    public int getItemViewType(int position) {
        if(showdata.get(position).getData() instanceof TrolleyStoreInfo){
            return 0;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return  2;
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
        // The id is just the position, so a row's id shifts when removeData removes rows above it.
        return position;
    }
    /**
     * A new holder inflates its layout and stores itself as the view's tag, and a recycled view
     * gets its holder back from that tag. setData runs on every call, so reused views always show
     * the current row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(getItemViewType(position)==0){
            RootHolder holder=null;
            if(convertView==null){
                holder=new RootHolder(context);
                convertView=holder.rootView;
            }else{
                holder= (RootHolder) convertView.getTag();
            }
            holder.setData(showdata.get(position),position);
        }else {
            ItemHolder holder=null;
            if(convertView==null){
                holder=new ItemHolder(context);
                convertView=holder.rootView;
            }else{
                holder= (ItemHolder) convertView.getTag();
            }
            holder.setData(showdata.get(position),position);
        }
        return convertView;
    }

    /**
     * Only checked goods rows with a count above 0 are taken; header rows are excluded by the type
     * test. For example, a checked row at count 3 puts goods→3, while a checked row at count 0 is
     * left out. Because the map is keyed by the goods object, equal goods on two rows keep the
     * later count.
     */
    public MallBuyEvent getNeedBuyGoods(){
        MallBuyEvent event=new MallBuyEvent();
        Map<TrolleyGoodsInfo,Integer> result=new HashMap<>();
        Map<TrolleyGoodsInfo,String> attrs=new HashMap<>();
        for(DNode i:showdata){
          if(i.isCheck&&i.count>0&&!(i.getData() instanceof TrolleyStoreInfo)){
              TrolleyGoodsInfo goods=i.getData();
              result.put( goods,i.getCount());

              if(i.parent==null ||  i.parent.attrs==-1){
                  continue;
              }

              TrolleyStoreInfo parent= (TrolleyStoreInfo) i.parent.data;
          }

        }
        event.setBuyItem(result);
        event.setGoodsAttr(attrs);
        return event;
    }

    /**
     * Wraps either a store (header row) or a goods item (goods row) together with its selection
     * state. The outer adapter reads and writes these private fields directly, which Java allows
     * for nested classes.
     */
    public static class DNode{
        private Object data;
        private boolean isOpen=true;
        private boolean isCheck=false;
        /**
         * Quantity ordered for a goods row; header rows keep 0.
         */
        private int count=0;
        private int attrs=-1;
        /**
         * Points to the store header node for goods rows and stays null for headers.
         */
        private DNode parent;
        DNode(Object data){
            this.data=data;
        }

        /**
         * A null list gives an empty result. Each item becomes a checked node under parent, with
         * its count taken from counts when that map has the item and 1 otherwise. For example,
         * counts {g1:3} with goods [g1, g2] gives g1 count 3 and g2 count 1.
         */
        public static final List<DNode> createList(DNode parent,List data, Map<TrolleyGoodsInfo,Integer> counts){
            List<DNode> result=new ArrayList<>();
            if(data==null){
                return result;
            }

            for(int i=0;i<data.size();i++){
                DNode node=new DNode( data.get(i));

                if(counts!=null&&counts.containsKey(node.getData())){
                   node.setCount(counts.get(node.getData()));
                }else{
                    node.setCount(1);
                }
                node.parent=parent;
                node.setCheck(true);
                result.add(node);
            }
            return result;
        }

        /**
         * The cast is unchecked, so the caller's target type decides the type; a mismatch only
         * fails with ClassCastException when the result is assigned.
         */
        public <T>T getData() {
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
     * Binds one goods row. node and index are replaced on each setData, and the click handlers
     * read node when they fire, so a recycled view always acts on the row it currently shows.
     */
    public class ItemHolder{
        public View rootView;
        private CheckBox cbBuy;
        private ImageView ivImage;
        private TextView tvGoodname;
        private TextView tvContent;
        private TextView tvAmount;
        private Button btnSub;
        private TextView tvCount;
        private Button btnAdd;
        private TextView tvOprice;

        private int index;
        private DNode node;
        public ItemHolder(Context context){
            this.rootView=rootView;
            this.rootView= LayoutInflater.from(context).inflate(R.layout.item_trolley_2,null);
            this.rootView.setTag(this);
            initView(this.rootView);
        }
        /**
         * An empty image URL hides the image view. Otherwise the image loader fills it
         * asynchronously.
         */
        public void setData(DNode item, int index){
            this.index=index;
            this.node=item;
            TrolleyGoodsInfo goodsInfo= item.getData();
            if(TextUtils.isEmpty(goodsInfo.getImgurl()))
                ivImage.setVisibility(View.GONE);
            else {
                ImageLoader.getInstance().displayImage(goodsInfo.getImgurl(),ivImage,ImageLoaderConfig.getStoreConfig(context));
                ivImage.setVisibility(View.VISIBLE);
            }
            tvGoodname.setText(""+goodsInfo.getName());
            tvContent.setText(""+goodsInfo.getAttr());
            tvAmount.setText("￥"+ goodsInfo.getAmount());
            tvCount.setText(""+item.count);
            cbBuy.setChecked(item.isCheck);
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

            cbBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Updates the node and the count text directly without notifyDataSetChanged;
                    // checking a row whose count is 0 or less sets it to 1.
                    node.isCheck=!node.isCheck;
                    if(node.isCheck&&node.count<=0)
                        node.count=1;
                    tvCount.setText(""+node.count);
                    changeListener.onCheckChange();
                }
            });

            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No upper limit is enforced. Since the count is at least 1 after the
                    // increment, the row always ends up checked; for example, count 0 becomes 1
                    // and the checkbox turns on.
                    node.count++;
                    if(node.count>=1){
                        node.isCheck=true;
                        cbBuy.setChecked(true);
                    }
                    tvCount.setText(""+node.getCount());
                    changeListener.onCheckChange();
                }
            });
            btnSub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrolleyGoodsInfo good = node.getData();
                    // A count of 1 or less is left unchanged, so this button cannot take a row
                    // below 1.
                    if (node.getCount() > 1) {
                        node.count--;
                        tvCount.setText("" + node.count);
                    }
                    // The listener is told even when the count was left unchanged.
                    changeListener.onCheckChange();
                }
            });
            // The checkbox is hidden, so a row's selection comes from createList, checkAll and
            // checkNone, and from the add button checking it.
            cbBuy.setVisibility(View.GONE);
        }
    }

    /**
     * Binds one store header row; index is its position in showdata, kept up to date by setData.
     */
    public class RootHolder {
        public View rootView;
        private CheckBox cbBuy;
        private TextView tvItemname;
        private TextView tvTip;
        private TextView tvStrs;
        private ImageView ivImg;

        private int index;

        public RootHolder(Context context){
            this.rootView=rootView;
            this.rootView= LayoutInflater.from(context).inflate(R.layout.item_trolley_1,null);
            this.rootView.setTag(this);
            this.rootView.setOnClickListener(rootClick);
            initView(this.rootView);

            cbBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Spreads the store's new check state to the rows after the header, one row
                    // per entry in the store's goods list. For example, a header at index 4 with 2
                    // goods sets rows 5 and 6. This only works while those rows directly follow
                    // the header in the same number, which setDatas and removeData both keep.
                    DNode storeNode=showdata.get(index);
                    storeNode.isCheck=!storeNode.isCheck;
                    boolean isCheck = storeNode.isCheck;
                    TrolleyStoreInfo storeInfo= storeNode.getData();
                    List<TrolleyGoodsInfo> goods=storeInfo.getGoods();
                    if(goods!=null){
                        for(int i=0;i<goods.size();i++){
                            DNode item=showdata.get(i+1+index);
                            item.isCheck=isCheck;
                            if(isCheck){
                                if(item.count<=0)
                                item.count=1;
                            }
                        }
                    }

                    notifyDataSetChanged();
                    changeListener.onCheckChange();
                }
            });

            tvStrs.setVisibility(View.INVISIBLE);
            tvTip.setVisibility(View.INVISIBLE);

            cbBuy.setVisibility(View.GONE);
        }
        /**
         * Records the row position that the checkbox handler uses to find this store in showdata.
         */
        public void setData(DNode item,int index){
            TrolleyStoreInfo storeInfo= item.getData();
            this.index=index;
            ImageLoader.getInstance().displayImage(storeInfo.getIcon(),ivImg,ImageLoaderConfig.getStoreConfig(context));
            tvItemname.setText(""+storeInfo.getName());
            cbBuy.setChecked(item.isCheck);
        }

        private void initView(View rootView) {
            cbBuy = (CheckBox) rootView.findViewById(R.id.cb_buy);
            tvItemname = (TextView) rootView.findViewById(R.id.tv_itemname);
            tvTip = (TextView) rootView.findViewById(R.id.tv_tip);
            tvStrs = (TextView) rootView.findViewById(R.id.tv_strs);
            ivImg = (ImageView) rootView.findViewById(R.id.iv_img);
        }
    }

    /**
     * Callbacks to the host. onCheckChange fires after each change to selection or quantity made
     * through this adapter.
     */
    public interface OnCheckItemChangeListener{
        void onCheckChange();
        void onRemove(TrolleyGoodsInfo good);
    }
}
