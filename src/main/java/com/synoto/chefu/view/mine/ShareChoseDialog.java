/*
 * Builds a WeChat web-page share and sends it through an IWXAPI. The link ends with the logged-in
 * user's phone number, and the message has a fixed title, a fixed description and the launcher
 * icon as its thumbnail. The two share buttons choose the chat scene or the moments scene, and
 * btnCommit only closes the dialog.
 */
package com.synoto.chefu.view.mine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.dortafen.util.CLog;
import com.synoto.chefu.R;
import com.synoto.chefu.http.callback.LoginListener;
import com.synoto.chefu.view.base.BottomDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;

/**
 * Bottom dialog for sharing an invite web page to WeChat, opened by the static share(). A dialog
 * the system restores takes wxApi from its ShareActivity.
 */
public class ShareChoseDialog  extends BottomDialog {
    private Button btnShareWx;
    private Button btnSharePy;
    private Button btnCommit;

    private String title;
    private String content;
    private int id;
    /**
     * Set by the static share() before the dialog is shown. On a restored instance it stays null
     * until share(int) fills it from the activity.
     */
    private IWXAPI wxApi = null;

    public static ShareChoseDialog newInstance() {
        return new ShareChoseDialog();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_share_chose, container, false);
        initView(dialogView);
        initListener();
        initData();
        // Removes the title bar from the dialog's window before the content is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialogView;
    }

    private void initListener() {
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnShareWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(SendMessageToWX.Req.WXSceneSession);
            }
        });
        btnSharePy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(SendMessageToWX.Req.WXSceneTimeline);
            }
        });
    }

    private void initView(View dialogView) {
        btnShareWx = (Button) dialogView.findViewById(R.id.btn_share_wx);
        btnSharePy = (Button) dialogView.findViewById(R.id.btn_share_py);
        btnCommit = (Button) dialogView.findViewById(R.id.btn_commit);
    }

    private void initData() {

    }

    /**
     * Encodes the bitmap as PNG into memory; the quality value 100 has no effect because PNG is
     * lossless. With needRecycle true, the bitmap is recycled after encoding and the caller must
     * not use it again.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        // The bytes are taken before close, and closing a ByteArrayOutputStream does not affect
        // them.
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public void share(int sharetype){
        WXWebpageObject webpage = new WXWebpageObject();
        // Without user info, the link ends at the trailing slash with no phone number.
        webpage.webpageUrl = "http://api.appshare.example/share/" + (LoginListener.getUserinfo() != null ? (""+LoginListener.getUserinfo().getMobilephone()) : "");
        CLog.d("share:"+webpage.webpageUrl);
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "示例汽车APP";
        msg.description = "技术专业、价格透明、服务高效的汽车综合服务平台";
        // The launcher icon is decoded fresh on each call and recycled once it is encoded.
        msg.thumbData = bmpToByteArray(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher), true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        //在这里选择发送到朋友圈还是发送给朋友
        req.scene = sharetype;
        // A dialog the system restored (after a rotation, say) was not built by share(activity,
        // wxApi), so it takes the API its ShareActivity registered.
        if (wxApi == null) {
            wxApi = ((ShareActivity) getActivity()).wxApi;
        }
        wxApi.sendReq(req);
    }

    /**
     * Creates the dialog, hands it the caller's wxApi, and shows it under the tag "dialog" in the
     * activity's support fragment manager.
     */
    public static void share(FragmentActivity activity,IWXAPI wxApi){
        ShareChoseDialog dialog = newInstance();
        dialog.wxApi = wxApi;
        dialog.show(activity.getSupportFragmentManager(),"dialog");
    }
}
