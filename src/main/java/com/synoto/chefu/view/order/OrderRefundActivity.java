/*
 * Shows a refund request form for a single order and sends it to the server. open() puts the order
 * into the intent as JSON, and onCreate parses it back before binding the views, setting the
 * listeners and filling in the goods rows, store name and total. The goods-state dialog sets
 * refundType and its label. The picture selector returns a file path through onActivityResult. The
 * commit button calls refund(), which sends the order ID, the comment text, refundType and an
 * optional base64 photo to the refund API, then closes the screen when the HTTP code is 200.
 */
package com.synoto.chefu.view.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortafen.util.CLog;
import com.dortafen.util.PhoneUtil;
import com.dortafen.util.net.NetUtil;
import com.google.gson.Gson;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.OrderInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.view.SuangUtil;
import com.wildma.pictureselector.PictureSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderRefundActivity extends AppCompatActivity {

    private ImageButton btnBack;
    private ImageButton btnUpdatephoto;

    private TextView tvStoreName;
    private TextView tvWaiter;
    private LinearLayout llGoods;
    private LinearLayout btnChosestate;
    private TextView tvChosestate;
    private EditText etComm;
    private TextView tvOrderamount;
    private Button btnCommit;

    /**
     * Read back in onCreate from the intent that open() builds, which the system keeps when it
     * restores the screen. initData reads it with no null check.
     */
    private OrderInfo orderInfo;
    private List<String> photos =new ArrayList<>();
    /**
     * Goods state sent to the server: 1 is shown as not received and any other value as received
     * (see the label in initData). It starts at 1, so a user who never opens the dialog sends 1.
     */
    private int refundType = 1;
    /**
     * An empty value means no photo was picked. onActivityResult sets it and refund() reads it.
     */
    private String photoPath = "";

    public static final String PARAM_ORDERID="PARAM_ORDERID";
    /**
     * Intent extra key under which open() stores the order as a JSON string.
     */
    public static final String PARAM_ORDER="PARAM_ORDER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderrefund);
        // The order has to be parsed before initData runs, because initData reads it. initView has
        // to run before initListener and initData, because both use the view fields it assigns.
        orderInfo = new Gson().fromJson(getIntent().getStringExtra(PARAM_ORDER), OrderInfo.class);
        initView();
        initListener();
        initData();

    }

    private void initView() {
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        etComm = (EditText) findViewById(R.id.et_comm);
        btnUpdatephoto = (ImageButton) findViewById(R.id.btn_updatephoto);
        btnCommit = (Button) findViewById(R.id.btn_commit);
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        tvStoreName = (TextView) findViewById(R.id.tv_store_name);
        tvWaiter = (TextView) findViewById(R.id.tv_waiter);
        llGoods = (LinearLayout) findViewById(R.id.ll_goods);
        btnChosestate = (LinearLayout) findViewById(R.id.btn_chosestate);
        tvChosestate = (TextView) findViewById(R.id.tv_chosestate);
        etComm = (EditText) findViewById(R.id.et_comm);
        tvOrderamount = (TextView) findViewById(R.id.tv_orderamount);
        btnUpdatephoto = (ImageButton) findViewById(R.id.btn_updatephoto);
        btnCommit = (Button) findViewById(R.id.btn_commit);
    }

    private void initData() {
        // Clearing first means running this again replaces the goods rows instead of adding
        // copies.
        llGoods.removeAllViews();
        for(OrderInfo.DetailsBean i : orderInfo.getDetails()){
            // Each order detail gets its own holder. The holder's root view is added to the list
            // before the holder is filled with that detail's data.
            OrderAdapter.DetailHolder h = new OrderAdapter.DetailHolder(this);
            llGoods.addView(h.rootView);
            h.setData(this, i);
        }

        //  设置商家电话
        tvWaiter.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from the call helper is caught and ignored, so a failed call
                // leaves the screen unchanged.
                try {
                    SuangUtil.call(OrderRefundActivity.this, orderInfo.getStoreTel());
                } catch (Exception e){
                }
            }
        } );

        // The string concatenation means setText never gets null; a null name is shown as the text
        // "null".
        tvStoreName.setText("" + orderInfo.getStoreName() );
        tvOrderamount.setText("￥" + orderInfo.getTotalAmount());

        btnChosestate.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on every tap. Its callback stores the chosen type and
                // updates the label, and that type is used on the next commit.
                OrderRefundGoodsTypeDialog d = OrderRefundGoodsTypeDialog.newInstance( new OrderRefundGoodsTypeDialog.onChoseListener() {
                    @Override
                    public void onChose(int type) {
                        refundType = type;
                        tvChosestate.setText(type == 1 ? "未收到货" : "已收到货");
                    }
                });
                d.show( getSupportFragmentManager(), "dialog" );
            }
        } );

    }

    private void initListener() {
        btnBack.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        } );

        btnUpdatephoto.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 21 is the request code that onActivityResult checks to pick up the chosen image
                // path.
                PictureSelector.create(OrderRefundActivity.this, 21).selectPicture(true, 200, 200, 1, 1);
            }
        } );

        btnCommit.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refund();
            }
        } );
    }

    private void refund() {
        // The array stays empty if no photo was picked or the file could not be decoded into a
        // bitmap. The request is sent either way.
        JSONArray jsonImgs = new JSONArray();
        if(!TextUtils.isEmpty(photoPath)){
            Bitmap pic = PhoneUtil.getBitmapFromFile(photoPath);
            if(pic != null){
                String picBase = PhoneUtil.Bitmap2StrByBase64(pic);
                // The bitmap is freed as soon as it has been encoded, because from here on only
                // the base64 string is used.
                pic.recycle();
                JSONObject imgJson = new JSONObject();
                try {
                    imgJson.put("imgext", "jpg");
                    imgJson.put("imgbase", picBase);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonImgs.put(imgJson);
            }
        }
        // The comment is turned into a string by concatenation. The result arrives in a callback,
        // and toasts and finish() are run through runOnUiThread.
        CFHttp.getApi().refundOrder(orderInfo.getOrderID(),"" + etComm.getText(), refundType, jsonImgs, new NetUtil.HttpCallback() {
            @Override
            public void onHttpResult(int code, String result) {
                CLog.d("申请售后结果:" + result);
                // Only code 200 counts as success; the response body is only logged. On failure
                // the screen stays open, so the user can try again.
                final boolean success = (code == 200);
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        if(success){
                            NotifyUtil.toast( OrderRefundActivity.this, "申请售后成功, 请留意订单状态");
                            finish();
                        } else {
                            NotifyUtil.toast( OrderRefundActivity.this, "申请售后失败");
                        }
                    }
                } );

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 21 is the request code passed to PictureSelector
        if(requestCode == 21){
            // A null intent leaves any earlier photo in place. The result code is not checked.
            if(data == null){
                return;
            }
            photoPath = data.getStringExtra("image_Path");
            // The button shows the picked file as a preview of the image that refund() will send.
            btnUpdatephoto.setImageURI(Uri.fromFile( new File(photoPath) ) );
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * The order is passed in the intent, so a screen the system restores still has it.
     */
    public static void open(Context context, OrderInfo order) {
        Intent intent = new Intent(context, OrderRefundActivity.class);
        intent.putExtra(PARAM_ORDER, new Gson().toJson(order));
        context.startActivity(intent);
    }

}
