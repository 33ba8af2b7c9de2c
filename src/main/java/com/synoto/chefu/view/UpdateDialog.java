/*
 * Bottom dialog that shows an update notice. newInstance stores an UpdateInfo as JSON in the
 * fragment arguments, and onCreateView reads it back, binds the views and wires the buttons. The
 * confirm button opens the update URL in another app. uptype decides whether the user may close
 * the dialog and whether closing it also ends the host activity.
 */
package com.synoto.chefu.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.UpdateInfo;
import com.synoto.chefu.view.base.BottomDialog;

/**
 * 更新对话框
 */
public class UpdateDialog extends BottomDialog {


    private ImageView btnBack;

    private TextView tvContent;
    private Button btnCommit;
    private Button btnCancel;

    private UpdateInfo updateInfo;



    /**
     * Always create this through newInstance. updateInfo travels in the arguments, so a dialog
     * that the system recreates gets it back; initData and onDismiss use it without a null check.
     */
    public static UpdateDialog newInstance(UpdateInfo updateInfo) {
        UpdateDialog dialog = new UpdateDialog();
        Bundle args = new Bundle();
        // Stored as a Gson JSON string under "updateInfo"; onCreateView parses it back from the
        // same key into an UpdateInfo.
        args.putString("updateInfo", new Gson().toJson(updateInfo));
        dialog.setArguments(args);
        return dialog;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        updateInfo = new Gson().fromJson(getArguments().getString("updateInfo"), UpdateInfo.class);
        View dialogView = inflater.inflate(R.layout.dialog_update, container, false);
        initView(dialogView);
        initListener();
        initData();

        // Requesting no title must happen before the dialog's content view is set, which
        // DialogFragment does after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置对话框无title
        return dialogView;
    }




    private void initListener() {

    }

    private void initView(View dialogView) {
        btnBack = (ImageView) dialogView.findViewById(R.id.btn_back);
        tvContent = (TextView) dialogView.findViewById(R.id.tv_content);
        btnCommit = (Button) dialogView.findViewById(R.id.btn_commit);
        btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);
    }


    private void initData() {


        // A null remark appears as the text "null".
        tvContent.setText(""+updateInfo.getRemark());

        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the URL is null or no app can open it, the exception is printed and the
                // dialog stays open.
                try{
                    Uri uri = Uri.parse(updateInfo.getUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }


            }
        });


        // uptype 1 hides the cancel button. Together with the non-cancelable settings below, back
        // presses and outside taps cannot close the dialog either.
        if (updateInfo.getUptype()==1){
            btnCancel.setVisibility(View.GONE);
        }else {
            btnCancel.setVisibility(View.VISIBLE);
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A dialog closed with its screen (a rotation) reports here once it has left the screen.
        if (updateInfo.getUptype()==1 && getActivity() != null){
            getActivity().finish();
        }
    }
}
