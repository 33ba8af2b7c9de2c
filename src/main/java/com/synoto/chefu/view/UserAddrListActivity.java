/*
 * Shows the user's saved addresses in a swipeable list, deletes a row when it is swiped and its
 * delete item tapped, and opens UserAddrActivity to edit a tapped address or, from the commit
 * button, with no extra. onCreate builds the views and then the button listeners, in that order
 * because initListener uses the fields initView assigns. The list is fetched in initData, which
 * runs on every onResume and again after each delete request returns, so the adapter is refreshed
 * after coming back from UserAddrActivity or deleting.
 */
package com.synoto.chefu.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.dortafen.util.CLog;
import com.dortafen.util.DPPX;
import com.dortafen.util.net.NetUtil;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.UserAddrInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.GetUserAddrListener;
import com.synoto.chefu.view.mine.UserAddrAdapter;

import java.util.List;

/**
 * 地址列表Activity
 */

public class UserAddrListActivity extends AppCompatActivity
{

    private ImageButton btnBack;
    private View btnMenu;
    private SwipeMenuListView rsContents;
    private Button btnCommit;
    /**
     * Holds the rows; both click handlers read its getDatas list by position, so a list position
     * maps straight to an entry of that list.
     */
    private UserAddrAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_useraddrlist);
        initView();
        initListener();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloading here rather than in onCreate refreshes the list each time the user comes back
        // from the add or edit screen.
        initData();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }


    private void initView()
    {

        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnMenu = findViewById(R.id.btn_menu);
        rsContents = (SwipeMenuListView) findViewById(R.id.rs_contents);
        // 提交按钮
        btnCommit = (Button) findViewById(R.id.btn_commit);

        adapter = new UserAddrAdapter(this);

        rsContents.setAdapter(adapter);
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator()
        {
            @Override
            public void create(SwipeMenu menu)
            {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.color_red)));
                // set item width
                deleteItem.setWidth(DPPX.dip2px(getApplicationContext(), 80));
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(16);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // Each row gets the single delete item built above, so the menu index passed to the click
        // listener is 0 for delete.
        rsContents.setMenuCreator(creator);


        rsContents.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
            {
                switch (index)
                {
                    // Index 0 is the delete item; swiping row 2 and tapping it reads the third
                    // address and sends its id for deletion.
                    case 0:
                        UserAddrInfo userAddrInfo = adapter.getDatas().get(position);
                        CFHttp.getApi().delUserAddrs(userAddrInfo.getId(), new NetUtil.HttpCallback()
                        {
                            @Override
                            public void onHttpResult(int httpCode, String content)
                            {
                                // The list is reloaded whatever the HTTP code, so a failed delete
                                // just shows the unchanged server list again.
                                initData();
                            }

                        });

                        break;
                }
                CLog.e("csl_test", position + ";" + menu + ";" + index);

                // Returning false lets SwipeMenuListView close the opened menu after the tap.
                return false;
            }
        });

        rsContents.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The tapped address goes to UserAddrActivity under the key user_addr; the commit
                // button starts the same screen without this extra.
                UserAddrInfo userAddrInfo = adapter.getDatas().get(position);
                Intent intent = new Intent(UserAddrListActivity.this, UserAddrActivity.class);
                intent.putExtra("user_addr", userAddrInfo);
                startActivity(intent);
            }
        });
    }

    private void initData()
    {

        // 获取地址列表
        CFHttp.getApi().getUserAddrs(new GetUserAddrListener(UserAddrListActivity.this)
        {
            @Override
            public void onGetSuccess(List<UserAddrInfo> datas)
            {
                CLog.d("获取到的地址列表:"+datas);
                // A null or empty result clears the adapter's own list in place and shows a toast,
                // so rows deleted on the server disappear instead of lingering from the last load.
                if (datas == null || datas.size() ==0){
                    NotifyUtil.toast(UserAddrListActivity.this,"未设置收货地址");
                    adapter.getDatas().clear();
                    adapter.notifyDataSetChanged();
                }else{
                    // Otherwise the fetched list replaces the adapter's data and the view is
                    // redrawn.
                    adapter.setDatas(datas);
                    adapter.notifyDataSetChanged();
                }


            }
        });
    }

    private void initListener()
    {
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The back button behaves like the system back key.
                onBackPressed();
            }
        });

        btnCommit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(UserAddrListActivity.this ,UserAddrActivity.class);
                startActivity(intent);
            }
        });
    }

}
