/*
 * Order form for repairing a car at one store. It collects plate number, car type, purchase date
 * and mileage, plus an optional pickup contact and address revealed by a switch, and submits them
 * through createOrder. The store id comes from the launching intent's "storeid" extra. The plate
 * field uses a custom on-screen keyboard built on first focus and closed by the back key, while
 * the other text fields hide the system input method when they lose focus. A successful submission
 * opens OrderInfoActivity with the new order id and closes this screen.
 */
package com.synoto.chefu.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dortafen.util.CLog;
import com.dortafen.util.KeyboardUtil;
import com.dortafen.util.net.NetUtil;
import com.synoto.chefu.LocationUtil;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.BaseLocation;
import com.synoto.chefu.bean.CarAddrInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.DesUtil;
import com.synoto.chefu.view.order.OrderInfoActivity;

import org.json.JSONObject;

public class FixCarActivity extends AppCompatActivity {

    //编辑视图
    private View btnBack;
    private View btnMenu;

    private EditText etCarid;
    private EditText etCartype;
    private KeyboardView keyboardView;

    private TextView tvBuytime;
    private Switch cbGetcar;
    private Button btnCommit;
    private EditText etKm;
    private LinearLayout ll1;
    private LinearLayout ll2;

    private LinearLayout llCaraddr;
    private EditText etUser;
    private EditText etPhone;
    private EditText etAddr;
    private TextView btnGetlocal;


    /**
     * Created the first time the plate field gains focus and reused after that; null until then.
     */
    private KeyboardUtil keyboardUtil;//车牌键盘

    public static final int REQUEST_ADDR = 91;

    /**
     * Holds the pickup contact. commitOrder rebuilds it from the text fields on each submit, or
     * sets it to null when the switch is off; onActivityResult can also fill it.
     */
    private CarAddrInfo carAddrInfo = null;

    /**
     * Stays -1 when the intent has no "storeid" extra, and is passed unchanged to createOrder.
     */
    private long storeID = -1; //商户ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fixorder);

        storeID = getIntent().getLongExtra("storeid", -1);

        CLog.d("csl_test  收到的storeID:"+storeID);

        initView();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private  void initView(){
        btnBack = findViewById(R.id.btn_back);
        btnMenu = findViewById(R.id.btn_menu);

        etCarid = (EditText)findViewById(R.id.et_carid);
        etCartype = (EditText)findViewById(R.id.et_cartype);
        keyboardView = (KeyboardView)findViewById(R.id.keyboard_view);
        tvBuytime = (TextView)findViewById(R.id.tv_buytime);


        cbGetcar = (Switch)findViewById(R.id.cb_getcar);

        btnCommit = (Button)findViewById(R.id.btn_commit);

        etKm = (EditText)findViewById(R.id.et_km);
        ll1 = (LinearLayout)findViewById(R.id.ll1);
        ll2 = (LinearLayout)findViewById(R.id.ll2);

        llCaraddr= (LinearLayout)findViewById(R.id.ll_caraddr);
        etUser = (EditText)findViewById(R.id.et_user);
        etPhone = (EditText)findViewById(R.id.et_phone);
        etAddr = (EditText)findViewById(R.id.et_addr);

        btnGetlocal = (TextView) findViewById(R.id.btn_getlocal);

        // The pickup block starts hidden and is shown only while the switch is on.
        llCaraddr.setVisibility(View.GONE);


    }

