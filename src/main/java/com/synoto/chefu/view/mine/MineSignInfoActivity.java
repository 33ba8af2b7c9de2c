/*
 * Shows the user's points and their sign-in records. onCreate binds the views and the back button,
 * then initData attaches an empty adapter and writes the cached integral. After that it requests
 * page 1 of 20 records, and the result replaces the adapter's data. A failed request leaves the
 * list empty.
 */
package com.synoto.chefu.view.mine;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.synoto.chefu.R;
import com.synoto.chefu.bean.SignInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.LoginListener;
import com.synoto.chefu.http.callback.SignInfoListener;

import java.util.List;

public class MineSignInfoActivity extends AppCompatActivity {
    private ImageButton btnBack;
    private TextView tvUsercoin;
    private ListView lvSigndata;

    SignInfoAdapter signInfoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_signinfo);
        initView();
        initData();

        // Only the first 20 records are requested; this screen never asks for further pages.
        CFHttp.getApi().getSignList(1, 20, new SignInfoListener(this) {
            @Override
            public void onGetSuccess(List<SignInfo> info) {
                // The update is posted to the UI thread, the only thread where a list adapter may
                // be changed and notified.
                MineSignInfoActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        signInfoAdapter.setDatas(info);
                        signInfoAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onGetFail() {

            }
        });
    }

    private void initView() {
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        tvUsercoin = (TextView) findViewById(R.id.tv_usercoin);
        lvSigndata = (ListView) findViewById(R.id.lv_signdata);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initData() {
        signInfoAdapter = new SignInfoAdapter(this);
        lvSigndata.setAdapter(signInfoAdapter);

        // Concatenating with "" gives a String, so setText never reads the value as a resource id.
        tvUsercoin.setText("" + LoginListener.getUserinfo().getIntegral());
    }
}
