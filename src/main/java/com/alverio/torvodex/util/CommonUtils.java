/*
 * Static helpers for an Android messaging client, grouped loosely by theme: string checks and
 * formatting, HTML and CDATA escaping, chat message parsing, @-mention rewriting and splitting,
 * pinyin sort keys, image-loader option selection, contact and presence lookups through DAO
 * singletons, and asynchronous server calls through InteractService whose callbacks write
 * preferences or post handler messages. There is no instance state; what the methods share is
 * static: lastClickTime here, MainApplication fields (screen metrics, currentPerson, display
 * option sets, personStateMachines) and ThreadPools.surnamePinyin, which initPinyinDict fills and
 * the pinyin methods read. dpToPx and getRoundHeadOptions depend on initScreenMetrics having set
 * MainApplication.scaleFactor, and surname readings apply only after initPinyinDict has run. Most
 * DAO lookups catch UnloginException and AccountException, print them and fall back to an empty,
 * null or default result.
 */
package com.alverio.torvodex.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.Spanned;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.protocol.origin.imp.GroupChatsManager;
import com.alverio.torvodex.service.UpdateService;
import com.alverio.torvodex.view.activity.ChatActivity;
import com.alverio.torvodex.view.fragment.MsgFragment;
import com.alverio.torvodex.view.fragment.OrganizationFragment;
import com.umeng.socialize.utils.ContextUtil;
import com.torvodex.umtv.simplexmpp.db.Pager;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.DepartmentInfo;
import com.torvodex.umtv.simplexmpp.db.account.GroupMember;
import com.torvodex.umtv.simplexmpp.db.account.MoosMemberInfo;
import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;
import com.torvodex.umtv.simplexmpp.db.account.OrgMembDept;
import com.torvodex.umtv.simplexmpp.db.account.OrgMember;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.PresenceState;
import com.torvodex.umtv.simplexmpp.db.account.ReliableNotice;
import com.torvodex.umtv.simplexmpp.db.account.ReliableNoticeInfo;
import com.torvodex.umtv.simplexmpp.db.account.UserInfo;
import com.torvodex.umtv.simplexmpp.db.common.AccountInfo;
import com.torvodex.umtv.simplexmpp.db.impl.AccountInfoDaoImpl;
import com.torvodex.umtv.simplexmpp.db.impl.ChatMsgDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.GroupMemberDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.MoosMembInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.OrgInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.OrgMembDeptDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.OrgMemberDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PresenceStateDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.RelNoticeInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.ReliableNoticeDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.UserInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.MsgBeanMapList;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.VoiceMsg;
import com.torvodex.umtv.simplexmpp.protocol.chat.packet.QueryHistoryMsgPacket;
import com.torvodex.umtv.simplexmpp.protocol.chat.response.HistoryNoticeResponse;
import com.torvodex.umtv.simplexmpp.protocol.conference.response.GroupMembReponse;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;
import com.torvodex.umtv.simplexmpp.protocol.profile.response.UserInfoResponse;
import com.torvodex.umtv.simplexmpp.protocol.sysconfig.packet.SystemConfigPacket;
import com.torvodex.umtv.simplexmpp.protocol.update.packet.GetUpdateInfoPacket;
import com.torvodex.umtv.simplexmpp.utils.XmlBeanUtil;
import com.torvodex.umtv.simplexmpp.utils.XmlBeanUtilCustom;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import org.apache.log4j.Logger;

public class CommonUtils
{
    
    /**
     * Shared log4j logger, used by installApk, the brand helpers and uploadPushToken.
     */
    static Logger logger = Logger.getLogger(CommonUtils.class);
    
    /**
     * Null, empty and whitespace-only text all count as blank, because trim drops every leading
     * and trailing character at or below U+0020; "\t\n" is therefore blank. Many methods below use
     * this as their guard for empty input.
     */
    public static boolean isBlank(String value) {
        if (value == null || value.trim().length() == 0) {
            return true;
        }
        return false;
    }
    
    /**
     * The whole string must consist of ASCII letters, digits, underscore or characters in
     * U+4E00..U+9FA5. The trailing "*" lets the empty string match, so "" gives true; "a b" gives
     * false because of the space. A null argument throws NullPointerException.
     */
    public static boolean isWordOnly(String str){
        if(!str.matches("[a-zA-Z0-9_\u4E00-\u9FA5]*")){
            return false;
        }else{
            return true;
        }
    }
    
    /**
     * With external storage mounted the folder sits under the external storage root, otherwise
     * under the app's internal files directory. A blank sub yields a path ending in "/star/", any
     * other sub yields "/star/" + sub with no trailing slash. The directory is only named here,
     * never created.
     */
    public static String getStarDir(String sub)
    {
        if (isExternalStorageMounted())
        {
            return Environment.getExternalStorageDirectory() + "/star" + (isBlank(sub) ? "/" : "/" + sub);
        }
        else
        {
            return MainApplication.getAppContext().getFilesDir().getPath() + "/star" + (isBlank(sub) ? "/" : "/" + sub);
        }
        
    }
    
