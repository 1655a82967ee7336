/*
 * Reads an XML resource once, keeping each entry start tag's key attribute and storing the trimmed
 * text that follows it under that key. If a key repeats, the later value replaces the earlier one
 * but keeps the first position, as LinkedHashMap does.
 */
package locale;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads an XML resource of the form {@code <map><entry key="K">V</entry>...</map>} into a
 * LinkedHashMap, in document order.
 */
public class XmlMapLoader {

    public static Map<String, String> load(Context context, int xmlRes) {
        Map<String, String> map = new LinkedHashMap<>();
        try (XmlResourceParser parser = context.getResources().getXml(xmlRes)) {
            String key = null;
            for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlResourceParser.START_TAG && "entry".equals(parser.getName())) {
                    key = parser.getAttributeValue(null, "key");
                } else if (event == XmlResourceParser.TEXT && key != null) {
                    map.put(key, parser.getText().trim());
                } else if (event == XmlResourceParser.END_TAG) {
                    // Any end tag clears the key. Text outside an entry, such as whitespace
                    // between entries, is therefore skipped, and an entry with no text stores
                    // nothing.
                    key = null;
                }
            }
        } catch (Exception e) {
            // Any failure, including an unknown resource id, becomes one unchecked exception that
            // names the id.
            throw new IllegalStateException("cannot read xml map " + xmlRes, e);
        }
        return map;
    }
}
