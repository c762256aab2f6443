/*
 * Builds each screen as a FrameLayout that holds the content view with a title bar over it,
 * replacing the plain setContentView. The content gets a top margin of AppConfig.titleBarHeight so
 * the bar does not cover it. A subclass may supply its own title bar as a layout id or a view.
 * Only the default bar is bound to the left, right and center fields and to click handlers, which
 * call onLeftClick (finish by default) and onRightClick (empty by default).
 */
package com.belmelix.common.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmelix.common.R;
import com.belmelix.common.utils.UiUtils;

public class TitleBarActivity extends BaseActivity {

    private final int titleBarLayout = R.layout.title_bar_base;

    private FrameLayout rootLayout;
    private FrameLayout leftLayout;
    private FrameLayout rightLayout;
    protected ImageView leftIcon;
    protected TextView leftText;
    protected ImageView rightIcon;
    protected TextView rightText;
    protected TextView centerText;
    private View contentView;
    private View titleBarView;

    protected LayoutInflater inflater;

    @Override
    public void setContentView(int layoutResId) {

        // Content is added before the title bar because a FrameLayout draws later children above
        // earlier ones, which keeps the bar on top.
        createRootLayout();
        inflateContent(layoutResId);
        addContentToRoot();
        addTitleBarToRoot();
        super.setContentView(rootLayout);
        UiUtils.setFullScreen(getWindow());
    }

    public void setContentWithTitleBar(int layoutResId, int titleBarId) {
        // An id of 0 or below is ignored and the default bar is used.
        if (titleBarId > 0) {
            inflateTitleBar(titleBarId);
        }
        setContentView(layoutResId);
    }

    public void setContentWithTitleBarView(int layoutResId, View titleBarView) {
        // A null view likewise falls back to the default bar.
        if (titleBarView != null) {
            this.titleBarView = titleBarView;
        }
        setContentView(layoutResId);
    }

    public LayoutInflater getInflater() {
        if (inflater == null) {
            inflater = LayoutInflater.from(this);
        }
        return inflater;
    }

    //创建根布局
    private void createRootLayout() {
        rootLayout = new FrameLayout(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(layoutParams);
    }

    //获取内容布局
    private void inflateContent(int layoutResId) {
        // Inflated without a parent, so the layout params from the XML root are dropped and
        // replaced here with full size plus the title-bar margin.
        contentView = getInflater().inflate(layoutResId, null);
        FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayoutParams.topMargin = AppConfig.titleBarHeight;
        contentView.setLayoutParams(contentLayoutParams);
    }

    //获取标题栏布局
    private View inflateTitleBar(int titleBarLayout) {
        titleBarView = getInflater().inflate(titleBarLayout, null);
        // The height comes from AppConfig.titleBarHeight, not from the layout file. If that value
        // is 0, the bar has zero height and the content gets no margin.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppConfig.titleBarHeight);
        titleBarView.setLayoutParams(layoutParams);
        return titleBarView;
    }

    //将内容布局添加进根布局
    private void addContentToRoot() {
        rootLayout.addView(contentView);
    }

    //将标题栏布局添加进根布局
    private void addTitleBarToRoot() {
        // A custom bar set earlier skips both default inflation and binding. For such screens
        // leftIcon, rightText and the other view fields stay null and the click handlers are not
        // attached.
        if (titleBarView == null) {
            titleBarView = inflateTitleBar(titleBarLayout);
            bindTitleBarViews();
        }
        rootLayout.addView(titleBarView);

    }

    private void bindTitleBarViews() {
        leftLayout = (FrameLayout) titleBarView.findViewById(R.id.title_bar_left_fl);
        rightLayout = (FrameLayout) titleBarView.findViewById(R.id.title_bar_right_fl);
        leftIcon = (ImageView) titleBarView.findViewById(R.id.left_icon);
        leftText = (TextView) titleBarView.findViewById(R.id.left_text);
        rightIcon = (ImageView) titleBarView.findViewById(R.id.right_icon);
        rightText = (TextView) titleBarView.findViewById(R.id.right_text);
        centerText = (TextView) titleBarView.findViewById(R.id.title_bar_center_tv);

        //默认左右点击响应，可复写
        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftClick();
            }
        });
        rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClick();
            }
        });
    }

    protected void onLeftClick() {
        finish();
    }

    protected void onRightClick() {
    }

    public void resetContentMargin() {
        // Lets the content extend under the title bar. Does nothing before setContentView has
        // created the content view.
        if (contentView != null) {
            FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentLayoutParams.topMargin = 0;
            contentView.setLayoutParams(contentLayoutParams);
        }
    }

}
