/*
 * Shows a bottom dialog that loads the user's addresses from the server as radio buttons, and
 * either picks one or opens it for editing. `newInstance` fixes the mode (`onlyEdit`), the
 * preselected id and the callback. `onResume` reloads the list, so edits made in
 * `UserAddrActivity` appear on return. In pick mode, clicking an address reports it to
 * `onChoseListener` and closes the dialog.
 */
package com.synoto.chefu.view.mall;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dortafen.util.CLog;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.UserAddrInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.GetUserAddrListener;
import com.synoto.chefu.view.UserAddrActivity;
import com.synoto.chefu.view.base.BottomDialog;

import java.util.List;

public class ChoseAddrDialog extends BottomDialog {
    private TextView tvTitle;
    private boolean isEdit = false;
    /**
     * An id to preselect; -1 means the address flagged as default is checked instead.
     */
    private long checkID = -1;
    /**
     * True opens a tapped address in `UserAddrActivity` for editing, leaving the dialog open;
     * false reports the choice and dismisses.
     */
    private boolean onlyEdit = false;

    /**
     * The settings go straight into fields, not into fragment arguments.
     */
    public static ChoseAddrDialog newInstance(long defaultCheckId, onChoseListener listener, boolean onlyEdit) {
        ChoseAddrDialog d = new ChoseAddrDialog();
        d.choseListener = listener;
        d.checkID = defaultCheckId;
        d.onlyEdit = onlyEdit;
        return d;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = inflater.inflate(R.layout.dialog_mall_choseaddr, container, false);
        initView(dialogView);
        initListener();
        return dialogView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list after the user returns from adding or
        // editing an address.
        initData();
    }

    private void initListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens address management with no extra, unlike a tapped row, which passes its
                // address as `user_addr`.
                Intent intent = new Intent(getContext(), UserAddrActivity.class);
                startActivity(intent);
            }
        });


    }

    /**
     * Shared by every address row; each row's tag holds the `UserAddrInfo` it shows.
     */
    private View.OnClickListener checkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final CompoundButton buttonView = (CompoundButton) v;
            // A click on a radio button leaves it checked, so this branch handles a normal tap on
            // a row.
            if (buttonView.isChecked()) {
                if (onlyEdit) {
                    UserAddrInfo info = (UserAddrInfo) buttonView.getTag();
                    Intent intent = new Intent(getContext(), UserAddrActivity.class);
                    intent.putExtra("user_addr", info);
                    startActivity(intent);
                } else {
                    // Posting the work lets the click finish before the listener runs and the
                    // dialog is dismissed.
                    rgChoses.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UserAddrInfo info = (UserAddrInfo) buttonView.getTag();
                            if (choseListener != null) {
                                choseListener.onChose(info);
                            }
                            dismiss();
                        }
                    }, 1);
                }
            }
        }
    };

    private void initView(View dialogView) {
        btnBack = (ImageView) dialogView.findViewById(R.id.btn_back);
        btnCommit = (Button) dialogView.findViewById(R.id.btn_commit);
        rgChoses = (RadioGroup) dialogView.findViewById(R.id.rg_choses);
        btnSetaddr = (TextView) dialogView.findViewById(R.id.btn_setaddr);
        rb1 = (RadioButton) dialogView.findViewById(R.id.rb_1);
        // Clears the layout's sample buttons so only rows loaded from the server remain.
        rgChoses.removeAllViews();//删除掉默认的RadioButton
        tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
        if (onlyEdit) {
            tvTitle.setText("我的地址");
        } else {
            tvTitle.setText("配送至");
        }
    }

    private void initData() {
        // Emptying the group first keeps rows from piling up when `onResume` reloads the list.
        rgChoses.removeAllViews();
        CFHttp.getApi().getUserAddrs(new GetUserAddrListener(getContext()) {
            @Override
            public void onGetSuccess(List<UserAddrInfo> datas) {
                CLog.d("获取到的地址列表:" + datas);
                // A null or empty list only shows a toast, leaving the group empty.
                if (datas == null || datas.size() == 0) {
                    NotifyUtil.toast(getContext(), "未设置收货地址");
                } else {
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    for (UserAddrInfo info : datas) {
                        RadioButton rb = (RadioButton) inflater.inflate(R.layout.dialog_item_choseaddr, null);
                        rb.setTag(info);
                        rb.setText(info.getAddress());
                        // Example: with checkID 7, only the address whose id is 7 is checked,
                        // whatever its default flag says.
                        if (checkID != -1) {
                            rb.setChecked(info.getId() == checkID);
                        } else {
                            rb.setChecked(info.getIsdefault() == 1);
                        }
                        // A click listener is used rather than a checked-change one, so tapping a
                        // row that is already checked still triggers it.
                        rb.setOnClickListener(checkListener);
                        rgChoses.addView(rb);
                    }
                }
            }
        });
    }


    /**
     * Receives the address picked in pick mode; this is never called when `onlyEdit` is true.
     */
    interface onChoseListener {
        void onChose(UserAddrInfo info);
    }


    /**
     * May be null; the pick handler checks it before calling and still dismisses.
     */
    private onChoseListener choseListener;

    private Button btnCommit;           //打开地址管理按钮
    private TextView btnSetaddr;        //设置地址按钮
    private RadioGroup rgChoses;       //显示地址集合
    private RadioButton rb1;           //默认显示的地址
    private ImageView btnBack;         //返回按钮


}
