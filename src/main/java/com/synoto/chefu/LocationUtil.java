/*
 * Keeps one shared wrapper around the AMap location client, storing each successful fix in
 * BaseConfig, plus helpers for choosing a city, opening a map app and computing the app's
 * signing-certificate SHA-1. Callers first create the instance with getLocationUtil(context), then
 * call init to build and configure the client, then startLocation. getLocation reads the last
 * stored fix rather than asking the client. selectCity shows a CityPicker with a fixed list of hot
 * cities and, when asked to locate, reads that stored fix after a delay.
 */
package com.synoto.chefu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dortafen.util.CLog;
import com.synoto.chefu.bean.BaseLocation;
import com.synoto.chefu.config.BaseConfig;
import com.zaaach.citypicker.CityPicker;
import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.HotCity;
import com.zaaach.citypicker.model.LocatedCity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationUtil {
    /**
     * Kept for the instance's lifetime; MyApp passes the application context.
     */
    private Context mContext = null;
    private static LocationUtil INSTANCE = null;
    public AMapLocationClient mLocationClient = null;
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // Logs the signing fingerprint on every callback.
            CLog.d("location", "sha1:" + sHA1(mContext));
            if (amapLocation != null) {
                // Code 0 means success; any other code is only logged, so the previously stored
                // location stays.
                if (amapLocation.getErrorCode() == 0) {
                    CLog.d("location", "定位成功:" + amapLocation);
                    BaseLocation location = new BaseLocation();
                    location.setAddr(amapLocation.getAddress());
                    location.setLatitude(amapLocation.getLatitude());
                    location.setLongitude(amapLocation.getLongitude());
                    location.setCity(amapLocation.getCity());
                    location.setCityCode(amapLocation.getCityCode());
                    // Overwrites the stored location, so getLocation and selectCity then see the
                    // newest fix.
                    BaseConfig.getConfig(mContext).setLocation(location);
                } else {
                    CLog.e("location", "定位失败 ErrCode:" + amapLocation.getErrorCode()
                            + ", errInfo:" + amapLocation.getErrorInfo());
                }
            }
        }
    };

    private LocationUtil(Context context) {
        this.mContext = context;
    }

    public static LocationUtil getLocationUtil(Context context) {
        // Only the first call's context is used; later contexts are ignored once INSTANCE is set.
        if (INSTANCE == null) {
            synchronized (LocationUtil.class) {
                INSTANCE = new LocationUtil(context);
            }
        }
        return INSTANCE;
    }

    /**
     * Returns null until the context overload has run once.
     */
    public static LocationUtil getLocationUtil() {
        return INSTANCE;
    }

    public void init() {
        AMapLocationClient.setApiKey("YOUR_AMAP_API_KEY");
        mLocationClient = new AMapLocationClient(mContext);
        mLocationClient.setLocationListener(mLocationListener);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        // Battery-saving mode, a fix every 30000 ms, with address lookup (needed for the address
        // and city fields), and a 10000 ms HTTP timeout.
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        mLocationOption.setInterval(1000 * 30);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setHttpTimeOut(1000 * 10);
        mLocationClient.setLocationOption(mLocationOption);
    }

    public void startLocation() {
        // Stop then start restarts requests; init must have run first, or mLocationClient is null.
        mLocationClient.stopLocation();
        mLocationClient.startLocation();
    }

    public BaseLocation getLocation() {
        return BaseConfig.getConfig(mContext).getLocation();
    }

    public static String sHA1(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signing certificate is hashed.
            byte[] cert = info.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert);
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < publicKey.length; i++) {
                // Masking with 0xFF turns a signed byte into 0..255, e.g. byte -1 gives "FF"; a
                // one-digit result such as "A" is padded to "0A".
                String appendString = Integer.toHexString(0xFF & publicKey[i])
                        .toUpperCase(Locale.US);
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");
            }
            String result = hexString.toString();
            // Drops the trailing colon, leaving the form "AB:0C:...".
            return result.substring(0, result.length() - 1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the package lookup fails or SHA1 is unavailable; other exceptions
        // propagate.
        return null;
    }

    /**
     * 选择城市
     */
    public void selectCity(final FragmentActivity activity, final OnChoseCityListener listener) {
        List<HotCity> hotCities = new ArrayList<>();
        hotCities.add(new HotCity("北京", "北京", "101010100"));
        hotCities.add(new HotCity("上海", "上海", "101020100"));
        hotCities.add(new HotCity("广州", "广东", "101280101"));
        hotCities.add(new HotCity("深圳", "广东", "101280601"));
        hotCities.add(new HotCity("杭州", "浙江", "101210101"));

        CityPicker.from(activity) //activity或者fragment
                .enableAnimation(true)    //启用动画效果
                .setHotCities(hotCities)    //指定热门城市
                .setOnPickListener(new OnPickListener() {
                    @Override
                    public void onPick(int position, City data) {
                        // The picker returns only a city, so both coordinates are passed as 0;
                        // listener.onCancel is never called from here.
                        listener.onPick(data.getName(), 0, 0);
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onLocate() {
                        //读取已保存的定位结果
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BaseLocation location = getLocationUtil().getLocation();
                                // An empty city code is taken to mean no location has been stored
                                // yet.
                                if (!"".equals(location.getCityCode())) {
                                    //定位成功之后更新数据
                                    CityPicker.from(activity).locateComplete(new LocatedCity(location.getCity(), location.getCity(), location.getCityCode()), 132);
                                }
                            }
                        }, 2000);
                    }
                })
                .show();
    }

    /**
     * 显示地图
     */
    public static void showMap(Context context, double latitude, double longitude) {
        // E.g. 39.9, 116.4 gives "geo:39.9,116.4?z=11", with z as the zoom level.
        Uri loc = Uri.parse("geo:" + latitude + "," + longitude + "?z=11");
        Intent it = new Intent(Intent.ACTION_VIEW);
        // Wraps the view intent in a system chooser so the user picks which app opens the map.
        Intent chooser = Intent.createChooser(it, "请选择地图软件");
        it.setData(loc);
        context.startActivity(chooser);
    }

    public interface OnChoseCityListener {
        void onPick(String cityName, float lat, float lng);

        void onCancel();
    }
}
