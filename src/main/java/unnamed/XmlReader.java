/*
 * Wraps kXML's pull parser behind one object. Every move or text read copies the event type, name
 * and attribute count into public fields. Callers can then test reader.name or reader.eventType
 * without calling the parser. Every checked parser exception is rethrown unchecked through fail.
 * Attribute reads go straight to the parser and apply to the current position.
 */
package unnamed;

import java.io.InputStream;

import org.kxml2.io.KXmlParser;

/**
 * A thin wrapper over the pull parser: name, eventType and attributeCount stay current, and
 * checked exceptions come back as RuntimeException.
 */
public final class XmlReader {
    private final KXmlParser parser = new KXmlParser();
    public String name;
    public int eventType;
    public int attributeCount;

    public void setFeature(String feature, boolean value) {
        try {
            parser.setFeature(feature, value);
        } catch (Exception e) {
            throw fail(e);
        }
    }

    public void setInput(InputStream in, String encoding) {
        try {
            parser.setInput(in, encoding);
        } catch (Exception e) {
            throw fail(e);
        }
    }

    public int nextTag() {
        return move(true);
    }

    public int nextEvent() {
        return move(false);
    }

    /**
     * nextTag skips whitespace and fails on other content, while next returns every event; both
     * paths refresh the fields through update.
     */
    private int move(boolean tag) {
        try {
            if (tag)
                parser.nextTag();
            else
                parser.next();
            return update();
        } catch (Exception e) {
            throw fail(e);
        }
    }

    public void require(int type, String namespace, String name) {
        try {
            parser.require(type, namespace, name);
        } catch (Exception e) {
            throw fail(e);
        }
    }

    public String text() {
        try {
            // nextText consumes the element's text and leaves the parser on its end tag. update
            // therefore records the end tag, not the start tag.
            String text = parser.nextText();
            update();
            return text;
        } catch (Exception e) {
            throw fail(e);
        }
    }

    public String attr(String namespace, String name) {
        return parser.getAttributeValue(namespace, name);
    }

    public String attrName(int i) {
        return parser.getAttributeName(i);
    }

    public String attrValue(int i) {
        return parser.getAttributeValue(i);
    }

    /**
     * Per the XmlPullParser contract, attributeCount is -1 when the current event is not a start
     * tag.
     */
    private int update() throws Exception {
        eventType = parser.getEventType();
        name = parser.getName();
        attributeCount = parser.getAttributeCount();
        return eventType;
    }

    /**
     * A checked exception becomes a RuntimeException carrying only its toString text; the original
     * stack trace is lost.
     */
    private static RuntimeException fail(Exception e) {
        return (e instanceof RuntimeException) ? (RuntimeException) e
                                               : new RuntimeException(e.toString());
    }
}
