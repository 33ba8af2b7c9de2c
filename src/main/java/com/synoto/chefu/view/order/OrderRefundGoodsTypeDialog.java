/*
 * Bottom dialog where the user picks the state of the goods for a refund. The radio choice is read
 * only when commit is tapped, turned into 1 or 2, passed to the listener and the dialog is then
 * dismissed. The listener is set only by newInstance and is not saved in the fragment arguments. A
 * copy that the system rebuilds through the empty constructor therefore has a null listener, and
 * the null check at commit skips the callback.
 */
package com.synoto.chefu.view.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.synoto.chefu.R;
import com.synoto.chefu.view.base.BottomDialog;

public class OrderRefundGoodsTypeDialog extends BottomDialog{
    private ImageView btnBack;
    private Button btnCommit;

    private RadioGroup rgChoses;
    private onChoseListener choseListener;

    /**
     * Receives 1 for the first radio option and 2 for any of the others.
     */
    interface onChoseListener{
        void onChose(int type);
    }
    public OrderRefundGoodsTypeDialog(){}
    public static OrderRefundGoodsTypeDialog newInstance(onChoseListener listener){
        OrderRefundGoodsTypeDialog d = new OrderRefundGoodsTypeDialog();
        d.choseListener = listener;
        return d;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_order_refund_goodstype, container, false);
        initView(dialogView);
        initListener();
        initData();
        // The title bar is removed so that only the inflated layout is shown.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialogView;
    }

    private void initListener() {
        btnBack.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        } );
        btnCommit.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitChoice();
            }
        } );
    }

    private void initView(View dialogView) {
        btnBack = (ImageView) dialogView.findViewById(R.id.btn_back);
        btnCommit = (Button) dialogView.findViewById(R.id.btn_commit);
        rgChoses = (RadioGroup) dialogView.findViewById(R.id.rg_choses);
    }

    private void initData() {
    }

    private void commitChoice() {
        // The default of 1 covers the case where no button is checked (the group returns -1) or an
        // ID that is not listed.
        int choseType = 1;
        switch ( rgChoses.getCheckedRadioButtonId()){
            case R.id.rb_1: choseType = 1;break;
            case R.id.rb_2: choseType = 2;break;
            // Buttons two to four all map to 2; only the first button gives 1.
            case R.id.rb_3: choseType = 2;break;
            case R.id.rb_4: choseType = 2;break;
        }

        if(choseListener != null){
            choseListener.onChose( choseType );
        }
        // The dialog closes even when there is no listener, so the choice is lost in that case.
        dismiss();
    }
}
