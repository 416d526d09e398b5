/*
 * Exposes a bridge object to JavaScript in a WebView page: its annotated methods give the page
 * session values such as token, jid and phone, and turn JSON strings from the page into share
 * messages or UI requests. Most page calls are logged and then forwarded to the ICloudRoomJS
 * listener held in mListener, which setListener attaches; until then, calls that check it are
 * dropped. Share payloads are parsed with Gson's JsonParser, and the type field chooses between a
 * rich text link message and a picture message built after the picture downloads. The pageType
 * given at construction is reported back to the page and decides whether style 2 in setGoBackStyle
 * closes the host Activity.
 */
package com.alverio.torvodex.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.protocol.File.util.MD5Util;
import com.alverio.torvodex.protocol.http.WeiXinCodeLoginManager;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.FileUploader;
import com.alverio.torvodex.view.activity.bind.BindActivity;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.RichTextMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.TextPicAtMsg;

import java.io.File;
import java.util.Calendar;

import org.apache.log4j.Logger;


/**
 * 云会议室 的js对象
 */
public class CloudRoomJS {
    Logger logger = Logger.getLogger(CloudRoomJS.class);
    /**
     * Used to start BindActivity and cast to Activity in setGoBackStyle, so it must be an Activity
     * when the page sends style 2 with pageType 2.
     */
    private Context context;
    /**
     * The constructor always replaces this default; only the value "2" changes behaviour, in
     * setGoBackStyle.
     */
    private String pageType = "1";
    /**
     * Null until setListener runs; every forwarding method except setShowWebUrl checks it before
     * use.
     */
    public ICloudRoomJS mListener;

    public CloudRoomJS(Context context, String pageType) {
        this.context = context;
        this.pageType = pageType;
    }

    /**
     * Always reports 0 to the page, whatever token is held.
     */
    @JavascriptInterface
    public int getTokenType() {
        logger.info("moosurl getTokenType  ");
        return 0;
    }

    @JavascriptInterface
    public String getToken() {
        logger.info("moosurl getToken  ");
        return GeneralManager.getTOKEN();
    }

    @JavascriptInterface
    public String getJid() {
        logger.info("moosurl getJid  ");
        return GeneralManager.getUserJid();
    }

    /**
     * Returns MD5Util's digest of the string the page passes in.
     */
    @JavascriptInterface
    public String getMd5Hex(String str) {
        logger.info("moosurl getMd5Hex  ");
        return MD5Util.md5sumStr(str);
    }

    @JavascriptInterface
    public String getMobile() {
        logger.info("moosurl getMobile  ");
        return GeneralManager.getPHONE();
    }

    @JavascriptInterface
    public void registerFilter(String filterString) {
        logger.info("moosurl registerFilter  ");
        if (mListener != null)
            mListener.registerFilter(filterString);
    }

