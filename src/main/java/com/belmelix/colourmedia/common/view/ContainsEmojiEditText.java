/*
 * Provides an EditText that watches each edit. It caps the trimmed text at 16 units, where
 * characters outside ' '..'z' count as two. Edits that insert two or more characters are checked
 * for characters outside the allowed ranges. Such edits are reverted to the text saved in
 * beforeTextChanged, and a toast is shown.
 */
package com.belmelix.colourmedia.common.view;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

import com.belmelix.common.utils.Logger;

public class ContainsEmojiEditText extends EditText {

	private Context context;
	private int lastSelectionEnd;
	/**
	 * This is the text before the current edit, restored when a rejected character is inserted.
	 */
	private String lastText;
	/**
	 * Set just before each programmatic setText. The nested watcher calls then skip processing,
	 * and the nested onTextChanged resets the flag.
	 */
	private boolean ignoreChange = false;
	
	public ContainsEmojiEditText(Context context) {
		super(context);
		this.context = context;
		setupTextWatcher();
	}
	
	public ContainsEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setupTextWatcher();
	}
	
	public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setupTextWatcher();
	}
	
	private void setupTextWatcher(){
		addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(!ignoreChange){
					Logger.error(s.toString());
					// Inserts of zero or one char skip the emoji check. An emoji outside the BMP
					// is a surrogate pair (count 2), so it reaches the check below.
					if(count < 2){
						Editable editable = ContainsEmojiEditText.this.getText();
						int selEndIndex = Selection.getSelectionEnd(editable);
						// Trimmed, so leading and trailing spaces neither count nor survive
						// truncation.
						String str = editable.toString().trim();
						//最大值
						int maxZf = 16;
						int len = 0;
						for (int i = 0; i < str.length(); i++) {
							char c = str.charAt(i);
							// Eight CJK chars total 16 and fit, and a ninth makes 18, so the text
							// is cut to substring(0,8). Sixteen ASCII letters fit, and a
							// seventeenth is cut. '{' through '~' also count two.
							if (c < ' ' || c > 'z') {
								len++;
								len++;
							} 
							else {
								len++;
							}
							if (len > maxZf) {
								String nstr;
								nstr = str.substring(0, i);
								//强制截取一下固定位数
								ignoreChange = true;
								ContainsEmojiEditText.this.setText(nstr);
								Editable editable2 = ContainsEmojiEditText.this.getText();
								// 新字符串的长度
								if (selEndIndex > editable2.length()) {
									/** 光标移动 **/
									selEndIndex = editable2.length();
								}
								Selection.setSelection(editable2, selEndIndex);
								lastText = nstr;
								break;
							}
						}
						return;
					}
					if(containsEmoji(s.toString())){
						ignoreChange = true;
						Toast.makeText(context, "不支持输入Emoji表情符号", Toast.LENGTH_SHORT).show();
						ContainsEmojiEditText.this.setText(lastText);
						CharSequence text = ContainsEmojiEditText.this.getText();
			            if (text instanceof Spannable) {  
			                Spannable spanText = (Spannable) text;  
			                Selection.setSelection(spanText, text.length());  
			            } 
					}else{
						Editable editable = ContainsEmojiEditText.this.getText();
						int selEndIndex = Selection.getSelectionEnd(editable);
						String str = editable.toString().trim();
						//最大值
						int maxZf = 16;
						int len = 0;
						for (int i = 0; i < str.length(); i++) {
							char c = str.charAt(i);
							if (c < ' ' || c > 'z') {
								len++;
								len++;
							} 
							else {
								len++;
							}
							if (len > maxZf) {
								String nstr;
								nstr = str.substring(0, i);
								//强制截取一下固定位数
								ignoreChange = true;
								ContainsEmojiEditText.this.setText(nstr);
								Editable editable2 = ContainsEmojiEditText.this.getText();
								// 新字符串的长度
								if (selEndIndex > editable2.length()) {
									/** 光标移动 **/
									selEndIndex = editable2.length();
								}
								Selection.setSelection(editable2, selEndIndex);
								lastText = nstr;
								break;
							}
						}
					}
				}else{
					// This is the nested call from setText; it clears the flag so the next user
					// edit is processed.
					ignoreChange = false;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if(!ignoreChange){
					Logger.error(s.toString());
					lastSelectionEnd = getSelectionEnd();
					lastText = s.toString();
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	/**
	 * Returns true on the first disallowed char; an empty string gives false.
	 */
	public static boolean containsEmoji(String source) {
		int len = source.length();
		boolean isEmoji = false;
		for (int i = 0; i < len; i++) {
			char codePoint = source.charAt(i);
			if (!isAllowedChar(codePoint)) {
				isEmoji = true;
				break;
			}
		}
		return isEmoji;
	}

	/**
	 * Rejected chars are 0x1–0x8, 0xB, 0xC, 0xE–0x1F, surrogates 0xD800–0xDFFF, 0xFFFE and 0xFFFF.
	 * Emoji above the BMP are therefore rejected through their surrogates.
	 */
	private static boolean isAllowedChar(char code) {
		return (code == 0x0)
				|| (code == 0x9)
				|| (code == 0xA)
				|| (code == 0xD)
				|| ((code >= 0x20) && (code <= 0xD7FF))
				|| ((code >= 0xE000) && (code <= 0xFFFD))
				|| ((code >= 0x10000) && (code <= 0x10FFFF));
	}
	
}
