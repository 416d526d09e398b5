package com.torvodex.common.basecommon;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The module registry. It keeps each module's configuration by name (read from the app's settings
 * file or set by the app), shared parameters such as "httpBaseUrl", and the started modules.
 * <p>
 * The settings file holds one element per module:
 * {@code <moduleConfig name="httpmodule" class="com.torvodex.common.httpmodule.HttpConfig">...</moduleConfig>};
 * the class is the module's ModuleConfig, which reads the element's content.
 */
public class ClientManager {

    private static final ClientManager instance = new ClientManager();

    private final Map<String, ModuleConfig> moduleConfigs = new HashMap<String, ModuleConfig>();
    private final List<Module> modules = new ArrayList<Module>();
    private final Config config = new Config();

    public static ClientManager getInstance() {
        return instance;
    }

    public ModuleConfig getModuleConfig(String moduleName) {
        return moduleConfigs.get(moduleName);
    }

    public void setModuleConfig(String moduleName, ModuleConfig moduleConfig) {
        moduleConfigs.put(moduleName, moduleConfig);
    }

    public Config getConfig() {
        return config;
    }

    /**
     * Reads every {@code <moduleConfig name=".." class="..">} element of the settings document.
     */
    public void loadModuleConfigs(XmlPullParser parser) throws XmlPullParserException, IOException {
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG && TextUtils.equals(parser.getName(), "moduleConfig")) {
                String name = parser.getAttributeValue(null, "name");
                String className = parser.getAttributeValue(null, "class");
                ModuleConfig moduleConfig;
                try {
                    moduleConfig = (ModuleConfig) Class.forName(className).newInstance();
                } catch (Exception e) {
                    throw new XmlPullParserException("moduleConfig " + name + ": no config class " + className);
                }
                setModuleConfig(name, moduleConfig.paraseXmlConfig(parser));
            }
            eventType = parser.next();
        }
    }

    /**
     * Initialises the modules in the order given, each with this registry, then starts them.
     */
    public void startModules(Context context, Module... toStart) {
        for (Module module : toStart) {
            module.initial(context, this);
            modules.add(module);
        }
        for (Module module : toStart) {
            module.start();
        }
    }

    /**
     * Stops and destroys the started modules, last started first.
     */
    public void stopModules() {
        for (int i = modules.size() - 1; i >= 0; i--) {
            modules.get(i).stop();
            modules.get(i).destroy();
        }
        modules.clear();
    }

    /**
     * Parameters the modules share, such as the HTTP base URL.
     */
    public static class Config {
        private final Map<String, String> params = new HashMap<String, String>();

        public void setParam(String key, String value) {
            params.put(key, value);
        }

        public void removeParam(String key) {
            params.remove(key);
        }
    }
}
