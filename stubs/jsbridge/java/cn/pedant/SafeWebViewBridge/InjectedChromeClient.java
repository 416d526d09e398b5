/*
 * Stand-in for cn.pedant.SafeWebViewBridge.InjectedChromeClient (a local module of the original
 * build, not served): the JavaScript bridge of the web pages. It injects a global object named by
 * the caller into each page; each of its functions stands for a public static method of the
 * injected class whose first parameter is the WebView. A call from the page goes through prompt()
 * as JSON {method, args}; the method runs with the page's arguments (String, int, long, double,
 * boolean, JSONObject, JSONArray) and its return value goes back to the page as the result.
 */
package cn.pedant.SafeWebViewBridge;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class InjectedChromeClient extends WebChromeClient {

    private final String injectedName;
    private final Map<String, Method> methods = new HashMap<String, Method>();
    private final String injectJs;

    public InjectedChromeClient(String injectedName, Class injectedCls) {
        this.injectedName = injectedName;
        StringBuilder names = new StringBuilder();
        for (Method method : injectedCls.getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (Modifier.isStatic(method.getModifiers()) && params.length > 0 && params[0] == WebView.class) {
                methods.put(method.getName() + ":" + (params.length - 1), method);
                names.append(names.length() > 0 ? "," : "").append('"').append(method.getName()).append('"');
            }
        }
        injectJs = "(function(){if(window." + injectedName + ")return;var o={};[" + names + "].forEach(function(m){"
                + "o[m]=function(){var r=prompt(\"" + injectedName + ":\"+JSON.stringify({method:m,"
                + "args:Array.prototype.slice.call(arguments)}));return r==null?undefined:JSON.parse(r).result;};});"
                + "window." + injectedName + "=o;})()";
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress >= 25) {
            view.loadUrl("javascript:" + injectJs);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        String prefix = injectedName + ":";
        if (message == null || !message.startsWith(prefix)) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        JSONObject reply = new JSONObject();
        try {
            JSONObject call = new JSONObject(message.substring(prefix.length()));
            JSONArray args = call.optJSONArray("args");
            int count = args == null ? 0 : args.length();
            Method method = methods.get(call.getString("method") + ":" + count);
            if (method == null) {
                reply.put("code", 500).put("result", "no method " + call.getString("method") + " with " + count + " arguments");
            } else {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                values[0] = view;
                for (int i = 1; i < types.length; i++) {
                    values[i] = convert(args.get(i - 1), types[i]);
                }
                Object value = method.invoke(null, values);
                reply.put("code", 200).put("result", value == null ? JSONObject.NULL : value);
            }
        } catch (Exception e) {
            try {
                reply.put("code", 500).put("result", String.valueOf(e));
            } catch (JSONException ignored) {
                // the keys and values are plain
            }
        }
        result.confirm(reply.toString());
        return true;
    }

    private static Object convert(Object arg, Class<?> type) {
        if (arg == JSONObject.NULL) {
            return null;
        }
        if (type == String.class) {
            return String.valueOf(arg);
        }
        if (type == int.class || type == Integer.class) {
            return ((Number) arg).intValue();
        }
        if (type == long.class || type == Long.class) {
            return ((Number) arg).longValue();
        }
        if (type == double.class || type == Double.class) {
            return ((Number) arg).doubleValue();
        }
        return arg;
    }
}
