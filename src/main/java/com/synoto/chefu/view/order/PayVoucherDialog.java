/*
 * A bottom dialog that lists the vouchers usable for one order, lets the user tick at most one,
 * and reports the choice when it closes. newInstance puts the order in the arguments and the
 * preselected voucher in a field. onCreateView decodes the order, builds the views, sets up the
 * listeners and loads page 1. Pulling down reloads page 1 with 10 items per page. Stopping the
 * scroll at the last row fetches the next page and appends it. Every dismissal passes the
 * adapter's current selection, possibly null, to payListener.
 */
package com.synoto.chefu.view.order;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortafen.util.CLog;
import com.google.gson.Gson;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.OrderInfo;
import com.synoto.chefu.bean.VoucherInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.GetPayVoucherListener;
import com.synoto.chefu.view.base.BottomDialog;

import java.util.ArrayList;
import java.util.List;

public class PayVoucherDialog extends BottomDialog {
    private OrderInfo orderInfo;
    /**
     * The preselected voucher, handed to the adapter in initView. After that the live selection
     * lives in the adapter, and this field is not updated.
     */
    private VoucherInfo selectVoucher;
    private ImageView btnBack;
    private SwipeRefreshLayout srlContainer;
    private ListView lvVoucher;
    private TextView ivNovoucher;
    private PayVoucherAdapter adapter;
    /**
     * One-based number of the last page requested. refreshData sets it back to 1 and loadMoreData
     * raises it.
     */
    private int nowPage=1;
    /**
     * Set once a load-more page comes back empty. Nothing in this class clears it, and refreshData
     * does not clear it either.
     */
    private  boolean hasEnd=false;

    public PayVoucherDialog() {
        selectVoucher=null;
    }

    public OnChoseDialog getPayListener() {
        return payListener;
    }

    public void setPayListener(OnChoseDialog payListener) {
        this.payListener = payListener;
    }

    /**
     * Gets the final choice on each dismissal. If it is null, the choice is dropped.
     */
    OnChoseDialog payListener;

    /**
     * onChoseVoucher receives null when no voucher is ticked, so callers must treat null as "no
     * voucher".
     */
    interface OnChoseDialog {
        void onChoseVoucher(VoucherInfo voucherInfo);

        void onCancel();
    }



    /**
     * The only place the order is given. It is kept in the arguments, where onCreateView reads it,
     * so a dialog the framework recreates through the no-arg constructor still loads.
     */
    public static   PayVoucherDialog newInstance(OrderInfo orderInfo, VoucherInfo voucherInfo){
        PayVoucherDialog d = new PayVoucherDialog();
        Bundle args = new Bundle();
        args.putString(ARG_ORDER, new Gson().toJson(orderInfo));
        d.setArguments(args);
        // The voucher goes into a plain field rather than the arguments; initView later passes it
        // to the adapter.
        d.selectVoucher =voucherInfo;
        return d;

    }


