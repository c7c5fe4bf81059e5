/*
 * Reads events from a pull parser and rebuilds them as markup text, escaping text content. Unless
 * the first tag seen is an "iq" start tag, the prefix "<iq><query>" is written once before it.
 * Reading stops at end of document or right after an "iq" end tag. For example, an item start tag
 * with a="1", text x, and the item end tag produce <iq><query><item a="1">x</item>.
 */
package com.cynorio.common;

import android.text.TextUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlHelper {
    public static String parserToString(XmlPullParser parser) throws
            IOException, XmlPullParserException {
        boolean done = false;
        StringBuilder builders = new StringBuilder();
        // Stays true until the first tag is written, so the wrapper prefix is added at most once.
        boolean showQueryElement = true;

        while (!done) {
            int eventType = parser.next();
            switch (eventType) {
                case XmlPullParser.END_DOCUMENT:
                    done = true;
                    break;
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    // A leading "iq" start tag is copied as it stands, with no wrapper.
                    if (showQueryElement && !TextUtils.isEmpty(name)
                            && !"iq".equals(name)) {
                        builders.append("<iq><query>");
                        showQueryElement = false;
                    }
                    builders.append("<").append(name);

                    int attributeCount = parser.getAttributeCount();
                    for (int i = 0; i < attributeCount; i++) {
                        String attributeName = parser.getAttributeName(i);
                        String attributeValue = parser.getAttributeValue(i);
                        // Values are escaped so quotes and ampersands stay valid markup.
                        builders.append(" ").append(attributeName).append("=")
                                .append("\"").append(TextUtils.htmlEncode(attributeValue))
                                .append("\"");
                    }
                    builders.append(">");
                    break;
                case XmlPullParser.END_TAG:
                    String nm = parser.getName();
                    // Unlike the start-tag check, an end tag named "iq" seen first also gets the
                    // wrapper prefix.
                    if (showQueryElement && !TextUtils.isEmpty(nm)) {
                        builders.append("<iq><query>");
                        showQueryElement = false;
                    }
                    builders.append("</").append(nm).append(">");
                    // Stopping here leaves any later events in the parser unread.
                    if ("iq".equals(nm))
                        done = true;
                    break;
                // Other event types that next() can report, such as document start, are ignored
                // and add nothing to the output.
                case XmlPullParser.TEXT:
                    builders.append(TextUtils.htmlEncode(parser.getText()));
                    break;
            }
        }
        return builders.toString();
    }
}
