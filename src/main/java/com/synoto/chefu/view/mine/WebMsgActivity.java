package com.synoto.chefu.view.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dortafen.util.CLog;
import com.synoto.chefu.R;

/**
 * 网页界面: a title bar over a web view that loads one url (agreement, rules, licence).
 */
public class WebMsgActivity extends AppCompatActivity {
    private static final String PARAM_TITLE = "web_title";
    private static final String PARAM_URL = "web_url";

    private ImageButton btnBack;
    private TextView tvTitle;
    private WebView wvContent;

    /**
     * Opens the page. The last argument is taken for the callers' signature: every caller passes
     * null or "", so nothing reads it.
     */
    public static void startWeb(Activity activity, String title, String url, String content) {
        Intent intent = new Intent(activity, WebMsgActivity.class);
        intent.putExtra(PARAM_TITLE, title);
        intent.putExtra(PARAM_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webmsg);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        wvContent = (WebView) findViewById(R.id.wv_content);
    }

    private void initListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        String title = getIntent().getStringExtra(PARAM_TITLE);
        String url = getIntent().getStringExtra(PARAM_URL);
        tvTitle.setText(title == null ? "" : title);

        // Links inside the page open in this web view, not in a browser.
        wvContent.setWebViewClient(new WebViewClient());
        WebSettings settings = wvContent.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        CLog.d("网页地址:" + url);
        wvContent.loadUrl(url == null ? "" : url);
    }
}
