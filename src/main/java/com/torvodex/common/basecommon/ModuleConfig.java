package com.torvodex.common.basecommon;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The settings of one module. paraseXmlConfig reads them from a {@code <moduleConfig>} element,
 * starting on its start tag, and returns on its end tag.
 */
public interface ModuleConfig {

    ModuleConfig paraseXmlConfig(XmlPullParser parser) throws XmlPullParserException, IOException;
}
