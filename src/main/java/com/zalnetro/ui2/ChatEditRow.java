/*
 * Shows one editable custom chat phrase: a label holding ChatLayer.wordList entry idx, an edit
 * button placed just after it, and an input box that is never added as a child. The row filters
 * touches from all three. Tapping the label sends the phrase, tapping the edit button forwards a
 * touch to the input box, and the input box's own event saves the new text into ChatLayer.wordList
 * and the preferences.
 */
package com.zalnetro.ui2;

import android.widget.Toast;

import com.zalnetro.GameApp;
import com.zalnetro.protocol.SensitiveWords;
import com.zalnetro.prefs.PreferenceHelper;
import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.ImageTextButton;
import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.InputBox;
import com.zalnetro.ui.TextLabel;
import com.zalnetro.ui.Widget;

class ChatEditRow extends Widget implements TouchFilter {
	TextLabel wordLabel;
	InputBox inputField;
	ImageTextButton editButton;
	ImageView divider;

	public ChatEditRow(int idx) {
		setWidth(644);
		setHeight(44);

		inputField = new InputBox(0, 0, "", 0xFF01223F, Boolean.valueOf(true), 40, true, 0, "最多输入20个汉字,40个英文字母", 30, this);
		inputField.setX(20);
		inputField.setY(1);
		inputField.eventListener.addFilter(this);

		wordLabel = new TextLabel(ChatLayer.wordList.get(idx), 0xFF332112, 25);
		wordLabel.setX(20);
		wordLabel.eventListener.addFilter(this);
		addChild(wordLabel);

		editButton = new ImageTextButton("chat/edit0.png", "chat/edit1.png");
		editButton.setX(wordLabel.getX() + wordLabel.getWidth2() + 5);
		editButton.setY(-10);
		addChild(editButton);
		editButton.eventListener.addFilter(this);

		divider = new ImageView("chat/line.png");
		divider.setX(0);
		divider.setY(35);
		addChild(divider);
	}

	@Override
	public boolean dispatchTouch(Widget sender, int mx, int my) {
		if (sender == wordLabel) {
			/* send message */
			for (int i = 0; i < ChatLayer.memberPhrases.length; i++)
				if (wordLabel.getText().equals(ChatLayer.memberPhrases[i])) {
					Toast.makeText(GameApp.activity, "请先添加自定义聊天语！", Toast.LENGTH_SHORT).show();
					return true;
				}

			// When the buffer contains a colon, the buffer text becomes a prefix of the sent
			// phrase.
			if (ChatLayer.buffer.contains(":"))
				ChatLayer.sendMessage(ChatLayer.buffer + wordLabel.getText());
			else
				ChatLayer.sendMessage(wordLabel.getText());
		} else if (sender == inputField) {
			/* save input content */
			String text = inputField.getText() + " ";

			if (!text.trim().equals("") && !wordLabel.getText().trim().equals(text.trim())) {
				for (int i = 0; i < SensitiveWords.words.length; i++) {
					String word = SensitiveWords.words[i];
					if (word != null)
						if (text.contains(word)) {
							Toast.makeText(GameApp.activity, "非常抱歉，您的输入中包含敏感词。", Toast.LENGTH_SHORT).show();
							return true;
						}
				}

				// Every entry equal to the old label text, ignoring case, is replaced and saved
				// under "word" plus its index.
				for (int idx = 0; idx < ChatLayer.wordList.size(); idx++) {
					if (wordLabel.getText().equalsIgnoreCase(ChatLayer.wordList.get(idx))) {
						ChatLayer.wordList.set(idx, text);
						PreferenceHelper.setString("word" + idx, text);
					}
				}

				wordLabel.setText(text);
				inputField.setText("");
				// The label width changed with the new text, so the button is moved back to 5
				// pixels after it.
				editButton.setX(wordLabel.getX() + wordLabel.getWidth2() + 5);
			}
		} else if (sender == editButton)
			inputField.dispatchTouch(inputField, 0, 0);

		return true;
	}
}
