/*
 * Hosts the password reset page. When no one is logged in the activity finishes at once. Otherwise
 * initView binds the views and puts a new ResetPwdFragment into fl_container, and initListener
 * makes the back button act like the system back key.
 */
package com.synoto.chefu.view.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.synoto.chefu.R;
import com.synoto.chefu.view.SuangUtil;

public class ResetPwdActivity extends AppCompatActivity {
    private ImageButton btnBack;
    private TextView btnEdit;
    private FrameLayout flContainer;
    private ResetPwdFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetpwd);
        if (!SuangUtil.hasLogin(this)) {
            finish();
        } else {
            initView();
            initListener();
        }
    }

    /**
     * replace removes any fragment already in fl_container before adding the new one. commit
     * schedules the transaction rather than running it immediately.
     */
    private void switchPage(Fragment page) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fl_container, page);
        fragmentTransaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnEdit = (TextView) findViewById(R.id.btn_edit);
        flContainer = (FrameLayout) findViewById(R.id.fl_container);

        // A new ResetPwdFragment is created and shown each time onCreate passes the login check.
        fragment = new ResetPwdFragment();
        switchPage(fragment);
    }

    private void initListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
