/*
 * Walks an RSS string with Android's pull parser. It opens a FeedItem at each item start tag and
 * adds it at the matching end tag. Inside an item, the guid, title and description texts fill the
 * fields. The same tags outside an item, such as the channel title, are skipped because item is
 * null there. Any exception discards everything, so null input gives an empty list.
 */
package app.parser;

import android.content.Context;
import android.util.Xml;

import app.model.FeedItem;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the items of an RSS 2.0 feed: guid as id, title and description.
 */
public class FeedParser {

	public FeedParser(Context context) {
	}

	/**
	 * Returns an empty list for null or malformed input.
	 */
	public ArrayList<FeedItem> parseFeed(String xml) {
		ArrayList<FeedItem> items = new ArrayList<FeedItem>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			FeedItem item = null;
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (name.equals("item")) {
						item = new FeedItem();
					} else if (item != null && name.equals("guid")) {
						// nextText moves past the closing tag, so the loop never sees an END_TAG
						// for guid, title or description.
						item.setId(parser.nextText());
					} else if (item != null && name.equals("title")) {
						item.setTitle(parser.nextText());
					} else if (item != null && name.equals("description")) {
						item.setDescription(parser.nextText());
					}
				} else if (event == XmlPullParser.END_TAG && parser.getName().equals("item")) {
					items.add(item);
					item = null;
				}
				event = parser.next();
			}
		} catch (Exception e) {
			return new ArrayList<FeedItem>();
		}
		return items;
	}
}