    private void initListener(){
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FixCarActivity.this.onBackPressed();
            }
        });

        etCarid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Gaining focus shows the custom plate keyboard. The first time, the keyboard is
                // built around etCarid and keyboardView, and the system input method is suppressed
                // for that field. Losing focus hides it.
                if(b){
                    if(keyboardUtil == null){
                        keyboardUtil = new KeyboardUtil(FixCarActivity.this, etCarid, keyboardView);
                        keyboardUtil.hideSoftInputMethod();
                        keyboardUtil.showKeyboard();
                    }else{
                        keyboardUtil.showKeyboard();
                    }
                }else{
                    keyboardUtil.hideKeyboard();

                }
            }
        });

        View.OnFocusChangeListener etListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Acts only on losing focus, closing the system keyboard for the field being left.
                if(!b){
                    //隐藏输入法
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        };

        etCartype.setOnFocusChangeListener(etListener);
        etAddr.setOnFocusChangeListener(etListener);
        etKm.setOnFocusChangeListener(etListener);

        tvBuytime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DatePickerDialog dp = new DatePickerDialog(FixCarActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {

                        // DatePicker months are zero-based, so one is added: choosing the third
                        // month gives getMonth() 2 and shows 3. The initial month passed to the
                        // dialog is zero-based too. This text is sent as it stands in the order.
                        tvBuytime.setText(datePicker.getYear()+"年"+(datePicker.getMonth()+1)+"月"+datePicker.getDayOfMonth()+"日");

                        CLog.d("date:"+i+"month:"+i1);
                    }
                },2018,1,1);

                dp.show();
            }

        });

        cbGetcar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // Visibility follows the switch. commitOrder also reads isChecked, so pickup
                // fields are ignored while the switch is off, even if they hold text.
                if(b){
                    llCaraddr.setVisibility(View.VISIBLE);
                }else{
                    llCaraddr.setVisibility(View.GONE);
                }
            }
        });

        btnGetlocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseLocation location = LocationUtil.getLocationUtil().getLocation();
                // An empty city code is taken to mean there is no location fix yet; otherwise the
                // located address fills only the address field.
                if(!"".equals(location.getCityCode())){
                    etAddr.setText(""+location.getAddr());
                }else{
                    NotifyUtil.toast(FixCarActivity.this, "还未定位成功");
                }
            }
        });

    }

    public void commitOrder(View view){

        // With the switch on, the three pickup fields are read fresh, replacing anything set
        // earlier by onActivityResult.
        if(cbGetcar.isChecked()){
            carAddrInfo = new CarAddrInfo();
            carAddrInfo.setUsername(etUser.getText().toString());
            carAddrInfo.setPhone(etPhone.getText().toString());
            carAddrInfo.setAddr(etAddr.getText().toString());
        }else{
            carAddrInfo = null;
        }

        // Without pickup, name, phone and address are sent as empty strings and the pickup flag as
        // 0; with pickup, the typed values are sent and the flag is 1. Plate, purchase date,
        // mileage and car type are sent as their current text.
        CFHttp.getApi().createOrder(0, "门店订单",
                storeID,
                carAddrInfo != null ? carAddrInfo.getUsername() : "",
                carAddrInfo != null ? carAddrInfo.getPhone() : "",
                carAddrInfo != null ? carAddrInfo.getAddr() : ""
                , carAddrInfo != null ? 1 : 0, 1,"" + etCarid.getText(), ""
                        + tvBuytime.getText(), ""+etKm.getText(), ""+etCartype.getText(), 0, null, new NetUtil.HttpCallback() {
                    @Override
                    public void onHttpResult(int i, String s) {
                        CLog.d("csl_test_维修订单结果:"+s);

                        try {
                            JSONObject data = new JSONObject(s);

                            // Code 1 means success. The decrypted "data" object carries the new
                            // OrderID, which is passed to OrderInfoActivity under "PARAM_ORDERID"
                            // (empty if absent) before this screen finishes.
                            if(data.optInt("code") == 1){

                                JSONObject json = new JSONObject(DesUtil.decrypt(data.getString("data")));

                                NotifyUtil.toast(FixCarActivity.this, "订单提交成功");

                                Intent intent = new Intent(FixCarActivity.this, OrderInfoActivity.class);
                                intent.putExtra("PARAM_ORDERID", json.optString("OrderID", ""));
                                FixCarActivity.this.startActivity(intent);


                                FixCarActivity.this.finish();
                            }else{
                                // Any other code shows the server's "msg" text. A parse or decrypt
                                // exception shows a separate notice. The form stays open in both
                                // cases.
                                NotifyUtil.toast(FixCarActivity.this, "订单提交失败:"+data.optString("msg"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            NotifyUtil.toast(FixCarActivity.this, "订单提交失败, 数据解析出错");
                        }
                    }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RES_SUCCESS stores the returned address and fills the pickup fields with it, which
        // commitOrder reads. Any other result, including
        // CarAddrActivity's default RES_CANCEL, unchecks the switch, and the switch listener then
        // hides the pickup block.
        if(requestCode == REQUEST_ADDR){
            if(resultCode == CarAddrActivity.RES_SUCCESS){
                // CarAddrActivity sends RES_SUCCESS only together with a "result" extra, so data
                // carries the address on this branch.
                CarAddrInfo info = ((CarAddrInfo)data.getExtras().getParcelable("result"));
                carAddrInfo = info;
                etUser.setText(info.getUsername());
                etPhone.setText(info.getPhone());
                etAddr.setText(info.getAddr());
                CLog.d("获取地址成功:"+info);
            }else{
                cbGetcar.setChecked(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is always consumed here. If the plate keyboard is showing, it is only hidden;
        // otherwise the activity finishes. Because super is skipped, this key never reaches
        // onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //判断软键盘是否弹出
            if (keyboardUtil != null && keyboardUtil.isShow()) {
                //隐藏软键盘
                keyboardUtil.hideKeyboard();
            } else {
                finish();
            }

            return true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
