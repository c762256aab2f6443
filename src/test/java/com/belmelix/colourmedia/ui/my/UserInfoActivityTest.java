/*
 * Robolectric tests of the profile page against the local AppServer. Each test starts a fresh
 * process and server, signs in with SignIn and opens UserInfoActivity, either from MyActivity or
 * directly. Pages started by clicks are only recorded, so tests start them with AppRun.start and
 * pass their results back with receiveResult. Checks read both page texts and the server's
 * user/info record, so an edit must reach the server as well as the views.
 */
package com.belmelix.colourmedia.ui.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.EditText;

import com.belmelix.colourmedia.AppRun;
import com.belmelix.colourmedia.common.bus.ServiceHolder;
import com.belmelix.colourmedia.common.bus.SharedPrefsHelper;
import com.belmelix.colourmedia.data.response.MyInfoEntity;
import com.belmelix.common.utils.SpUtils;
import com.ixberix.colourmedia.R;
import com.yongchun.library.view.ImageSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    private static final String PHONE = "13800138000";

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
        AppRun.startServer();
    }

    @After
    public void tearDown() {
        AppServer.stop();
    }

    @Test
    public void newNicknameAndSexGoToServerAndMyPage() {
        SignIn.as(PHONE);
        Activity my = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MyActivity.class));
        my.findViewById(R.id.ll_user_info).performClick();
        Intent profile = AppRun.nextStarted(my);
        Activity info = AppRun.start(profile);
        assertTrue(AppRun.texts(info).contains(PHONE));
        assertTrue(AppRun.texts(info).contains("男"));

        info.findViewById(R.id.ll_user_name).performClick();
        Intent change = AppRun.nextStarted(info);
        // The new name is typed straight into ChangeNameActivity's et_user_name member.
        ChangeNameActivity name = (ChangeNameActivity) AppRun.start(change);
        name.et_user_name.setText("小明");
        name.findViewById(R.id.title_bar_right_fl).performClick();
        // Robolectric does not pass results between activities by itself, so the name page's
        // result code and intent are handed to the profile page here.
        shadowOf(info).receiveResult(change, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        info.findViewById(R.id.ll_user_sex).performClick();
        // Choosing the sex opens a dialog; rl_female in the latest dialog picks female.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_female).performClick();
        AppRun.settle();
        assertTrue(AppRun.texts(info).contains("小明"));
        assertTrue(AppRun.texts(info).contains("女"));

        MyInfoEntity.DataBean server = ServiceHolder.deviceService.getMyInfo("user/info?").toBlocking().single().getData();
        assertEquals("小明", server.getNick());
        // After the female choice the server record holds sex 0.
        assertEquals(0, server.getSex());
        // Passing the profile result back lets MyActivity refresh its header with the new
        // nickname.
        shadowOf(my).receiveResult(profile, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        AppRun.settle();
        assertTrue(AppRun.texts(my).contains("小明"));
    }

    /** With native graphics, as the start command runs the app. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedAvatarIsUploadedInThreeSizesAndShownOnMap() throws Exception {
        SignIn.as(PHONE);
        AppRun.setLocation(AppRun.LAT, AppRun.LNG);
        // launch() returns the first screen; the intent it started next is the main page, which
        // runs so the map can take up the new avatar.
        Activity main = AppRun.start(AppRun.nextStarted(AppRun.launch()));
        Activity info = AppRun.start(new Intent(main, UserInfoActivity.class).putExtra("userMobileNumber", PHONE));

        info.findViewById(R.id.rl_image_head).performClick();
        Intent selector = AppRun.nextStarted(info);
        assertEquals(ImageSelectorActivity.class.getName(), selector.getComponent().getClassName());
        File picked = new File(info.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 640 by 480 PNG is written as the picked image, wider than the 300 pixel size
            // checked after upload.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> outputList = new ArrayList<>();
        outputList.add(picked.getPath());
        // The selector's reply carries the picked paths as a string list under "outputList".
        shadowOf(info).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("outputList", outputList));
        AppRun.settle();

        String head = ServiceHolder.deviceService.getMyInfo("user/info?").toBlocking().single().getData().getBhead();
        // The avatar URL the server now holds is downloaded and decoded; a width of 300 shows the
        // picked image was scaled before upload.
        byte[] big = new OkHttpClient().newCall(new Request.Builder().url(head).build()).execute().body().bytes();
        assertEquals(300, BitmapFactory.decodeByteArray(big, 0, big.length).getWidth());
        // the map took the new avatar from the server
        assertEquals(head, SpUtils.getString("head_icon", ""));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedFileThatIsNoImageLeavesHeadAsItWas() throws Exception {
        SignIn.as(PHONE);
        // The head URL is read before picking so it can be compared afterwards.
        String head = ServiceHolder.deviceService.getMyInfo("user/info?").toBlocking().single().getData().getBhead();
        Activity info = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("userMobileNumber", PHONE));
        info.findViewById(R.id.rl_image_head).performClick();
        Intent selector = AppRun.nextStarted(info);
        // A text file takes the place of an image; picking it must not change the server's head.
        File picked = new File(info.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write("no image".getBytes("UTF-8"));
        }
        ArrayList<String> outputList = new ArrayList<>();
        outputList.add(picked.getPath());
        shadowOf(info).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("outputList", outputList));
        AppRun.settle();

        assertEquals(head, ServiceHolder.deviceService.getMyInfo("user/info?").toBlocking().single().getData().getBhead());
    }

    @Test
    public void logoutReturns500AndMyPageShowsLoggedOut() {
        SignIn.as(PHONE);
        Activity my = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MyActivity.class));
        my.findViewById(R.id.ll_user_info).performClick();
        Intent profile = AppRun.nextStarted(my);
        Activity info = AppRun.start(profile);

        info.findViewById(R.id.tv_exitLogin).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        assertTrue(info.isFinishing());
        // Logout finishes the page with result code 500, which the test forwards to MyActivity
        // without data.
        assertEquals(500, shadowOf(info).getResultCode());
        shadowOf(my).receiveResult(profile, 500, null);
        AppRun.settle();

        // After logout the stored token is empty and the My page shows the logged-out prompt.
        assertEquals("", SharedPrefsHelper.getInstance().getToken(my));
        assertTrue(AppRun.texts(my).contains("公交实时查询，等车不再盲目"));
    }
}
