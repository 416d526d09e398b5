package com.torvodex.common.httpmodule;

import android.text.TextUtils;

import com.torvodex.common.basecommon.ModuleConfig;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Settings of the "httpmodule": the base URL every Retrofit service is resolved against. It comes
 * from the app's settings ({@code <baseUrl>} in the module's {@code <moduleConfig>}).
 */
public class HttpConfig implements ModuleConfig {
    private String baseUrl;

    @Override
    public ModuleConfig paraseXmlConfig(XmlPullParser parser) throws XmlPullParserException, IOException {
        int eventType = parser.getEventType();
        while (true) {
            String name = parser.getName();
            if (eventType == XmlPullParser.START_TAG && TextUtils.equals(name, "baseUrl")) {
                baseUrl = parser.nextText().trim();
            } else if (eventType == XmlPullParser.END_TAG && TextUtils.equals(name, "moduleConfig")) {
                return this;
            }
            eventType = parser.next();
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
