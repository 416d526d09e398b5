package com.torvodex.umtv.simplexmpp.utils;

import android.text.TextUtils;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.Collection;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Xml与bean转换工具
 */
public class XmlBeanUtil {
    /** An escaped CDATA section as the writer leaves it: "&lt;![CDATA[a&amp;b]]&gt;". */
    private static final Pattern ESCAPED_CDATA = Pattern.compile("&lt;!\\[CDATA\\[(.*?)]]&gt;", Pattern.DOTALL);

    /**
     * One instance is shared by both methods and created lazily without locking. Annotations and
     * permissions added by each call stay for all later calls.
     */
    private static XStream xStream;

    @SuppressWarnings("unchecked")
    public static <T> T xml2Bean(Class<T> clazz, String xmlContent) throws Exception {
        T t = null;
        // A null class or null text returns null without parsing.
        if (clazz == null || xmlContent == null) return t;
        if (xStream == null) {
            xStream = createXStream();
        }
        // Allows the class and its nested classes, for example InteractMsg and
        // InteractMsg$Iq$Contact. Quoting keeps the dots in the name literal.
        xStream.allowTypesByRegExp(new String[]{Pattern.quote(clazz.getName()) + "(\\$.*)?"});
        xStream.processAnnotations(clazz);
        Object obj = xStream.fromXML(xmlContent);
        // A root element that maps to some other class yields null, not a cast error.
        if (clazz.isInstance(obj)) {
            t = clazz.cast(obj);
        }
        return t;
    }

    @SuppressWarnings("unchecked")
    public static String bean2Xml(Class child,Object obj) {
        String xml = null;
        if(child==null||obj==null){
            return xml;
        }
        if(xStream==null){
            xStream = createXStream();
        }
        xStream.processAnnotations(child);
        // A bean that writes its own form (MsgBean) gives it; the others are written by XStream.
        xml = obj instanceof com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.MsgBean
                ? ((com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.MsgBean) obj).getXml() : xStream.toXML(obj);
        if(!TextUtils.isEmpty(xml)){
            // Only the CDATA sections that fields hold (an address: "<![CDATA[a&b]]>") go back to markup,
            // their text unescaped; other text stays escaped, so a user's "a<b" stays text.
            // Replaces &amp; last, so "&amp;lt;" becomes "&lt;" and not "<".
            Matcher cdata = ESCAPED_CDATA.matcher(xml);
            StringBuffer out = new StringBuffer();
            while (cdata.find()) {
                cdata.appendReplacement(out, Matcher.quoteReplacement("<![CDATA[" + cdata.group(1).replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&amp;", "&") + "]]>"));
            }
            xml = cdata.appendTail(out).toString();
        }
        return xml;
    }

    /**
     * Starts by denying every type, then allows only null, primitives, String, and the Collection
     * and Map hierarchies.
     */
    private static XStream createXStream() {
        XStream x = new XStream();
        x.addPermission(NoTypePermission.NONE);
        x.addPermission(NullPermission.NULL);
        x.addPermission(PrimitiveTypePermission.PRIMITIVES);
        x.allowTypes(new Class[]{String.class});
        x.allowTypeHierarchy(Collection.class);
        x.allowTypeHierarchy(Map.class);
        x.autodetectAnnotations(true);
        return x;
    }
}
