/*
 * Bottom dialog with two tappable rows that choose a refund type. There is no confirm step:
 * tapping a row reports 1 or 2 to the listener straight away and closes the dialog, and the back
 * button closes it without reporting. The listener is passed only through newInstance, so an
 * instance made with the empty constructor closes without calling anyone.
 */
package com.synoto.chefu.view.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.synoto.chefu.R;
import com.synoto.chefu.view.base.BottomDialog;

public class OrderRefundTypeDialog extends BottomDialog{
    private ImageView btnBack;
    private LinearLayout btn1;
    private LinearLayout btn2;

    private onChoseListener choseListener;

    interface onChoseListener{
        /**
         * Called with 1 for the first row and 2 for the second.
         */
        void onChose(int refundType);
    }
    public OrderRefundTypeDialog(){}
    public static OrderRefundTypeDialog newInstance(onChoseListener listener){
        OrderRefundTypeDialog d = new OrderRefundTypeDialog();
        d.choseListener = listener;
        return d;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_order_refund_type, container, false);
        initView(dialogView);
        initListener();
        initData();
        // The title bar is removed so that only the two rows and the back button are shown.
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
        btn1.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The value is fixed by the row that was tapped; the dialog keeps no selection
                // state.
                if(choseListener != null){
                    choseListener.onChose( 1 );
                }
                // The dialog closes after every choice, so each instance reports at most once
                // through a row tap.
                dismiss();
            }
        } );
        btn2.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(choseListener != null){
                    choseListener.onChose( 2 );
                }
                dismiss();
            }
        } );
    }

    private void initView(View dialogView) {
        btnBack = (ImageView) dialogView.findViewById(R.id.btn_back);
        // The rows are LinearLayouts used as buttons, which is why they are cast to that type.
        btn1 = (LinearLayout) dialogView.findViewById(R.id.btn_1);
        btn2 = (LinearLayout) dialogView.findViewById(R.id.btn_2);
    }

    private void initData() {
    }
}
