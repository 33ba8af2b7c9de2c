package com.synoto.chefu.view.store;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.synoto.chefu.R;
import com.synoto.chefu.view.base.BottomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom dialog for a spec choice: a title and a list of options. A tap on an option reports its
 * index and text to the listener and closes the dialog.
 */
public class TypeFragment extends BottomDialog {
    private TextView tvTitle;
    private ImageView btnBack;
    private RadioGroup rgChoses;

    private String title = "";
    private List<String> types = new ArrayList<>();
    private OnCheckListener onCheckListener;

    public interface OnCheckListener {
        void onCheck(int index, String data);
    }

    public TypeFragment() {
    }

    /**
     * The title and options are kept in fields, like the other dialogs' arguments. A null list
     * shows no options.
     */
    public static TypeFragment newInstance(String title, List<String> types) {
        TypeFragment d = new TypeFragment();
        d.title = title;
        if (types != null) {
            d.types = types;
        }
        return d;
    }

    /**
     * Returns this dialog, so the caller can show it in the same statement.
     */
    public TypeFragment setOnCheckListener(OnCheckListener listener) {
        this.onCheckListener = listener;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = inflater.inflate(R.layout.fragment_type, container, false);
        initView(dialogView);
        initListener();
        initData();
        return dialogView;
    }

    private void initView(View dialogView) {
        tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
        btnBack = (ImageView) dialogView.findViewById(R.id.btn_back);
        rgChoses = (RadioGroup) dialogView.findViewById(R.id.rg_choses);
    }

    private void initListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initData() {
        tvTitle.setText(title);
        rgChoses.removeAllViews();
        for (int i = 0; i < types.size(); i++) {
            final int index = i;
            final String type = types.get(i);
            RadioButton rb = new RadioButton(getContext());
            rb.setText(type);
            rb.setTextSize(15);
            rb.setPadding(0, 16, 0, 16);
            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener is skipped, so the dialog still closes.
                    if (onCheckListener != null) {
                        onCheckListener.onCheck(index, type);
                    }
                    dismiss();
                }
            });
            rgChoses.addView(rb);
        }
    }
}
