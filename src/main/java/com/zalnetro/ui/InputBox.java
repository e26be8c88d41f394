/*
 * Shows a text line on screen, and on touch opens a dialog whose EditText is set up from the input
 * mode, the allowed characters and the length limit. The entered text is committed by the OK
 * button, by the keyboard's Done action, or by Back when commitOnBack is set. Committing copies
 * the text into the labels and then calls the listener with the box as the source. The helper
 * classes hold the box and read its package-private fields, and the dialog is kept in one static
 * field, so only the last one opened can be dismissed through it.
 */
package com.zalnetro.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnetro.GameApp;

import java.util.Timer;

/**
 * 本控件用于从界面接收用户输入，位置、大小、输入模式等可配置。
 * 当InputBox得到触摸消息后，会弹出一个输入框，用户确定输入之后，InputBox会自动隐藏输入界面。
 */
public class InputBox extends Widget implements TouchFilter, TextHolder {
	/**
	 * Shared by every InputBox; each touch replaces it with the newest dialog, which
	 * EditorActionListener and the Back handling dismiss.
	 */
	static Dialog dialog = null;
	/** 普通模式，显示输入字符 */
	public static final int MODE_TEXT = 0;
	/** 密码模式，输入时显示'*' */
	public static final int MODE_PASSWORD = 1;
	/** 电话号码录入 */
	public static final int MODE_PHONE = 2;
	/** 日期时间录入 */
	public static final int MODE_DATETIME = 3;
	/** 数字录入 */
	public static final int MODE_NUMBER = 4;
	/**
	 * 构造函数
	 *
	 * @param width     输入框宽度
	 * @param height    输入框高度
	 * @param maxLength 最大输入长度
	 * @param mode      输入模式
	 * @param hint      是否创建文字与输入提示标签
	 */
	public InputBox(int width, int height, String text, int color, Boolean hint, int maxLength, int mode, String hintText, int size, TouchFilter listener) {
		bounds.size.x = width;
		bounds.size.y = height;
		this.maxLength = maxLength;
		if (hintText == null) {
			this.hint = "";
		} else {
			this.hint = hintText;
		}
		if (text == null) {
			this.text = "";
		} else {
			this.text = text;
		}
		this.textColor = color;
		this.inputMode = mode;

		// With hint false neither label is built, so addChild gets null and refuses it, and
		// setText then only stores the text.
		if (hint) {
			hintView = new TextLabel(this.hint, 0xFFAAAAAA, size);
			hintView.setX(5);
			// Centres the label vertically with one extra pixel: a height of 40 and a label height
			// of 20 give y = 11.
			hintView.setY((height - hintView.getHeight2()) / 2 + 1);
			if (this.text.length() > 0) {
				hintView.visible = false;
			} else {
				hintView.visible = true;
			}

			textView = new TextLabel(this.text, this.textColor, size);
			textView.setX(5);
			textView.setY((height - textView.getHeight2()) / 2 + 1);
			textView.visible = true;
		}

		this.listener = listener;
		// The box itself, passed as the source when the listener is told of a commit.
		owner = this;
		addChild(hintView);
		addChild(textView);
		// The box registers itself as a filter on its own event chain; dispatchTouch is its
		// TouchFilter callback.
		eventListener.addFilter(this);
	}

	public InputBox(int width, int height, String text, int color, Boolean hint, int maxLength, int mode, String hintText, TouchFilter listener) {
		this(width, height, text, color, hint, maxLength, mode, hintText, 16, listener);
	}

	public InputBox(int width, int height, String text, int color, Boolean hint, int maxLength, boolean countWeighted, int mode, String hintText, int size, TouchFilter listener) {
		this(width, height, text, color, hint, maxLength, mode, hintText, size, listener);
		this.countWeighted = countWeighted;
	}

