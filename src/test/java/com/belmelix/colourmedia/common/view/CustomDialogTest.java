/*
 * Walks from launch to the "My" page, opens the verify dialog, enters a phone number and asks the
 * server for a code. The tests then fill the dialog's four digit fields. askCode sets the my field
 * that later assertions read, and AppServer.lastCode supplies the code the server issued for that
 * phone. The cases are a right code logging in, a wrong code being refused, a code submitted once
 * after going back, and resend restarting its countdown.
 */
package com.belmelix.colourmedia.common.view;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.belmelix.colourmedia.AppRun;
import com.belmelix.colourmedia.common.bus.ServiceHolder;
import com.belmelix.colourmedia.common.bus.SharedPrefsHelper;
import com.ixberix.colourmedia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

    /**
     * The spaced number typed in askCode must reach the server as these digits, since the code is
     * looked up by them.
     */
    private static final String PHONE = "13800138000";
    /**
     * Field i takes the code's character i, in this order.
     */
    private static final int[] DIGITS = {R.id.inputVerifiEdit0, R.id.inputVerifiEdit1, R.id.inputVerifiEdit2, R.id.inputVerifiEdit3};

    /**
     * Set by askCode; the tests read the stored token and page texts from it.
     */
    private Activity my;

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
        AppRun.startServer();
    }

    @After
    public void tearDown() {
        AppServer.stop();
    }

    /** Logged out, the "My" page's account row asks the home map for its verify dialog; the phone is sent for a code. */
    private CustomDialog askCode() {
        AppRun.setLocation(AppRun.LAT, AppRun.LNG);
        // The screen launch starts next is the home map.
        Activity main = AppRun.start(AppRun.nextStarted(AppRun.launch()));
        main.findViewById(R.id.head_img_parent).performClick();
        my = AppRun.start(AppRun.nextStarted(main));
        my.findViewById(R.id.ll_user_info).performClick();
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.inputAccoutEdit)).setText("138 0013 8000");
        // Asks for a code, then settles so the server's answer is handled before the caller types.
        dialog.findViewById(R.id.nextStepBtn).performClick();
        AppRun.settle();
        return dialog;
    }

    /**
     * Precondition: code has at least four characters, or substring throws.
     */
    private static void type(CustomDialog dialog, String code) {
        for (int i = 0; i < 4; i++) {
            ((EditText) dialog.findViewById(DIGITS[i])).setText(code.substring(i, i + 1));
        }
        // Settles only after the last digit, so whatever the fourth field triggers has run before
        // assertions.
        AppRun.settle();
    }

    @Test
    public void rightCodeLogsInAndLaterRequestsCarryTheLogin() {
        CustomDialog dialog = askCode();

        type(dialog, AppServer.lastCode(PHONE));

        assertFalse(dialog.isShowing());
        assertFalse(SharedPrefsHelper.getInstance().getToken(my).isEmpty());
        // A blocking request for user info must return data, which it does only with the login
        // attached.
        assertNotNull(ServiceHolder.deviceService.getMyInfo("user/info?").toBlocking().single().getData());
        // the "My" page heard of the login
        assertTrue(AppRun.texts(my).toString(), AppRun.texts(my).contains("账号: " + PHONE));
    }

    @Test
    public void wrongCodeIsRefused() {
        CustomDialog dialog = askCode();

        // Picks a code that cannot match: "1111" if the issued code happens to be "0000",
        // otherwise "0000".
        type(dialog, AppServer.lastCode(PHONE).equals("0000") ? "1111" : "0000");

        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // The token stays an empty string after a refused code.
        assertEquals("", SharedPrefsHelper.getInstance().getToken(my));
    }

    @Test
    public void codeAfterGoingBackIsSubmittedOnce() {
        CustomDialog dialog = askCode();
        // Going back returns to the phone step, and the next-step click requests a fresh code,
        // which lastCode then returns.
        dialog.findViewById(R.id.verifi_goback).performClick();
        AppRun.settle();
        dialog.findViewById(R.id.nextStepBtn).performClick();
        AppRun.settle();
        // Toast count before typing; any toast after this would come from the submission.
        int toasts = ShadowToast.shownToastCount();

        type(dialog, AppServer.lastCode(PHONE));

        assertFalse(dialog.isShowing());
        // a second submission of the used code would be refused with a toast
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void resendCountsDownAgainEachTime() throws Exception {
        CustomDialog dialog = askCode();
        Button resend = (Button) dialog.findViewById(R.id.get_ver_code);
        // Reads the private countdownSeconds field by reflection; renaming it makes this throw
        // NoSuchFieldException.
        Field seconds = CustomDialog.class.getDeclaredField("countdownSeconds");
        seconds.setAccessible(true);

        for (int i = 0; i < 2; i++) {
            // the countdown's last second
            seconds.setInt(dialog, 1);
            // Each round passes 50 ms of real time and 100 ms of looper time, up to 40 rounds (2 s
            // real, 4 s looper), until the button is enabled again.
            for (int wait = 0; wait < 40 && !resend.isEnabled(); wait++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertEquals("重新发送", resend.getText().toString());

            resend.performClick();
            AppRun.settle();
            // Disabled right after the click: the countdown restarted. The second pass checks this
            // holds each time.
            assertFalse(resend.isEnabled());
        }
    }
}
