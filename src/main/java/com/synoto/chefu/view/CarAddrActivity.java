/*
 * Form screen that collects a name, phone and address and returns them to its caller as a
 * CarAddrInfo extra named "result". The result stays RES_CANCEL unless the commit button is
 * pressed, which switches it to RES_SUCCESS and closes the screen.
 */
package com.synoto.chefu.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.synoto.chefu.R;
import com.synoto.chefu.bean.CarAddrInfo;

public class CarAddrActivity extends AppCompatActivity {

    //编辑视图
    private View btnBack;
    private EditText etUser;
    private EditText etPhone;
    private EditText etAddr;
    private Button btnCommit;

    public static final int RES_SUCCESS = 1;//成功
    public static final int RES_CANCEL = -1; //失败


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caraddr);

        initView();
        initListener();

        // Set up front so that leaving through btnBack or system back reports RES_CANCEL; only the
        // commit handler replaces it.
        setResult(RES_CANCEL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Must run after setContentView because the views come from that layout, and initListener
     * relies on these fields being set.
     */
    private  void initView(){
        btnBack = findViewById(R.id.btn_back);

        etUser = (EditText)findViewById(R.id.et_user);
        etPhone = (EditText)findViewById(R.id.et_phone);
        etAddr = (EditText)findViewById(R.id.et_addr);

        btnCommit = (Button)findViewById(R.id.btn_commit);


    }

    private void initListener(){
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CarAddrActivity.this.onBackPressed();
            }
        });

        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Text is copied as typed with no checks, so blank fields come back as empty
                // strings.
                CarAddrInfo info = new CarAddrInfo();
                info.setUsername(etUser.getText().toString());
                info.setPhone(etPhone.getText().toString());
                info.setAddr(etAddr.getText().toString());

                Intent intent=new Intent();
                intent.putExtra("result", info);
                setResult(RES_SUCCESS, intent);
                CarAddrActivity.this.finish();
            }
        });

    }
}