    /**
     * Empty input returns at once. Otherwise shareInfo is parsed as a JSON object: a missing type
     * or type 0 sends a rich text link message, and any other present type, such as 1, takes the
     * picture branch. Malformed JSON and missing fields end in a caught exception with nothing
     * shared.
     */
    @JavascriptInterface
    public void sharepage(String shareInfo) {
        logger.info("moosurl sharepage  shareInfo == " + shareInfo);
        if (TextUtils.isEmpty(shareInfo)) {
            return;
        }
        JsonParser gson = new JsonParser();
        try {
            JsonObject jsonObject = gson.parse(shareInfo).getAsJsonObject();
            if (jsonObject.get("type") == null || jsonObject.get("type").getAsInt() == 0) {
                //分享富文本链接消息
                RichTextMsg richTextMsg = getRichTextMsg(shareInfo);
                if (richTextMsg != null) {
                    if (mListener != null) {
                        mListener.shareWithRichTextMsg(richTextMsg);
                    }
                }
            } else if (jsonObject.get("type") != null || jsonObject.get("type").getAsInt() == 1) {
                //分享图文消息
                String picUrl = CommonUtils.normalizeFileUrl(jsonObject.get("picUrl").getAsString());
                // The file name is the current time in milliseconds, so 1234567890123 gives
                // <images dir>1234567890123.jpg. The directory is created before the download
                // starts.
                final File file = new File(CommonUtils.getStarDir("/images/") + Calendar.getInstance().getTimeInMillis() + ".jpg");
                new File(CommonUtils.getStarDir("/images/")).mkdirs();
                // The result arrives later in the callback; on failure nothing is shared.
                FileUploader.downloadFile(picUrl, file.getAbsolutePath(), 1,
                        new FileUploader.DownloadCallback() {
                            @Override
                            public void onResult(boolean success, String path, int errorCode) {
                                if (success) {
                                    logger.info(path + "保存图片成功");
                                    TextPicAtMsg textPicAtMsg = new TextPicAtMsg();
                                    TextPicAtMsg.Section section = new TextPicAtMsg.Section();
                                    // The single section holds the picture URL wrapped in a CDATA
                                    // block with type 1. The listener also gets the target file
                                    // and the path the callback reported.
                                    section.setContent("<![CDATA[" + picUrl + "]]>");
                                    section.setType(1);
                                    textPicAtMsg.addSection(section);
                                    if (mListener != null) {
                                        mListener.shareWithTextPicAtMsg(textPicAtMsg, file, path);
                                    }
                                }
                            }
                        });

            }
        } catch (JsonParseException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a RichTextMsg from a JSON object whose type is missing or 0. It requires title,
     * abstract, iconUrl, url, from and fromUrl; any other type, malformed JSON, or a missing field
     * yields null.
     */
    @NonNull
    private RichTextMsg getRichTextMsg(String shareInfo) {
        RichTextMsg richTextMsg;
        try {
            JsonParser gson = new JsonParser();
            JsonObject jsonObject = gson.parse(shareInfo).getAsJsonObject();
            if (jsonObject.get("type") == null || jsonObject.get("type").getAsInt() == 0) {
                richTextMsg = new RichTextMsg();
                richTextMsg.setTitle(jsonObject.get("title").getAsString());
                richTextMsg.setAbstractText(jsonObject.get("abstract").getAsString());
                richTextMsg.setIconUrl(jsonObject.get("iconUrl").getAsString());
                richTextMsg.setUrl(jsonObject.get("url").getAsString());
                richTextMsg.setFrom(jsonObject.get("from").getAsString());
                richTextMsg.setFromUrl(jsonObject.get("fromUrl").getAsString());
                return richTextMsg;
            }
        } catch (JsonParseException | NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 侦听页面分享参数回调
     */
    @JavascriptInterface
    public void onGetShareInfo(String shareInfo) {
        logger.info("moosurl onGetShareInfo  shareInfo == " + shareInfo);

        // Unlike sharepage, this calls the listener even when parsing fails, so the listener must
        // accept a null message.
        RichTextMsg richTextMsg = getRichTextMsg(shareInfo);
        if (mListener != null) {
            mListener.onGetShareInfo(richTextMsg);
        }
    }

    @JavascriptInterface
    public void setShareType(String shareInfo) {
        logger.info("moosurl setShareType  shareInfo == " + shareInfo);

        // Reads the same fields as the rich text message plus a required shareType string, which
        // is passed on unchanged. Types other than 0 are ignored.
        try {
            JsonParser gson = new JsonParser();
            JsonObject jsonObject = gson.parse(shareInfo).getAsJsonObject();
            if (jsonObject.get("type") == null || jsonObject.get("type").getAsInt() == 0) {
                RichTextMsg richTextMsg = new RichTextMsg();
                richTextMsg.setTitle(jsonObject.get("title").getAsString());
                richTextMsg.setAbstractText(jsonObject.get("abstract").getAsString());
                richTextMsg.setIconUrl(jsonObject.get("iconUrl").getAsString());
                richTextMsg.setUrl(jsonObject.get("url").getAsString());
                richTextMsg.setFrom(jsonObject.get("from").getAsString());
                richTextMsg.setFromUrl(jsonObject.get("fromUrl").getAsString());
                String shareTypeOrSpecificJid = jsonObject.get("shareType").getAsString();
                if (mListener != null) {
                    mListener.setShareType(richTextMsg, shareTypeOrSpecificJid);
                }
            }
        } catch (JsonParseException | NullPointerException e) {
            e.printStackTrace();
        }
    }


    @JavascriptInterface
    public void setFullScreen(String type) {
        logger.info("moosurl setFullScreen   type == " + type);
        if (mListener != null) {
            mListener.setFullScreen(type);
        }
    }

    /**
     * Routed to the same listener method as setFullScreen, so orientation and full-screen requests
     * share one handler.
     */
    @JavascriptInterface
    public void onSetScreenOrientation(String type) {
        logger.info("moosurl onSetScreenOrientation   type == " + type);
        if (mListener != null) {
            mListener.setFullScreen(type);
        }
    }

    @JavascriptInterface
    public String getNetWorkState() {
        // The page receives MainApplication.screenFlag turned into a string by concatenation.
        logger.info("moosurl 网络变换   网页getNetWorkState  MainApplication.netmode== " + MainApplication.screenFlag);
        return (MainApplication.screenFlag + "");
    }

    @JavascriptInterface
    public void jumpBindMobile() {
        logger.info("moosurl jumpBindMobile   ");
        // MainApplication.currentPerson must be set, otherwise getName throws here.
        BindActivity.startActivity(context, MainApplication.currentPerson.getName(), WeiXinCodeLoginManager.WX_OPEN_ID);


    }

    /**
     * Expects a JSON object with a url field. Unlike the share methods, it does not catch parse
     * errors or a missing url, so these propagate out of the bridge call.
     */
    @JavascriptInterface
    public void storePicture(String strJson) {
        JsonParser gson = new JsonParser();
        JsonObject root = gson.parse(strJson).getAsJsonObject();
        String url = root.get("url").getAsString();
        if (mListener != null) {
            mListener.storePicture(url);
        }
    }

    /**
     * 能够退回到上一级页面
     */
    @JavascriptInterface
    public void canGoBacks() {
        logger.info("moosurl canGoBacks   ");
        if (mListener != null) {
            mListener.canGoBacks();
        }
    }

    @JavascriptInterface
    public void setGoBackStyle(String resp) {
        logger.info("moosurl setGoBackStyle resp == " + resp);
        JsonParser gson = new JsonParser();
        JsonObject root = gson.parse(resp).getAsJsonObject();
        String goBackStyle = root.get("style").getAsString();
        // Style "2" closes the host Activity only when this bridge was built with pageType "2".
        // Style "1" asks the listener to go back, and any other style does nothing.
        if (goBackStyle.equals("2")) {
            // finish goes through runOnUiThread because bridge methods are invoked on the
            // WebView's JavaScript thread, not the UI thread.
            if ("2".equals(pageType)) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((Activity) context).finish();
                    }
                });
            }
        } else if (goBackStyle.equals("1")) {
            canGoBacks();
        }
    }

