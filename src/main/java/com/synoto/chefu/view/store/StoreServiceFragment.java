/*
 * Shows one store's page for a single service type: title, image carousel, the service item list,
 * remarks, and an optional on-site block where the user enters contact name, phone and address.
 * setStoreInfo fills two static fields that onCreateView reads through setData, so it has to run
 * before the view is built, and every instance shares the values. setData picks one of two
 * adapters by the service type id and loads the items from the server into it. It also wires both
 * adapters so each checked-item change posts a purchase event on EventBus, with the address fields
 * attached when the on-site switch is on.
 */
package com.synoto.chefu.view.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dortafen.util.CLog;
import com.dortafen.util.view.NestedScrollListView;
import com.dortafen.util.view.carousel.CarouselView;
import com.synoto.chefu.LocationUtil;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.BaseLocation;
import com.synoto.chefu.bean.CarAddrInfo;
import com.synoto.chefu.bean.CarStoreServerItem;
import com.synoto.chefu.bean.StoreAllInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.StoreServerListener;
import com.synoto.chefu.view.CarAddrActivity;
import com.synoto.chefu.view.SuangUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 店铺服务碎片
 */
public class StoreServiceFragment extends Fragment {
    /**
     * Request code matched in onActivityResult; a result with CarAddrActivity.RES_SUCCESS fills
     * the contact and address fields.
     */
    public static final int REQUEST_ADDR = 95;
    /**
     * Static, so the store and type set through one instance are seen by all instances and outlive
     * any of them; setData dereferences both without null checks.
     */
    private  static StoreAllInfo storeInfo = null;
    private  static StoreAllInfo.ProjectsBean serverType;

    //轮播图
    private CarouselView cvList;
    //返回按钮
    private ImageButton btnBack;
    //店铺名显示
    private TextView tvTitle;
    //菜单按钮
    private ImageButton btnMenu;
    //营业时间显示
    private TextView tvOpentime;
    //电话按钮
    private FrameLayout btnPhone;
    //收藏按钮
    private TextView btnFavorite;
    //服务项目列表
    private NestedScrollListView lvContent;
    //滚动视图
    private NestedScrollView nsvScroll;
    //备注显示
    private TextView tvRemark;
    //上门选择按钮
    private Switch cbGetcar;
    //地址隐藏布局
    private LinearLayout llAddr;
    //联系人输入
    private EditText etUser;
    //联系电话输入
    private EditText etPhone;

    //地址输入
    private EditText etAddr;
    //获取实时位置按钮
    private TextView btnGetlocal;
    //数据适配器
    private StoreServerItemAdapter dataAdapter;
    //轮胎店的数据适配器
    private StoreTyreItemAdapter tyreAdapter;

    //上门信息
    private CarAddrInfo carAddrInfo = null;

    //父布局
    private View rootView;
    /**
     * Returns the shared static store info, which is null until setStoreInfo has run.
     */
    public StoreAllInfo getStoreInfo() {
        return storeInfo;
    }
    //设置参数
    public void setStoreInfo(StoreAllInfo info,StoreAllInfo.ProjectsBean type){
        // Must be called before the view is created, since onCreateView calls setData, which reads
        // both values.
        CLog.d("传入的服务类型:"+type);
        storeInfo =info;
        serverType = type;
    }

    /**
     * Both arguments are ignored; the store and type come only from setStoreInfo.
     */
    public static StoreServiceFragment newInstance(String param1, String param2) {
        return new StoreServiceFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters: initView binds the widgets that initListener and setData then use.
        rootView = inflater.inflate(R.layout.fragment_store_service,container,false);
        initView(rootView);
        initListener();
        setData();
        return rootView;
    }

