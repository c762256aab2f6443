/*
 * Caps an EditText at 50 characters and rolls back any multi-character insertion that contains a
 * code unit outside a fixed allowed set, which the code treats as emoji. Every constructor
 * attaches one TextWatcher that does the work in onTextChanged. An edit that inserts at most one
 * character only gets the length cap and a counter update. A larger edit is first scanned with
 * containsEmoji and, if it fails, is replaced by the text saved in beforeTextChanged. Whenever the
 * watcher calls setText itself it raises ignoreChange, so the nested callbacks skip their checks,
 * and the nested onTextChanged lowers the flag again.
 */
package com.belmelix.colourmedia.common.view;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belmelix.common.utils.Logger;

public class ContainsEmojiEditTextCopy extends EditText {

    /**
     * Each constructor keeps the context for the rejection toast and attaches the watcher, so the
     * limits hold whichever constructor inflation uses.
     */
    public ContainsEmojiEditTextCopy(Context context) {
        super(context);
        this.context = context;
        addLengthWatcher();
    }

    public ContainsEmojiEditTextCopy(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        addLengthWatcher();
    }

    public ContainsEmojiEditTextCopy(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        addLengthWatcher();
    }

    private Context context;
    private int selectionBeforeChange;
    /**
     * Raised just before the watcher's own setText. The nested beforeTextChanged then leaves
     * lastText alone, and the nested onTextChanged only lowers the flag instead of checking again.
     */
    private boolean ignoreChange;
    /**
     * Text as it was before the latest user edit, captured in beforeTextChanged and also updated
     * after a truncation; it is restored when an edit is rejected for emoji.
     */
    private String lastText;
    /**
     * Optional label showing the used count out of 50. While it is null, no count is shown.
     */
    public TextView counterView;//显示限制字符个数

    private void addLengthWatcher() {
        addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if( !ignoreChange ){
                    // count is the number of characters just inserted, so typing or deleting a
                    // single character skips the emoji scan and only enforces the length.
                    if( count < 2 ) {//限制输入字符个数
                        Editable editable = getText();
                        // Counting runs on the trimmed text, so leading and trailing whitespace
                        // does not count and does not survive a truncation.
                        String str = editable.toString().trim();
                        int selEndIndex = Selection.getSelectionEnd(editable);
                        int len = 0;//当前字符个数
                        for (int index = 0; index < str.length(); index++) {
                            char c = str.charAt(index);
                            // Both branches add one, so len is always index + 1 and every
                            // character weighs the same.
                            if ( c >= 32 &&  c <=122 ) {//判断是否为英文字符
                                len ++;
                            } else {
                                len ++;
                            }
                            if(len > 50) {//超过50个字符则截断
                                ignoreChange = true;
                                // len first passes 50 at index 50, so substring(0, 50) keeps the
                                // first 50 characters; a trimmed 53-character text becomes its
                                // first 50.
                                String newStr = str.substring(0, index);
                                setText(newStr);
                                editable = getText();
                                int newLen = editable.length();
                                // Clamps the saved cursor to the shortened text, e.g. a cursor at
                                // 53 moves to 50.
                                if (selEndIndex > newLen) {
                                    selEndIndex = editable.length();
                                }
                                Selection.setSelection(editable, selEndIndex);
                                lastText = newStr;
                                break;
                            }
                        }
                        if( counterView != null )
                        counterView.setText(Math.min(len, 50)+"/"+50);//更改字符个数显示
                        Logger.error("mTextMaxlenght: "+ len);
                    } else {
                        // Scans the whole new text s, not just the inserted part.
                        if (containsEmoji(s.toString())) {
                            ignoreChange = true;
                            Toast.makeText(context, "不支持输入Emoji表情符号", Toast.LENGTH_SHORT).show();
                            // Rolls back to the text from before this edit and places the cursor
                            // at its end, after a toast saying emoji are not supported.
                            setText(lastText);
                            CharSequence text = getText();
                            if (text instanceof Spannable) {
                                Spannable spanText = (Spannable) text;
                                Selection.setSelection(spanText, text.length());
                            }
                        } else {
                            //限制输入字符个数
                            Editable editable = getText();
                            String str = editable.toString().trim();
                            int selEndIndex = Selection.getSelectionEnd(editable);
                            int len = 0;//当前字符个数
                            for (int index = 0; index < str.length(); index++) {
                                char c = str.charAt(index);
                                if ( c >= 32 &&  c <=122 ) {//判断是否为英文字符
                                    len ++;
                                } else {
                                    len ++;
                                }
                                if(len > 50) {//超过50个字符则截断
                                    ignoreChange = true;
                                    String newStr = str.substring(0, index);
                                    setText(newStr);
                                    editable = getText();
                                    int newLen = editable.length();
                                    if (selEndIndex > newLen) {
                                        selEndIndex = editable.length();
                                    }
                                    Selection.setSelection(editable, selEndIndex);
                                    lastText = newStr;
                                    break;
                                }
                            }
                        }
                    }
                }else{
                    // Reached only from the callback triggered by the watcher's own setText.
                    // Lowering the flag here lets the next user edit be checked.
                    ignoreChange = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if( !ignoreChange ){
                    selectionBeforeChange = getSelectionEnd();
                    lastText = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}

        });
    }

    /**
     * Returns true at the first char that isValidChar rejects, so an empty string gives false.
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isValidChar((codePoint))) {
                return true;
            }
        }
        return false;
    }


    /**
     * A Java char never exceeds 0xFFFF, so surrogate code units 0xD800 to 0xDFFF fall in none of
     * these ranges. Any character stored as a surrogate pair, as most emoji are, is therefore
     * rejected. So are the control characters other than NUL, tab, line feed and carriage return,
     * and 0xFFFE and 0xFFFF.
     */
    private static boolean isValidChar(char codePoint) {
        return (codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

}
