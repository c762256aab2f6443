/*
 * Checks ContainsEmojiEditText on its own: an appended emoji is refused with a toast and the
 * earlier text is kept. Longer input is cut to 16 half-width units.
 */
package com.belmelix.colourmedia.common.view;

import com.belmelix.colourmedia.AppRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ContainsEmojiEditTextTest {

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
    public void emojiIsRefusedAndTextIsCutAtSixteenHalfWidths() {
        ContainsEmojiEditText name = new ContainsEmojiEditText(RuntimeEnvironment.getApplication());

        name.setText("小明");
        // A surrogate pair, two chars that form one emoji character.
        name.append("\uD83D\uDE00");
        assertEquals("不支持输入Emoji表情符号", ShadowToast.getTextOfLatestToast());
        assertEquals("小明", name.getText().toString());

        // a Chinese character counts two, a Latin one one
        name.setText("一二三四五六七八九");
        // Nine Chinese characters count 18, over 16, so the text keeps the first eight, which
        // count 16.
        assertEquals("一二三四五六七八", name.getText().toString());
        name.setText("abcdefghijklmnopq");
        // Seventeen Latin letters count 17; the first 16 are kept.
        assertEquals("abcdefghijklmnop", name.getText().toString());
    }
}