    /**
     * 设置数据
     */
    public void setData(){
        // The concatenation turns a null name into the text null instead of passing null to
        // setText.
        tvTitle.setText(""+storeInfo.getName());
        ArrayList<String> imgs = new ArrayList<>();
        // The logo is the first carousel image, followed by the store's ad images.
        imgs.add(storeInfo.getLogo());
        imgs.addAll(storeInfo.getAdimgs());
        cvList.setData(imgs);
        cvList.setAutoSwitch(2000);

        // Both adapters cast the host activity to StoreServiceActivity, so the fragment has to be
        // hosted by that activity or this throws ClassCastException.
        dataAdapter = new StoreServerItemAdapter((StoreServiceActivity)getActivity());
        tyreAdapter = new StoreTyreItemAdapter((StoreServiceActivity)getActivity(),storeInfo.getId());

        // Type id 5 uses the tyre adapter and every other id the general one; the item response
        // below is routed by the same test, so the data reaches the adapter that is attached.
        lvContent.setAdapter(serverType.getId()==5?tyreAdapter:dataAdapter);

        dataAdapter.setOnChangeListener(new StoreServerItemAdapter.OnCheckItemChangeListener() {
            @Override
            public void onCheckChange() {
                //判断是否有需要购买的商品
                StoreBuyEvent event = dataAdapter.getNeedBuyGoods();
                //判断是否上门  上门后发送地址信息
                if(cbGetcar.isChecked()){
                    // The address comes from the current text of the three fields, not from
                    // carAddrInfo, so edits made after picking an address are included.
                    CarAddrInfo info = new CarAddrInfo();
                    info.setUsername(etUser.getText().toString());
                    info.setPhone(etPhone.getText().toString());
                    info.setAddr(etAddr.getText().toString());
                    event.setCarinfo(info);
                }
                //发送事件
                EventBus.getDefault().post(event);
            }
        });
        // Same flow as the listener above, for the tyre adapter.
        tyreAdapter.setOnChangeListener(new StoreTyreItemAdapter.OnCheckItemChangeListener() {
            @Override
            public void onCheckChange() {
                //判断是否有需要购买的商品
                StoreBuyEvent event = tyreAdapter.getNeedBuyGoods();
                //判断是否上门  上门后发送地址信息
                if(cbGetcar.isChecked()){
                    CarAddrInfo info = new CarAddrInfo();
                    info.setUsername(etUser.getText().toString());
                    info.setPhone(etPhone.getText().toString());
                    info.setAddr(etAddr.getText().toString());
                    event.setCarinfo(info);
                }
                //发送事件
                EventBus.getDefault().post(event);
            }
        });
        //设置服务项目
        CFHttp.getApi().getStoreItem(storeInfo.getId(), serverType.getId(), new StoreServerListener() {
            @Override
            public void onGetSuccess(List<CarStoreServerItem> data) {
                CLog.d("界面获取到项目:"+data);
               // The adapter is changed on the UI thread, since the list view bound to it may only
               // be updated there.
               getActivity().runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       if(serverType.getId()==5){
                           //轮胎数据
                           tyreAdapter.setDatas(data);
                           tyreAdapter.notifyDataSetChanged();
                       }else{
                           //其他项目数据
                           dataAdapter.setDatas(data);
                           dataAdapter.notifyDataSetChanged();
                       }

                   }
               });

            }

            @Override
            public void onGetFail() {
                // On failure the list keeps its current contents and only a toast is shown.
                NotifyUtil.toast(getActivity(),"获取项目失败");
            }
        });


        // The remark is parsed as HTML so markup in the type's remark is rendered rather than
        // shown as text.
        tvRemark.setText(Html.fromHtml(serverType.getRemark()));
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();


    }


    /**
     * Wires the back, call, on-site switch and locate actions; the menu and favorite buttons get
     * no listener here.
     */
    private void initListener(){
        //返回按钮被点击
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        //拨号按钮被点击
        btnPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SuangUtil.call(getActivity(),storeInfo.getTel());
            }
        });
        //上门选择按钮被点击
        cbGetcar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // GONE rather than INVISIBLE, so the hidden address block takes no space in the
                // scroll view.
                llAddr.setVisibility(isChecked?View.VISIBLE:View.GONE);
            }
        });
        //获取地址被点击
        btnGetlocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseLocation baseLocation = LocationUtil.getLocationUtil().getLocation();
                // A non-empty city code is taken as a sign that a location fix exists; only then
                // is its address copied into the address field, otherwise a toast reports that
                // locating has not succeeded yet.
                if(!"".equals(baseLocation.getCityCode())){
                    etAddr.setText(""+baseLocation.getAddr());
                }else{
                    NotifyUtil.toast(getActivity(),"还未定位成功");
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 means an address was chosen, and data is then expected to carry it under
        // "result"; it fills the address fields, which the purchase event reads. Any other code
        // turns the switch off, which also hides the address block through the switch listener.
        if(requestCode==REQUEST_ADDR){
            if(resultCode==CarAddrActivity.RES_SUCCESS){
                carAddrInfo = data.getExtras().getParcelable("result");
                etUser.setText(carAddrInfo.getUsername());
                etPhone.setText(carAddrInfo.getPhone());
                etAddr.setText(carAddrInfo.getAddr());
                CLog.d("获取地址成功:"+carAddrInfo);
            }else{
                cbGetcar.setChecked(false);
            }
        }

    }

    private void initView(View rootView){
        cvList = (CarouselView) rootView.findViewById(R.id.cv_list);
        btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        btnMenu = (ImageButton) rootView.findViewById(R.id.btn_menu);
        tvOpentime = (TextView) rootView.findViewById(R.id.tv_opentime);
        btnPhone = (FrameLayout) rootView.findViewById(R.id.btn_phone);
        btnFavorite = (TextView) rootView.findViewById(R.id.btn_favorite);
        lvContent = (NestedScrollListView) rootView.findViewById(R.id.lv_content);
        nsvScroll = (NestedScrollView) rootView.findViewById(R.id.nsv_scroll);
        tvRemark = (TextView) rootView.findViewById(R.id.tv_remark);
        cbGetcar = (Switch) rootView.findViewById(R.id.cb_getcar);
        llAddr = (LinearLayout) rootView.findViewById(R.id.ll_addr);
        etUser = (EditText) rootView.findViewById(R.id.et_user);
        etPhone = (EditText) rootView.findViewById(R.id.et_phone);
        etAddr = (EditText) rootView.findViewById(R.id.et_addr);
        btnGetlocal = (TextView) rootView.findViewById(R.id.btn_getlocal);
        // Starts with the address block hidden; the switch listener shows it when on-site service
        // is turned on.
        llAddr.setVisibility(View.GONE);
    }

}
