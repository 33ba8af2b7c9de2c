/*
 * Static helpers shared by several screens. autoLogin and refreshUserInfo ask CFHttp for user info
 * using either the saved token or the current one. getUserOrLogin and hasLogin send the user to
 * LoginActivity when LoginListener holds no static user. The other helpers open the dialer, write
 * to the clipboard, open an advert's target screen, show an update dialog or play a cart
 * animation. Login state lives in LoginConfig, which keeps the saved token, and in
 * LoginListener.getUserinfo(), which autoLogin's success path updates.
 */
package com.synoto.chefu.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dortafen.util.CLog;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.AdvertInfo;
import com.synoto.chefu.bean.UpdateInfo;
import com.synoto.chefu.bean.UserInfo;
import com.synoto.chefu.config.LoginConfig;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.GetUpdateInfoListener;
import com.synoto.chefu.http.callback.LoginListener;
import com.synoto.chefu.view.mall.GoodsInfoActivity;
import com.synoto.chefu.view.store.StoreInfoActivity;

/**
 * 公共工具
 */
public class SuangUtil {

    public static void autoLogin(Activity activity, LoginListener listener){
        final String oldToken = LoginConfig.getLoginParams(activity).getLoginToken();
        CLog.d("上一次token:"+oldToken);
        // A request is made only when the saved token is non-empty. Otherwise the method returns
        // without calling listener, so a caller must not wait for a reply in that case.
        if (!"".equals(oldToken)){
            //自动登陆

            NotifyUtil.showProgress(activity);

            // This inner listener is built with activity and handles the reply first. It then
            // forwards success or failure to the caller's listener, which may be null.
            CFHttp.getApi().getUserInfo(oldToken, new LoginListener(activity){
                @Override
                public void onLoginSuccess() {
                    NotifyUtil.hideProgress();
                    CLog.d("自动登录成功");
                    // The old token is written back both to the saved login parameters and to the
                    // static user info. Later calls such as refreshUserInfo read it from there.
                    LoginConfig.getLoginParams(activity).setLoginToken(oldToken);
                    LoginListener.getUserinfo().setToken(oldToken);
                    if (listener!=null){
                        listener.onLoginSuccess();
                    }

                }

                @Override
                public void onLoginFail() {
                    NotifyUtil.hideProgress();
                    CLog.d("自动登录失败");
                    if (listener!=null){
                        listener.onLoginFail();
                    }
                }

                @Override
                public void onNeedRegist(String data) {

                }
            });
        }


    }


    public static void refreshUserInfo(Activity activity, LoginListener listener){

        // Takes the token from the static user info. If getUserinfo() returns null, the chained
        // getToken() throws a NullPointerException.
        CFHttp.getApi().getUserInfo( LoginListener.getUserinfo().getToken(), listener);


    }


    /**
     * 返回当前用户，没有的话就去登陆
     * @return
     */
    public static UserInfo getUserOrLogin(Activity activity){
        // With no stored user, the login screen is started and the calling activity is finished.
        // The value is read again afterwards, so in that case the caller can receive null.
        if (LoginListener.getUserinfo()==null){
            //去登陆
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
        return LoginListener.getUserinfo();
    }


    /**
     * activity是否登陆了，没登陆会去登陆
     * @param activity
     * @return
     */
    public static boolean hasLogin(Activity activity){
        // Unlike getUserOrLogin, this leaves the calling activity open and reports the missing
        // login only through the false return.
        if (LoginListener.getUserinfo()==null){
            //去登陆
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
            return false;
        }
        return true;
    }



    public static void call(Context context, String number){
        // ACTION_DIAL opens the dialer with the number filled in but places no call.
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
        Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+number));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void copyToClipboard(Context context,String str){
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); // 将文本内容放到系统剪贴板里。
        cm.setText(str);
    }


    /**
     * 点击广告事件
     * @param context
     * @param info
     */
    public static void advertEvent(Context context,AdvertInfo info){

        CLog.d("启动广告事件:"+info);
        // Only click type "3" (store id under "store_id") and click type "5" (goods id under
        // "goods_id") open a screen; "4" and every other type do nothing. A null click type throws
        // in the switch, and a click parameter that is not a whole number makes Long.valueOf throw
        // NumberFormatException.
        switch (info.getClickType()){
            case "3":
                Intent intent = new Intent(context, StoreInfoActivity.class);
                intent.putExtra("store_id",Long.valueOf( info.getClickParm()));
                context.startActivity(intent);

                break;
            case "4":
                break;
            case "5":
                Intent goodsIntent = new Intent(context, GoodsInfoActivity.class);
                goodsIntent.putExtra("goods_id",Long.valueOf( info.getClickParm()));
                context.startActivity(goodsIntent);
                break;
        }
    }




    /**
     * 获取当前应用程序的版本号。

     * @param ctx
     * @return
     */

    public static int getLocalVersion(Context ctx) {
        // Stays 0 when the package lookup throws NameNotFoundException.
        int versionCode = 0;
        try {
            // ---get the package info---
            PackageManager pm = ctx.getApplicationContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取当前应用程序的版本名
     * @param ctx
     * @return
     */

    public static String getLocalVersionName(Context ctx) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = ctx.getApplicationContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }


    /**
     * 购物车动画
     * @param context
     * @param v
     */
    public static void trolleyAnim(Context context,View v){
        Animation anim = AnimationUtils.loadAnimation(context,R.anim.anim_trolley);
        v.startAnimation(anim);
    }



    /**
     * 检查更新
     * @param context
     */
    public static void checkApp(final FragmentActivity context){
        CFHttp.getApi().checkApp("1", new GetUpdateInfoListener() {
            @Override
            public void onSuccess(UpdateInfo data) {
                CLog.d("更新信息:"+data);

                // The decision uses the version string from the server. "7" parses to 7 > 6 and
                // shows the dialog, while "6" shows nothing. "1.2" fails to parse and differs from
                // "6", so it shows the dialog. A null version becomes "null", which also fails and
                // shows it.
                boolean needUpdate = false;
                try{
                    if (Integer.parseInt(""+data.getVersion())>6){
                        //需要更新
                        needUpdate = true;
                    }
                }catch (Exception e){
                    // 版本号不是数字时，与 "6" 不同即更新
                    if (!"6".equals(data.getVersion())){
                        needUpdate = true;

                    }
                }

                if (needUpdate){
                    // Built through newInstance so the update data is restored if the system
                    // recreates the dialog.
                    UpdateDialog dialog = UpdateDialog.newInstance(data);
                    dialog.show(context.getSupportFragmentManager(),"dialog");
                }



            }

            @Override
            public void onError(String msg) {

            }
        });


    }



}
