/*
 * Shows a prompt with the new version's feature text taken from the launching intent's "tips"
 * extra, and lets the user cancel or start the update. ButterKnife binds the views and both
 * buttons' clicks before the text is filled in.
 */
package com.belmelix.colourmedia.ui.wifi;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belmelix.common.base.BaseActivity;
import com.ixberix.colourmedia.R;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;

public class XiaomiUpdateActivity extends BaseActivity {

    public String tips;
    @BindView(R.id.tv_updata_newversion_features)
    TextView tv_updata_newversion_features;
    @BindView(R.id.btn_updata_cancel)
    Button btn_updata_cancel;
    @BindView(R.id.btn_updata_start)
    Button btn_updata_start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_tip);
        // Must run after setContentView and before showFeatures, because it fills the view fields
        // that showFeatures writes to.
        ButterKnife.bind(this);
        tips = getIntent().getStringExtra("tips");

        showFeatures();
        setFinishOnTouchOutside(false);
    }

    private void showFeatures() {
       // Turns each literal two-character backslash-n sequence into a real line break, so a tips
       // value of a\nb shows as two lines.
       tv_updata_newversion_features.setText(tips.replace("\\n", "\n"));
    }

    @OnClick({R.id.btn_updata_cancel, R.id.btn_updata_start})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_updata_cancel:
                finish();
                break;
            case R.id.btn_updata_start:
                Toast.makeText(this, "新版本正在后台下载...", Toast.LENGTH_SHORT).show();
                // finish follows the call to XiaomiUpdateAgent.arrange, so the prompt closes on
                // either button.
                XiaomiUpdateAgent.arrange();
                finish();
                break;
        }
    }
}
