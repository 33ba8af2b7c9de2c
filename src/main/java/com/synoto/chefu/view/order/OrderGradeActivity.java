/*
 * Collects a star rating, a comment, an anonymous flag and optional photos for one order, and
 * posts them as a store review. onCreate parses the order from JSON in the intent, then runs
 * initView, initListener and initData in that order, because the other two use the views and the
 * adapter that initView creates. Picked photo paths go into the grid adapter through
 * onActivityResult. Commit shows a progress indicator and runs saveEvaluation on a new thread,
 * which base64-encodes each photo, sends the request and hands the HTTP result back to the UI
 * thread through onCommEnd, where success closes the screen and failure only hides the progress.
 */
package com.synoto.chefu.view.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.dortafen.util.CLog;
import com.dortafen.util.PhoneUtil;
import com.dortafen.util.image.ImageLoaderConfig;
import com.dortafen.util.net.NetUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.OrderInfo;
import com.synoto.chefu.http.CFHttp;
import com.wildma.pictureselector.PictureSelector;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Review screen for one order. The order arrives in the intent that open builds.
 */
public class OrderGradeActivity extends AppCompatActivity {
    public static final String PARAM_ORDERID = "PARAM_ORDERID";
    public static final String PARAM_ORDER = "PARAM_ORDER";
    private ImageButton btnBack;
    private ImageView ivOrder;
    private RatingBar rbGrade;
    private EditText etComm;
    private GridView gvPhotos;
    private ImageButton btnUpdatephoto;
    private Button btnCommit;
    /**
     * Read back from the intent, which the system keeps when it restores the screen. It is null if
     * the activity is started any other way, and initData would then throw.
     */
    private OrderInfo orderInfo;
    private CheckBox cbNoname;
    /**
     * The photo paths actually sent are the adapter's list, read in saveEvaluation and filled in
     * onActivityResult.
     */
    private List<String> photos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ordergrade);
        orderInfo = new Gson().fromJson(getIntent().getStringExtra(PARAM_ORDER), OrderInfo.class);

        initView();
        initListener();
        initData();
    }


    private void initView() {
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        ivOrder = (ImageView) findViewById(R.id.iv_order);
        rbGrade = (RatingBar) findViewById(R.id.rb_grade);
        LayerDrawable stars = (LayerDrawable) rbGrade.getProgressDrawable();
        // Tints layer 2 of the rating bar's progress drawable, the layer that draws the filled
        // stars, so only the selected stars take the colour.
        stars.getDrawable(2).setColorFilter(Color.parseColor("#fb4f27"), PorterDuff.Mode.SRC_ATOP);
        etComm = (EditText) findViewById(R.id.et_comm);
        gvPhotos = (GridView) findViewById(R.id.gv_photos);
        btnUpdatephoto = (ImageButton) findViewById(R.id.btn_updatephoto);
        cbNoname = (CheckBox) findViewById(R.id.cb_noname);
        btnCommit = (Button) findViewById(R.id.btn_commit);
        // Created here because both the photo listeners and onActivityResult use this adapter.
        adapter = new UploadPicAdapter(this);
        gvPhotos.setAdapter(adapter);


    }

    private void initData() {
        // Only the first detail's image is shown; with no details, or a first detail without an
        // image, the view keeps whatever the layout gives it.
        if (orderInfo.getDetails() != null && orderInfo.getDetails().size() > 0) {
            OrderInfo.DetailsBean project = orderInfo.getDetails().get(0);
            if (!TextUtils.isEmpty(project.getGoodsImg())) {
                ImageLoader.getInstance().displayImage(project.getGoodsImg(), ivOrder, ImageLoaderConfig.getStoreConfig(this));
            }
        }
    }

    private void initListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The upload button is hidden, so photos can be added only by tapping grid items.
        btnUpdatephoto.setVisibility(View.GONE);
        btnUpdatephoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit of 5 photos is checked before opening the picker; request code 21 must
                // match the check in onActivityResult.
                if (adapter.getCount() < 5) {
                    PictureSelector.create(OrderGradeActivity.this, 21)
                            .selectPicture(true, 200, 200, 1, 1);
                } else {
                    NotifyUtil.toast(OrderGradeActivity.this, "您已选取5张图片");
                }

            }
        });
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The progress indicator is shown before the worker starts, and only onCommEnd
                    // hides it again.
                    NotifyUtil.showProgress(OrderGradeActivity.this);
                    // Decoding and encoding bitmaps and sending the request run off the UI thread,
                    // so the screen does not freeze while photos are processed.
                    new Thread() {
                        @Override
                        public void run() {
                            saveEvaluation();
                        }
                    }.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        gvPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Records the tapped grid index, which onActivityResult uses as the place to
                // insert the picked photo.
                photoItem = i;
                if (adapter.getCount() < 5) {
                    PictureSelector.create(OrderGradeActivity.this, 21)
                            .selectPicture(true, 200, 200, 1, 1);
                } else {
                    NotifyUtil.toast(OrderGradeActivity.this, "您已选取5张图片");

                }

            }
        });

    }

    private void saveEvaluation() {
        JSONArray jsonImgs = new JSONArray();
        for (String path : adapter.getDatas()) {
            Bitmap pic = PhoneUtil.getBitmapFromFile(path);
            // A path that cannot be decoded is skipped, so the request may carry fewer images than
            // the grid shows.
            if (pic == null) {
                continue;
            }
            String picBase = PhoneUtil.Bitmap2StrByBase64(pic);
            // The bitmap is released right after encoding so large photos do not pile up in memory
            // across the loop.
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
        // The rating is passed twice, the anonymous flag becomes 1 when checked and 0 otherwise,
        // and the fixed value 3 goes with it.
        CFHttp.getApi().saveStoresEvaluation(orderInfo.getStoresID(), orderInfo.getOrderID(), "" + etComm.getText()
                , rbGrade.getRating(), rbGrade.getRating(), cbNoname.isChecked() ? 1 : 0, 3, jsonImgs, new NetUtil.HttpCallback() {
            @Override
            public void onHttpResult(int code, String result) {
                CLog.d("评论结果:" + result);
                // Only the HTTP code decides success; the body is logged but not parsed.
                final boolean success = code == 200;
                // onCommEnd shows a toast, finishes the screen or hides the progress, all of which
                // must run on the UI thread.
                OrderGradeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onCommEnd(success);
                    }
                });
            }
        });
    }

    public void onCommEnd(boolean isSuccess) {
        if (isSuccess) {
            NotifyUtil.toast(this, "评论成功");
            finish();
        } else {
            // On failure the progress is hidden and the form keeps its rating, text and photos, so
            // the user can press commit again.
            NotifyUtil.hideProgress();
        }
    }

    UploadPicAdapter adapter;
    private int photoItem = -1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data, such as when the user backs out of the picker, is ignored and
        // adds no photo.
        if (requestCode == 21 && data != null) {
            String picturePath = data.getStringExtra("image_Path");
            // photoItem is the index set by the last grid tap.
            adapter.getDatas().add(photoItem, picturePath);
            // Redraws the grid so the new photo shows and the adapter's count, used by the limit
            // of 5, includes it.
            adapter.notifyDataSetChanged();

            CLog.d("选取图片路径:" + picturePath);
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
     * Puts the order in the intent, so each screen keeps its own order, also after a restore.
     */
    public static void open(Context context, OrderInfo order) {
        Intent intent = new Intent(context, OrderGradeActivity.class);
        intent.putExtra(PARAM_ORDER, new Gson().toJson(order));
        context.startActivity(intent);
    }

}
