/*
 * Shows a dialog for picking male or female. The currently held value, passed in as the Chinese
 * word for male or for female, is shown by colouring the matching label blue. Any other value
 * highlights neither label. Tapping a row reports the MALE or FEMALE code to the listener, if one
 * is set, and then closes the dialog.
 */
package com.belmelix.colourmedia.common.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixberix.colourmedia.R;

/**
 * 点击个人信息中的性别选择弹框
 *
 */
public class SexCheckDialog extends Dialog implements View.OnClickListener {

    /**
     * These integer codes are what the listener receives. They are not the string form the
     * constructor takes.
     */
    public static final int MALE = 0;
    public static final int FEMALE = 1;

    /**
     * These fields are filled by ButterKnife.bind in onCreate and stay null before that.
     */
    @BindView(R.id.rl_male)
    RelativeLayout rl_male;

    @BindView(R.id.rl_female)
    RelativeLayout rl_female;

    @BindView(R.id.tv_male)
    TextView tv_male;

    @BindView(R.id.tv_female)
    TextView tv_female;

    private OnSexSelectedListener listener;
    private String sex;

    public interface OnSexSelectedListener {
        void onSexSelected(int sex);
    }

    public SexCheckDialog(Context context, String sex) {
        super(context);
        this.sex = sex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must be set before ButterKnife.bind runs, because binding looks the views up
        // in the content view.
        setContentView(R.layout.dialog_sex_check);
        ButterKnife.bind(this);
        rl_male.setOnClickListener(this);
        rl_female.setOnClickListener(this);
        if("男".equals(sex)){
            // 0xff00ABE3 is a fully opaque colour, so the highlighted label is not blended with
            // what lies behind it.
            tv_male.setTextColor(0xff00ABE3);
        }else if("女".equals(sex)){
            tv_female.setTextColor(0xff00ABE3);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_male:
                if (listener != null) {
                    listener.onSexSelected(MALE);
                }
                // The dialog closes even when no listener is set.
                dismiss();
                break;
            case R.id.rl_female:
                if (listener != null) {
                    listener.onSexSelected(FEMALE);
                }
                dismiss();
                break;
        }
    }

    public void setOnSexSelectedListener(OnSexSelectedListener listener) {
        this.listener = listener;
    }
}
