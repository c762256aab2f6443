/*
 * Edits the nickname and hands it back to the calling activity as its result. Nothing is uploaded
 * here.
 */
package com.belmelix.colourmedia.ui.my;

import android.content.Intent;
import android.os.Bundle;

import com.belmelix.colourmedia.common.view.ContainsEmojiEditText;
import com.belmelix.common.base.TitleBarActivity;
import com.ixberix.colourmedia.R;

/**
 * 修改昵称：收到 extra "username"（当前昵称），保存时以结果码 200 把新昵称放在同一个 extra 里返回给
 * UserInfoActivity，由它上传。输入框不收 emoji，最多 16 个半角字符（汉字算 2 个）。
 */
public class ChangeNameActivity extends TitleBarActivity {

    public static final String EXTRA_USERNAME = "username";
    public static final int RESULT_NAME_CHANGED = 200;

    ContainsEmojiEditText et_user_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_name);
        centerText.setText("修改昵称");
        rightText.setText("保存");
        et_user_name = (ContainsEmojiEditText) findViewById(R.id.et_user_name);

        String username = getIntent().getStringExtra(EXTRA_USERNAME);
        if (username != null) {
            et_user_name.setText(username);
            // Puts the cursor after the existing name so typing appends to it.
            et_user_name.setSelection(et_user_name.getText().length());
        }
    }

    @Override
    protected void onRightClick() {
        saveName();
    }

    /**
     * 返回新昵称
     */
    void saveName() {
        // Surrounding spaces are removed, so an entry of only spaces comes back as an empty
        // string. The name is not validated here.
        String name = et_user_name.getText().toString().trim();
        Intent data = new Intent();
        data.putExtra(EXTRA_USERNAME, name);
        // Uses 200 instead of RESULT_OK, so the caller must check for RESULT_NAME_CHANGED.
        setResult(RESULT_NAME_CHANGED, data);
        finish();
    }
}
