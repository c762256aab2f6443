package com.belmelix.colourmedia.ui.my;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belmelix.colourmedia.common.view.ContainsEmojiEditText;
import com.belmelix.common.base.BaseActivity;
import com.belmelix.common.utils.UiUtils;
import com.ixberix.colourmedia.R;

/**
 * 修改昵称：收到 extra "username"（当前昵称），保存时以结果码 200 把新昵称放在同一个 extra 里返回给
 * UserInfoActivity，由它上传。输入框不收 emoji，最多 16 个半角字符（汉字算 2 个）。
 */
public class ChangeNameActivity extends BaseActivity {

    public static final String EXTRA_USERNAME = "username";
    public static final int RESULT_NAME_CHANGED = 200;

    ContainsEmojiEditText et_user_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        View titleBar = getLayoutInflater().inflate(R.layout.title_bar_base, root, false);
        root.addView(titleBar);
        ((TextView) titleBar.findViewById(R.id.title_bar_center_tv)).setText("修改昵称");
        ((TextView) titleBar.findViewById(R.id.right_text)).setText("保存");
        titleBar.findViewById(R.id.title_bar_left_fl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.findViewById(R.id.title_bar_right_fl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveName();
            }
        });

        et_user_name = new ContainsEmojiEditText(this);
        et_user_name.setSingleLine(true);
        et_user_name.setHint("请输入昵称");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = UiUtils.dpToPx(16);
        lp.setMargins(margin, margin, margin, margin);
        root.addView(et_user_name, lp);
        setContentView(root);

        String username = getIntent().getStringExtra(EXTRA_USERNAME);
        if (username != null) {
            et_user_name.setText(username);
            et_user_name.setSelection(et_user_name.getText().length());
        }
    }

    /**
     * 昵称为空时提示并留在本页；否则返回新昵称
     */
    void saveName() {
        String name = et_user_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_USERNAME, name);
        setResult(RESULT_NAME_CHANGED, data);
        finish();
    }
}
