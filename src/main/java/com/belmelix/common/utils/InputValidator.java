/*
 * Static validators for EditText input. Each trims the text, shows a long Toast for the first rule
 * that fails, and returns true when the input is invalid, false only when every rule passes.
 */
package com.belmelix.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 输入框合法性验证类
 * <br>如果验证不合法，则toast提示错误并返回true，否则返回false
 */
public class InputValidator {

    /**
     * Captured once when the class loads; a later change to AppContext.context is not picked up.
     */
    public static Context context = AppContext.context;

    /**
     * 验证手机号
     */
    public static boolean validatePhone(EditText text) {
        boolean ret = true;
        String phone = UiUtils.getTrimmedText(text);
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(context, "手机号不能为空", Toast.LENGTH_LONG).show();
        } else if (!phone.matches("1[0-9]{10}")) {
            Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_LONG).show();
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * 验证密码
     */
    public static boolean validatePassword(EditText text, int lower, int upper) {
        // Checks run in order: empty, then characters, then length. checkLength shows its own
        // Toast and returns false when out of range. Example with lower 6, upper 16: "abc"
        // triggers the length Toast and returns true; "abc123" returns false.
        boolean ret = true;
        String password = UiUtils.getTrimmedText(text);
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(context, "密码不能为空", Toast.LENGTH_LONG).show();
        } else if (!isLettersOrDigits(password)) {
            Toast.makeText(context, "密码请输入" + lower + "-" + upper + "位字母或数字", Toast.LENGTH_LONG).show();
        } else if (checkLength(password.length(), lower, upper)) {
            ret = false;
        }
        return ret;
    }

    /**
     * 判断是否为字母和数字的组合
     */
    public static boolean isLettersOrDigits(CharSequence chars) {
        // Character.isLetterOrDigit accepts any Unicode letter or digit, not only ASCII. An empty
        // sequence returns true.
        boolean isLegal = false;
        for (int i = 0, l = chars.length(); i < l; i++) {
            if (!Character.isLetterOrDigit(chars.charAt(i))) {
                return isLegal;
            }
        }
        isLegal = true;
        return isLegal;
    }

    /**
     * 判断密码长度
     */
    public static boolean checkLength(int length, int lower, int upper) {
        // Inclusive range. Unlike the validators, true here means the length is acceptable.
        boolean ret = true;
        if (length < lower || length > upper) {
            ret = false;
            Toast.makeText(context, "密码请输入" + lower + "-" + upper + "位字母或数字", Toast.LENGTH_LONG).show();
        }
        return ret;
    }

    /**
     * 验证身份证号
     */
    public static boolean validateIdCard(EditText text) {
        boolean ret = true;
        String idCard = UiUtils.getTrimmedText(text);
        if (TextUtils.isEmpty(idCard)) {
            Toast.makeText(context, "身份证号不能为空", Toast.LENGTH_LONG).show();
        } else if (!idCard.matches("([0-9]{14}|[0-9]{17})[0-9xX]")) {
            Toast.makeText(context, "请输入正确身份证号", Toast.LENGTH_LONG).show();
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * 验证验证码
     */
    public static boolean validateCode(EditText text) {
        boolean ret = true;
        String code = UiUtils.getTrimmedText(text);
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(context, "验证码不能为空", Toast.LENGTH_LONG).show();
        } else if (!TextUtils.isDigitsOnly(code)) {
            Toast.makeText(context, "请输入正确的验证码", Toast.LENGTH_LONG).show();
        } else {
            ret = false;
        }
        return ret;
    }


    /**
     * 验证姓名
     */
    public static boolean validateName(EditText text) {
        boolean ret = true;
        String name = UiUtils.getTrimmedText(text);
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(context, "姓名不能为空。", Toast.LENGTH_LONG).show();
        } else if (!name.matches("([A-Za-z0-9]|[\u4e00-\u9fa5]){2,10}")) {
            Toast.makeText(context, "请输入正确姓名格式。", Toast.LENGTH_LONG).show();
        } else {
            ret = false;
        }
        return ret;
    }
}