    public static boolean isExternalStorageMounted()
    {
        // Only the exact MEDIA_MOUNTED state counts, so read-only media return false; any
        // exception while reading the state is printed and also gives false.
        try
        {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            {
                return true;
            }
            return false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Timestamp in milliseconds of the last click that was accepted; it is shared by every caller
     * of isDoubleClick in the process and starts at 0.
     */
    private static long lastClickTime;
    
    /**
     * A click less than 500 ms after the last accepted one reports true and does not move the
     * timestamp, so a burst is measured from its first click. Trace: clicks at t, t+300 and t+600
     * ms give false, true, false, and the third one becomes the new reference. A difference of 0
     * (same millisecond) is not treated as a double click.
     */
    public static boolean isDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
    
    /**
     * Reads the default display's metrics into MainApplication.scaleFactor, screenWidth and
     * screenHeight; dpToPx and getRoundHeadOptions use scaleFactor, so this must run before them.
     * initDisplayOptions is called only after the three fields are assigned.
     */
    @SuppressWarnings("deprecation")
    public static void initScreenMetrics(Activity activity)
    {
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        MainApplication.scaleFactor = metric.density; // 屏幕密度
        MainApplication.screenWidth = metric.widthPixels; // 屏幕宽度（像素）
        MainApplication.screenHeight = metric.heightPixels; // 屏幕高度（像素）
        LogUtil.debug("devtag", "屏幕宽:" + MainApplication.screenWidth + ",高:" + MainApplication.screenHeight + " 密度=" + MainApplication.scaleFactor);
        MainApplication.initDisplayOptions();
    }
    
    /**
     * 本应用进程不在前台时返回true
     */
    public static boolean isAppInBackground(Context context)
    {
        
        // Scans the running processes for the one whose name equals the package name and reports
        // background when its importance is anything other than IMPORTANCE_FOREGROUND. When no
        // process entry matches, the method falls through and returns false, so the app is treated
        // as in the foreground.
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo app : appProcesses)
        {
            if (app.processName.equals(context.getPackageName()))
            {
                Log.i(context.getPackageName(),"此appimportace ="+app.importance+",context.getClass().getName()="+context.getClass().getName() );
                return app.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        
        return false; 
    }
    
    
    /**
     * yyyyMMddHHmmssSSS格式 转成友好显示格式：yyyy-MM-dd HH:mm
     */
    public static String formatCompactTime(String time)
    {
        // Only the first 12 characters are used (year through minute); seconds and milliseconds
        // are dropped, and input shorter than 12 characters yields "". No digit check is made:
        // "ABCDEFGHIJKL" becomes "ABCD-EF-GH IJ:KL".
        String frendlyTime = "";
        
        if (time.length() >= 12)
        {
            frendlyTime = time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6, 8) + " " + time.substring(8, 10) + ":" + time.substring(10, 12);
        }
        
        return frendlyTime;
    }
    
    /**
     * yyyyMMddHHmmssSSS格式
     */
    public static Date parseCompactDate(String dateTime)
    {
        // A new formatter is created on every call, so no SimpleDateFormat instance is shared
        // between threads. A ParseException is printed and null is returned, so callers must
        // handle a null Date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        Date d = null;
        try
        {
            d = sdf.parse(dateTime);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return d;
    }
    
    /**
     * Current wall-clock time in the device's default time zone, with milliseconds.
     */
    @SuppressLint("SimpleDateFormat")
    public static String currentTimeString()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        return sdf.format(new Date(System.currentTimeMillis()));
    }
    
    /**
     * The argument must be epoch milliseconds written as a decimal number; Long.parseLong throws
     * NumberFormatException for anything else and the exception reaches the caller.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatMillisString(String time)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(Long.parseLong(time));
    }
    
    @SuppressLint("SimpleDateFormat")
    public static String formatDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }
    
    /**
     * Returns versionName from the package's own PackageInfo; any failure is printed and gives
     * null rather than "".
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi;
            
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            
            versionName = pi.versionName;
            
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return versionName;
    }
    
    /**
     * Keeps the first occurrence of each element in its original order, comparing with equals
     * through contains, so the cost grows with the square of the size. The list is rewritten in
     * place, so it must support clear and addAll. Trace: [a, b, a, c, b] becomes [a, b, c]. A null
     * or empty list is left untouched.
     */
    public static <T> void removeDuplicates(List<T> list)
    {
        if (list != null && list.size() > 0)
        {
            ArrayList<T> newList = new ArrayList<T>();
            for (T t : list)
            {
                if (!newList.contains(t))
                {
                    newList.add(t);
                }
            }
            
            list.clear();
            list.addAll(newList);
        }
    }
    
    /**
     * Drops every entry whose jid is exactly "sec.y"; the comparison is exact, so a jid with any
     * extra suffix stays. Like removeDuplicates, the list is rebuilt in place.
     */
    public static void removeSecretaryEntries(List<PersonInfo> list)
    {
        if (list != null && list.size() > 0)
        {
            ArrayList<PersonInfo> newList = new ArrayList<PersonInfo>();
            for (PersonInfo pi : list)
            {
                if (!"sec.y".equals(pi.getJid())) {
                    newList.add(pi);
                }
            }
            
            list.clear();
            list.addAll(newList);
        }
    }
    
    public static boolean isMobileNumber(String str)
    {
        // find() with both anchors acts as a full match: eleven characters, "1", one character
        // from the bracket class, then nine digits. Surrounding spaces make it fail.
        Pattern p = Pattern.compile("(^1[3|4|5|7|8][0-9]{9}$)");
        Matcher m = p.matcher(str);
        return m.find();
    }
    
    public static boolean isMobileNumberLoose(String str)
    {
        // Same shape as isMobileNumber but accepts 9 or 10 trailing digits, so 11- and
        // 12-character numbers both pass.
        Pattern p = Pattern.compile("(^1[3|4|5|7|8][0-9]{9,10}$)");  //支持12位号码
        Matcher m = p.matcher(str);
        return m.find();
    }
    
    public static void hideKeyboard(Activity ac, View view)
    {
        InputMethodManager imm = (InputMethodManager)ac.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing happens while the input method is inactive. HIDE_NOT_ALWAYS keeps a keyboard
        // that was shown with SHOW_FORCED.
        if (imm.isActive())
        {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    public static void toggleKeyboard(Activity ac)
    {
        InputMethodManager imm = (InputMethodManager)ac.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flips the current keyboard state: shows it implicitly if hidden, hides it unless it was
        // forced open.
        if (imm.isActive())
        {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    public static void showKeyboard(Context context, View view)
    {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 asks for an explicit show; the request acts on the given view, which normally has
        // to hold input focus for the keyboard to appear.
        imm.showSoftInput(view, 0);
    }
    
    public static boolean isEmail(String email)
    {
        // Local part: letters, digits, "_", "-" and "."; domain: either a bracketed run of three
        // dotted IPv4 octets or one or more dotted labels; last part: 2 to 4 letters or 1 to 3
        // digits, then an optional "]". A final label of five or more letters does not match, and
        // matches() requires the whole string to fit.
        Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
        
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }
    
    public static String unwrapCData(String msg)
    {
        // Blank input, including null, comes back unchanged.
        if (isBlank(msg))
        {
            return msg;
        }
        else
        {
            // "." in this pattern does not match line breaks, so a multi-line CDATA block fails
            // here and is caught by the startsWith/endsWith test below. In both branches 9 is the
            // length of "<![CDATA[" and 3 the length of "]]>", so "<![CDATA[x]]>" gives "x" and
            // "<![CDATA[]]>" gives "".
            Pattern p = Pattern.compile("^<!\\[CDATA\\[.*\\]\\]>$");
            Matcher m = p.matcher(msg);
            if (m.matches())
            {
                return msg.substring(9, msg.length() - 3);
            }
            else
            {
                if (msg.startsWith("<![CDATA[") && msg.endsWith("]]>"))
                {
                    return msg.substring(9, msg.length() - 3);
                }
                else
                {
                    return msg;
                }
            }
        }
    }
    
    /**
     * Escaping runs after wrapping, so the CDATA markers are escaped as well: "a" becomes
     * "&lt;![CDATA[a]]&gt;". "&" is replaced first so the entities added afterwards are not
     * escaped again.
     */
    public static String wrapCData(String msg)
    {
        // Because the wrapper is added before escaping, its own angle brackets end up escaped too,
        // as the Javadoc shows.
        String rstStr = "<![CDATA[" + msg + "]]>";
        return rstStr.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
    }
    
    /**
     * Blank input, including whitespace-only text, becomes "". A run of n spaces becomes n-1
     * "&nbsp;" plus one plain space, so "a   b" gives "a&nbsp;&nbsp; b" and the width survives
     * HTML collapsing.
     */
    public static String escapeHtml(String str)
    {
        // Returns early, so null never reaches the loop.
        if (isBlank(str))
            return "";
        
        StringBuilder result = new StringBuilder();
        int len = str.length();
        for (int i = 0; i < len; i++)
        {
            char c = str.charAt(i);
            if (c == '<')
            {
                result.append("&lt;");
            }
            else if (c == '>')
            {
                result.append("&gt;");
            }
            else if (c == '&')
            {
                result.append("&amp;");
            }
            else if (c == ' ')
            {
                // Inside a run of spaces the loop consumes each following space by advancing i
                // itself, emitting one "&nbsp;" per consumed space; the outer loop then continues
                // after the run. Tabs and other whitespace pass through unchanged.
                while (i + 1 < len && str.charAt(i + 1) == ' ')
                {
                    result.append("&nbsp;");
                    i++;
                }
                result.append(' ');
            }
            else
            {
                result.append(c);
            }
        }
        
        // Line breaks become "<br/>" only after escaping, so these tags are not turned into
        // "&lt;br/&gt;". A "\r" is left as is.
        return result.toString().replaceAll("\n", "<br/>");
        
    }
    
    /**
     * A message whose msgObject is already set returns that object unchanged. Otherwise the
     * content is unwrapped from CDATA and handed to a type-specific XmlBeanUtilCustom parser; any
     * type not listed falls back to XmlBeanUtil.xml2Bean with the class that MsgBeanMapList maps
     * the type to. The parsed object is not stored back on the message, so each call parses again,
     * and callers must cast the result to the bean they expect.
     */
    public static Object parseChatMsgContent(ChatMsg msg)
    {
        if (msg == null)
        {
            return null;
        }
        Object obj = null;
        if (msg.getMsgObject() != null)
        {
            obj = msg.getMsgObject();
        }
        else
        {
            // 解析消息内容
            String msgContent = msg.getContent();
            // Any parsing exception is logged with the raw content and swallowed, so the method
            // returns null for malformed XML as well as for a null message.
            try
            {
                msgContent = CommonUtils.unwrapCData(msgContent);
                if (msg.getType() == ChatMsg.MSG_TYPE_FILE)
                {
                    obj = XmlBeanUtilCustom.getFileMsg(msgContent);
                    
                }
                else if (msg.getType() == ChatMsg.MSG_TYPE_TEXT_PIC_AT)
                {
                    obj = XmlBeanUtilCustom.getTextPicAtMsg(msgContent);
                }
                else if (msg.getType() == ChatMsg.MSG_TYPE_VOICE)
                {
                    obj = XmlBeanUtilCustom.getVoiceMsg(msgContent);
                }
                else if (msg.getType() == ChatMsg.MSG_TYPE_SMS)
                {
                    obj = XmlBeanUtilCustom.getSmsMsg(msgContent);
                }
                else if (msg.getType() == ChatMsg.MSG_TYPE_PROMPT)
                {
                    obj = XmlBeanUtilCustom.getPromptMsg(msgContent);
                }
                else if (msg.getType() == ChatMsg.MSG_TYPE_RICH_TEXT)
                {
                    obj = XmlBeanUtilCustom.getRichTextMsg(msgContent);
                }
                else if (msg.getType() == ChatMsg.MSG_TYPE_VEDIO_MEET)
                {
                    obj = XmlBeanUtilCustom.getVedioMeetMsg(msgContent);
                }
                else if (msg.getType() == ChatMsg.MSG_TYPE_FEEDBACK)
                {
                    obj = XmlBeanUtilCustom.getFeedBackMsg(msgContent);
                }
                else if (msg.getType() == ChatMsg.MSG_TYPE_REPLY_FEEDBACK)
                {
                    obj = XmlBeanUtilCustom.getReplyFeedBackMsg(msgContent);
                }
                else if (msg.getType() == ChatMsg.MSG_TYPE_HELPER)
                {
                    obj = XmlBeanUtilCustom.getInteractMsg(msgContent);
                }
                else
                {
                    obj = XmlBeanUtil.xml2Bean(MsgBeanMapList.getMsgBeanClass(msg.getType()), msgContent);
                }
            }
            catch (Exception e)
            {
                LogUtil.error("error", "XML is no standard /n " + msgContent);
                e.printStackTrace();
            }
        }
        return obj;
    }
    
    public static boolean hasMention(String msg)
    {
        if (isBlank(msg))
        {
            return false;
        }
        msg = msg.replaceAll("\n", "");
        String pattern = "^.*\\[\\\\@[0-9]{5,100}\\].*$";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(msg);
        return m.matches();
    }
    
    public static void fitListViewHeight(ListView listView)
    {
        // Without an adapter there is nothing to measure and the layout is left alone.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
        {
            // pre-condition
            return;
        }
        
        int totalHeight = 0;
        // Each row is built fresh with a null convertView and measured with spec 0 (UNSPECIFIED,
        // size 0), so it reports its natural height. Trace: three rows of 100 px with a 2 px
        // divider give 300 + 2 × 2 = 304 px. This lets a ListView nested in a scrolling parent
        // show every row.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++)
        {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
    
    /**
     * Every character outside ASCII 0-9 is removed, so "Tel: 12-34" becomes "1234"; separators are
     * lost and digits from different groups run together. The trim cannot change the digit-only
     * result.
     */
    public static String extractDigits(String content)
    {
        String rstStr = "";
        Pattern p = Pattern.compile("[^0-9]");
        Matcher m = p.matcher(content);
        rstStr = m.replaceAll("").trim();
        return rstStr;
    }
    
    /**
     * Alpha is 510 / j with integer division, so j = 2 gives 255 (opaque), j = 3 gives 170 and j =
     * 4 gives 127. The RGB part is fixed at (72, 184, 170), and j = 0 throws ArithmeticException.
     */
    public static int getThemeColor(int j)
    {
        int r = 510 / j;
        return Color.argb(r, 72, 184, 170);
    }
    
    /**
     * Rounds half up by scaling with 10^x_digit, adding 0.5 and flooring: 3.14159 with 2 digits
     * gives floor(314.659) / 100 = 3.14. Because floor is used, negative halves move toward
     * positive infinity, so -2.5 with 0 digits gives -2.
     */
    public static Double roundDouble(double value, int x_digit)
    {
        
        Double num = null;
        try
        {
            double m = Math.pow(10, x_digit);
            value = value * m;
            double value1 = Math.floor(value + 0.5);
            num = value1 / m;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (num == null)
        {
            num = 0.0;
        }
        return num;
    }
    
    /**
     * 安装apk
     */
    public static void installApk(File file, Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = null;
        
        // 判断版本大于等于7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(context, ContextUtil.getPackageName() + ".fileprovider", file);
            logger.info("updateinfo 7.0及以上系统安装 uri == " + uri);
        } 
        else 
        {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 获取文件file的Uri
            uri = Uri.fromFile(file);
            logger.info("updateinfo 7.0以下系统安装 uri == " + uri);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
    
    public static void startUpdateService(GetUpdateInfoPacket.UpdateItem updateItem, Activity activity) {
        // The update item travels as a Serializable under "update_info"; UpdateService must read
        // it back with that exact key.
        Intent updateIntent = new Intent(activity, UpdateService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("update_info", updateItem);
        updateIntent.putExtras(bundle);
        activity.startService(updateIntent);
    }
    
    public static DisplayImageOptions getHeadOptionsBySex(String sex)
    {
        // Blank, "1" and "2" all end up with groupIconRoundOptions; any other value gets
        // discussionGroupOptions.
        if (isBlank(sex) || "1".equals(sex) ) 
        {
            return MainApplication.groupIconRoundOptions;
        }
        else if (isBlank(sex) || "2".equals(sex))
        {
            return MainApplication.groupIconRoundOptions;            
        }
        else
        {
            return MainApplication.discussionGroupOptions;    
        }
        
    }
    
    /**
     * This getter and the four after it hand back a shared MainApplication field as it is, so
     * every caller gets the same options object and none is built here.
     */
    public static DisplayImageOptions getDefaultHeadOptions()
    {        
        return MainApplication.relNoticeOptions;        
    }
    
    public static DisplayImageOptions getNoticeOptions()
    {        
        return MainApplication.launcherOptions;        
    }
    
    public static DisplayImageOptions getBannerOptions()
    {        
        return MainApplication.meetingChatBgOptions;        
    }
    
    public static DisplayImageOptions getPlaceholderOptions()
    {        
        return MainApplication.defaultMoosOptions;        
    }
    
    public static DisplayImageOptions getEmptyOptions()
    {        
        return MainApplication.workCircleOptions;        
    }
    
    /**
     * -1 selects defaultHeadOptions and 0 selects womenHeadRoundOptions; every other value,
     * including other negatives, selects manHeadOptions.
     */
    public static DisplayImageOptions getGroupIconOptions(int maxMembers)
    {
        if (maxMembers == -1) 
        {
            return MainApplication.defaultHeadOptions;
        }
        else if (maxMembers == 0)
        {
            return MainApplication.womenHeadRoundOptions;
        }
        else
        {
            return MainApplication.manHeadOptions;
        }
    }
    
    // 按性别选默认头像，圆角半径以dp为单位
    public static DisplayImageOptions getRoundHeadOptions(int sex, float radius)
    {
        // 1 picks the male icon, 0 the female one, anything else the neutral icon, used both for
        // an empty URI and for a failed load. A new options object is built on every call with
        // memory and disk caching and EXIF orientation handling. The corner radius goes through
        // dpToPx, so 4 dp on a density-2 screen gives 8 px.
        int defaultIcon;
        if (sex == 1)
        {
            defaultIcon = R.drawable.icon_man_head;
        }
        else if (sex == 0)
        {
            defaultIcon = R.drawable.icon_women_head;
        }
        else
        {
            defaultIcon = R.drawable.icon_default_head;
        }
        return new DisplayImageOptions.Builder().showImageForEmptyUri(defaultIcon).displayer(new RoundedBitmapDisplayer(dpToPx(radius)))
                .showImageOnFail(defaultIcon).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }
    
    public static int dpToPx(float dp)
    {
        // The cast truncates toward zero: 1.5 dp at density 1.5 gives 2.25 and then 2 px. The
        // result is only scaled after initScreenMetrics has set scaleFactor.
        return (int)(dp * MainApplication.scaleFactor);
    }
    
    public static DisplayImageOptions getMsgImageOptions(int sex)
    {        
        // In this method and the three that follow, only 0 selects the female option set; every
        // other value, including unknown ones, selects the male set.
        if (sex==0) 
        {
            return MainApplication.girlOptions;
        }
        else
        {
            return MainApplication.boyRoundOptions;
        }
                
    }
    
    public static DisplayImageOptions getThumbOptions(int sex)
    {        
        if (sex==0) 
        {
            return MainApplication.girlRoundOptions;
        }
        else
        {
            return MainApplication.boyOptions;
        }
        
    }
    
    public static DisplayImageOptions getGenderAvatarOptions(int sex)
    {
        // 自动适配性别来显示默认头像
        LogUtil.debug("devtag5/15", "性别===" + sex);
        if (sex == 0)
        {
            return MainApplication.womenHeadOptions;
        }
        else
        {
            return MainApplication.manHeadRoundOptions;
        }
        
        
    }
    
    public static DisplayImageOptions getChatAvatarOptions(int sex)
    {
        if (sex == 0)
        {
            return MainApplication.femaleAvatarOptions;
        }
        else
        {
            return MainApplication.maleAvatarOptions;
        }
    }
    
    public static String highlightGreen(String text, String searchStr)
    {
        // String.replace is literal and case-sensitive and wraps every occurrence: "abcab" with
        // "ab" yields two font-tagged "ab" runs around "c". The text is not HTML-escaped first.
        // Blank text or search string returns text unchanged.
        if (isBlank(text) || isBlank(searchStr))
        {
            return text;
        }
        
        return text.replace(searchStr, "<font color=#22D0B4>" + searchStr + "</font>");
    }
    
    public static String highlightRed(String text, String searchStr) {
        // Same literal replace-all as highlightGreen with red font color #FF3B30.
        if(isBlank(text) || isBlank(searchStr))
        {
            return text;
        }
        
        return text.replace(searchStr, "<font color=#FF3B30>" + searchStr + "</font>");
    }
    
    public static String highlightTeal(String text, String searchStr) {
        // Same literal replace-all as highlightGreen with font color #48B8AA.
        if(isBlank(text) || isBlank(searchStr))
        {
            return text;
        }
        
        return text.replace(searchStr, "<font color=#48B8AA>" + searchStr + "</font>");
    }
    
    public static String highlightRedHtml(String text, String searchStr) {
        // Produces exactly the same markup as highlightRed.
        if(isBlank(text) || isBlank(searchStr))
        {
            return text;
        }
        
        return text.replace(searchStr, "<font color=#FF3B30>" + searchStr + "</font>");
    }
    
    public static String wrapWithColor(String color,String text) {
    	     // The color is placed inside single quotes without checking, so any string that Html
    	     // parsing accepts as a color can be passed; blank color or text returns text as it
    	     // is.
    	     if(isBlank(text) || isBlank(color)){
    		 return text;
    	 }
    	 else {
    		 return "<font color='"+color+"'>"+text+"</font>";
    	 }

        
    }
    
    public static String highlightRange(String text, int startPosition, int endPosition)
    {
    	
        // startPosition and endPosition index the text's Han-only projection (all characters
        // outside U+4E00..U+9FFF removed), not the text itself.
        if (isBlank(text))
        {
            return text;
        }
        try {
			// Splitting the space-padded text on each Han character always gives Han count + 1
			// pieces, because the padding keeps the first and last piece non-empty and empty
			// pieces between adjacent Han characters are kept. The same trick applied to the
			// prefix before the match makes each position grow by the number of non-Han characters
			// in front of it. Trace on "A李B四" with range 1..2: str is "四", prefix "A李B" has length
			// 3 and one Han character, so start becomes 1 + 3 - 1 = 3 and end 2 + 4 - 2 = 4,
			// highlighting "四".
			String str = text.replaceAll("[^\u4E00-\u9FFF]","").substring(startPosition, endPosition);
			if (text.contains(str) && text.length() != (" "+text+" ").split(("[\u4E00-\u9FFF]")).length )
	        {
	        	startPosition =startPosition + text.substring(0, text.indexOf(str)).length() - ((" "+text.substring(0, text.indexOf(str))+" ").split(("[\u4E00-\u9FFF]")).length - 1);
	        	endPosition = endPosition + text.substring(0, text.indexOf(str)+str.length()).length() - ((" "+text.substring(0, text.indexOf(str)+str.length())+" ").split(("[\u4E00-\u9FFF]")).length - 1);  
	        }
		} catch (Exception e) {
			// Any index error on the way returns the text without markup.
			e.printStackTrace();
			return text;
		}
        
        return text.substring(0, startPosition) + "<font color=#22D0B4>" + text.substring(startPosition, endPosition)
                + "</font>" + text.substring(endPosition, text.length());
    }
    
    public static String highlightMatch(String text,String name,String choosName,String searchStr)
	{
		// Unlike the highlight helpers, blank text or search string gives "" rather than the text.
		if (isBlank(text) || isBlank(searchStr)) { return ""; }
		//匹配原文
		if (text.contains(searchStr))
		{
			// Tiers are tried in order and only the first that fits is applied: a literal match in
			// the text, then a match inside name, whose index is used as a Han-only position in
			// highlightRange, then a case-insensitive match against choosName.
			text = highlightGreen(text, searchStr);
		}
		//匹配姓名
		else if(name != null && name.contains(searchStr))
		{
			int start = name.indexOf(searchStr);
			text = highlightRange(text, start, start+searchStr.length());
		}
		//匹配姓名首字母
		else if(choosName != null && choosName.toLowerCase().contains(searchStr.toLowerCase()))
		{
			// 处理中间分隔字符串场景，方便后面提取分隔开的单个字符串
			choosName = choosName.replaceAll("[A-Z]", " $0");
			// 去掉第一位出现的分隔字符串
			choosName = choosName.replaceFirst(" ", "");
			// 按空格切割成字符串数组
			String[] chooseNames = choosName.split(" ");
			// 保存已经被选中的选项
			List<Integer> usedChooses = new ArrayList<Integer>();
			// 开始选取字符串选项数组的元素去比较
			String temp ="";
			// Syllables are split before each capital letter: "ZhangSan" becomes [Zhang, San].
			// Each pass strips the syllables already used from the search string and either takes
			// a syllable the rest starts with, or, when the rest is a prefix of the current
			// syllable, takes it and stops. Trace with "zhangs": pass 0 takes Zhang, pass 1 leaves
			// "s", which prefixes "san", so syllables 0 and 1 are highlighted as range 0..2. "san"
			// alone skips Zhang and highlights range 1..2.
			String temp2 = "";
			for (int i = 0; i < chooseNames.length; i++) {
				temp = searchStr;
				// 得到已经被选中选项的字符串值
				for (int j = 0; j < usedChooses.size(); j++) {
					temp = temp.replace(chooseNames[usedChooses.get(j)].toLowerCase(), "");
				}
				// 比较未被选中选项的字符串值是否包含
				if (temp.startsWith(chooseNames[i].toLowerCase())) {
					usedChooses.add(usedChooses.size(),i);
				}
				else if(!isBlank(temp))
				{
					temp2 = chooseNames[i];
					if(temp2.toLowerCase().startsWith(temp))
					{
						usedChooses.add(usedChooses.size(),i);
						break;
					}
				}
			}
			if (usedChooses.size() > 0)
			{
				// The range starts at the first chosen syllable and spans as many syllables as
				// were chosen, so the chosen syllables are taken to be adjacent.
				int start = usedChooses.get(0);
				int len = usedChooses.size();
				text = highlightRange(text, start, start + len);
			}
		}
		return text;
	}
    
    private static String appendPinyin(String calcStr, String pinyinStr) {
        // Appends pinyinStr with its first letter upper-cased, so "zhang" is appended as "Zhang".
        // If capitalize or substring throws, for example on an empty string, the exception is
        // printed and calcStr is returned without that syllable.
        try {
            calcStr += capitalize(pinyinStr.substring(0, 1));
            calcStr += pinyinStr.substring(1, pinyinStr.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return calcStr;
    }
    
    public static String getPinyinInitials(String str, String testType) {
        // Only characters in U+4E00..U+9FA5 contribute; ASCII letters and digits append "" and
        // every other character is skipped, so names with no Han characters give "". With testType
        // "1" each Han character adds the first letter of its first pinyin reading, otherwise its
        // whole reading with a capital. The first Han character converted is looked up in
        // ThreadPools.surnamePinyin before pinyin4j. Trace with "曾小": "0" gives "ZengXiao"; "1"
        // gives "Zx", the capital coming from the surname entry.
        if (isBlank(str)) {
            return "";
        }
        
        char[] chars = str.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        String calcStr = "";
        for (int i = 0; i < str.length(); i++) {
            String currChar = String.valueOf(chars[i]);
            if (currChar.matches("[\\u4E00-\\u9FA5]")) {
                try {
                    if (testType.equals("1")) {
                        if (calcStr.length() == 0) {
                            // Lookups use a single character as key, so only the one-character
                            // entries of surnamePinyin can match here.
                            if (ThreadPools.surnamePinyin.get(currChar) != null) {
                                calcStr += ThreadPools.surnamePinyin.get(currChar).charAt(0);
                            } else {
                                try {
                                    String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(chars[i], defaultFormat);
                                    calcStr += (pinyinArray[0].charAt(0));
                                }catch (Exception e){
                                    e.printStackTrace();
                                    
                                }
                            }
                        } else {
                            try{
                                String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(chars[i], defaultFormat);
                                calcStr += (pinyinArray[0].charAt(0));
                            }catch (Exception e){
                                e.printStackTrace();
                                
                            }
                            
                        }
                    } else {
                        if (calcStr.length() == 0) {
                            if (ThreadPools.surnamePinyin.get(currChar) != null) {
                                calcStr += ThreadPools.surnamePinyin.get(currChar);
                            } else {
                                
                                calcStr = appendPinyin(calcStr, PinyinHelper.toHanyuPinyinStringArray(chars[i], defaultFormat)[0]);
                            }
                        } else {
                            calcStr = appendPinyin(calcStr, PinyinHelper.toHanyuPinyinStringArray(chars[i], defaultFormat)[0]);
                        }
                    }
                    
                } catch (Exception e) {
                    e.printStackTrace();
                    
                }
            } else if (currChar.matches("[a-z]") || currChar.matches("[A-Z]") || currChar.matches("[0-9]")) {
                
                calcStr += ("");
            }
            
        }
        return calcStr;
    }
    
    /**
     * Works like getPinyinInitials, with mode playing the role of testType, except for ASCII
     * letters and digits: pinyinMode 0 turns each into "#", any other value keeps it. Trace: "曾a1"
     * with mode "0" gives "Zeng##" for pinyinMode 0 and "Zenga1" otherwise. Characters of any
     * other kind are dropped in both cases.
     */
    public static String getPinyinWithMode(String str, String mode, int pinyinMode) {
        if (isBlank(str))
            return "";
        
        char[] chars = str.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        String calcStr = "";
        
        for (int i = 0; i < str.length(); i++) {
            String currChar = String.valueOf(chars[i]);
            if (currChar.matches("[\\u4E00-\\u9fa5]")) {
                try {
                    if (mode.equals("1")) {
                        if (calcStr.length() == 0) {
                            if (ThreadPools.surnamePinyin.get(currChar) != null) {
                                calcStr += ThreadPools.surnamePinyin.get(currChar).charAt(0);
                            } else {
                                try {
                                    String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(chars[i], defaultFormat);
                                    calcStr += (pinyinArray[0].charAt(0));
                                }catch (Exception e){
                                    e.printStackTrace();
                                    
                                }
                            }
                        } else {
                            try{
                                String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(chars[i], defaultFormat);
                                calcStr += (pinyinArray[0].charAt(0));
                            }catch (Exception e){
                                e.printStackTrace();
                                
                            }
                            
                        }
                    } else {
                        if (calcStr.length() == 0) {
                            if (ThreadPools.surnamePinyin.get(currChar) != null) {
                                calcStr += ThreadPools.surnamePinyin.get(currChar);
                            } else {
                                calcStr = appendPinyin(calcStr, PinyinHelper.toHanyuPinyinStringArray(chars[i], defaultFormat)[0]);
                            }
                        } else {
                            calcStr = appendPinyin(calcStr, PinyinHelper.toHanyuPinyinStringArray(chars[i], defaultFormat)[0]);
                        }
                    }
                    
                } catch (Exception e) {
                    e.printStackTrace();
                    
                }
            } else if (currChar.matches("[a-z]") || currChar.matches("[A-Z]") || currChar.matches("[0-9]")) {
                if (pinyinMode == 0) {
                    calcStr += "#";
                } else {
                    calcStr += currChar;
                }
            }
            
        }
        
        return calcStr;
    }
    
    /**
     * Returns {initials, full spelling}, or null for blank input. Only a surname at index 0 comes
     * from surnamePinyin, with its capitals; all other Han characters use pinyin4j's lower-case
     * first reading. ASCII letters and digits are copied into both strings and other characters
     * are dropped. Trace: "李四" gives ["ls", "lisi"]; "曾a" gives ["Za", "Zenga"].
     */
    public static String[] toPinyinPair(String str)
    {
        if (isBlank(str))
            return null;
        
        char[] chars = str.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        String fullChar = "";
        String initChar = "";
        for (int i = 0; i < str.length(); i++)
        {
            String currChar = String.valueOf(chars[i]);
            
            if (currChar.matches("[\\u4E00-\\u9fa5]"))
            {
                try
                {
                    if (i == 0 && ThreadPools.surnamePinyin.get(currChar) != null)
                    {
                        fullChar = ThreadPools.surnamePinyin.get(currChar);
                        initChar += fullChar.charAt(0);
                    }
                    else
                    {
                        String[] temp = PinyinHelper.toHanyuPinyinStringArray(chars[i], defaultFormat);
                        fullChar += temp[0];
                        initChar += temp[0].charAt(0);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else if (currChar.matches("[a-z]") || currChar.matches("[A-Z]") || currChar.matches("[0-9]"))
            {
                fullChar += currChar;
                initChar += currChar;
            }
            
        }
        
        return new String[] {initChar, fullChar };
    }
    
    public static String capitalize(String str) {
        
        // Subtracting 32 from the first char upper-cases it only when it is an ASCII lowercase
        // letter a to z, so callers must pass such a string. An empty string throws
        // ArrayIndexOutOfBoundsException.
        char[] cs = str.toCharArray();
        cs[0] -= 32;
        
        return String.valueOf(cs);
    }
    
    /**
     * Fills the shared surname map with the reading a character takes as a family name when it has
     * several readings, plus some two-character surnames. put overwrites, so running this more
     * than once leaves the same content.
     */
    public static void initPinyinDict() {
        // 姓氏中的多音字
        ThreadPools.surnamePinyin.put("种", "Chong");
        ThreadPools.surnamePinyin.put("单", "Shan");
        ThreadPools.surnamePinyin.put("解", "Xie");
        ThreadPools.surnamePinyin.put("查", "Zha");
        ThreadPools.surnamePinyin.put("曾", "Zeng");
        ThreadPools.surnamePinyin.put("盖", "Ge");
        ThreadPools.surnamePinyin.put("缪", "Miao");
        ThreadPools.surnamePinyin.put("朴", "Piao");
        ThreadPools.surnamePinyin.put("区", "Ou");
        ThreadPools.surnamePinyin.put("繁", "Po");
        ThreadPools.surnamePinyin.put("仇", "Qiu");
        ThreadPools.surnamePinyin.put("万", "Wan");
        ThreadPools.surnamePinyin.put("乐", "Lue");
        ThreadPools.surnamePinyin.put("南", "Nan");
        ThreadPools.surnamePinyin.put("卜", "Bu");
        ThreadPools.surnamePinyin.put("丁", "Ding");
        ThreadPools.surnamePinyin.put("干", "Gan");
        ThreadPools.surnamePinyin.put("无", "Wu");
        ThreadPools.surnamePinyin.put("长", "Chang");
        ThreadPools.surnamePinyin.put("其", "Qi");
        ThreadPools.surnamePinyin.put("巷", "Xiang");
        ThreadPools.surnamePinyin.put("将", "Jiang");
        ThreadPools.surnamePinyin.put("氏", "Shi");
        ThreadPools.surnamePinyin.put("色", "Se");
        ThreadPools.surnamePinyin.put("系", "Xi");
        ThreadPools.surnamePinyin.put("重", "Chong");
        ThreadPools.surnamePinyin.put("乜", "Nie");
        ThreadPools.surnamePinyin.put("孛", "Bo");
        ThreadPools.surnamePinyin.put("卒", "Zu");
        ThreadPools.surnamePinyin.put("隗", "Kui");
        ThreadPools.surnamePinyin.put("郇", "Xun");
        ThreadPools.surnamePinyin.put("翟", "Zhai");
        ThreadPools.surnamePinyin.put("秘", "Bi");
        ThreadPools.surnamePinyin.put("冼", "Xian");
        ThreadPools.surnamePinyin.put("折", "She");
        
        // 以下复姓
        ThreadPools.surnamePinyin.put("单于", "ChanYu");
        ThreadPools.surnamePinyin.put("万俟", "MoQi");
        ThreadPools.surnamePinyin.put("南宫", "NanGong");
        ThreadPools.surnamePinyin.put("南郭", "NanGuo");
        ThreadPools.surnamePinyin.put("长孙", "ZhangSun");
        ThreadPools.surnamePinyin.put("尉迟", "YuChi");
        
    }

    public static String getIndexLetter(String str) {
        // Blank input and a first character that is neither an ASCII letter nor a Han character
        // give "#". Otherwise the whole string is returned, not only its first letter: "abc" gives
        // "abc", "9x" gives "#".
        if (isBlank(str)) {
            return "#";
        } else {
            char[] chars = str.toCharArray();
            if (chars.length > 0) {
                String firstChar = String.valueOf(chars[0]);
                if (firstChar.matches("[a-z]") || firstChar.matches("[A-Z]") || firstChar.matches("[\\u4E00-\\u9FA5]")) {
                    return str;
                } else {
                    return "#";
                }
            } else {
                return "#";
            }
        }
    }
    
    public static void overrideSlideLeft(Activity activity)
    {
        // These four helpers must be called right after startActivity or finish for the chosen
        // enter and exit animations to apply to that transition.
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    
    public static void overrideSlideIn(Activity activity)
    {
        activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }
    
    // 自定义界面跳转效果
    public static void overrideActivityUp(Activity activity) {
        activity.overridePendingTransition(R.anim.activity_open_up, R.anim.activity_close_up);
    }
    
    public static void overrideActivityDown(Activity activity) {
        activity.overridePendingTransition(R.anim.activity_open_down, R.anim.activity_close_down);
    }
    
    /**
     * 根据jid获取完整名片信息
     */
    public static PersonInfo loadPersonInfo(String jid)
    {
        // Never returns null: if no UserInfo is stored or the DAO throws, an empty PersonInfo
        // comes back. Eight fields are copied, mapping phoneNum to mobile and avatar to
        // headIconUrl, and the lookup uses the application context rather than a caller's.
        PersonInfo pInfo = new PersonInfo();
        try
        {
            UserInfo user = UserInfoDaoImp.getInstance(MainApplication.getAppContext()).getUserInfoByJid(jid);
            if (user != null)
            {
                pInfo.setJid(user.getJid());                
                pInfo.setName(user.getName());
                pInfo.setProfileId(user.getProfileId());
                pInfo.setMobile(user.getPhoneNum());
                pInfo.setHeadIconUrl(user.getAvatar());
                pInfo.setType(user.getType());
                pInfo.setSex(user.getSex());
                pInfo.setModifyFlag(user.getModifyFlag());
            }
        }
        catch (UnloginException e)
        {
            e.printStackTrace();
        }
        catch (AccountException e)
        {
            e.printStackTrace();
        }
        return pInfo;
    }
    
    /**
     * 根据jid获取显示名
     */
    public static String getDisplayName(String jid, Context context)
    {
        // "all@y" maps straight to the localized "everyone" string. A bare id gets "@" plus the
        // service name appended before lookup, UserInfo is consulted before PersonInfo, and "" is
        // returned when neither exists or the DAO throws.
        if(TextUtils.equals(jid, "all@y")){
            return context.getString(R.string.select_remind_all);
        }
        if (!jid.contains("@")) {
            jid = jid + "@" + GeneralManager.getServiceName();
        }
        try
        {
            UserInfo user = UserInfoDaoImp.getInstance(context).getUserInfoByJid(jid);
            if (user != null)
            {
                return user.getName();
            }
            else
            {
                PersonInfo pinfo = PersonInfoDaoImp.getInstance(context).getPersonInfoByJid(jid);
                if (pinfo != null)
                {
                    return pinfo.getName();
                }
            }
        }
        catch (UnloginException e)
        {
            e.printStackTrace();
        }
        catch (AccountException e)
        {
            e.printStackTrace();
        }
        return "";
    }
    
    /**
     * 根据jid查询用户信息
     */
    public static UserInfo getUserOrPersonInfo(String jid, Context context)
    {
        // Same jid completion and lookup order as getDisplayName. A PersonInfo hit is converted
        // into a new UserInfo with nine fields copied, including both name sort keys; null means
        // neither table knows the jid.
        if (!jid.contains("@"))
        {
            jid = jid + "@" + GeneralManager.getServiceName();
        }
        try
        {
            UserInfo user = UserInfoDaoImp.getInstance(context).getUserInfoByJid(jid);
            if (user != null)
            {
                return user;
            }
            else
            {
                PersonInfo pinfo = PersonInfoDaoImp.getInstance(context).getPersonInfoByJid(jid);
                if (pinfo != null)
                {
                    UserInfo u = new UserInfo();
                    u.setJid(pinfo.getJid());
                    u.setNameSortKey1(pinfo.getNameSortKey1());
                    u.setNameSortKey2(pinfo.getNameSortKey2());
                    u.setName(pinfo.getName());
                    u.setProfileId(pinfo.getProfileId());
                    u.setAvatar(pinfo.getHeadIconUrl());
                    u.setPhoneNum(pinfo.getMobile());
                    u.setType(pinfo.getType());
                    u.setSex(pinfo.getSex());
                    return u;
                }
            }
        }
        catch (UnloginException e)
        {
            e.printStackTrace();
        }
        catch (AccountException e)
        {
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * The text with each expression code ("[微笑]" ...) shown as its image.
     */
    public static CharSequence replaceExpressionTags(String msg, Context context)
    {
        if (isBlank(msg))
        {
            return "";
        }
        SpannableString spannable = new SpannableString(msg);
        // Every bracketed run without nested brackets is a candidate. An id of 0 from
        // EmojiResources means the code is unknown and leaves that text as plain characters, and
        // EXCLUSIVE_EXCLUSIVE stops the image from spreading to text typed at either edge.
        Matcher matcher = Pattern.compile("\\[[^\\[\\]]+\\]").matcher(msg);
        while (matcher.find())
        {
            int resId = EmojiResources.getExpressionDrawable(matcher.group());
            if (resId != 0)
            {
                spannable.setSpan(new ImageSpan(context, resId, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
    
    public static String replaceAtMentions(String msg, Context context)
    {
    	// The "everyone" tag is replaced first, together with its trailing space, so the split
    	// below no longer sees its "@".
    	msg = msg.replace("[\\@all@y] ", "@" + context.getString(R.string.select_remind_all));
    	String rMsg = msg;
        // Splitting on "@" leaves each mention id at the start of a piece, with the "[\" that
        // preceded it at the end of the previous piece; the tag is rebuilt as "[\@" + text up to
        // the first "]". Both branches build the same tag. Only tags that pass hasMention (5 to
        // 100 digits) are replaced, and replace rewrites every copy. Trace: "hi [\@12345] ok"
        // becomes "hi @" + display name + " ok".
        String[] strList = msg.split("@");
        for (int i = 1; i < strList.length; i++)
        {
            if (strList[i].contains("]"))
            {
                String mention = "";
                if (strList[i].indexOf("]") == strList[i].length() - 1)
                {
                    mention = "[\\@" + strList[i].substring(0, strList[i].indexOf("]") + 1);
                }
                else
                {
                    mention = "[\\@" + strList[i].substring(0, strList[i].indexOf("]") + 1);
                }
                if (hasMention(mention))
                {
                    String displayName = getDisplayName(mention.substring(3, mention.length() - 1), context);
                    rMsg = rMsg.replace(mention, "@" + displayName);
                }
            }
        }
        return rMsg;
    }
    
    public static ArrayList<ChatSegment> splitMessageSegments(String msg, Context context, String momentAtsStr) {
        // momentAtsStr is a comma-separated jid list. Each jid becomes the tag "[\@" + local part
        // + "]", except "all@y", which keeps its whole text inside the tag.
        String[] mentions = momentAtsStr.split(",");
        String ats[] = new String[mentions.length];
        for (int a = 0; a < mentions.length; a++)
        {
            if(TextUtils.equals(mentions[a], "all@y")){
                ats[a] = "[\\@" + "all@y" + "]";
            }else {

                ats[a] = "[\\@" + mentions[a].split("@")[0] + "]";
            }
        }
        
        ArrayList<ChatSegment> msgChatSegmentList = new ArrayList<ChatSegment>();

        // Orders the tags by the first position at which each occurs in msg, swapping whenever an
        // earlier slot's tag appears later than a later slot's, so the walk below meets them in
        // text order.
        int b = 0;
        while (b < ats.length)
        {
            for (int c = b + 1; c < ats.length; c++)
            {
                if (msg.indexOf(ats[b]) > msg.indexOf(ats[c]))
                {
                    String temp = ats[b];
                    ats[b] = ats[c];
                    ats[c] = temp;
                }
                
            }
            b++;
        }


        // Segment indexes start at 1 and increase across text and mention segments alike. Text
        // segments have type 0 and are dropped when blank; mention segments have type 2 and hold
        // the full jid, rebuilt with "@" and the service name, or "all@y". Trace: "hi [\@12345]
        // there" with ats "12345@x" gives (1, type 0, "hi "), (2, type 2, "12345@" + service
        // name), (3, type 0, " there").
        int startSegment = 0, endSegment = 0, segmentIndex = 1;
        for (int j = 0; j < ats.length; j++)
        {
            String segment0 = "";
            if (msg.indexOf(ats[j]) >= startSegment)
            {
                segment0 = msg.substring(startSegment, msg.indexOf(ats[j]));
            }
            
            if (!CommonUtils.isBlank(segment0))
            {
                ChatSegment cSegment0 = new ChatSegment();
                cSegment0.setContent(segment0);
                cSegment0.setType(0);
                
                cSegment0.setIndex(segmentIndex++);
                msgChatSegmentList.add(cSegment0);
            }
            
            
            String strMentionText = msg.substring(msg.indexOf(ats[j]), msg.indexOf(ats[j]) + ats[j].length());
            ChatSegment cSegmentMention = new ChatSegment();
            if(TextUtils.equals(ats[j].substring(3, ats[j].length() - 1), "all@y")){
                cSegmentMention.setContent(ats[j].substring(3, ats[j].length() - 1));
            }else {
                cSegmentMention.setContent(ats[j].substring(3, ats[j].length() - 1) + "@" + GeneralManager.getServiceName());
            }

            
            cSegmentMention.setType(2);
            
            cSegmentMention.setIndex(segmentIndex++);
            msgChatSegmentList.add(cSegmentMention);
            
            // The search resumes from startSegment, so the end offset refers to the tag found
            // after the previous segment, not to an earlier copy.
            endSegment = msg.indexOf(ats[j], startSegment) + ats[j].length();
            startSegment = endSegment;
            
        }
        
        String lastSegment = msg.substring(endSegment, msg.length());
        if (!CommonUtils.isBlank(lastSegment))
        {
            ChatSegment cSegment1 = new ChatSegment();
            cSegment1.setContent(lastSegment);
            cSegment1.setType(0);
            cSegment1.setIndex(segmentIndex);
            msgChatSegmentList.add(cSegment1);
        }
        
        return msgChatSegmentList;
    }
    
    public static String addSpaceAfterMention(String msg, Context context)
    {
        String rMsg = msg;
        String[] strList = msg.split("@");
        for (int i = 1; i < strList.length; i++)
        {
            if (strList[i].contains("]"))
            {
                String mention = "";
                if (strList[i].indexOf("]") == strList[i].length() - 1)
                {
                    mention = "[\\@" + strList[i].substring(0, strList[i].indexOf("]") + 1);
                }
                else
                {
                    mention = "[\\@" + strList[i].substring(0, strList[i].indexOf("]") + 1);
                }
                
                if (strList[i].length() <= strList[i].indexOf("]") + 1)
                {
                    continue;
                }
                
                String nextChar = "" + strList[i].charAt(strList[i].indexOf("]") + 1);
                
                if (!nextChar.equals(" "))
                {
                    rMsg = rMsg.replace(mention, mention + " ");
                }
            }
        }
        return rMsg;
    }
    
    /**
     * Counts non-overlapping occurrences recursively and adds them to num: ("abab", "ab", 0) gives
     * 2. Each step resumes right after the match, so find must be non-empty for the recursion to
     * end.
     */
    public static int countOccurrences(String src, String find, int num)
    {
        if (src.indexOf(find) == -1 || src.indexOf(find) == -1)
        {
            return num;
        }
        num += 1;
        return countOccurrences(src.substring(src.indexOf(find) + find.length()), find, num);
    }
    
    /**
     * Adds the end offset of each match relative to the string left after the previous one, which
     * gives the absolute index just past the n-th occurrence. Trace: "a@b@c" with "@" and n = 2
     * gives 2 + 2 = 4, the index right after the second "@".
     */
    public static int sumIndexOffsets(String msg, String mention, int n)
    {
        int sum = 0;
        for (int i = 1; i <= n; i++)
        {
            int temp = msg.indexOf(mention) + mention.length();
            sum += temp;
            msg = msg.substring(temp);
        }
        return sum;
    }

    /**
     * Loads the person's org memberships by profile id and the OrgInfo of each. Only when exactly
     * one org is found and its type is 1 does the role matter: for "家长" a non-blank remark name
     * replaces pInfo's name, and "老师" keeps it. pInfo is changed in place and its name, new or
     * unchanged, is returned.
     */
    public static String resolveOrgDisplayName(PersonInfo pInfo, Context context)
    {
        List<String> orgIds = new ArrayList<String>();
        List<String> orgInfosId = new ArrayList<String>();
        List<OrgInfo> orgInfos = new ArrayList<OrgInfo>();
        try
        {
            OrgMemberDaoImp orgMembDaoImpl = OrgMemberDaoImp.getInstance(context);
            ArrayList<OrgMember> orgMembsList = (ArrayList<OrgMember>)orgMembDaoImpl.getOrgMembsByProfileId("" + pInfo.getProfileId());
            if (orgMembsList != null && orgMembsList.size() > 0)
            {
                for (int i = 0; i < orgMembsList.size(); i++)
                {
                    OrgInfo oinfo = OrgInfoDaoImp.getInstance(context).getOrgInfoById(String.valueOf(orgMembsList.get(i).getOrgId()));
                    orgIds.add(String.valueOf(orgMembsList.get(i).getOrgId()));
                    if (oinfo != null)
                    {
                        orgInfos.add(oinfo);
                    }
                
                }
            }
            if (orgInfos != null && orgInfos.size() > 0)
            {
                
                if (orgInfos.size() == 1)
                {
                    // 只在一个组织内
                    if (orgInfos.get(0).getType() == 1)
                    {
                        OrgMember orgMember = (OrgMember)orgMembDaoImpl.getOrgMembByprifileIDOid("" + pInfo.getProfileId(), orgInfos.get(0).getOrgId());
                        if ("老师".equals(orgMember.getPriorityIdName()))
                        {
                            
                        }
                        else if ("家长".equals(orgMember.getPriorityIdName()))
                        {
                            if (!CommonUtils.isBlank(orgMember.getRemarkName()))
                            {
                                // 优先显示备注名
                                pInfo.setName(orgMember.getRemarkName());
                            }
                            
                        }
                        
                    }
                }
            }
        }
        catch (UnloginException e)
        {
            e.printStackTrace();
        }
        catch (AccountException e)
        {
            e.printStackTrace();
        }
        return pInfo.getName();
    }
    
    /**
     * Recomputes the name of every stored PersonInfo through resolveOrgDisplayName and writes the
     * whole list back in one updatePersonInfos call.
     */
    public static void refreshPersonNames(Context context)
    {
        try
        {
            PersonInfoDaoImp pinfoDaoImpl = PersonInfoDaoImp.getInstance(context);
            ArrayList<PersonInfo> pInfos = (ArrayList<PersonInfo>)pinfoDaoImpl.getAllPersonInfo();
            if (pInfos != null && pInfos.size() > 0)
            {
                for (PersonInfo pInfo : pInfos)
                {
                    pInfo.setName(resolveOrgDisplayName(pInfo, context));
                }                
            }
            pinfoDaoImpl.updatePersonInfos(pInfos);
        }
        catch (UnloginException e)
        {
            e.printStackTrace();
        }
        catch (AccountException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Role precedence: "老师" wins at once and stops the scan, "家长" beats "学生", and "学生" never
     * replaces "家长". Trace: [学生, 家长, 学生] gives "家长". An empty list gives "未知".
     */
    public static String getHighestPriorityName(List<OrgMember> orgMembs)
    {
        String priName = "未知";
        for (int i = 0; i < orgMembs.size(); i++)
        { 
            String currentPriName = orgMembs.get(i).getPriorityIdName();
            if (TextUtils.equals("老师", currentPriName))
            {
                priName = currentPriName;
                break;
            }
            else if (TextUtils.equals("家长", currentPriName))
            {
                priName = currentPriName;                
            }
            else if (TextUtils.equals("学生", currentPriName))
            {
                if (TextUtils.equals("家长",priName))
                {
                    continue;
                }
                priName = currentPriName;
            }
        }
        return priName;
    }
    
    public static String getPhoneByName(ContentResolver cr, String contactName) {
        // Matches the display name exactly. More than one row, whether two contacts or one contact
        // with two numbers, gives null just as no row does, so only an unambiguous number is
        // returned. The cursor is closed in finally on every path that opened one.
        Cursor cursor = cr.query(Phone.CONTENT_URI, new String[] {Phone.NUMBER }, Phone.DISPLAY_NAME + "=?", new String[] {String.valueOf(contactName) }, null);
        if (cursor != null) {
            try {
            int length = cursor.getCount();
            if (length > 1) {
                return null;
            }
            
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(Phone.NUMBER);
                String number = cursor.getString(index);
                return number;
                
            }
            } finally {
                cursor.close();
            }
        }
        return null;
    }
    public static void saveContact(Context mContext,String name,String number){
        // Skips saving only when the name already maps to exactly this number; when the name is
        // ambiguous getPhoneByName returns null and a new contact is added. Otherwise three
        // inserts follow: an empty raw contact to obtain its id, then a name data row and a
        // mobile-number row that both reference that id.
        if (TextUtils.equals(getPhoneByName(mContext.getContentResolver(), name),number)){
            //如果已经存在该通讯录没必要再保存一次
            return;
        }
        ContentValues values = new ContentValues();
        //首先向RawContacts.CONTENT_URI执行一个空值插入，目的是获取系统返回的rawContactId
        Uri rawContactUri = mContext.getContentResolver().insert(RawContacts.CONTENT_URI, values);
        long rawContactId = ContentUris.parseId(rawContactUri);
        values.clear();

        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        //内容类型
        values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        //联系人名字
        values.put(StructuredName.GIVEN_NAME, name);
        //向联系人URI添加联系人名字
        mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        //联系人的电话号码
        values.put(Phone.NUMBER, number);
        //设置联系人电话数据的类型（家庭、公司、移动等）
        values.put(ContactsContract.Data.DATA2, Phone.TYPE_MOBILE);
        //向联系人电话号码URI添加电话号码
        mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
    }
    /**
     * Reads the status_bar_height id from the platform's internal dimen class by reflection and
     * converts it to pixels; any reflection or resource failure leaves 0.
     */
    public static int getStatusBarHeight(Context context) {
        int height = 0;
        try {
            //初始化类
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            //取得相关属性的值
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            //转换为像素值
            height = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return height;
    }


    /**
     * chatMsg is the server copy of a message; the stored row with the same packet id supplies the
     * local voice file path. Only when both parse as VoiceMsg is the server bean given the local
     * path, cached on chatMsg and serialized back into its content, otherwise chatMsg comes back
     * unchanged. A missing local row parses to null and falls into the unchanged case.
     */
    public static ChatMsg mergeVoiceUrl(ChatMsg chatMsg,ChatMsgDaoImp chatMsgDaoImpl)
    {
        //保留本地语音文件地址
        ChatMsg localChatMsg = chatMsgDaoImpl.getChatMsgByPacketId(chatMsg.getPacketId());
        Object localMsgObject = CommonUtils.parseChatMsgContent(localChatMsg);
        Object serviceMsgObject = CommonUtils.parseChatMsgContent(chatMsg);
        
        if (serviceMsgObject instanceof VoiceMsg && localMsgObject instanceof VoiceMsg)
        {           
            VoiceMsg localVoiceMsg = (VoiceMsg) localMsgObject;
            VoiceMsg serviceVoiceMsg = (VoiceMsg) serviceMsgObject;
            serviceVoiceMsg.setVoiceFileUrl(localVoiceMsg.getVoiceFileUrl());
            chatMsg.setMsgObject(serviceVoiceMsg);
            chatMsg.setContent(XmlBeanUtil.bean2Xml(MsgBeanMapList.getMsgBeanClass(chatMsg.getType()), serviceVoiceMsg));
            
            
        }
        return chatMsg;
    }
    
    
    /**
     * Raw Comparator over PersonInfo ordering by nameSortKey2 with String.compareTo, which is
     * case-sensitive and by UTF-16 code unit, so capitals sort before lower-case letters. A null
     * key throws; sortPersonInfos fills blank keys before sorting.
     */
    public static class PersonInfoComparator implements Comparator
    {
        @Override
        public int compare(Object lhs, Object rhs)
        {
            PersonInfo left = (PersonInfo)lhs;
            PersonInfo right = (PersonInfo)rhs;
            return compareSortKeys(left, right);
        }
        
        public int compareSortKeys(PersonInfo left, PersonInfo right)
        {
            return left.getNameSortKey2().compareTo(right.getNameSortKey2());
        }
    }
    
    public static void loadGroupMembers(final List<PersonInfo> roomMembers, final String roomJid, final Activity activity, final Handler handler) {
        // A stack frame a few levels above this one is logged next to the list size and room jid,
        // for tracing who requested the load.
        StackTraceElement element = Thread.currentThread().getStackTrace()[3];
        LogUtil.debug("BlueGroup", "loadGroupMembers: personInfos.size " + (roomMembers == null ? "null" : roomMembers.size()) + ", groupJid" + roomJid + ", " + element.getClassName() + "." + element.getMethodName() + "(" + element.getLineNumber() + ")");
        // The instance call runs before the static getGroupMembers and its result is not kept.
        // Only a successful, non-null reply continues into fetchGroupMemberInfos; on failure
        // neither roomMembers nor the handler is touched.
        GroupChatsManager.getInstance(GeneralManager.getInstance().getConnection(), activity, GeneralManager.getUserJid());
        GroupChatsManager.getGroupMembers(GeneralManager.getInstance().getConnection(), roomJid, activity, false,
                new InteractService.OnInteractListener() {
                    @Override
                    public void onResult(boolean flag, Object obj) {
                        LogUtil.debug("BlueGroup", "loadGroupMembers.getGroupMembers.onResult: " + flag);
                        if (flag) {
                            try {
                                GroupMembReponse response = (GroupMembReponse) obj;
                                LogUtil.debug("BlueGroup", "loadGroupMembers.getGroupMembers.onResult: response " + response);
                                if (response != null) {
                                    fetchGroupMemberInfos(roomMembers, roomJid, activity, handler);
                                }

                            } catch (UnloginException e1) {
                                e1.printStackTrace();
                            } catch (AccountException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Collects, from the locally stored members of the room, those that have no PersonInfo: the
     * stored UserInfo when present, else a placeholder with the jid and a profile id parsed from
     * the local part. Placeholders whose local part is not numeric are dropped. Members that
     * already have a PersonInfo are not added to roomMembers here. When nothing needs fetching, no
     * server call is made and the handler gets no message.
     */
    public static void fetchGroupMemberInfos(final List<PersonInfo> roomMembers, final String roomJid, final Activity activity, final Handler handler) throws UnloginException, AccountException {
        final List<UserInfo> memberInfos = new ArrayList<UserInfo>();
        final UserInfoDaoImp userInfoDaoImpl = UserInfoDaoImp.getInstance(activity);
        GroupMemberDaoImp groupMemberDaoImp = GroupMemberDaoImp.getInstance(activity);
        List<GroupMember> groupMembers = groupMemberDaoImp.getGroupMembById(roomJid);
        if (groupMembers != null) {
            for (GroupMember member : groupMembers) {
                PersonInfo pinfo = PersonInfoDaoImp.getInstance(activity)
                        .getPersonInfoByJid(member.getMemberJid());
                if (pinfo == null) {
                    UserInfo userInfo = userInfoDaoImpl.getUserInfoByJid(member.getMemberJid());
                    if (userInfo == null) {
                        UserInfo unknowUser = new UserInfo();
                        String jid = member.getMemberJid();
                        if (!CommonUtils.isBlank(jid)) {
                            unknowUser.setJid(jid);
                            String[] temp = jid.split("@");
                            if (temp.length > 0) {
                                try {
                                    long id = Long.parseLong(temp[0]);
                                    unknowUser.setProfileId(id);
                                    memberInfos.add(unknowUser);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        memberInfos.add(userInfo);
                    }
                }
            }
        }

        if (memberInfos != null && memberInfos.size() > 0) {
            InteractService.getUserInfo(MainApplication.currentPerson.getJid(), GeneralManager.getServiceGroup(), memberInfos, activity, new InteractService.OnInteractListener()
            {
                @Override
                public void onResult(boolean success, Object obj)
                {
                    if (success && obj != null)
                    {
                        UserInfoResponse response = (UserInfoResponse)obj;
                        List<UserInfo> serviceUserInfos = response.getNewUserInfos();
                        // The request list is reused for the server's answer, so after this point
                        // memberInfos holds only users returned by the server.
                        memberInfos.clear();
                        if (serviceUserInfos != null)
                        {
                            memberInfos.addAll(serviceUserInfos);
                        }

                        // On success, every user the server answered with that now has a stored
                        // UserInfo is appended to roomMembers on the callback thread. Message 10086
                        // then tells the handler's owner to read the list.
                        for (UserInfo uinfo : memberInfos) {
                            UserInfo userInfo = userInfoDaoImpl.getUserInfoByJid(uinfo.getJid());
                            if (userInfo != null) {
                                PersonInfo pinfo = new PersonInfo();
                                pinfo.setName(userInfo.getName());
                                pinfo.setJid(userInfo.getJid());
                                pinfo.setProfileId(userInfo.getProfileId());
                                pinfo.setHeadIconUrl(userInfo.getAvatar());
                                pinfo.setTel(userInfo.getPhoneNum());
                                pinfo.setType(userInfo.getType());
                                roomMembers.add(pinfo);
                            }
                        }
                        handler.sendEmptyMessage(10086);
                    }
                }
            });
        }
    }
    
    
    /**
     * Bubble sort in place by the integer after the first "_", so "f_10" sorts after "f_2" rather
     * than before it as in text order. Everything after that underscore must parse as an integer,
     * or Integer.valueOf throws NumberFormatException. The same list is returned.
     */
    public static ArrayList sortByUnderscoreSuffix(ArrayList<String> files)
    {
        
        for (int i = 0; i < files.size(); i++)
        {
            for (int j = 1; j < files.size(); j++)
            {
                
                if (Integer.valueOf(files.get(j - 1).substring(files.get(j - 1).indexOf("_") + 1)) > Integer.valueOf(files.get(j)
                        .substring(files.get(j).indexOf("_") + 1)))
                {
                    String str = files.get(j - 1);
                    files.set(j - 1, files.get(j));
                    files.set(j, str);
                }
            }
        }
        return files;
    }
    
    /**
     * For each stored presence row the enum names are parsed, the jid's state machine is fetched
     * or created, updated and stored back in MainApplication.personStateMachines. An unknown enum
     * name throws IllegalArgumentException, which is not caught here and ends the loop.
     */
    public static void refreshPresenceStates(Context context)
    {
        try
        {
            List<PresenceState> pStates = PresenceStateDaoImp.getInstance(context).getAllPresenceState();
            for (PresenceState state : pStates)
            {
                PersonStateMachine.TerminalStateType tsType = PersonStateMachine.TerminalStateType.valueOf(state.getTerminalstate());
                PersonStateMachine.TerminalType tType = PersonStateMachine.TerminalType.valueOf(state.getTerminal());
                
                PersonStateMachine pStateMachine = MainApplication.personStateMachines.get(state.getJid());
                if (pStateMachine == null)
                {
                    pStateMachine = new PersonStateMachine();
                }
                pStateMachine.updateState(tsType, tType);
                MainApplication.personStateMachines.put(state.getJid(), pStateMachine);
                
                // An open chat with the same jid gets message 18 right away; the organization and
                // message lists are told once, with message 2, after the loop ends.
                if (ChatActivity.chatEntity != null && TextUtils.equals(ChatActivity.chatEntity.getJid(), state.getJid())&&ChatActivity.handler!=null)
                {
                    ChatActivity.handler.sendEmptyMessage(18);
                }
            }

            if (OrganizationFragment.handler!=null)
            {
                OrganizationFragment.handler.sendEmptyMessage(2);
            }
            if (MsgFragment.handler!=null)
            {
                MsgFragment.handler.sendEmptyMessage(2);
            }

        }
        catch (UnloginException e)
        {
            e.printStackTrace();
        }
        catch (AccountException e)
        {
            e.printStackTrace();
        }
        
    }
    
    
    /**
     * 根据文件扩展名 返回对应的图标资源
     */
    public static int getFileIconRes(String fileName)
    {
        // The suffix is the text after the last ".", or the whole name when there is no dot, and
        // matching is case-sensitive, so "a.JPG" gets the generic icon. Extensions first map to a
        // type number and the type numbers then map to one of eight icons; unknown extensions fall
        // through to file_xx.
        if (CommonUtils.isBlank(fileName))
        {
            return R.drawable.file_xx;
        }
        String[] splitname = fileName.split("\\.");
        if (splitname == null)
        {
            return R.drawable.file_xx;
        }
        
        String suffix = splitname[splitname.length - 1];
        
        int iconType = -1;
        
        // 扩展名
        switch (suffix)
        {
            case "png":
                iconType = 0;
                break;
            case "jpg":
                iconType = 1;
                break;
            case "jpeg":
                iconType = 2;
                break;
            case "doc":
                iconType = 3;
                break;
            case "docx":
                iconType = 4;
                break;
            case "wps":
                iconType = 5;
                break;
            case "xls":
                iconType = 6;
                break;
            case "xlsx":
                iconType = 7;
                break;
            case "txt":
                iconType = 8;
                break;
            case "rar":
                iconType = 9;
                break;
            case "zip":
                iconType = 10;
                break;
            case "pdf":
                iconType = 11;
                break;
            case "ppt":
                iconType = 12;
                break;
            case "pptx":
                iconType = 13;
                break;
            case "avi":
                iconType = 14;
                break;
            case "rmvb":
                iconType = 15;
                break;
            case "rm":
                iconType = 16;
                break;
            case "asf":
                iconType = 17;
                break;
            case "divx":
                iconType = 18;
                break;
            case "mpg":
                iconType = 19;
                break;
            case "mpeg":
                iconType = 20;
                break;
            case "mpe":
                iconType = 21;
                break;
            case "wmv":
                iconType = 22;
                break;
            case "mp4":
                iconType = 23;
                break;
            case "mkv":
                iconType = 24;
                break;
            case "vob":
                iconType = 25;
                break;
            
            case "3gp":
                iconType = 26;
                break;
            
        }
        
        switch (iconType)
        {
            case 0:
            case 1:
            case 2:
                return R.drawable.file_img;
                
            case 3:
            case 4:
            case 5:
                return R.drawable.file_word;
                
            case 6:
            case 7:
                return R.drawable.file_excel;
                
            case 8:
                return R.drawable.file_txt;
                
            case 9:
                return R.drawable.file_rar;
                
            case 10:
                return R.drawable.file_zip;
                
            case 11:
                return R.drawable.file_pdf;
                
            case 12:
            case 13:
                return R.drawable.file_ppt;
                
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                return R.drawable.file_video;
                
        }
        
        return R.drawable.file_xx;
    }
    
    
    /**
     * 探测慕课班级所有班级成员的状态
     */
    public static void probeMoosClassPresence(final Context activity, final String classId){
        
        
        // 获取当前时间 
        final long current = System.currentTimeMillis();
        // Builds member jids from profile id + "@" + service name. A request goes out only when
        // there is at least one jid and more than 60 s have passed since the last success for this
        // class, stored under "probeMoosClass" + classId. The time is saved only on success, so a
        // failed probe is retried on the next call.
        ArrayList<String> jidList = new ArrayList<String>();
        try
        {
            List<MoosMemberInfo> mmiList = MoosMembInfoDaoImp.getInstance(activity).getAllMemberByClassId(classId);
            if (mmiList != null && mmiList.size() > 0)
            {                
                for (MoosMemberInfo mmi : mmiList)
                {
                    jidList.add(mmi.getProfileId() + "@" + GeneralManager.getServiceName());
                    
                }
            }
        }
        catch (UnloginException e1)
        {
            e1.printStackTrace();
        }
        catch (AccountException e1)
        {
            e1.printStackTrace();
        }

        final long SPACE_TIME = 60000;// 强制请求服务端的时间  1分，毫秒单位
        // 获取上一次向服务器请求的时间
        if ((current - PrefsUtil.getLong(activity, "probeMoosClass"+classId, "setting_info")) > SPACE_TIME && jidList.size() > 0)
        {
            InteractService.getPresenceInfo(new InteractService.OnInteractListener(){
                
                @Override
                public void onResult(boolean success, Object result){
                    if (success)
                    {
                        PrefsUtil.putLong(activity, "probeMoosClass"+classId, System.currentTimeMillis(),
                                "setting_info");
                    }
                }
            }, jidList);
        }
    }
    
    /**
     * 探测人员所在的部门所有成员的状态
     */
    public static void probeDepartmentPresence(final Context activity, final DepartmentInfo department){
        
        
        // 获取当前时间 
        final long current = System.currentTimeMillis();
        // Same throttle as probeMoosClassPresence with a 10-minute window; the preference key is
        // the bare department id, so it is separate per department.
        ArrayList<String> jidList = new ArrayList<String>();
        try
        {
            List<OrgMembDept> omdList = OrgMembDeptDaoImp.getInstance(activity).getAllMembDeptsByDept(department);
            if (omdList != null && omdList.size() > 0)
            {                
                for (OrgMembDept omd : omdList)
                {
                    jidList.add(omd.getProfileId() + "@" + GeneralManager.getServiceName());
                    
                }
            }
        }
        catch (UnloginException e1)
        {
            e1.printStackTrace();
        }
        catch (AccountException e1)
        {
            e1.printStackTrace();
        }
        
        final long SPACE_TIME = 600000;// 强制请求服务端的时间  10分钟，毫秒单位
        // 获取上一次向服务器请求的时间
        if ((current - PrefsUtil.getLong(activity, "" + department.getDepartmentId(), "setting_info")) > SPACE_TIME && jidList.size() > 0)
        {
            InteractService.getPresenceInfo(new InteractService.OnInteractListener(){
                
                @Override
                public void onResult(boolean success, Object result){
                    if (success)
                    {
                        PrefsUtil.putLong(activity, "" + department.getDepartmentId(), System.currentTimeMillis(),
                                "setting_info");
                    }
                }
            }, jidList);
        }
    }
    
    
    /**
     * 开启单聊通信状态探测
     */
    public static void probeChatPresence(final Context activity, final String jid){
        // Only the segment between the first and second "/" is probed: "prefix/target" probes
        // "target", and a jid without "/" sends nothing. The 10-minute throttle key uses the full
        // jid.
        if (jid == null)
        {
            return;
        }
        
        // 获取当前时间 
        final long current = System.currentTimeMillis();
        ArrayList<String> jidList = new ArrayList<String>();

        String[] splitStr = jid.split("/");
        if (splitStr != null && splitStr.length > 1)
        {
            jidList.add(splitStr[1]);
        }

        final long SPACE_TIME = 600000;// 强制请求服务端的时间  10分钟，毫秒单位
        // 获取上一次向服务器请求的时间
        if ((current - PrefsUtil.getLong(activity, "probechatmsg" + jid, "setting_info")) > SPACE_TIME && jidList.size() > 0)
        {
            InteractService.getPresenceInfo(new InteractService.OnInteractListener(){
                
                @Override
                public void onResult(boolean success, Object result){
                    if (success)
                    {
                        PrefsUtil.putLong(activity, "probechatmsg" + jid, System.currentTimeMillis(),
                                "setting_info");
                    }
                }
            }, jidList);
        }
    }
    
    public static void queryChatRelation(final String currentChatJid, final Context context, final InteractService.QueryRelationListener listener){
        long profileId = 0L;
        // With no "/" in the jid, indexOf gives -1 and the whole string is used.
        String queryRelJid = currentChatJid.substring(currentChatJid.indexOf("/") + 1, currentChatJid.length());
        if (queryRelJid.contains("@"))
        {
            String profileStr = queryRelJid.substring(0, queryRelJid.indexOf("@"));
            // A profile id is taken from the digits before "@" when they are all digits; a bare
            // value other than "sec.y" is parsed directly and throws NumberFormatException,
            // uncaught here, if it is not numeric.
            if (isDigits(profileStr))
            {
                profileId = Long.parseLong(profileStr);
            }
        }
        else if (!TextUtils.equals("sec.y", queryRelJid))
        {
            profileId = Long.parseLong(queryRelJid);
        }
        
        PersonInfo pinfo = null;
        try
        {
            pinfo = PersonInfoDaoImp.getInstance(context).getPersonInfoByJid(queryRelJid);
        }
        catch (UnloginException e)
        {
            e.printStackTrace();
        }
        catch (AccountException e)
        {
            e.printStackTrace();
        }        
        // Without a stored PersonInfo, a minimal one carrying the jid and any profile id found
        // above is sent instead.
        if (pinfo == null)
        {
            pinfo = new PersonInfo();
            pinfo.setJid(queryRelJid);
            if (profileId != 0)
            {
                pinfo.setProfileId(profileId);
            }
        }
        final PersonInfo qPersonInfo = pinfo;
        
        
        InteractService.queryRelation(qPersonInfo, new InteractService.QueryRelationListener()
        {
        	@Override
            public void onResult(int relation)
            {
                if (listener != null)
                {
                    listener.onResult(relation);
                }
                // The caller's listener runs first. Relations 0, 1, 2 and 6 mark the chat as
                // normal (isSmsChat false, isnormalchat true); any other value sets only isSmsChat
                // to true and leaves isnormalchat as it was. Both keys are prefixed with the full
                // currentChatJid.
                if (relation == 1 || relation == 2 || relation == 0 || relation == 6)
                {
                    PrefsUtil.putBoolean(context, currentChatJid + "isSmsChat", false, "setting_info");
                    PrefsUtil.putBoolean(context, currentChatJid + "isnormalchat", true, "setting_info");
                }
                else
                {
                    PrefsUtil.putBoolean(context, currentChatJid + "isSmsChat", true, "setting_info");
                }
            }
        });
    }
    
    public static List<PersonInfo> sortPersonInfos(List<PersonInfo> personInfos) throws Exception
    {
        List<PersonInfo> pinfos0_z = new ArrayList<PersonInfo>();
        List<PersonInfo> pinfos_others = new ArrayList<PersonInfo>();
        List<PersonInfo> pinfos_number = new ArrayList<PersonInfo>();
        
        for (PersonInfo pInfo : personInfos)
        {
            // A blank sort key is filled with the full capitalized pinyin and stored back on the
            // person. Names without Han characters still end with "", which sorts before every
            // other key.
            String sortKey2 = pInfo.getNameSortKey2();
            if (isBlank(sortKey2))
            {
                sortKey2 = CommonUtils.getPinyinInitials(pInfo.getName(), "0");
                pInfo.setNameSortKey2(sortKey2);
            }
            
            if (!isBlank(sortKey2))
            {
                char[] chars = sortKey2.toCharArray();
                if (chars.length > 0)
                {
                    String firstChar = String.valueOf(chars[0]);
                    if (firstChar.matches("[0-9]"))
                    {
                        pinfos_number.add(pInfo);
                    }
                    else
                    {
                        if (firstChar.matches("[a-z]") || firstChar.matches("[A-Z]") || firstChar.matches("[\\u4E00-\\u9FA5]"))
                        {
                            pinfos0_z.add(pInfo);
                        }
                        else
                        {
                            pinfos_others.add(pInfo);
                        }
                    }
                }
            }
            else
            {
                pinfos_others.add(pInfo);
            }
            
        }
        
         // The buckets are concatenated as digits, others, letters, but the final stable sort
         // orders the whole list by nameSortKey2, so bucket order only decides between equal keys.
         // The list passed in is modified and returned.
         personInfos.clear();
        personInfos.addAll(pinfos_number);
        personInfos.addAll(pinfos_others);
        personInfos.addAll(pinfos0_z);
        Collections.sort(personInfos, new PersonInfoComparator());
        return personInfos;
        
    }
    
    public static int getAudioDuration(String path)
    {
        // prepare() runs synchronously, so the duration can be read right after it. Milliseconds
        // are rounded up to whole seconds: 2300 ms gives 3. The player is stopped and released
        // before returning.
        MediaPlayer mp = new MediaPlayer();
        try
        {
            mp.setDataSource(path);
            mp.prepare();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
      
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            
            @Override
            public void onPrepared(MediaPlayer player)
            {
                int duration = player.getDuration() / 1000;
            }
        });

        int duration = (int) Math.ceil(mp.getDuration() / 1000.0);
        mp.stop();
        mp.release();
        return duration;
        
    }

    
    public static String getOrgName(String orgId, Context context)
    {
        // The return sits in finally, so "" comes back when the org is unknown or the DAO throws.
        String oName = "";
        try
        {
            OrgInfo oInfo = OrgInfoDaoImp.getInstance(context).getOrgInfoById(orgId);
            if (oInfo != null)
            {
                oName = oInfo.getName();
            }
        }
        catch (UnloginException e)
        {
            e.printStackTrace();
        }
        catch (AccountException e)
        {
            e.printStackTrace();
        }
        finally
        {
            return oName;
        }
    }

    
    public static String getFilePathFromUri(Context context, Uri uri)
    {
        Cursor cursor = null;
        try
        {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(column_index);
            
            if (!path.startsWith("file"))
            {
                path = "file://" + path;
            }
            return path;
        }
        catch (NullPointerException ne)
        {
            
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return "";
        
    }
    
    
    public static boolean isDigits(String str)
    {
        // Blank input is false. After removing "\n", 1 to 1000 ASCII digits must fill the whole
        // string, so "12\n3" is true and "-1" is false.
        if (isBlank(str))
        {
            return false;
        }
        str = str.replaceAll("\n", "");
        String pattern = "^[0-9]{1,1000}$";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(str);
        return m.matches();
    }
    
    public static String getContactTypeName(int type, Context mCtx)
    {       
        // Types 0 to 4 and 6 have a label; 5 and every other value give "".
        String name = "";
        if (type == 0) // 好友
        {
            name = mCtx.getString(R.string.contact_list);
        }
        else if (type == 1) // 讨论组
        {
            name = mCtx.getString(R.string.group_discussion);
        }
        else if (type == 2) // 群组
        {
            name = mCtx.getString(R.string.contact_group);
        }    
        else if (type == 3) // 手机联系人
        {
            name = mCtx.getString(R.string.contacts_phone);
        }
        else if (type == 4) // 公告
        {
            name = mCtx.getString(R.string.notice);
        }    
        else if (type == 6) // 慕校成员
        {
            name = mCtx.getString(R.string.moos_member);
        }
        
        return name;
    }
    
    public static String generateUuid() {
        // Random (version 4) UUID as 36 characters with hyphens.
        return UUID.randomUUID().toString();
    }
    
    public static boolean isInOrg(OrgInfo oinfo, Context context){
        // Compares the org id string with each of the current user's membership org ids rendered
        // as text. Every Throwable is swallowed, so a null membership list or any other failure
        // gives false.
        if(MainApplication.currentPerson == null || oinfo== null){
            return false;
        }
        
        String oid = oinfo.getOrgId();
        
        
        try
        {
            List<OrgMember> orgMembers = OrgMemberDaoImp.getInstance(context).getOrgMembsByJid(String.valueOf(MainApplication.currentPerson.getJid()));
            for(OrgMember oMember : orgMembers){
                if(TextUtils.equals(oid,oMember.getOrgId()+"")){
                    return true;                    
                }
            }

        }
        catch (UnloginException e)
        {
            e.printStackTrace();
        }
        catch (AccountException e)
        {
            e.printStackTrace();
        }
        catch (Throwable e)
        {
        }
        

        
        return false;
    }
    
    
    public static int getMoosRelation(PersonInfo toPersonInfo, Context context){
        int relation = 0;
        //0：没有同班关系，1：同班且都不是班主任，2：同班且有一方是班主任
        
        try
        {
            // A person with no class list gives 0 at once. The first shared class in which either
            // side has role "班主任" returns 2 immediately; a shared class without one only sets 1
            // and the scan goes on, in case a later pair gives 2.
            List<MoosMemberInfo> toPersonClasses = MoosMembInfoDaoImp.getInstance(context).getMembInfoByProfileId(""+toPersonInfo.getProfileId());
            if (toPersonClasses == null)
            {
                Log.i("test","对方不是慕校成员");
                return relation;
            }
            
            List<MoosMemberInfo> myClasses = MoosMembInfoDaoImp.getInstance(context).getMembInfoByProfileId(""+MainApplication.currentPerson.getProfileId());
            if (myClasses != null)
            {
                for (MoosMemberInfo toClass : toPersonClasses)
                {
                
                    for (MoosMemberInfo myClass : myClasses)
                    {
                        // 同一班级
                        if (TextUtils.equals(toClass.getClassId(), myClass.getClassId()))
                        {
                            if(! ( TextUtils.equals(toClass.getRole(), "班主任") || TextUtils.equals(myClass.getRole(), "班主任") ) )
                            {
                                // 1  都不是班主任
                                relation = 1;
                            }
                            else
                            {
                                // 2 有一方是班主任
                                relation = 2;
                                return  relation;
                            }
                        }
                    }
                }
            }
 
        }
        catch (UnloginException e)
        {
            e.printStackTrace();
        }
        catch (AccountException e)
        {
            e.printStackTrace();
        }

        
        return relation;
    }
    
    public static boolean isMoosMember(PersonInfo toPersonInfo){

        try
        {
            // Any non-null list from the DAO, even an empty one, counts as membership.
            List<MoosMemberInfo> toPersonClasses = MoosMembInfoDaoImp.getInstance(MainApplication.appContext).getMembInfoByProfileId(""+toPersonInfo.getProfileId());
            if (toPersonClasses != null)
            {
                Log.i("test","对方是慕校成员");
                return true;
            }
 
        }
        catch (UnloginException e)
        {
            e.printStackTrace();
        }
        catch (AccountException e)
        {
            e.printStackTrace();
        }

        
        return false;
    }
    
    public static boolean isSameSchool(String schoolId){
        boolean isSameSchool = false;
        try
        {
            MoosMembInfoDaoImp mMembDaoImpl = MoosMembInfoDaoImp.getInstance(MainApplication.appContext);
            if (MainApplication.currentPerson != null)
            {
                // The profile id comes from the local part of the logged-in jid, not from
                // currentPerson, although currentPerson must be non-null for the check to run. The
                // first class with an equal school id gives true.
                String userJid = GeneralManager.getUserJid();
                String profileId = "";
                if (userJid != null && userJid.length() > 0)
                {
                    String[] jidParts = userJid.split("@");
                    if (jidParts.length > 0)
                    {
                        profileId = jidParts[0];
                    }
                }
                List<MoosMemberInfo> toPersonClasses = mMembDaoImpl.getMembInfoByProfileId(profileId);
                if (toPersonClasses != null)
                {
                    for (MoosMemberInfo classInfo : toPersonClasses)
                    {
                        if (TextUtils.equals(classInfo.getSchoolId(), schoolId))
                        {
                            isSameSchool = true;
                            break;
                        }
                    }

                }
            }
 
        }
        catch (UnloginException e)
        {
            e.printStackTrace();
        }
        catch (AccountException e)
        {
            e.printStackTrace();
        }
        
        return isSameSchool;

    }
    
    /**
     * 返回手机品牌提示信息
     */
    public static String getBrandBadgeTip(){
        // Switches on the lower-cased Build.BRAND. Four of the listed cases return fixed
        // instructions for keeping notifications working in the background, the other listed
        // brands return "", and brands not listed also give "".
        String tip = "";
        String mtyb = Build.BRAND;
        logger.info("ShareUtils   setBadgeNum )(mtyb == " + mtyb + ")(Build.MANUFACTURER == " + Build.MANUFACTURER);
        switch (mtyb.toLowerCase())
        {
            case "samsung":
                tip = "";
                
                break;
            case "huawei":
            case "honor":
                tip = "注：当慕校在后台运行时不能接收新消息通知，请尝试以下设置；\n1、设置-高级设置-电池管理-受保护应用-找到慕校-关闭；\n"
                        + "2、手机管家-自动启动管理-找到慕校-开启；\n"
                        + "3、设置-通知与状态栏-通知中心-找到慕校-允许通知；";
                break;
            case "xiaomi":
                tip = "";
                
                break;
            
            case "vivo":
                tip = "注：当慕校在后台运行时不能接收新消息通知，请尝试以下设置；\n"
                        + "1、i管家-软件管理-自启动管理-找到慕校-开启；\n"
                        + "2、i管家-设置-加速白名单-找到慕校-开启；\n"
                        + "3、设置-通知与状态栏-通知管理-找到慕校-允许通知";
                break;
            case "oppo":
                tip = "注：当慕校在后台运行时不能接收新消息通知，请尝试以下设置；\n"
                        + "1、设置-电池-找到慕校-关闭“后台冻结”；\n"
                        + "2、设置-通知与状态栏-通知管理-找到慕校-开启所有选项；\n"
                        + "3、手机管家-权限隐私-自启动管理-找到慕校开启开关；";
                break;
            case "meizu":
                tip = "注：当慕校在后台运行时不能接收新消息通知，请尝试以下设置；\n"
                        + "1、手机管家-权限管理-应用权限管理-找到慕校-设置保持后台运行；\n"
                        + "2、设置-通知和状态栏-通知智能管理-找到慕校-允许通知；\n"
                        + "3、进入多任务界面，找到程序下拉点击锁定按钮；";
                break;
        }
        return tip;
    }
    /**
     * 手机品牌帮助地址
     */
    public static String getBrandHelpUrl(){
        // Same brand switch as getBrandBadgeTip; three distinct help pages are returned, and every
        // other brand gets "".
        String url = "";
        String brand = Build.BRAND;
        logger.info("ShareUtils   setBadgeNum )(mtyb == " + brand + ")(Build.MANUFACTURER == " + Build.MANUFACTURER);
        switch (brand.toLowerCase())
        {
            case "samsung":
                url = "";
                
                break;
            case "huawei":
            case "honor":
                url = "http://www.vendor.example/push/hw_help.html";
                
                break;
            case "xiaomi":
                url = "";
                
                break;
            
            case "vivo":
                url = "http://www.vendor.example/push/vi_help.html";
                break;
            case "oppo":
                url = "http://www.vendor.example/push/op_help.html";
                break;
            case "meizu":
                url = "";
                break;
        }
        return url;
    }
    
    /**
     * 是否是支持角标的手机品牌
     */
    public static boolean isBrandSupportingBadge(){
        // True for exactly the cases that getBrandHelpUrl answers with a page; the remaining
        // listed brands and all unlisted ones give false.
        boolean isSupported = false;
        String brand = Build.BRAND;
        logger.info("ShareUtils   setBadgeNum )(mtyb == " + brand + ")(Build.MANUFACTURER == " + Build.MANUFACTURER);
        switch (brand.toLowerCase())
        {
            case "samsung":
                isSupported = false;
                
                break;
            case "huawei":
            case "honor":
                isSupported = true;
                
                break;
            case "xiaomi":
                isSupported = false;
                
                break;
            
            case "vivo":
                isSupported = true;
                break;
            case "oppo":
                isSupported = true;
                break;
            case "meizu":
                isSupported = false;
                break;
        }
        return isSupported;

    }
    
    /**
     * 规范文件路径  1、去掉下划线 2、消息转发 fileId 变成srcFileId
     */
    public static String normalizeFileUrl(String fileUrl){
        // Two input forms. A "FileTransfer" URL containing "_" loses the text from the last "_" up
        // to the last ".", so ".../FileTransfer/abc_123.jpg" becomes ".../FileTransfer/abc.jpg".
        // A URL carrying srcFileId and srcPicSize (a forwarded file) gets the value of srcFileId in
        // place of everything after "fileId=". Any other URL, or on any failure, is returned
        // unchanged.
        try
        {
            
            if (fileUrl.contains("FileTransfer") && fileUrl.contains("_"))
            {
                try
                {
                    int underscoreIndex = fileUrl.lastIndexOf("_"); // 下划线位置
                    int dotIndex = fileUrl.lastIndexOf("."); // 点位置
                    String delStr = fileUrl.substring(underscoreIndex, dotIndex); // 需要去掉的字符串
                    fileUrl = fileUrl.replace(delStr, "");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                
            }
            else if (fileUrl.contains("srcFileId=") && fileUrl.contains("&srcPicSize="))
            {
                // fileId srcFileId 替换
                int srcFileIndex = fileUrl.lastIndexOf("srcFileId=");
                int fileIndex = fileUrl.lastIndexOf("fileId=");
                int srcPicSizeIndex = fileUrl.lastIndexOf("&srcPicSize=");
                
                // 10 is the length of "srcFileId=" and 7 that of "fileId="; "srcFileId=" holds an
                // upper-case F, so the lastIndexOf for "fileId=" finds only the plain parameter.
                // Everything after that parameter, later query parameters included, is replaced by
                // the id.
                String fileId = fileUrl.substring(srcFileIndex + 10, srcPicSizeIndex);
                int startIndex = fileIndex + 7;
                fileUrl = fileUrl.substring(0, startIndex) + fileId;
                
            }
            
            
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return fileUrl;
    }
    
    public static String formatChatTime(String timeStr)
    {
        if (timeStr == null)
        {
            return "";
        }
        
        // Only the first 14 characters (through seconds) are parsed; milliseconds are cut off.
        if (timeStr.length() >= 14)
        {
            timeStr = timeStr.substring(0, 14);
        }
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = null;
        try
        {
            date = sdf.parse(timeStr);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        
        // Today, yesterday and the day before are found by stepping a Calendar back one day at a
        // time and comparing year, month and day, which carries correctly across month and year
        // boundaries. Those three days show a label plus HH:mm; earlier ones show "M-dd HH:mm"
        // without the year. All fields use the device's default time zone, and unparsable input
        // gives "".
        if (date != null)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int year = calendar.get(Calendar.YEAR); // 获得年份
            int month = calendar.get(Calendar.MONTH) + 1; // 获得月份
            int day = calendar.get(Calendar.DATE); // 获得日期
            
            Date nowDate = new Date();
            calendar.clear();
            calendar.setTime(nowDate);
            
            int curYear = calendar.get(Calendar.YEAR); // 获得年份
            int curMonth = calendar.get(Calendar.MONTH) + 1; // 获得月份
            int curDay = calendar.get(Calendar.DATE); // 获得日期
            
            if (curYear == year && curMonth == month && curDay == day)
            {
                // 今天
                sdf.applyPattern("HH:mm");
                return "今天 " + sdf.format(date);
            }
            
            // 昨天
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            
            int yestYear = calendar.get(Calendar.YEAR); // 获得年份
            int yestMonth = calendar.get(Calendar.MONTH) + 1; // 获得月份
            int yestDay = calendar.get(Calendar.DATE); // 获得日期
            
            if (yestYear == year && yestMonth == month && yestDay == day)
            {
                // 昨天
                sdf.applyPattern("HH:mm");
                return "昨天 " + sdf.format(date);
            }
            
            // 前天
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            
            int beforeYesterdayYear = calendar.get(Calendar.YEAR); // 获得年份
            int beforeYesterdayMonth = calendar.get(Calendar.MONTH) + 1; // 获得月份
            int beforeYesterdayDay = calendar.get(Calendar.DATE); // 获得日期
            
            if (beforeYesterdayYear == year && beforeYesterdayMonth == month && beforeYesterdayDay == day)
            {
                // 前天
                sdf.applyPattern("HH:mm");
                return "前天 " + sdf.format(date);
            }
            
            sdf.applyPattern("M-dd HH:mm"); // 更早，显示日期
            
            return sdf.format(date);
        }
        
        return "";
    }
    
    public static String getJidUsername(String jid)
    {
        // Local part of a jid up to the first "@"; blank input or no "@" gives "".
        if (!isBlank(jid) && jid.contains("@"))
        {
            return jid.substring(0, jid.indexOf("@"));
        }
        return "";
    }

    public static void ensureCurrentAccount(Context context)
    {
        // Reloads currentPerson from the stored current account when it is missing, has no jid or
        // has profile id 0. It can stay null if no account or PersonInfo is found.
        if (MainApplication.currentPerson == null || TextUtils.isEmpty(MainApplication.currentPerson.getJid())
                || MainApplication.currentPerson.getProfileId() == 0)
        {
            try
            {
                AccountInfo ai = AccountInfoDaoImpl.getInstance(context).getCurrentAccount();
                if (ai != null)
                {
                    MainApplication.currentPerson = PersonInfoDaoImp.getInstance(context).getPersonInfoByJid(ai.getJid());
                }
            }
            catch (UnloginException e)
            {
                e.printStackTrace();
            }
            catch (AccountException e)
            {
                e.printStackTrace();
            }
            
        }
    }
    
    public static String getMetaDataString(String key, Context context) {
        // Value of a manifest meta-data entry as text; non-string values go through toString, so
        // an integer comes back as its decimal form. A missing key, missing metadata or an unknown
        // package gives null.
        String appId = null;
        try {
            String pkgName = context.getPackageName();
            PackageManager mPackageManager = context.getPackageManager();
            ApplicationInfo mApplicationInfo = mPackageManager.getApplicationInfo(
                    pkgName, PackageManager.GET_META_DATA);
            Bundle metaData = mApplicationInfo.metaData;
            if (null != metaData) {
                Object value = metaData.get(key);
                if (null != value) {
                    appId = value.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appId;
    }


    /**
     * 获取历史公告
     */
    public static void fetchHistoryNotices(final Activity activity) {
        // The server is asked only when no sorted notice is stored locally, and then for page 0 of
        // 15 notices with the sender role.
        try
        {
            final ReliableNoticeDaoImp reliDaoImpl = ReliableNoticeDaoImp.getInstance(activity);
            final RelNoticeInfoDaoImp rInfoDaoImp = RelNoticeInfoDaoImp.getInstance(activity);
        
            
            List<ChatEntity> sen = reliDaoImpl.getSortNotice(activity, 1);
            if (sen != null && sen.size() > 0)
            {
                
            }
            else
            {
                final Pager pager = reliDaoImpl.getsendPager();
                
                QueryHistoryMsgPacket.Role role = QueryHistoryMsgPacket.Role.sender;
                final long page = 0;
                final int pageSize = 15;

                InteractService.getHistoryNotice(activity, "", page, pageSize, role, new InteractService.OnInteractListener() {
                    
                    @Override
                    public void onResult(boolean success, Object result) {
                        if (success && result != null)
                        {
                            HistoryNoticeResponse response = (HistoryNoticeResponse)result;
                            List<ReliableNotice> reliableNotices = response.getReliableNotices();
                        
                            ArrayList<ReliableNotice> reli4Update = new ArrayList<ReliableNotice>();
                            ArrayList<ReliableNotice> reli4Insert = new ArrayList<ReliableNotice>();
                            // Each returned notice is upserted by packet id, and for every user a
                            // status row set to false is written with the user id plus "@" and the
                            // service name. The sender's PersonInfo load is requested once per
                            // user, so a notice with n users triggers n identical requests.
                            for (ReliableNotice notice : reliableNotices)
                            {
                                reliDaoImpl.updateWithPacketId(notice,reli4Update,reli4Insert);
                                List<String> users = notice.getUsers();
                                for(String userjid : users){
                                    ReliableNoticeInfo rInfo = new ReliableNoticeInfo();
                                    rInfo.setJid(userjid+"@" + GeneralManager.getServiceName());
                                    rInfo.setNoticeId(notice.getNoticeId());
                                    rInfo.setStatus(false);
                                    rInfoDaoImp.updateWithId(rInfo,null,null);
                                    
                                    PersonInfoLoader.findPersonInfoByJid(activity, notice.getFromUser(), null);
                                }
                             
                            }
                            // The pager's page is filled from the database only on the first
                            // non-empty answer, while its total page count is still 0.
                            if (pager.getTotalPage() == 0 && reliableNotices != null && reliableNotices.size() > 0)
                            {
                                // 获取总页数
                                long currentPn = reliDaoImpl.getReliableNoticePage("", 1);
                                pager.setPage(currentPn);
                            }
                        }
                    }
                });
            }
        }
        catch (UnloginException e)
        {
            e.printStackTrace();
        }
        catch (AccountException e)
        {
            e.printStackTrace();
        }
        
        
    }

    
    public static void uploadPushToken(boolean forceUpload){
        // Device token and brand are read from the "star_prefsname" preferences; the brand key is
        // read exactly as written, leading space included. Nothing is sent while either value is
        // blank or no user jid is known, and the server reply is ignored.
        String deviceToken = PrefsUtil.getString(MainApplication.appContext, "push_tokenid",
                        "star_prefsname");
        String brand = PrefsUtil.getString(MainApplication.appContext, " mobile_phone_brand",
                        "star_prefsname");

        
        
        if (CommonUtils.isBlank(deviceToken) || CommonUtils.isBlank(brand))
        {
            return;
        }
        
        if (CommonUtils.isBlank(GeneralManager.getUserJid()))
        {
            return;
        }
        
        logger.info("发送到服务端  deviceToken == ***");
        InteractService.sendPushTokenToService(forceUpload,
                        GeneralManager.getUserJid(), GeneralManager.getServiceToken(),
                        brand, deviceToken, new InteractService.OnInteractListener() {
                            @Override
                            public void onResult(boolean b, Object result) {
                                
                            }
                        }, MainApplication.appContext);
    }
    
    public static void fetchSystemConfig(Context context,final  String ...keys)
    {
        // The callback acts only when no keys were passed, that is, for a full config request. The
        // received map is stored under "system_config", then the stored map is read back, any key
        // with a different value is copied in, and the map is written again only when something
        // changed. With keys passed, the callback does nothing.
        InteractService.getSystemConfig(GeneralManager.getUserJid(),
                GeneralManager.getServiceSystemConfig(), new InteractService.OnInteractListener()
                {

                    @Override
                    public void onResult(boolean isSuccess, Object object)
                    {

                        if (isSuccess && object != null
                                && (keys == null || keys.length == 0))
                        {
                            boolean isConfig = false;
                            if (object instanceof SystemConfigPacket)
                            {
                                isConfig = true;
                                SystemConfigPacket systemConfigPacket = (SystemConfigPacket)object;
                                PrefsUtil.putMap(MainApplication.appContext, "system_config",
                                        systemConfigPacket.getConfigValues(),
                                        "star_prefsname");
                            }

                            if (isConfig)
                            {
                                HashMap<String,String> sysconfigVuesTemp = ((SystemConfigPacket)object).getConfigValues();
                                
    
                                HashMap<String,String>  sysconfigVues = (HashMap<String,String>)PrefsUtil
                                        .getObject(MainApplication.appContext, "system_config",
                                                "star_prefsname");
    
                                if (sysconfigVues == null)
                                {
                                    sysconfigVues = new HashMap<String,String>();
                                }
    
                                boolean pushChange = false;
                                for (String key : sysconfigVuesTemp.keySet())
                                {
                                    if ( !TextUtils.equals(sysconfigVues.get(key),sysconfigVuesTemp.get(key)))
                                    {
                                        sysconfigVues.put(key, sysconfigVuesTemp.get(key));
                                        pushChange = true;
                                    }
                                }
                                
                                if (pushChange)
                                {
                                    PrefsUtil.putMap(MainApplication.appContext,
                                            "system_config", sysconfigVues,
                                            "star_prefsname");
                                }
                            }
                        }

                    }

                }, context, keys);
    }
    
    public static String escapeXmlChars(String str)
    {
        // Null gives "". "&" is replaced first, so the entities added for "<" and ">" are not
        // escaped again.
        if (str == null)
        {
            return "";
        }
        else
        {
            return str.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
        }
        
    }

    public static boolean hasSpecialChars(String str) {

        // Every group in the pattern is optional, so repeated matches remove any mix of Han
        // characters, ASCII letters, digits, "-", "_" and whitespace regardless of order. Whatever
        // is left is special: "ab-1 中" leaves nothing and gives false, "a@b" leaves "@" and gives
        // true. Null throws NullPointerException.
        String regEx = "[\u4e00-\u9fa5]*[a-z]*[A-Z]*\\d*-*_*\\s*";
        String remaining = str.replaceAll(regEx, "");


        if (remaining.length() != 0) {
            return true;
        }

        return  false;
    }

    public static boolean isTopActivity(Activity activity){
        // Takes the top activity of the most recent task and tests whether its full class name
        // contains this activity's local class name; since Android 5.0 getRunningTasks returns
        // only the caller's own tasks.
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo runningTaskInfo = am .getRunningTasks(1).get(0);
        String shortClassName = runningTaskInfo.topActivity.getClassName();
        String calssName =  activity.getLocalClassName();
        return shortClassName.contains(calssName);
    }

    /**
     * 清除cookies信息
     */
    public static void clearCookies(Context context)
    {
        // createInstance sets up the sync manager that older platform versions require before
        // CookieManager is used. Session cookies and then all cookies are removed, while cookie
        // acceptance stays on.
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
    }
    public static String toHttps(String url){
        // Only a value that starts with "http" but not "https" changes: its leading "http" becomes
        // "https". Empty, null and other schemes are returned unchanged.
        if(!TextUtils.isEmpty(url) &&!url.startsWith("https") ){
           return url.replaceFirst("^http","https");
        }
        return url;
    }
}
