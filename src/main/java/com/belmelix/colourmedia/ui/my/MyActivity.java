/*
 * Hosts MyFragment full screen in the activity's content view. Titles, menus and back handling all
 * live in the fragment.
 */
package com.belmelix.colourmedia.ui.my;

import android.os.Bundle;

import com.belmelix.common.base.BaseActivity;
import com.belmelix.common.utils.FragmentUtils;
import com.belmelix.common.utils.UiUtils;

/**
 * "我的" 页面：只承载 MyFragment（标题栏、账号、菜单都在 fragment 的布局里，返回键由 fragment 关闭本页）
 */
public class MyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.setFullScreen(getWindow());
        // 重建时 FragmentManager 会自己恢复 fragment
        if (savedInstanceState == null) {
            // The fragment fills android.R.id.content and is registered under the MyFragment
            // class.
            FragmentUtils.replaceFragment(getSupportFragmentManager(), new MyFragment(), android.R.id.content, MyFragment.class);
        }
    }
}
