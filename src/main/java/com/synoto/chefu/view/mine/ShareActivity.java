/*
 * An invite-sharing screen for a logged-in user. It registers a WeChat API handle, fills the
 * invite count, invite points and invite code from LoginListener's user info, and wires buttons.
 * The buttons share through ShareChoseDialog, copy the code, or open ShareListActivity. Without a
 * login the screen closes straight away.
 */
package com.synoto.chefu.view.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.http.callback.LoginListener;
import com.synoto.chefu.view.SuangUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class ShareActivity extends AppCompatActivity {

    private FrameLayout vpContent;
    private ImageButton btnBack;
    private TextView btnEdit;
    private Button btnCommit;
    private TextView tvInvitecode;
    private TextView btnCopy;
    private TextView btnInvitelist;
    private TextView tvTip1;
    private TextView tvTip2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Registration happens before the login check, so wxApi is set even when the activity
        // finishes at once.
        regToWX();
        if (!SuangUtil.hasLogin(this)) {
            finish();
        }else {
            initView();
            initData();
            initListener();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView(){
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnEdit = (TextView) findViewById(R.id.btn_edit);
        btnCommit = (Button) findViewById(R.id.btn_commit);
        tvInvitecode = (TextView) findViewById(R.id.tv_invitecode);
        btnCopy = (TextView) findViewById(R.id.btn_copy);
        btnInvitelist = (TextView) findViewById(R.id.btn_invitelist);
        tvTip1 = (TextView) findViewById(R.id.tv_tip1);
        tvTip2 = (TextView) findViewById(R.id.tv_tip2);
    }
    private void initData(){
        // Prefixing "" turns the value into text, so setText receives a CharSequence; a bare int
        // would be taken as a string resource id.
        tvTip1.setText(""+ LoginListener.getUserinfo().getInvitecount());
        // Shown with two decimals, so 3.456 becomes "3.46" and 12 becomes "12.00".
        tvTip2.setText(String.format("%.2f",Double.valueOf(LoginListener.getUserinfo().getInviteintegral())));
        // The invite code shown here, which btnCopy copies, is the user's mobile phone number.
        tvInvitecode.setText("" + LoginListener.getUserinfo().getMobilephone());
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
                // Hands this activity's registered wxApi to the dialog, which sends the share
                // request through it.
                ShareChoseDialog.share(ShareActivity.this,wxApi);
            }
        });
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SuangUtil.copyToClipboard(ShareActivity.this,""+tvInvitecode.getText());
                NotifyUtil.toast(ShareActivity.this,"已复制到剪切板");
            }
        });
        btnInvitelist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ShareActivity.this,ShareListActivity.class));
            }
        });
    }

    /**
     * Package-private so that ShareChoseDialog can read it when the system restores the dialog
     * without one.
     */
    IWXAPI wxApi = null;
    private void regToWX(){
        wxApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
        wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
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