    private static final String ARG_ORDER = "order";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This needs the arguments set by newInstance. Without them getArguments() returns null
        // and this line throws.
        orderInfo = new Gson().fromJson(getArguments().getString(ARG_ORDER), OrderInfo.class);
        View dialogView = inflater.inflate(R.layout.fragment_payvoucher, container, false);
        // initView must run before refreshData, because the request callback writes into the
        // adapter and the no-voucher hint that initView creates.
        initView(dialogView);
        initListener();
        refreshData();
        // Removes the dialog's title bar. The request has to come before the dialog's content is
        // set, which DialogFragment does only after onCreateView returns.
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
        srlContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // If the fragment is already detached, getActivity() is null. The exception is
                // swallowed, so that refresh is simply dropped.
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshData();
                        }
                    });
                } catch (Exception e) {

                }
            }
        });

        lvVoucher.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Toggles the tick by voucher code. Tapping the ticked voucher clears the
                // selection, and tapping any other row replaces it. Example: with A ticked,
                // tapping B selects B, and tapping B again leaves nothing selected.
                VoucherInfo clickInfo = adapter.getDatas().get(position);//更改勾选
                if(adapter.getSelectVoucher()!=null&&adapter.getSelectVoucher().getCode().equals(clickInfo.getCode())){
                    adapter.setSelectVoucher(null);
                } else{
                    adapter.setSelectVoucher(adapter.getDatas().get(position));
                }
                adapter.notifyDataSetChanged();
            }
        });
        lvVoucher.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Fires only when scrolling comes to rest. Example: with 10 rows, the next
                        // page loads when row index 9 is the last one visible.
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {//底部
                            CLog.d("data:到底部");
                            loadMoreData();

                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Logging only; paging is driven by onScrollStateChanged.
                CLog.d("data:" + firstVisibleItem + ";" + visibleItemCount + ";" + totalItemCount);
            }
        });

    }

    private void initView(View dialogView) {

        btnBack = (ImageView) dialogView.findViewById(R.id.btn_back);
        srlContainer = (SwipeRefreshLayout) dialogView.findViewById(R.id.srl_container);
        lvVoucher = (ListView) dialogView.findViewById(R.id.lv_voucher);

        adapter = new PayVoucherAdapter(getContext());
        adapter.setSelectVoucher(selectVoucher);
        lvVoucher.setAdapter(adapter);

         // Hint shown by refreshData when the first page is empty.
         ivNovoucher = (TextView) dialogView.findViewById(R.id.iv_novoucher);//无代金券时显示
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every way the dialog closes, including the back button, so the listener always
        // receives the latest tick.
        super.onDismiss(dialog);
        if(payListener!=null){
            payListener.onChoseVoucher(adapter.getSelectVoucher());
        }

    }

    private void refreshData() {
        nowPage=1;
        // The fixed arguments are passed unchanged. Only the order id, total amount, page number
        // and page size of 10 vary.
        CFHttp.getApi().getUsableVoucher(0, 0, orderInfo.getOrderID(), orderInfo.getTotalAmount(), nowPage, 10, new GetPayVoucherListener(getContext()) {

            @Override
            public void onGetSuccess(List<VoucherInfo> datas) {
                // A null or empty first page shows the no-voucher hint. A null one reaches the
                // adapter as an empty list.
                if (datas == null || datas.size() == 0) {
                    ivNovoucher.setVisibility(View.VISIBLE);
                } else {
                    ivNovoucher.setVisibility(View.GONE);
                }
                // The list is replaced rather than appended, so a refresh drops every page loaded
                // before it.
                adapter.setDatas(datas == null ? new ArrayList<VoucherInfo>() : datas);
                adapter.notifyDataSetChanged();
                // The spinner is stopped only here, on success.
                srlContainer.setRefreshing(false);
            }
        });
    }

        /**
         * Stops for good after any page comes back empty. The page number goes up before the
         * request, so page 2 asks for items 11 to 20, and down again when the request fails.
         */
        private void loadMoreData(){
        // No request is sent once an empty page has been seen.
        if(hasEnd){
            return;
        }
        nowPage++;
            CFHttp.getApi().getUsableVoucher(0, 0, orderInfo.getOrderID(), orderInfo.getTotalAmount(), nowPage, 10, new GetPayVoucherListener(getContext()) {

                @Override
                public void onGetFail() {
                    // A failed page is given back: the next bottom hit asks for it again.
                    nowPage--;
                }

                @Override
                public void onGetSuccess(List<VoucherInfo> datas) {
                    // An empty page leaves nowPage raised, so the page number stays at the empty
                    // page.
                    if (datas == null || datas.size() == 0) {//没有了
                        NotifyUtil.toast(getActivity(),"没有更多数据");
                        hasEnd=true;
                    } else {
                        // Appends to the adapter's own list in place, which relies on getDatas
                        // returning the live list rather than a copy.
                        adapter.getDatas().addAll(datas);
                        adapter.notifyDataSetChanged();
                    }

                }
            });

    }
}