	@Override
	public boolean dispatchTouch(Widget source, int x, int y) {
		// A new EditText is built on each touch, so ShowKeyboardTask and the commit read the
		// latest one through this field.
		editText = new InputEditText(GameApp.activity);
		editText.setMovementMethod(ScrollingMovementMethod.getInstance());
		applyLengthFilter();
		if (inputMode == MODE_TEXT) {
			editText.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
			// Allowed characters apply only in text and password mode; the phone, date-time and
			// number modes use the system input types only.
			if (acceptedChars == null) {
				editText.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			else {
				editText.setKeyListener(new AcceptedCharsKeyListener(this));
			}
		} else if (inputMode == MODE_PASSWORD) {
			editText.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			if (acceptedChars == null) {
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			else {
				editText.setKeyListener(new PasswordKeyListener(this));
			}
		} else if (inputMode == MODE_PHONE) {
			editText.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
		} else if (inputMode == MODE_DATETIME) {
			editText.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
			editText.setInputType(InputType.TYPE_CLASS_DATETIME);
		} else if (inputMode == MODE_NUMBER) {
			editText.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		editText.setHint(hint);
		// Starts from the stored text and puts the cursor at its end.
		editText.setText(text);
		Selection.setSelection(editText.getText(), editText.length());
		AlertDialog.Builder builder = new AlertDialog.Builder(GameApp.activity);
		builder.setTitle("请输入").setView(editText);
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new OkClickListener(this));
		dialog = builder.show();
		// Runs 200 ms later on a Timer thread, after the dialog is shown, to open the soft
		// keyboard for this EditText.
		new Timer().schedule(new ShowKeyboardTask(this), 200);
		editText.setOnEditorActionListener(new EditorActionListener(this));
		return true;
	}

	/** 提交用户输入 */
	final void commit() {
		// The text is stored and the labels updated before the listener is told, so the listener's
		// getText already returns the new value.
		setText(editText.getText().toString());
		listener.dispatchTouch(owner, 0, 0);
	}

	/**
	 * When enabled, Back in the dialog commits the text before closing it; otherwise Back drops
	 * the edit.
	 */
	public void setCommitOnBack(boolean enabled) {
		commitOnBack = enabled;
	}

	/** 设置允许输入的字符集合 */
	public void setAcceptedChars(String chars) {
		// A non-null value swaps the system input type for a key listener that takes only these
		// characters, in text and password mode; null allows any text.
		acceptedChars = chars;
	}

	private void applyLengthFilter() {
		// Replaces any filters on the EditText with one length filter using this box's maxLength
		// and countWeighted.
		InputFilter[] filter = { new MaxLengthFilter(this, maxLength) };
		editText.setFilters(filter);
	}

	public void onDismiss() {
	}

	/** 获取输入内容的长度，非ASCII可见字符计为2 */
	public int getCharCount() {
		// Printable ASCII from space to '~' counts 1 and every other char counts 2, so "ab中" gives
		// 4; tabs and other control chars also count 2 here.
		int result = 0;
		int length = text.length();
		for (int i = 0; i < length; i++) {
			String chr = String.valueOf(text.charAt(i));
			boolean ascii = chr.matches("[ -~]");
			if (ascii)
				result += 1;
			else
				result += 2;
		}
		return result;
	}

	@Override
	public void setText(String t) {
		// The hint shows only while the text is empty; password text is shown as one '*' per char,
		// so "abc" shows "***". A box built without its labels only keeps the text.
		text = t;
		if (textView == null)
			return;
		// Recomputed on every call, so the hint comes back when the text is cleared.
		hintView.visible = text.length() == 0;
		if (inputMode == MODE_PASSWORD) {
			char[] d = new char[text.length()];
			for (int i = 0; i < text.length(); i++) {
				d[i] = '*';
			}
			textView.setText(String.valueOf(d));
		} else {
			textView.setText(t);
		}
	}

	@Override
	public String getText() {
		return text;
	}

	/**
	 * Adds one for each wide char to the plain length, so "a中" gives 2 + 1 = 3; null and "" give
	 * 0.
	 */
	public static int countWeightedLength(String s) {
		if (s == null || "".equals(s))
			return 0;
		return s.length() + countWideChars(s);
	}

	public static int countWideChars(String s) {
		int wideCharCount = 0;
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// Casting to byte and back keeps only chars 0 to 127, since higher values are cut down
			// to the low byte with sign extension; every char above 127 therefore counts as wide,
			// so "é" and "中" each count 1.
			char b = (char) (byte) chars[i];
			if (b != chars[i]) {
				wideCharCount += 1;
			}
		}
		return wideCharCount;
	}

	EditText editText;
	int inputMode;
	int maxLength;
	Widget owner;
	TouchFilter listener;
	String hint = "";
	String text = "";
	boolean countWeighted = false;
	int textColor;
	private boolean commitOnBack = false;
	Boolean hintEnabled;
	TextLabel hintView;
	TextView titleView;
	TextLabel textView;
	String acceptedChars = null;

	class InputEditText extends EditText {
		public InputEditText(Context context) {
			super(context);
		}

		public InputEditText(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public InputEditText(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		@Override
		public boolean dispatchKeyEventPreIme(KeyEvent event) {
			// Back closes the dialog, committing first only when commitOnBack is set; the event
			// still goes on to the default handling.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (commitOnBack) {
					commit();
				}
				dialog.dismiss();
			}
			return super.dispatchKeyEventPreIme(event);
		}
	}
}
