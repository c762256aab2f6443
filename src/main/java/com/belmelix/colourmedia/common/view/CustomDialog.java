/*
 * Runs a two-step phone login in a non-cancelable dialog. First the user types an 11-digit mobile
 * number, which is spaced 3-4-4 while typing. Then the user enters a four-digit code split over
 * four single-character fields. A valid number goes to DialogListener.onPhoneSubmitted, the phone
 * layout is swapped for the code layout, and a 50-second resend countdown starts; a four-digit
 * code in the fields calls onCodeSubmitted. The countdown runs on a java.util.Timer thread that
 * only posts messages, and uiHandler does all the button updates. Views are bound in onCreate, so
 * prefillLocalPhone, setTitleText, setFocusCallback and showVerifyStep need the dialog to have
 * been created first.
 */
package com.belmelix.colourmedia.common.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belmelix.colourmedia.AppApplication;
import com.belmelix.colourmedia.common.bus.SharedPrefsHelper;
import com.belmelix.common.event.NotLoggedInEvent;
import com.belmelix.common.utils.BusUtil;
import com.belmelix.common.utils.Logger;
import com.ixberix.colourmedia.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class CustomDialog extends Dialog {

    private Context context;
    private DialogListener listener;
    /**
     * Must match the whole 11-digit string with no spaces: "13812345678" matches, while
     * "15412345678" and "138 1234 5678" do not.
     */
    public static final String PHONE_REGEX = "^((13[0-9])|(15[^4,\\D])|(18[0,3,5-9]))\\d{8}$";

    @BindView(R.id.close_dialog)
    ImageView closeDialog;
    @BindView(R.id.nextStepBtn)
    Button nextStepBtn;
    @BindView(R.id.mobile_lay)
    RelativeLayout mobileLay;
    @BindView(R.id.verifi_goback)
    ImageView verifiGoback;
    @BindView(R.id.verifi_close_dialog)
    ImageView verifiCloseDialog;
    @BindView(R.id.title_layout)
    RelativeLayout titleLayout;
    @BindView(R.id.phone_number)
    TextView phoneNumber;
    @BindView(R.id.error_layout)
    LinearLayout errorLayout;
    @BindView(R.id.phone_number_tip)
    TextView phoneNumberTip;
    @BindView(R.id.get_ver_code)
    Button getVerCode;

    @BindView(R.id.verifi_lay)
    RelativeLayout verifiLay;

    @BindView(R.id.inputVerifiEdit0)
    EditText inputVerifiEdit0;
    @BindView(R.id.inputVerifiEdit1)
    EditText inputVerifiEdit1;
    @BindView(R.id.inputVerifiEdit2)
    EditText inputVerifiEdit2;
    @BindView(R.id.inputVerifiEdit3)
    EditText inputVerifiEdit3;
    @BindView(R.id.tv_dialong_login_title)
    TextView tv_dialong_login_title;
    @BindView(R.id.inputAccoutEdit)
    EditText inputAccoutEdit;

    private String verifyDigit0;
    private String verifyDigit1;
    private String verifyDigit2;
    private String verifyDigit3;

    private boolean canSendCode = true;

    /**
     * Digits-only form of the last accepted number, reused when the code is resent.
     */
    private String lastPhone = "";


    private TimerTask countdownTask;

    private Timer countdownTimer;
    private int countdownSeconds;

    private StringBuilder codeBuilder = new StringBuilder();

    /**
     * True from a valid next-step click until dismiss.
     */
    public boolean phoneSubmitted = false;

    /**
     * Counts resend clicks. Only the click that raises it to 1 acts, and every countdown tick and
     * the countdown's end reset it to 0.
     */
    private int sendCount = 0;

    /**
     * Guards the digit fields so each gets its watcher and key listener once, however often
     * showVerifyStep runs.
     */
    private boolean verifyWatchersAdded = false;

    /**
     * A Handler built without a Looper uses the thread that creates the dialog, so Timer-thread
     * messages are handled there. Message 1 ends the countdown, 2 shows the seconds left, and 3
     * focuses the phone field and opens the soft keyboard.
     */
    private Handler uiHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The finished countdown makes the resend button usable again with a resend label
                // in dark grey. The timer and task are then dropped, so the next startCountdown
                // creates fresh ones.
                canSendCode = true;
                getVerCode.setText("重新发送");

                getVerCode.setTextColor(0xff666666);
                getVerCode.setEnabled(true);
                countdownTask.cancel();
                countdownTimer.cancel();
                countdownTask = null;
                countdownTimer = null;
                sendCount = 0;
            } else if (msg.what == 2) {
                // Redrawn on every tick, e.g. with 49 right after a countdown starts; the button
                // stays disabled until message 1.
                getVerCode.setText("" + countdownSeconds + "秒可重发");
                getVerCode.setEnabled(false);
                canSendCode = false;
                sendCount = 0;
            } else if(msg.what ==3){
                inputAccoutEdit.requestFocus();
                InputMethodManager im = ((InputMethodManager)inputAccoutEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                im.showSoftInput(inputAccoutEdit,0);
            }

        }
    };

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public CustomDialog(Context context, DialogListener listener) {
        // Theme id 0 selects the default dialog theme. This constructor is the one that sets
        // listener and context, which onClick, prefillLocalPhone and the toasts use; the themed
        // constructor alone leaves them null.
        this(context, 0);
        this.listener = listener;
        this.context = context;
        // Back presses and outside touches do not close it. The close buttons do, and they also
        // post NotLoggedInEvent.
        this.setCancelable(false);
    }

    @Override
    public void show() {
        // The debug flag stays raised for as long as the dialog is showing; dismiss lowers it.
        AppApplication.debugEnabled = true;
        super.show();
        // Message 3 is handled 100 ms after super.show() returns, focusing the phone field and
        // opening the keyboard once the dialog is up.
        uiHandler.sendEmptyMessageDelayed(3,100);
    }

    @Override
    public void dismiss() {
        AppApplication.debugEnabled = false;
        // Resets the session flag and stops further countdown ticks before the window closes.
        phoneSubmitted = false;
        if( countdownTimer != null ){
            countdownTimer.cancel();
        }
        super.dismiss();
    }

    /**
     * Takes the number stored in shared preferences, or, if none is stored, the SIM line number,
     * which may be null. Only an 11-character value is used, formatted 3-4-4: "13812345678"
     * becomes "138 1234 5678". That is 13 characters, so the watcher enables the next button, and
     * its count of 13 means no extra spaces are inserted.
     */
    public void prefillLocalPhone(){
        String phoneNumber = "";
        // 首先，优先从SharePreferences中获取用户设置的手机号码。
        if (!SharedPrefsHelper.getInstance().getPhoneNumber(context).isEmpty()) {
            phoneNumber = SharedPrefsHelper.getInstance().getPhoneNumber(context);
        } else {
            // 当SharePreferences中没有用户设置的手机号码时，才从sim卡中获取。
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            phoneNumber = tm.getLine1Number();
        }
        if (null != phoneNumber && phoneNumber.length() == 11) {
            phoneNumber = phoneNumber.substring(0, 3) + " " + phoneNumber.substring(3, 7) + " " + phoneNumber.substring(7, 11);
            Logger.error(phoneNumber, "formatUserMobile");
            inputAccoutEdit.setText(phoneNumber);
            inputAccoutEdit.setSelection(inputAccoutEdit.length());
        }

    }

    public void setTitleText(String title){
        tv_dialong_login_title.setText(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_register);
        // Fills every @BindView field and wires the click handlers; before this call all view
        // fields are null.
        ButterKnife.bind(this);

        EditTextWatcher mobileTextWatcher = new EditTextWatcher(inputAccoutEdit);
        inputAccoutEdit.addTextChangedListener(mobileTextWatcher);
        inputAccoutEdit.setFocusable(true);
        inputAccoutEdit.setFocusableInTouchMode(true);
        // The next button starts inactive until the watcher sees 13 characters.
        nextStepBtn.setBackgroundResource(R.drawable.btn_clic_bg);

    }

    @OnClick({R.id.close_dialog, R.id.nextStepBtn, R.id.verifi_goback, R.id.verifi_close_dialog, R.id.get_ver_code})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_dialog:
                this.dismiss();
                // Closing from either step reports a not-logged-in outcome on the event bus.
                BusUtil.post(new NotLoggedInEvent());
                break;
            case R.id.nextStepBtn:
                String phoneNumber =inputAccoutEdit.getText().toString();
                if( phoneNumber!= null && !TextUtils.isEmpty(phoneNumber)) {
                    // Spaces are stripped only for the regex. The listener and showVerifyStep get
                    // the number as typed, with spaces, while lastPhone keeps the digits only.
                    if( isValidPhone(phoneNumber.replace(" ", ""))){
                        listener.onPhoneSubmitted(phoneNumber);
                        showVerifyStep(phoneNumber);
                        phoneSubmitted = true;
                        lastPhone = phoneNumber.replace(" ", "");
                    }else{
                        Toast.makeText(context,"请输入正确的手机号码",Toast.LENGTH_LONG).show();
                    }
                    Logger.error("  inputAccoutEdit.getText().toString().trim() = " + phoneNumber, "requestTestWifi");
                    // Runs whether or not the number was valid.
                    getVerCode.setClickable(true);
                }
                break;
            case R.id.verifi_goback:
                backToPhoneStep();
                break;
            case R.id.verifi_close_dialog:
                dismiss();
                BusUtil.post(new NotLoggedInEvent());
                break;
            case R.id.get_ver_code:
                // Only the first click after a reset acts, since ticks and the countdown's end set
                // sendCount back to 0.
                sendCount++;
                if( sendCount==1 ) {
                    // Starts codeBuilder over from the four fields' current text.
                    codeBuilder = new StringBuilder();
                    codeBuilder.append(inputVerifiEdit0.getText()).append(inputVerifiEdit1.getText()).append(inputVerifiEdit2.getText()).append(inputVerifiEdit3.getText()).toString().trim().replace(" ", "");
                    // A resend passes the digits-only number, unlike the first submission.
                    listener.onPhoneSubmitted(lastPhone);
                    startCountdown();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public static boolean isValidPhone(String phoneNumber){
        return Pattern.matches(PHONE_REGEX, phoneNumber);
    }

    /**
     * Only the first call attaches the watchers; later calls (after going back) reuse them.
     */
    public void showVerifyStep(String phone) {
        mobileLay.setVisibility(View.GONE);
        verifiLay.setVisibility(View.VISIBLE);
        this.phoneNumberTip.setText(phone);
        VerifyKeyListener keyListener = new VerifyKeyListener();
        // A fresh watcher object is built on every call, but only the first call attaches it.
        EditTextWatcher verifyTextWatcher = new EditTextWatcher(inputVerifiEdit0);
        if (!verifyWatchersAdded) {
            inputVerifiEdit0.addTextChangedListener(verifyTextWatcher);
        }
        // edit0's watcher is already attached, so clearing it resets verifyDigit0 to "". On the
        // first call the other fields are cleared before their watchers exist.
        inputVerifiEdit0.setText("");
        inputVerifiEdit1.setText("");
        inputVerifiEdit2.setText("");
        inputVerifiEdit3.setText("");
        if (!verifyWatchersAdded) {
            verifyTextWatcher = new EditTextWatcher(inputVerifiEdit1);
            inputVerifiEdit1.setOnKeyListener(keyListener);
            inputVerifiEdit1.addTextChangedListener(verifyTextWatcher);
            verifyTextWatcher = new EditTextWatcher(inputVerifiEdit2);
            inputVerifiEdit2.setOnKeyListener(keyListener);
            inputVerifiEdit2.addTextChangedListener(verifyTextWatcher);
            verifyTextWatcher = new EditTextWatcher(inputVerifiEdit3);
            inputVerifiEdit3.addTextChangedListener(verifyTextWatcher);
            inputVerifiEdit3.setOnKeyListener(keyListener);
            verifyWatchersAdded = true;
        }
        inputVerifiEdit0.requestFocus();
        // Each call restarts the countdown with a new Timer.
        startCountdown();
    }

    public void backToPhoneStep(){
        // Stopping the timer halts the ticks; a later showVerifyStep starts a new countdown.
        if( countdownTimer != null ){
            countdownTimer.cancel();
        }
        mobileLay.setVisibility(View.VISIBLE);
        // Clearing runs the digit watchers, which set verifyDigit0 to verifyDigit3 to "" and leave
        // focus alone because the texts are empty.
        clearVerifyInputs();
        verifiLay.setVisibility(View.GONE);
    }

    private void clearVerifyInputs(){
        inputVerifiEdit0.setText("");
        inputVerifiEdit1.setText("");
        inputVerifiEdit2.setText("");
        inputVerifiEdit3.setText("");
    }

    /**
     * One watcher class serves the phone field and the four code fields, choosing its behaviour by
     * the watched field's id.
     */
    private class EditTextWatcher implements TextWatcher {

        private EditText editText;

        public EditTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (editText.getId()) {
                case R.id.inputAccoutEdit:
                    // when the formatted number reaches 13 characters (11 digits plus 2 spaces) set button clickable.
                    int length = s.toString().length();
                    if (length == 13) {
                        nextStepBtn.setBackgroundResource(R.drawable.btn_stats);
                        nextStepBtn.setClickable(true);
                    } else {
                        nextStepBtn.setBackgroundResource(R.drawable.btn_clic_bg);
                        nextStepBtn.setClickable(false);
                    }
                    // when a single character is typed and the new length is 3 or 8 add a blank space,
                    // so the number is grouped as 3-4-4 digits
                    if (count == 1) {
                        if (length == 3 || length == 8) {
                            // setText replaces the whole text, so the nested onTextChanged reports
                            // a count equal to the new length (4 or 9), and the count == 1 guard
                            // keeps it from adding another space.
                            inputAccoutEdit.setText(s + " ");
                            inputAccoutEdit.setSelection(inputAccoutEdit.getText().toString().length());
                        }
                        // Handles a digit typed where a space belongs. If the space after "138"
                        // was deleted and 5 is typed, s is "1385" with start 3 and becomes "138
                        // 5".
                        if ((length == 4 && start == 3) || (length == 9 && start == 8)) {
                            String stringWithSpace = s.toString().substring(0, start) + " " + s.toString().substring(start, s.length());
                            inputAccoutEdit.setText(stringWithSpace);
                            inputAccoutEdit.setSelection(inputAccoutEdit.getText().length());
                        }
                    }
                    break;
                case R.id.inputVerifiEdit0:
                    // Each digit field stores its text and, if it holds something, passes focus to
                    // the next field.
                    codeBuilder.append(s);
                    verifyDigit0 = s.toString();
                    if( !TextUtils.isEmpty(s) ) {
                        inputVerifiEdit1.requestFocus();
                    }
                    break;
                case R.id.inputVerifiEdit1:
                    codeBuilder.append(s);
                    verifyDigit1 = s.toString();
                    if( !TextUtils.isEmpty(s) ) {
                        inputVerifiEdit2.requestFocus();
                    }
                    break;
                case R.id.inputVerifiEdit2:
                    codeBuilder.append(s);
                    verifyDigit2 = s.toString();
                    if( !TextUtils.isEmpty(s) ) {
                        inputVerifiEdit3.requestFocus();
                    }
                    break;
                case R.id.inputVerifiEdit3:
                    verifyDigit3 = s.toString();
                    // The digit strings start null, so a field never typed into adds "null" and
                    // the length test fails. After "1", "2", "3", "4" the code "1234" is sent, and
                    // any non-digit blocks it.
                    String code = verifyDigit0 + verifyDigit1 + verifyDigit2 + verifyDigit3;
                    if( code.length() == 4 && code.matches("^[0-9]*$")) {
                        Logger.error("  verify code entered", "onTextChanged");
                        listener.onCodeSubmitted(code);
                        codeBuilder.delete(0, codeBuilder.length());
                    }
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Attached to fields 1 to 3 only. A delete key press moves focus back one field, and returning
     * false still lets the field handle the key.
     */
    private class VerifyKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {//keycode for delete button
                switch (v.getId()) {
                    case R.id.inputVerifiEdit2:
                        inputVerifiEdit1.requestFocus();
                        break;
                    case R.id.inputVerifiEdit1:
                        inputVerifiEdit0.requestFocus();
                        break;
                    case R.id.inputVerifiEdit3:
                        inputVerifiEdit2.requestFocus();
                        break;
                }
            }
            return false;
        }

    }

    /**
     * The first run is immediate, taking 50 to 49. The 50th tick, about 49 seconds later, reaches
     * 0 and posts message 1.
     */
    public void startCountdown() {
        Logger.error(""+sendCount, "startGetValidCode");
        canSendCode = false;
        countdownSeconds = 50 ;
        countdownTimer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                countdownSeconds--;
                if (countdownSeconds == 0) {
                    uiHandler.sendEmptyMessage(1);
                } else {
                    uiHandler.sendEmptyMessage(2);
                }
            }
        };
        countdownTimer.scheduleAtFixedRate(countdownTask, 0, 1000);
    }

    private EditTextCallback focusCallback ;
    public void setFocusCallback(EditTextCallback focusCallback) {
        this.focusCallback = focusCallback;
        // Called at once with the phone field, which is null until onCreate has bound the views.
        this.focusCallback.onEditTextReady(inputAccoutEdit);
    }

    /**
     * onPhoneSubmitted gets the spaced number from the next step and the digits-only number on
     * resend; onCodeSubmitted gets a four-digit string.
     */
    public interface DialogListener {
        void onPhoneSubmitted(String phone);
        void onCodeSubmitted(String code);
    }

    public interface EditTextCallback{
        void onEditTextReady(EditText editText);
    }
}
