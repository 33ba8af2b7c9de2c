/*
 * Checks what the application object sets up on start, how the stored location behaves with and
 * without a fix, and requests through the app's HTTP layer against the local backend. Asynchronous
 * answers are caught in small arrays filled by callbacks and awaited with until. One case sends a
 * request with a broken sign and one to an unknown path, to show how each comes back to the
 * callback.
 */
package com.synoto.chefu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dortafen.util.log.LogUtil;
import com.dortafen.util.net.NetUtil;
import com.dortafen.util.net.model.HttpRequestModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.synoto.chefu.bean.BaseLocation;
import com.synoto.chefu.bean.UpdateInfo;
import com.synoto.chefu.config.BaseConfig;
import com.synoto.chefu.config.CheFuBaseConfig;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.HttpBase;
import com.synoto.chefu.http.HttpBaseConfig;
import com.synoto.chefu.http.callback.GetUpdateInfoListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start (MyApp, location) and its network layer against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest extends AppTest {

    @Test
    public void myAppStartsLogImageLoaderConfigAndLocation() {
        // The checks after the type check are only meaningful because MyApp's start code has
        // already run by the time the test body begins.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        assertFalse(LogUtil.logCallback.isEmpty());
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(CheFuBaseConfig.DEVICE_NAME);
        assertNotNull(LocationUtil.getLocationUtil().mLocationClient);
    }

    @Test
    public void locationFixIsStoredAndNoFixLeavesItEmpty() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // No position: nothing is stored.
        AppTest.settle(300);
        // With no fix given, the stored city code is the empty string, not null.
        assertEquals("", BaseConfig.getConfig(app).getLocation().getCityCode());

        giveFix(true);
        // After giveFix the stored config and LocationUtil both hold the fix's city, coordinates
        // and address, so the fix is written through to BaseConfig as well as kept in memory.
        assertEquals("310000", BaseConfig.getConfig(app).getLocation().getCityCode());
        BaseLocation location = LocationUtil.getLocationUtil().getLocation();
        assertEquals("杭州市", location.getCity());
        assertEquals(30.2741, location.getLatitude(), 1e-6);
        assertEquals("浙江省杭州市西湖区文三路1号", location.getAddr());
    }

    @Test
    public void versionCheckCrossesTheWholeNetworkLayer() {
        // A one-element array lets the anonymous listener hand its result back, since it can only
        // capture effectively final locals.
        final UpdateInfo[] got = new UpdateInfo[1];
        CFHttp.getApi().checkApp("1", new GetUpdateInfoListener() {
            @Override
            public void onSuccess(UpdateInfo info) {
                got[0] = info;
            }

            @Override
            public void onError(String msg) {
            }
        });
        // Only onSuccess fills got[0], so an error answer leaves it null and the wait runs until
        // until gives up.
        until(() -> got[0] != null);
        assertEquals("6", got[0].getVersion());
        assertEquals("修复了一些问题", got[0].getRemark());
    }

    @Test
    public void badSignIsRefusedAndHttpStatusReachesTheCallback() throws Exception {
        // Slots 0 and 1 take the code and body of the bad-sign request, and slot 2 takes the code
        // of the unknown-path request.
        final Object[] got = new Object[4];
        HttpRequestModel model = new HttpRequestModel();
        model.setUrl(HttpBaseConfig.DOMAIN + "/api/appversion/check");
        HttpBase.setBaseData(model);
        // setBaseData fills in the common parameters first, and the sign is then overwritten with
        // a wrong value, so only the signature check can fail.
        model.getNoSignParams().put("sign", "BAD");
        NetUtil.doRequest(model, (code, result) -> {
            got[0] = code;
            got[1] = result;
        });
        HttpRequestModel missing = new HttpRequestModel();
        missing.setUrl(HttpBaseConfig.DOMAIN + "/api/no/such");
        NetUtil.doRequest(HttpBase.setBaseData(missing), (code, result) -> got[2] = code);
        // Both requests run at once; the wait ends only when the body of the first and the code of
        // the second have arrived.
        until(() -> got[1] != null && got[2] != null);
        // A bad sign is not an HTTP error: it comes back as status 200 with code 0 and a message
        // in the JSON body. An unknown path reaches the callback as its 404 status.
        assertEquals(200, got[0]);
        JSONObject answer = new JSONObject((String) got[1]);
        assertEquals(0, answer.getInt("code"));
        assertEquals("签名错误", answer.getString("msg"));
        assertEquals(404, got[2]);
    }
}
