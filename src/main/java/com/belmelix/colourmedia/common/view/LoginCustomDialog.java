/*
 * A login dialog: it shows a layout with two text fields, a login button and a close icon, and
 * binds them with ButterKnife. Login passes both fields' text to a LoginListener, and close
 * dismisses the dialog.
 */
package com.belmelix.colourmedia.common.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixberix.colourmedia.R;

public class LoginCustomDialog extends Dialog {

    @BindView(R.id.close_dialog)
    ImageView closeDialog;
    @BindView(R.id.inputAccoutEdit)
    EditText inputAccoutEdit;
    @BindView(R.id.inputPswEdit)
    EditText inputPswEdit;
    @BindView(R.id.loginBtn)
    Button loginBtn;

    private LoginListener loginListener;
    private Context context;

    public LoginCustomDialog(Context context) {
        this(context, 0);
    }

    /**
     * A theme id of 0 makes Dialog use its default theme.
     */
    public LoginCustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Only this constructor sets loginListener, which the login click calls.
     */
    public LoginCustomDialog(Context context, LoginListener loginListener) {
        this(context, 0);
        this.context = context;
        this.loginListener = loginListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, which Android enforces.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_login);

        // Binding runs after the content is set, so the ids can be found.
        ButterKnife.bind(this);
    }

    @OnClick({R.id.close_dialog, R.id.loginBtn})
    public void onClick(View view){

        switch (view.getId()) {
            case R.id.close_dialog:
                this.dismiss();
                break;
            case R.id.loginBtn:
                // Both texts are read at click time and passed on as typed, with no trimming or
                // checks.
                String account = inputAccoutEdit.getText().toString();
                String psw = inputPswEdit.getText().toString();

                loginListener.onLogin(account, psw);
                break;
        }
    }

    public interface LoginListener {
        void onLogin(String account, String psw);
    }
}
