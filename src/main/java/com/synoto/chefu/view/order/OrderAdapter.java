/*
 * Shows one card per order in a list and wires each card's action buttons to the order's current
 * status. getView reuses a recycled row through the Holder kept in that row's tag, or inflates a
 * new one, and then Holder.setData rebuilds the whole card for the order at that position. setData
 * first hides every action button, refills the nested goods area with one DetailHolder row per
 * order detail, and then switches on the order status to set the state text and show and wire only
 * the buttons for that status. The button handlers cast the adapter's context to OrderActivity, to
 * show the cancel sheet on its fragment manager and to call refreshData after a change, so the
 * adapter must be built with that activity.
 */
package com.synoto.chefu.view.order;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortafen.util.image.ImageLoaderConfig;
import com.dortafen.util.net.NetUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.OrderInfo;
import com.synoto.chefu.http.CFHttp;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends BaseAdapter {
    public Context context;
    /**
     * Starts empty, so getCount returns 0 until setDatas is called; setDatas stores the caller's
     * list itself, so later changes to that list appear after notifyDataSetChanged.
     */
    public List<OrderInfo> datas = new ArrayList<>();

    public List<OrderInfo> getDatas() {
        return datas;
    }

    /**
     * Does not notify the list view; the caller must call notifyDataSetChanged after swapping the
     * data.
     */
    public void setDatas(List<OrderInfo> datas) {
        this.datas = datas;
    }

    public OrderAdapter(Context context) {
        this.context = context;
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
        // The id is the position, so ids are not stable when orders are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder h;
        // A null convertView means no row can be reused, so a new Holder inflates one and tags it;
        // otherwise the holder is read back from the tag, which works because every row this
        // adapter returns came from a Holder constructor.
        if (convertView == null) {
            h = new Holder();
        } else {
            h = getHolder(convertView);
        }
        // Called on reused holders too, so setData must reset everything an earlier order may have
        // set on this row.
        h.setData(datas.get(position));
        return h.rootView;
    }

    public Holder getHolder(View v) {
        return (Holder) v.getTag();
    }


    /**
     * Not static, because it inflates and starts screens with the outer adapter's context.
     */
    public class Holder {
        public View rootView;
        private CheckBox cbBuy;
        private TextView tvStoreName;
        private TextView tvOrderstate;
        private LinearLayout llGoods;
        private TextView tvOrderServerstate;
        private Button btnCancel;
        private Button btnPay;
        private Button btnReceive;
        private Button btnComm;
        private Button btnRefund;

        public Holder() {
            // With a null parent the root's layout_ attributes from the XML are not applied; the
            // list view gives the row its own layout params.
            this.rootView = LayoutInflater.from(context).inflate(R.layout.item_order, null);
            // The tag links the row view back to this holder, which is what getHolder relies on
            // when the row is recycled.
            rootView.setTag(this);
            initView();
        }

        public void setData(final OrderInfo info) {
            // Every button is hidden first because a recycled row may still show buttons for the
            // order it displayed before; each status case below makes visible only its own
            // buttons.
            btnReceive.setVisibility(View.GONE);
            btnPay.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
            btnComm.setVisibility(View.GONE);
            btnRefund.setVisibility(View.GONE);

            tvOrderServerstate.setVisibility(View.INVISIBLE);
            // The empty-string prefix turns the name into a String, so a null store name shows as
            // the text "null".
            tvStoreName.setText("" + info.getStoreName());


            btnCancel.setVisibility(View.GONE);
            btnPay.setVisibility(View.GONE);

            // Clears the goods rows of the previous order; a new DetailHolder is inflated for each
            // detail on every bind, so these inner rows are never reused.
            llGoods.removeAllViews();
            for (OrderInfo.DetailsBean project : info.getDetails()) {
                DetailHolder holder = new DetailHolder(context);
                llGoods.addView(holder.rootView);
                holder.setData(context, project);
            }
            String[] typeNames = new String[]{"全部", "预约", "代付款", "待收货", "待评价", "退货/售后"};
            int[] typeStatus = new int[]{-1, 7, 1, 2, 99, 4};
            // Each status gets its own state text and buttons; a status not listed falls to
            // default, and status 4 shows no button at all because of the reset above.
            switch (info.getOrderStatus()) {
                case 1://待付款
                    tvOrderstate.setText("等待付款");
                    btnCancel.setVisibility(View.VISIBLE);
                    btnPay.setVisibility(View.VISIBLE);
                    // setOnClickListener replaces the listener from an earlier bind, so each
                    // handler acts on the order captured in this call.
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The sheet gets only the order id; on success the activity reloads
                            // its data, which redraws this card with the new status.
                            OrderCancelDialog dialog = OrderCancelDialog.newInstance(info.getOrderID(), new OrderCancelDialog.OnCancelOrderListener() {
                                @Override
                                public void onCancelSuccess() {
                                    ((OrderActivity) context).refreshData();
                                }
                            });
                            dialog.show(((OrderActivity) context).getSupportFragmentManager(), "dialog");
                        }
                    });
                    btnPay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Paying opens the order detail screen, which takes the id as a
                            // string.
                            OrderInfoActivity.openOrder(context, "" + info.getOrderID());
                        }
                    });
                    break;
                case 2://待收货
                    btnReceive.setVisibility(View.VISIBLE);
                    tvOrderstate.setText("待收货");
                    btnReceive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sends a status change with the value 3 for this order; only an HTTP
                            // 200 reply shows a toast and refreshes, the body is not checked, and
                            // any other code leaves the card unchanged and shows nothing.
                            CFHttp.getApi().changeOrder(info.getOrderID(), 3, new NetUtil.HttpCallback() {
                                @Override
                                public void onHttpResult(int code, String result) {
                                    if (code == 200) {
                                        NotifyUtil.toast(context, "收货成功");
                                        ((OrderActivity) context).refreshData();
                                    }
                                }
                            });
                        }
                    });
                    break;
                case 99://待评价
                    // This status shows two buttons: one opens the review screen with the full
                    // order, the other opens the refund screen.
                    btnComm.setVisibility(View.VISIBLE);
                    tvOrderstate.setText("待评价");
                    btnComm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderGradeActivity.open(context, info);
                        }
                    });
                    btnRefund.setVisibility(View.VISIBLE);
                    btnRefund.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            OrderRefundActivity.open(context, info);
                        }
                    });
                    break;
                case 7:
                    tvOrderstate.setText("预约");
                    // Only the cancel button appears here, with the same sheet and refresh flow as
                    // status 1.
                    btnCancel.setVisibility(View.VISIBLE);
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderCancelDialog dialog = OrderCancelDialog.newInstance(info.getOrderID(), new OrderCancelDialog.OnCancelOrderListener() {
                                @Override
                                public void onCancelSuccess() {
                                    ((OrderActivity) context).refreshData();
                                }
                            });
                            dialog.show(((OrderActivity) context).getSupportFragmentManager(), "dialog");
                        }
                    });
                    break;
                case 4:
                    tvOrderstate.setText("售后中");
                    break;
                default:
                    // Any other status, including values this switch does not list, gets this
                    // state text.
                    tvOrderstate.setText("已评价");
                    btnRefund.setVisibility(View.GONE);
                    btnRefund.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            OrderRefundActivity.open(context, info);
                        }
                    });
                    break;
            }
        }

        /**
         * Looks up each child view once per holder, so setData can run on every bind without
         * searching the view tree again.
         */
        private void initView() {
            cbBuy = (CheckBox) rootView.findViewById(R.id.cb_buy);
            tvStoreName = (TextView) rootView.findViewById(R.id.tv_store_name);
            tvOrderstate = (TextView) rootView.findViewById(R.id.tv_orderstate);
            llGoods = (LinearLayout) rootView.findViewById(R.id.ll_goods);
            tvOrderServerstate = (TextView) rootView.findViewById(R.id.tv_order_serverstate);
            btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);
            btnPay = (Button) rootView.findViewById(R.id.btn_pay);
            btnReceive = (Button) rootView.findViewById(R.id.btn_receive);
            btnComm = (Button) rootView.findViewById(R.id.btn_comm);
            btnRefund = (Button) rootView.findViewById(R.id.btn_refund);
        }
    }

    /**
     * Static and given the context explicitly, because it needs nothing from the adapter; it
     * builds one goods row inside an order card.
     */
    public static class DetailHolder {
        public View rootView;
        private ImageView ivImage;
        private TextView tvGoodname;
        private TextView tvContent;
        private TextView tvGoodCount;
        private TextView tvAmount;

        public DetailHolder(Context context) {
            this.rootView = LayoutInflater.from(context).inflate(R.layout.item_order_goods2, null);
            rootView.setTag(this);
            initView();
        }

        public void setData(Context context, OrderInfo.DetailsBean info) {
            // A null or empty image URL hides the image but keeps its space (INVISIBLE, not GONE),
            // so the text columns stay aligned across rows.
            if (TextUtils.isEmpty(info.getGoodsImg())) {
                ivImage.setVisibility(View.INVISIBLE);
            } else {
                ivImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(info.getGoodsImg(), ivImage, ImageLoaderConfig.getStoreConfig(context));
            }
            tvGoodname.setText("" + info.getName());
            // The extra content line is always hidden in this row.
            tvContent.setVisibility(View.INVISIBLE);
            // For example, a num of 3 and an amount of 12.5 produce the count text with 3 in it
            // and "￥12.5".
            tvGoodCount.setText("共" + info.getNum() + "件");
            tvAmount.setText("￥" + info.getAmount());
        }

        private void initView() {
            ivImage = (ImageView) rootView.findViewById(R.id.iv_image);
            tvGoodname = (TextView) rootView.findViewById(R.id.tv_goodname);
            tvContent = (TextView) rootView.findViewById(R.id.tv_content);
            tvGoodCount = (TextView) rootView.findViewById(R.id.tv_goodCount);
            tvAmount = (TextView) rootView.findViewById(R.id.tv_amount);
        }
    }

}
