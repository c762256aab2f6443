/*
 * Checks what the headline send page refuses for a signed-in user who has no gold: a post with too
 * little gold, blank text and emoji input. setUp opens the page and keeps its content field, so
 * each test only types text and presses send through sendClicked.
 */
package com.belmelix.colourmedia.ui.bus;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.belmelix.colourmedia.AppRun;
import com.belmelix.colourmedia.ui.my.MyGoldActivity;
import com.belmelix.colourmedia.ui.my.SignIn;
import com.ixberix.colourmedia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SendNewsActivityTest {

    private Activity send;
    private EditText content;

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
        AppRun.startServer();
        SignIn.as("13800138000");
        send = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), SendNewsActivity.class));
        content = (EditText) send.findViewById(R.id.et_content);
    }

    @After
    public void tearDown() {
        AppServer.stop();
    }

    /**
     * The send button sits in the common module's title bar; settle lets the server reply and any
     * toast arrive before the checks run.
     */
    private void sendClicked() {
        send.findViewById(com.belmelix.common.R.id.right_text).performClick();
        AppRun.settle();
    }

    @Test
    public void tooLittleGoldIsRefusedAndEarnCashOpensGoldPage() {
        // A new user starts with 0 gold, below the 10 that a post costs.
        assertTrue(AppRun.texts(send).contains("我的金币：0"));
        content.setText("1路今天加车");
        sendClicked();

        assertEquals("金币不足，发布需要10金币", ShadowToast.getTextOfLatestToast());
        // A refusal leaves the page open, so earn_cash can still be tapped on it.
        assertFalse(send.isFinishing());
        send.findViewById(R.id.earn_cash).performClick();
        assertEquals(MyGoldActivity.class.getName(), AppRun.nextStarted(send).getComponent().getClassName());
    }

    @Test
    public void blankTextAndEmojiAreRefused() {
        // Text made only of spaces counts as no content.
        content.setText("   ");
        sendClicked();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        content.setText("加车");
        // The surrogate pair forms one emoji character. The field rejects it as it is typed,
        // toasting and keeping the earlier text, with no send needed.
        content.append("\uD83D\uDE00");
        assertEquals("不支持输入Emoji表情符号", ShadowToast.getTextOfLatestToast());
        assertEquals("加车", content.getText().toString());
    }
}