    @JavascriptInterface
    public String getWebViewScene() {
        logger.info("moosurl getWebViewScene pageType == " + pageType);
        return pageType;
    }

    @JavascriptInterface
    public void setNavBarShow(String resp) {
        logger.info("moosurl setNavBarShow resp == " + resp);
        if (mListener != null) {
            mListener.setNavBarShow(resp);
        }
    }

    @JavascriptInterface
    public void setPullRefreshEnabled(String resp) {
        logger.info("moosurl setPullRefreshEnabled refresh == " + resp);
        JsonParser gson = new JsonParser();
        try {
            JsonObject root = gson.parse(resp).getAsJsonObject();
            String refresh = root.get("refresh").getAsString();
            // A blank refresh value is dropped. A missing refresh key raises NullPointerException,
            // which is caught along with parse errors.
            if (!CommonUtils.isBlank(refresh) && mListener != null) {
                mListener.setPullRefreshEnabled(refresh);
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setWebviewSkipTactic(String resp) {
        logger.info("webview 跳转策略-> " + resp);
        logger.info("moosurl setWebviewSkipTactic 跳转策略  resp == " + resp);
        JsonParser gson = new JsonParser();
        try {
            JsonObject root = gson.parse(resp).getAsJsonObject();
            String tactic = root.get("tactic").getAsString();
            // Same rules as setPullRefreshEnabled: a blank tactic is dropped, and a missing tactic
            // key or bad JSON is caught and printed.
            if (!CommonUtils.isBlank(tactic) && mListener != null) {
                mListener.onWebviewSkipTacticChange(tactic);
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setShowWebUrl(String url) {
        logger.info("moosurl setShowWebUrl   url == " + url);
        // The listener is called without a null check, so setListener must have run before the
        // page calls this.
        mListener.setShowWebUrl(url);
    }

    /**
     * Not annotated with JavascriptInterface, so page script cannot call it; the host attaches its
     * listener here.
     */
    public void setListener(ICloudRoomJS listener) {
        this.mListener = listener;
    }


    /**
     * Callbacks the host implements to act on page requests. Each is invoked from the bridge
     * method that handled the page call, except shareWithTextPicAtMsg, which comes from
     * FileUploader's download callback.
     */
    public interface ICloudRoomJS {
        void registerFilter(String filterString);

        void shareWithTextPicAtMsg(TextPicAtMsg textPicAtMsg, File file, String path);

        void shareWithRichTextMsg(RichTextMsg richTextMsg);

        void setShareType(RichTextMsg richTextMsg, String shareType);

        void onGetShareInfo(RichTextMsg richTextMsg);

        void canGoBacks();

        void storePicture(String url);

        void setFullScreen(String type);

        void setNavBarShow(String resp);

        void setPullRefreshEnabled(String refresh);

        void onWebviewSkipTacticChange(String tactic);

        void setShowWebUrl(String url);
    }

}
