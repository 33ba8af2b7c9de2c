/*
 * Hosts the personal-info screen: MineInfoFragment is shown in vp_content, and the activity closes
 * itself when the user is not logged in. The title-bar button toggles edit mode, telling the
 * fragment to start editing or save. Back leaves edit mode through cancelEdit before it can leave
 * the screen. Picked image paths from request code 21 are passed to the fragment.
 */
package com.synoto.chefu.view.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dortafen.util.CLog;
import com.synoto.chefu.R;
import com.synoto.chefu.view.SuangUtil;
import com.synoto.chefu.view.mall.MallEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserInfoActivity extends AppCompatActivity {

    // view 声明
    private ImageButton btnBack;
    private TextView btnEdit;
    private FrameLayout vpContent;

    // 子页面声明
    MineInfoFragment infoFragment = null;//个人信息页面

    /**
     * Tracks whether the fragment is in edit mode; the edit button and onBackPressed both read it
     * and keep the button text in step with it.
     */
    private boolean isEdit = false;

    /**
     * 页面初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // 检测是否登陆
        if (!SuangUtil.hasLogin(UserInfoActivity.this)) {
            // Without login the screen closes before any views, listeners or fragment are set up.
            finish();
        } else {
            initView();
            initListener();
            // 显示默认页面
            switchPage(infoFragment);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainMenu(final MallEvent e) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
    * @Description: 替换页面内容
    */
    private void switchPage(Fragment page) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes any fragment already in vp_content before adding this one.
        fragmentTransaction.replace(R.id.vp_content, page);
        fragmentTransaction.commit();
    }

    /**
    * @Description: view 初始化
    */
    private void initView() {
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        vpContent = (FrameLayout) findViewById(R.id.vp_content);
        infoFragment = new MineInfoFragment();

        btnEdit = (TextView)findViewById(R.id.btn_edit);
    }

    /**
    * @Description: 监听初始化
    */
    private void initListener() {

        /**
        * @Description: 返回按钮
        */
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        /**
        * @Description: 编辑按钮点击事件，在编辑与保存之间切换
        */
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // First click: isEdit becomes true, the button reads "保存" and the fragment enters
                // edit mode. Second click: isEdit becomes false, the button reads "编辑" and the
                // fragment saves.
                isEdit = !isEdit;

                if (isEdit) {
                    btnEdit.setText("保存");
                    infoFragment.edit();
                } else {
                    btnEdit.setText("编辑");
                    infoFragment.saveEdit();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While editing, Back discards the edit and resets the button instead of leaving, so a
        // second Back is needed to close the screen.
        if(isEdit){
            isEdit = false;
            btnEdit.setText("编辑");
            infoFragment.cancelEdit();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Description: Activity返回，请求码21为选取图片
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only the request code and whether data is present are checked; a result without an
        // Intent is ignored.
        if (requestCode == 21 && data != null) {
            // getStringExtra gives null when the "image_Path" extra is absent, and that null is
            // passed on as is.
            String picturePath = data.getStringExtra("image_Path");
            CLog.d("选取图片路径:" + picturePath);
            infoFragment.onSelectPhoto(picturePath);
        }

    }
}
