package com.belmelix.colourmedia.common.bus;

import com.belmelix.colourmedia.AppRun;
import com.belmelix.colourmedia.data.response.CommonResponseEntity;
import com.belmelix.colourmedia.data.response.MyInfoEntity;
import com.belmelix.colourmedia.data.response.OnlyState;
import com.belmelix.common.base.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The app's own request path, ServiceHolder → RequestParamInterceptor → the stand-in server →
 * the response classes, with the base URL taken from the server_url setting.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceHolderTest {

    private static final String PHONE = "13800138000";

    @Before
    public void startServer() throws Exception {
        AppRun.freshProcess();
        AppRun.startServer();
    }

    @After
    public void stopServer() {
        AppServer.stop();
        AppConfig.mobile = "";
        AppConfig.serverToken = "";
        AppConfig.userId = "";
    }

    @Test
    public void plainSmsCallsSignIn() {
        assertNull(AppServer.lastCode(PHONE));

        signIn(PHONE);

        // the code is used up; the phone has a user with a token
        assertNull(AppServer.lastCode(PHONE));
        assertEquals(32, AppConfig.serverToken.length());
        assertFalse(AppConfig.userId.isEmpty());
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        AppConfig.mobile = PHONE;
        ServiceHolder.appService.sendSmsTimes("getverifycode", 0).toBlocking().single();
        String wrongCode = "0000".equals(AppServer.lastCode(PHONE)) ? "1111" : "0000";

        CommonResponseEntity refused = ServiceHolder.appService.verifySmsCode("verifycode", wrongCode).toBlocking().single();

        assertEquals("fail", refused.getResult());
        assertEquals("验证码错误", refused.getDetail());
        assertNull(refused.getToken());
    }

    @Test
    public void encryptedCallChangesStoredHome() {
        signIn(PHONE);
        assertEquals("", ServiceHolder.deviceService.getMyInfo("user/info?").toBlocking().single().getData().home);

        OnlyState saved = ServiceHolder.deviceService.saveSize("user/home?", "39.9087,116.3975", "天安门", "", "", "").toBlocking().single();

        assertEquals("success", saved.status);
        MyInfoEntity info = ServiceHolder.deviceService.getMyInfo("user/info?").toBlocking().single();
        assertEquals("39.9087,116.3975", info.getData().home);
        assertEquals("天安门", info.getData().homeaddr);
    }

    /**
     * The sign-in of BusRouteMapFragment: the phone number travels as the common parameter
     * mobile, the code is the one the server printed.
     */
    private void signIn(String phone) {
        // as SharedPrefsHelper.savePhoneNumber
        AppConfig.mobile = phone;
        CommonResponseEntity sent = ServiceHolder.appService.sendSmsTimes("getverifycode", 0).toBlocking().single();
        assertEquals("success", sent.getResult());
        String code = AppServer.lastCode(phone);
        assertNotNull(code);

        CommonResponseEntity verified = ServiceHolder.appService.verifySmsCode("verifycode", code).toBlocking().single();

        assertEquals("success", verified.getResult());
        // as SharedPrefsHelper.saveLoginInfo
        AppConfig.serverToken = verified.getToken();
        AppConfig.userId = verified.getUid();
    }
}
