/*
 * A bottom dialog where the user picks one attribute variant of a goods item and a quantity, then
 * hands both to a listener. newInstance keeps the goods in a field and as JSON in the arguments.
 * onCreateView reads it back from the JSON when the field is empty, finds the views, wires the
 * listeners, selects the first variant and draws the tags. Tapping a tag switches the variant and
 * redraws every tag so only the chosen one is orange. Commit passes the variant and count to the
 * listener and closes the dialog.
 */
package com.synoto.chefu.view.mall;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.dortafen.util.image.ImageLoaderConfig;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.MallGoodsInfo;
import com.synoto.chefu.view.base.BottomDialog;

/**
 * 选择商品属性
 */
public class GoodsTypeDialog extends BottomDialog {


    private ImageView ivGoodsImg;
    private ImageView btnBack;
    private TextView tvAmount;
    private TextView tvGoodcode;
    private TagContainerLayout tgTags;
    private Button btnSub;
    private Button btnAdd;
    private TextView tvCount;
    private Button btnCommit;
    private MallGoodsInfo goodsInfo;
    private MallGoodsInfo.AttrsBean selectGoods;
    /**
     * Starts at 1 and the minus button never takes it below 1; it is not reset when another tag is
     * picked, so the quantity carries over between variants.
     */
    private int selectCount = 1;

    public OnGoodsCheckListener getGoodsCheckListener() {
        return goodsCheckListener;
    }

    public void setGoodsCheckListener(OnGoodsCheckListener goodsCheckListener) {
        this.goodsCheckListener = goodsCheckListener;
    }

    //商品选择事件
    private OnGoodsCheckListener goodsCheckListener = null;


    /**
     * Use this rather than the constructor so the goods are set both in the field and in the
     * arguments.
     */
    public static GoodsTypeDialog newInstance(MallGoodsInfo goodsInfo) {
        GoodsTypeDialog dialog = new GoodsTypeDialog();
        dialog.goodsInfo = goodsInfo;
        // Kept in the arguments too, so a dialog recreated after a rotation or restore has it.
        Bundle args = new Bundle();
        args.putString("goods_info", new Gson().toJson(goodsInfo));
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The field is null when the framework rebuilt the dialog through its no-argument
        // constructor, so the goods are parsed back from the saved JSON.
        if (goodsInfo == null) {
            goodsInfo = new Gson().fromJson(getArguments().getString("goods_info"), MallGoodsInfo.class);
        }
        View dialogView = inflater.inflate(R.layout.dialog_goods_types, container, false);
        initView(dialogView);
        initListener();
        // Requires at least one entry in getAttrs(); an empty list makes get(0) throw. It runs
        // after initView because loadGoodsInfo writes into the found views.
        selectGoods = goodsInfo.getAttrs().get(0);
        loadGoodsInfo(selectGoods);
        initData();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialogView;
    }

    private void initListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tgTags.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                // The tag position matches the index in getAttrs() because initData adds one tag
                // per variant in list order.
                selectGoods = goodsInfo.getAttrs().get(position);
                loadGoodsInfo(selectGoods);
                // All tags are rebuilt, not just recoloured, because a tag's colours are fixed
                // when it is added.
                initData();
            }

            @Override
            public void onTagLongClick(int position, String text) {

            }
        });
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCount++;
                tvCount.setText(selectCount + "");
            }
        });
        btnSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At a count of 1, pressing minus leaves it at 1 and only re-renders the text.
                if (selectCount > 1) {
                    selectCount--;
                }
                tvCount.setText(selectCount + "");
            }
        });
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectGoods!=null){
                if (selectCount < 1) {
                    NotifyUtil.toast(getContext(), "商品数量不足");
                } else {
                    // The dialog closes even when no listener is set, so the selection is then
                    // simply dropped.
                    if (goodsCheckListener != null) {
                        goodsCheckListener.onCheckGoods(selectGoods, selectCount);
                    }
                    dismiss();
                }
                }
            }
        });
    }

    private void initView(View dialogView) {
        ivGoodsImg = (ImageView) dialogView.findViewById(R.id.iv_goods_img);
        btnBack = (ImageView) dialogView.findViewById(R.id.btn_back);
        tvAmount = (TextView) dialogView.findViewById(R.id.tv_amount);
        tvGoodcode = (TextView) dialogView.findViewById(R.id.tv_goodcode);
        tgTags = (TagContainerLayout) dialogView.findViewById(R.id.tg_tags);
        btnSub = (Button) dialogView.findViewById(R.id.btn_sub);
        tvCount = (TextView) dialogView.findViewById(R.id.tv_count);
        btnAdd = (Button) dialogView.findViewById(R.id.btn_add);
        btnCommit = (Button) dialogView.findViewById(R.id.btn_commit);
    }

    /**
     * Clears and re-adds every tag. The container colours are set just before each addTag, so each
     * tag keeps the colours in force when it was added.
     */
    private void initData() {
        tgTags.removeAllTags();
        tvCount.setText(selectCount + "");

        for (MallGoodsInfo.AttrsBean attr : goodsInfo.getAttrs()) {
            // This is a reference comparison; it works because selectGoods is always an element
            // taken from this same getAttrs() list.
            if (attr == selectGoods) {
                tgTags.setTagTextColor(getResources().getColor(R.color.color_orange));
                tgTags.setTagBorderColor(getResources().getColor(R.color.color_orange));
            } else {
                tgTags.setTagBorderColor(Color.parseColor("#999999"));
                tgTags.setTagTextColor(Color.parseColor("#999999"));
            }
            tgTags.addTag(attr.getName());
        }

    }

    /**
     * Also stores data as the current selection, then shows its image, price and id.
     */
    private void loadGoodsInfo(MallGoodsInfo.AttrsBean data) {
        selectGoods = data;
        ImageLoader.getInstance().displayImage(data.getImgurl(), ivGoodsImg, ImageLoaderConfig.getStoreConfig(getContext()));
        tvAmount.setText("¥" + data.getAmount());
        tvGoodcode.setText("商品编号: " + data.getId());
    }

    /**
     * 商品回调接口
     */
    interface OnGoodsCheckListener {
        /**
         * Receives the chosen variant and a count of at least 1.
         */
        void onCheckGoods(MallGoodsInfo.AttrsBean goods, int count);
    }
}
