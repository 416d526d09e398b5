/*
 * Stand-in company server (stubs/server): not part of the app. A small XML element model with an
 * incremental reader for an XMPP stream: the stream header, then one element per stanza.
 */
package stubserver;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds, copies and serializes elements kept as a name, attributes in insertion order, child
 * elements and one text buffer, and parses them back from a character stream. The chaining setters
 * skip null values, and write() escapes attribute values and text; it emits a self-closing tag
 * when an element has neither children nor text, and otherwise writes all of the text before the
 * children. StreamReader pulls characters one at a time with a single-character lookahead, where
 * -2 marks the lookahead as empty. It gathers text between tags and keeps a stack of open
 * elements: a start tag joins its parent's children, and closing the outermost element ends
 * next(). Text and quoted attribute values pass through unescape(), and a mismatched close tag, an
 * unquoted attribute or a bad reference raises NotWellFormed. Comments and processing instructions
 * are skipped, while CDATA content is added raw to the open element's text.
 */
public class Xml {
    public final String name;
    public final Map<String, String> attrs = new LinkedHashMap<>();
    public final List<Xml> children = new ArrayList<>();
    public final StringBuilder text = new StringBuilder();

    public Xml(String name) {
        this.name = name;
    }

    public Xml attr(String key, Object value) {
        if (value != null) {
            attrs.put(key, String.valueOf(value));
        }
        return this;
    }

    public String attr(String key) {
        return attrs.get(key);
    }

    public Xml add(Xml child) {
        children.add(child);
        return this;
    }

    /** Adds and returns a new child. */
    public Xml child(String name) {
        Xml c = new Xml(name);
        children.add(c);
        return c;
    }

    public Xml text(Object value) {
        if (value != null) {
            text.append(value);
        }
        return this;
    }

    public Xml find(String childName) {
        for (Xml c : children) {
            if (c.name.equals(childName)) {
                return c;
            }
        }
        return null;
    }

    public List<Xml> all(String childName) {
        List<Xml> out = new ArrayList<>();
        for (Xml c : children) {
            if (c.name.equals(childName)) {
                out.add(c);
            }
        }
        return out;
    }

    public String childText(String childName) {
        Xml c = find(childName);
        return c == null ? null : c.text.toString();
    }

    public String ns() {
        return attrs.get("xmlns");
    }

    /** A deep copy. */
    public Xml copy() {
        Xml c = new Xml(name);
        c.attrs.putAll(attrs);
        c.text.append(text);
        for (Xml child : children) {
            c.children.add(child.copy());
        }
        return c;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        write(sb);
        return sb.toString();
    }

    void write(StringBuilder sb) {
        sb.append('<').append(name);
        for (Map.Entry<String, String> e : attrs.entrySet()) {
            sb.append(' ').append(e.getKey()).append("=\"").append(escape(e.getValue())).append('"');
        }
        if (children.isEmpty() && text.length() == 0) {
            sb.append("/>");
            return;
        }
        sb.append('>').append(escape(text.toString()));
        for (Xml c : children) {
            c.write(sb);
        }
        sb.append("</").append(name).append('>');
    }

    public static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Text or an attribute value with its references resolved, as strictly as XMPP reads a stream:
     * only the five predefined entities and character references; a '&' that starts none of them
     * (or a '<' in the value) is not well-formed.
     */
    static String unescape(String s) throws IOException {
        if (s.indexOf('&') < 0 && s.indexOf('<') < 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            char ch = s.charAt(i);
            if (ch == '<') {
                throw new NotWellFormed("'<' in " + s);
            }
            if (ch != '&') {
                sb.append(ch);
                i++;
                continue;
            }
            int semi = s.indexOf(';', i);
            String ent = semi < 0 ? "" : s.substring(i + 1, semi);
            switch (ent) {
                case "lt": sb.append('<'); break;
                case "gt": sb.append('>'); break;
                case "amp": sb.append('&'); break;
                case "quot": sb.append('"'); break;
                case "apos": sb.append('\''); break;
                default:
                    try {
                        if (ent.matches("#x[0-9a-fA-F]+")) {
                            sb.appendCodePoint(Integer.parseInt(ent.substring(2), 16));
                        } else if (ent.matches("#[0-9]+")) {
                            sb.appendCodePoint(Integer.parseInt(ent.substring(1)));
                        } else {
                            throw new NotWellFormed("'&' starts no reference in " + s);
                        }
                    } catch (IllegalArgumentException e) {
                        throw new NotWellFormed("bad character reference in " + s);
                    }
            }
            i = semi + 1;
        }
        return sb.toString();
    }

