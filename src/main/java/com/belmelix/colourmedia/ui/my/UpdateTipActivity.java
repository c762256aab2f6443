/*
 * Shows an update prompt for the version entity passed in the intent and lets the user either
 * start the download or dismiss the prompt. onCreate binds the views and reads the entity, then
 * setupViews compares the server's minimum version with the installed version code to decide
 * whether the update is forced. onKeyDown repeats the same comparison so that the back key cannot
 * escape a forced update. Choosing start hands a download command and the entity to UpdateService
 * and closes the prompt.
 */
package com.belmelix.colourmedia.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belmelix.colourmedia.common.bus.SystemUtils;
import com.belmelix.colourmedia.common.services.UpdateService;
import com.belmelix.colourmedia.data.response.VersionResponseEntity;
import com.belmelix.common.base.BaseActivity;
import com.ixberix.colourmedia.R;

public class UpdateTipActivity extends BaseActivity {
    @BindView(R.id.tv_updata_newversion_features)
    TextView tv_updata_newversion_features;
    @BindView(R.id.btn_updata_cancel)
    Button btn_updata_cancel;
    @BindView(R.id.btn_updata_start)
    Button btn_updata_start;
    private VersionResponseEntity versionInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_tip);
        ButterKnife.bind(this);
        // versionInfo has to be read before setupViews, which dereferences it, so the sender must
        // put a VersionResponseEntity under "data" or setupViews throws a NullPointerException.
        versionInfo = (VersionResponseEntity) getIntent().getSerializableExtra("data");
        setupViews();
        // Taps outside the window do not close it, so the prompt can only be left through the
        // buttons or the back key.
        setFinishOnTouchOutside(false);
    }

    private void setupViews() {
        // The tips text carries escaped line breaks as the two characters backslash and n, and
        // these are turned into real newlines before display.
        tv_updata_newversion_features.setText(versionInfo.getTips().replace("\\n", "\n"));
        // The update is forced when the minimum version is above this install's version code, for
        // example a minimum of 12 against an installed 10. Cancel is then hidden and the start
        // button is given twice its declared width so it fills the row alone.
        if (SystemUtils.parseIntSafe(versionInfo.getMinversion()) > SystemUtils.parseIntSafe(SystemUtils.getVersionCode(this))) {
            btn_updata_cancel.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(btn_updata_start.getLayoutParams().width *2,btn_updata_start.getLayoutParams().height);
            btn_updata_start.setLayoutParams(layoutParams);
        }
    }


    @OnClick({R.id.btn_updata_cancel, R.id.btn_updata_start})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_updata_cancel:
                finish();
                break;
            case R.id.btn_updata_start:
                startUpdateService(UpdateService.COMMAND_DOWNLOAD);
                Toast.makeText(this, "新版本正在后台下载...", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

    private void startUpdateService(int action) {
        Intent intent = new Intent(this, UpdateService.class);
        // The service receives the command under "data" and the full version entity under
        // "updateInfo".
        intent.putExtra("data", action);
        intent.putExtra("updateInfo", versionInfo);
        startService(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here. Under a forced update it only shows a toast and keeps the
        // prompt open; otherwise it closes the prompt just as cancel does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (SystemUtils.parseIntSafe(versionInfo.getMinversion()) > SystemUtils.parseIntSafe(SystemUtils.getVersionCode(this))) {
                Toast.makeText(this, "亲，您的版本过低了，请更新版本使用，新版本性能及稳定性都要高于旧版本，快来试试吧", Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
