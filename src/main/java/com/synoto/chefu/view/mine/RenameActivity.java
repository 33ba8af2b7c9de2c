/*
 * Edits the signed-in user's nickname. If no one is logged in, onCreate finishes at once;
 * otherwise it binds the views, installs the listeners, and fills the field with the cached
 * nickname. The text watcher checks every change and records the result as the TextInputLayout's
 * error state, and the commit button reads that state to decide whether to send. On success the
 * new name is written into the cached user and the screen closes.
 */
package com.synoto.chefu.view.mine;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dortafen.util.net.NetUtil;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.LoginListener;
import com.synoto.chefu.view.SuangUtil;
import com.synoto.chefu.view.mall.MallEvent;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class RenameActivity extends AppCompatActivity {
    private ImageButton btnBack;
    private TextInputLayout tlRename;
    private EditText etRename;
    private Button btnCommit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rename);
        // The layout is set before the login check, but when not logged in the init steps are
        // skipped, so no views or listeners are set up.
        if (!SuangUtil.hasLogin(this)) {
            finish();
        } else {
            initView();
            initListener();
            // initListener runs before initData, so filling the field below already triggers the
            // watcher and validates the existing name.
            initData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainMenu(MallEvent event) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        tlRename = (TextInputLayout) findViewById(R.id.tl_rename);
        etRename = (EditText) findViewById(R.id.et_rename);
        btnCommit = (Button) findViewById(R.id.btn_commit);
    }

    private void initData() {
        etRename.setText("" + LoginListener.getUserinfo().getNickname());
    }

    private void initListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        etRename.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //校验昵称：按GBK计4-16个字节，且不能以数字开头
                String newName = s.toString();
                // If GBK were unsupported the array stays empty, and its length 0 fails the lower
                // bound, so the error is shown.
                byte[] strbyte = new byte[0];
                try {
                    // In GBK a Chinese character takes 2 bytes and an ASCII letter 1. "张三ab" is 6
                    // bytes and passes; "abc" is 3 bytes and fails; nine Chinese characters are 18
                    // bytes and fail.
                    strbyte = newName.getBytes("GBK");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (strbyte.length > 16 || strbyte.length < 4 || isStartWithNumber(newName)) {
                    tlRename.setError("以中文或英文字母开头，限4-16个字符，一个汉字为两个字符");
                    tlRename.setErrorEnabled(true);
                } else {
                    tlRename.setErrorEnabled(false);
                }
            }
        });
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This relies on the error state left by the last watcher run, which also covers
                // the prefilled name.
                if (tlRename.isErrorEnabled()) {
                    NotifyUtil.toast(RenameActivity.this, "用户名不符合规范");
                } else {
                    // The new name is sent together with the sex and birthday already cached, so
                    // only the nickname changes.
                    CFHttp.getApi().updateUserInfo("" + etRename.getText(), LoginListener.getUserinfo().getSex(), LoginListener.getUserinfo().getBirthday(), new NetUtil.HttpCallback() {
                        @Override
                        public void onHttpResult(int resultCode, String data) {
                            if (resultCode == 200) {
                                try {
                                    JSONObject json = new JSONObject(data);
                                    if (json.getInt("code") == 1) {
                                        // Updating the cached user lets MineInfoFragment show the
                                        // new name when it refills its views.
                                        LoginListener.getUserinfo().setNickname("" + etRename.getText());
                                        NotifyUtil.toast(RenameActivity.this, "修改成功");
                                        finish();
                                    } else {
                                        NotifyUtil.toast(RenameActivity.this, json.optString("msg", "请求错误"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    NotifyUtil.toast(RenameActivity.this, "请求错误");
                                }
                            }
                        }
                    });

                }

            }
        });
    }

    /**
     * Tests only the first character. "[0-9]*" is matched against that single character, so it is
     * true only for an ASCII digit: "9abc" gives true, "a9" gives false, and a full-width digit
     * gives false.
     */
    public static boolean isStartWithNumber(String str)
    {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(""+str.charAt(0));
        return isNum.matches();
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
