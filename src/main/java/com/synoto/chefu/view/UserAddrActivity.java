/*
 * Form for adding or editing an address. An address passed under PARAM_ADDR fills the fields for
 * editing; otherwise the form starts empty for a new address. Province, city and district come
 * from a city picker, whose choice is kept in mProvince, mCity and mDistrictBean, and the street
 * can be filled from the last location. saveAddr validates the fields and sends them through
 * CFHttp.updateUserAddrs. A reply with JSON code 1 closes the screen; other outcomes show a toast
 * and keep it open.
 */
package com.synoto.chefu.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dortafen.util.CLog;
import com.dortafen.util.net.NetUtil;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citypickerview.CityPickerView;
import com.synoto.chefu.LocationUtil;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.BaseLocation;
import com.synoto.chefu.bean.UserAddrInfo;
import com.synoto.chefu.http.CFHttp;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class UserAddrActivity extends AppCompatActivity {
    public static final String PARAM_ADDR = "user_addr";
    public static final int RES_CANCEL = -1;
    public static final int RES_SUCCESS = 1;


    //修改的地址
    private UserAddrInfo oldAddr = null;


    private View btnBack;

    private EditText etUser;
    private EditText etPhone;
    private EditText etAddr;
    private Button btnCommit;


    private LinearLayout ll1;
    private View btnMenu;
    private LinearLayout ll2;

    private TextView etProvince;
    private Switch cbDefault;
    private View btnChosecity;

    /**
     * Initialised with this activity in onCreate before any showCityPicker call. The same picker
     * is reused each time it opens.
     */
    CityPickerView mPicker=new CityPickerView();

    /**
     * Set only by a picker selection. saveAddr treats all three being null as the picker never
     * having been used.
     */
    ProvinceBean mProvince;
        CityBean mCity;
        DistrictBean mDistrictBean;

    private TextView btnGetlocal;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addr);


        mPicker.init(this);

        initView();
        initListener();



        UserAddrInfo info = getIntent().getParcelableExtra(PARAM_ADDR);
        if (info!=null){
            oldAddr = info;
            setData();
        }

        // Set first so that leaving through the back button or btnBack reports RES_CANCEL to the
        // caller.
        setResult(RES_CANCEL);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        btnBack = findViewById(R.id.btn_back);
        etUser = (EditText) findViewById(R.id.et_user);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etAddr = (EditText) findViewById(R.id.et_addr);
        btnCommit = (Button) findViewById(R.id.btn_commit);
        ll1 = (LinearLayout) findViewById(R.id.ll1);
        btnMenu =  findViewById(R.id.btn_menu);
        ll2 = (LinearLayout) findViewById(R.id.ll2);
        etProvince = (TextView) findViewById(R.id.et_province);
        cbDefault = (Switch) findViewById(R.id.cb_getcar);
        btnChosecity =  findViewById(R.id.btn_chosecity);
        btnGetlocal = (TextView) findViewById(R.id.btn_getlocal);
    }
    
    
    private void setData(){

        // Prefixing with "" shows a null field as the text "null".
        etUser.setText(""+ oldAddr.getContactname());
        etPhone.setText(""+oldAddr.getPhone());
        etAddr.setText(""+oldAddr.getAddress());

        // The three parts are joined with no separator. This same text is what saveAddr sends as
        // the district when the picker is not reopened.
        etProvince.setText(oldAddr.getProvinces()+oldAddr.getCitys()+oldAddr.getCounty());
        // An isdefault of 1 turns the switch on; any other value leaves it off.
        cbDefault.setChecked(oldAddr.getIsdefault()==1);
    }


    private void initListener(){

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAddr();
            }
        });


        btnChosecity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker and then hides the soft keyboard for each of the four fields.
                showCityChoser();
                clearKeyboard();
            }
        });

        etProvince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCityChoser();
                clearKeyboard();
            }
        });



        btnGetlocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseLocation location = LocationUtil.getLocationUtil().getLocation();
                // Fills the address only when the last location has a non-empty city code.
                // Otherwise a toast says locating has not succeeded yet.
                if (!"".equals(location.getCityCode())){
                    etAddr.setText(""+location.getAddr());
                } else {
                    NotifyUtil.toast(UserAddrActivity.this, "还未定位成功");
                }



            }
        });

    }


    private void showCityChoser(){

        // A default config and a new listener are set every time the picker opens. onSelected
        // replaces all three stored beans and shows their names joined in etProvince, while
        // onCancel keeps the previous choice.
        CityConfig cityConfig=new CityConfig.Builder().build();


        mPicker.setConfig(cityConfig);

        mPicker.setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                mProvince = province;
                mCity = city;
                mDistrictBean = district;

                CLog.d("选择的地区:"+province+"\n"+city+"\n"+district);
                etProvince.setText(province.getName()+city.getName()+district.getName());


            }

            @Override
            public void onCancel() {

            }
        });





        mPicker.showCityPicker();
    }

    private void clearKeyboard(){
        hideKeyboard(etAddr);
        hideKeyboard(etPhone);
        hideKeyboard(etProvince);
        hideKeyboard(etUser);
    }

    private void hideKeyboard(View v){
        InputMethodManager imm = ( InputMethodManager ) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow( v.getWindowToken() , 0 );
    }



    private void saveAddr(){

        String username = etUser.getText().toString();
        String phone = etPhone.getText().toString();
        String addr = etAddr.getText().toString();
        boolean isDefault = cbDefault.isChecked();



        // Fields are checked in the order name, phone, address, and only the first empty one is
        // reported. Province is not checked.
        if (TextUtils.isEmpty(username)){
            NotifyUtil.toast(this,"用户名不可为空");
        }else if (TextUtils.isEmpty(phone)){
            NotifyUtil.toast(this,"联系电话不可为空");
        }
        else if(TextUtils.isEmpty(addr)){
            NotifyUtil.toast(this,"地址不可为空");
        }
        else {

            String useCity = "";
            // Example: editing without touching the picker leaves all three beans null. Province
            // and city then go out empty, and the joined text from setData goes in the district
            // slot. After a picker choice, the chosen names fill all three slots.
            if (mProvince==null&&mCity==null&&mDistrictBean==null){
                useCity = ""+etProvince.getText();
            }


            // An id of -1 marks a new address.
            CFHttp.getApi().updateUserAddrs(oldAddr==null?-1L:oldAddr.getId(),
                    mProvince!=null?mProvince.getName():"",
                    mCity!=null?mCity.getName():"",
                    mDistrictBean!=null?mDistrictBean.getName():useCity,
                    addr,
                    username,
                    phone,
                    "",
                    "",
                    isDefault?1:0, new NetUtil.HttpCallback() {
                        @Override
                        public void onHttpResult(int code, String result) {
                            CLog.d("新增地址结果:"+result);
                            // HTTP 200 with JSON code 1 shows a success toast and finishes the
                            // activity. Any other code shows the server's msg, or "请求错误" when msg
                            // is absent. The returns keep those paths from reaching the generic
                            // toast, which covers a non-200 status and unparsable JSON.
                            if (code==HttpURLConnection.HTTP_OK){
                                try{
                                    JSONObject json = new JSONObject(result);
                                    if (json.getInt("code")==1){
                                        NotifyUtil.toast(UserAddrActivity.this,oldAddr!=null?"修改地址成功":"新增地址成功");
                                        finish();
                                        return;
                                    }else {
                                        NotifyUtil.toast(UserAddrActivity.this,json.optString("msg","请求错误"));
                                        return;
                                    }
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }

                            }

                            NotifyUtil.toast(UserAddrActivity.this,"请求错误");
                        }
                    });
        }
    }



}