    /** A stream that is not well-formed XML: the server ends it with the not-well-formed stream error. */
    public static class NotWellFormed extends IOException {
        NotWellFormed(String what) {
            super(what);
        }
    }

    /** Reads a stream: {@link #next()} gives the stream header (no children) and then each stanza. */
    public static class StreamReader {
        private final Reader in;
        private int peeked = -2;

        public StreamReader(Reader in) {
            this.in = in;
        }

        private int read() throws IOException {
            if (peeked != -2) {
                int c = peeked;
                peeked = -2;
                return c;
            }
            return in.read();
        }

        private int peek() throws IOException {
            if (peeked == -2) {
                peeked = in.read();
            }
            return peeked;
        }

        /**
         * The next top-level item: a stream header (name stream:stream, returned at its start tag),
         * a complete stanza, or an element named "/stream:stream" at the stream's end. Null at EOF.
         */
        public Xml next() throws IOException {
            List<Xml> stack = new ArrayList<>();
            StringBuilder text = new StringBuilder();
            while (true) {
                int c = read();
                if (c < 0) {
                    return null;
                }
                if (c != '<') {
                    if (!stack.isEmpty()) {
                        text.append((char) c);
                    }
                    continue;
                }
                if (!stack.isEmpty() && text.length() > 0) {
                    stack.get(stack.size() - 1).text.append(unescape(text.toString()));
                }
                text.setLength(0);
                int first = peek();
                if (first == '?' || first == '!') {
                    skipSpecial(stack);
                    continue;
                }
                String tag = readTag();
                if (tag.startsWith("/")) {
                    if (stack.isEmpty()) {
                        return new Xml(tag.trim());
                    }
                    Xml done = stack.remove(stack.size() - 1);
                    if (!tag.substring(1).trim().equals(done.name)) {
                        throw new NotWellFormed("</" + tag.substring(1).trim() + "> closes <" + done.name + ">");
                    }
                    if (stack.isEmpty()) {
                        return done;
                    }
                    continue;
                }
                boolean empty = tag.endsWith("/");
                Xml el = parseStart(empty ? tag.substring(0, tag.length() - 1) : tag);
                if (el.name.equals("stream:stream")) {
                    return el;
                }
                if (!stack.isEmpty()) {
                    stack.get(stack.size() - 1).children.add(el);
                }
                if (empty) {
                    if (stack.isEmpty()) {
                        return el;
                    }
                } else {
                    stack.add(el);
                }
            }
        }

        private void skipSpecial(List<Xml> stack) throws IOException {
            StringBuilder sb = new StringBuilder();
            int c;
            while ((c = read()) >= 0) {
                sb.append((char) c);
                String s = sb.toString();
                if (s.startsWith("![CDATA[")) {
                    if (s.endsWith("]]>")) {
                        if (!stack.isEmpty()) {
                            stack.get(stack.size() - 1).text.append(s, 8, s.length() - 3);
                        }
                        return;
                    }
                } else if (s.startsWith("!--")) {
                    if (s.endsWith("-->")) {
                        return;
                    }
                } else if (c == '>') {
                    return;
                }
            }
        }

        private String readTag() throws IOException {
            StringBuilder sb = new StringBuilder();
            char quote = 0;
            int c;
            while ((c = read()) >= 0) {
                if (quote != 0) {
                    if (c == quote) {
                        quote = 0;
                    }
                } else if (c == '"' || c == '\'') {
                    quote = (char) c;
                } else if (c == '>') {
                    break;
                }
                sb.append((char) c);
            }
            return sb.toString().trim();
        }

        private static Xml parseStart(String tag) throws IOException {
            int i = 0;
            while (i < tag.length() && !Character.isWhitespace(tag.charAt(i))) {
                i++;
            }
            Xml el = new Xml(tag.substring(0, i));
            while (i < tag.length()) {
                while (i < tag.length() && Character.isWhitespace(tag.charAt(i))) {
                    i++;
                }
                int eq = tag.indexOf('=', i);
                if (eq < 0) {
                    break;
                }
                String key = tag.substring(i, eq).trim();
                int q = eq + 1;
                while (q < tag.length() && Character.isWhitespace(tag.charAt(q))) {
                    q++;
                }
                char quote = q < tag.length() ? tag.charAt(q) : 0;
                int end = quote == '"' || quote == '\'' ? tag.indexOf(quote, q + 1) : -1;
                if (end < 0) {
                    throw new NotWellFormed("unquoted attribute in <" + tag + ">");
                }
                el.attrs.put(key, unescape(tag.substring(q + 1, end)));
                i = end + 1;
            }
            return el;
        }
    }
}
