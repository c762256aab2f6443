package com.belmelix.colourmedia.ui.my;

import android.content.Context;

import com.belmelix.colourmedia.common.bus.ServiceHolder;
import com.belmelix.colourmedia.common.bus.SharedPrefsHelper;
import com.belmelix.colourmedia.data.response.CommonResponseEntity;

import org.robolectric.RuntimeEnvironment;

import stubs.server.AppServer;

/**
 * Signs a phone in as the login dialog of the map does (BusRouteMapFragment.onPhoneSubmitted and
 * onCodeSubmitted): the SMS code the server printed, then the login stored by SharedPrefsHelper.
 */
public class SignIn {

    public static void as(String phone) {
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefsHelper prefs = SharedPrefsHelper.getInstance();
        prefs.savePhoneNumber(context, phone);
        ServiceHolder.appService.sendSmsTimes("getverifycode", 0).toBlocking().single();
        CommonResponseEntity ok = ServiceHolder.appService.verifySmsCode("verifycode", AppServer.lastCode(phone)).toBlocking().single();
        prefs.saveLoginInfo(context, phone, ok.getToken(), ok.getUid());
        prefs.putBoolean(context, phone, true);
    }
}
