/*
 * Bottom dialog that asks the user to choose between two options using the same goods-type layout.
 * Commit reads the radio group, maps it to 1 or 2, passes the value to the listener if one is set
 * and closes the dialog. As in the goods-type dialog, the listener exists only on the instance
 * made by newInstance, so an instance created through the empty constructor reports nothing.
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

public class OrderRefundStateDialog extends BottomDialog{
    private ImageView btnBack;
    private Button btnCommit;

    private RadioGroup rgChoses;
    private onChoseListener choseListener;

    interface onChoseListener{
        void onChose(int type);
    }
    public OrderRefundStateDialog(){}
    public static OrderRefundStateDialog newInstance(onChoseListener listener){
        OrderRefundStateDialog d = new OrderRefundStateDialog();
        d.choseListener = listener;
        return d;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This inflates the same layout as the goods-type dialog, so the radio IDs read in
        // commitChoice come from that layout.
        View dialogView = inflater.inflate(R.layout.dialog_order_refund_goodstype, container, false);
        initView(dialogView);
        initListener();
        initData();
        // The title bar is removed so that the sheet shows only its own layout.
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
        // Starts at 1, so no selection, the first button or any button other than the second all
        // give 1.
        int choseType = 1;
        switch ( rgChoses.getCheckedRadioButtonId()){
            case R.id.rb_1: choseType = 1;break;
            // Only the second button gives 2; unlike the goods-type dialog, the third and fourth
            // buttons are not mapped.
            case R.id.rb_2: choseType = 2;break;
        }

        if(choseListener != null){
            choseListener.onChose( choseType );
        }
        // Dismissed after reporting, or without reporting if the listener is null.
        dismiss();
    }
}
