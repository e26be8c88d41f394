/*
 * Reads config/config.xml from the app assets and logs its entries, and holds fixed screen, color,
 * alpha and text size constants. Each top-level element is logged as name=value; when it has child
 * nodes, each child element is logged as parent/child=value instead.
 */
package com.zalnetro.ui;

import android.util.Log;

import com.zalnetro.GameApp;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConfigLoader {

	public ConfigLoader() {
		// Any failure, from opening the asset to parsing or walking the tree, is swallowed, so
		// lines logged before the failure stay and the object is still built.
		try {
			Log.d(null, "Hello World!");
			String assetName = "config/config.xml";
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc;
			// The asset stream is closed once parsed, or when the parse fails.
			try (InputStream is = GameApp.activity.getAssets().open(assetName)) {
				doc = dBuilder.parse(is);
			}
			NodeList nodeList = doc.getDocumentElement().getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				if (node instanceof Element) {
					Element element = (Element) node;
					String elementName = element.getAttribute("name");
					String value = element.getAttribute("value");
					// Any child node, whitespace text included, takes this branch, so an element
					// written over several lines logs only its child elements, never its own
					// value.
					if (node.hasChildNodes()) {
						NodeList childNodeList = node.getChildNodes();
						for (int j = 0; j < childNodeList.getLength(); j++) {
							Node childNode = childNodeList.item(j);
							if (childNode instanceof Element) {
								Element childElement = (Element) childNode;
								String childElementName = childElement
										.getAttribute("name");
								String childValue = childElement
										.getAttribute("value");
								Log.d(null, elementName + "/"
										+ childElementName + "=" + childValue);
							}
						}
					}
					else {
						Log.d(null, elementName + "=" + value);
					}
				}
			}
		}catch (Exception e) {

		}
	}

	/**
	 * Fixed values used directly by other code; nothing parsed from the XML changes them.
	 */
	public static final int SCREEN_WIDTH = 480;
	public static final int SCREEN_HEIGHT = 320;
	public static final int COLOR_PRIMARY = 0xff03beef;
	public static final int COLOR_ACCENT = 0xff016eac;
	public static final int COLOR_MUTED = 0xff8f4700;
	public static final float ALPHA_MIN = 0.0f;
	public static final float ALPHA_MAX = 1.0f;
	public static final int TEXT_SIZE = 16;
	public static final int TITLE_SIZE = 16;

	public void onConfigEntry(String key, String value) {

	}
}
