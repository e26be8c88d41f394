/*
 * Renders one mail as a list row: a header strip with the date and centred title, then the wrapped
 * content below.
 */
package com.zalnetro.ui2;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.zalnetro.protocol.MailInfo;
import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.InputBox;
import com.zalnetro.ui.TextLabel;
import com.zalnetro.ui.Widget;
import com.zalnetro.ui.WrappedText;

class MessageItem extends Widget implements TouchFilter {
	ImageView background;
	TextLabel dateLabel;
	TextLabel nameLabel;
	WrappedText contentText;

	public MessageItem(MailInfo mailInfo) {
		setWidth(688);
		// The four leading spaces indent the first line and are counted when the height is sized.
		String info = "    " + mailInfo.content;

		background = new ImageView("mine/itemtitlebg.png");
		addChild(background);

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// the mail date is in seconds
		Date d = new Date(mailInfo.date * 1000L);
		// SimpleDateFormat formats in the device's default time zone here.
		String t = format.format(d);
		dateLabel = new TextLabel(t, 0xffffffff, 30);
		dateLabel.setX(48);
		dateLabel.setY((40 - dateLabel.getHeight2()) / 2);
		addChild(dateLabel);

		nameLabel = new TextLabel(mailInfo.title, 0xffffffff, 30);
		nameLabel.setX(244 + (276 - nameLabel.getWidth2()) / 2);
		nameLabel.setY((40 - nameLabel.getHeight2()) / 2);
		addChild(nameLabel);

		// Height grows by 36 pixels per 44 weighted characters, plus one line: content of length
		// 90 gives 100 + (90 / 44 + 1) * 36 = 208.
		setHeight(100 + (InputBox.countWeightedLength(info) / 44 + 1) * 36);
		contentText = new WrappedText(625, getHeight2(), 7, info, 0xff653200,
				28);
		contentText.setX(50);
		contentText.setY(60);
		addChild(contentText);
	}

	@Override
	public boolean dispatchTouch(Widget v, int x, int y) {
		return true;
	}
}
