/*
 * Collects static helpers for an Android XMPP chat client: blank and multibyte checks, CDATA
 * wrapping and XML escaping, date formatting, pinyin spelling of Chinese text, package, network
 * and system-property queries, a root-shell APK install, and display-name lookups through the
 * account DAOs. Apart from its logger the class holds no fields, and the sequence id is kept
 * through UserConfig. Methods that use DAOs obtain them per call from a Context and turn
 * UnloginException and AccountException into fallback values such as the stored name, null or an
 * empty string. getChatMsgContent relies on DeleteCDATA before choosing a parser, and
 * ReSetorgPersonInfo applies isUseRemarkName to every stored person.
 */
package com.torvodex.umtv.simplexmpp.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.torvodex.common.basecommon.StorageUtil;
import com.torvodex.umtv.simplexmpp.Constants;
import com.alverio.torvodex.R;
import com.torvodex.umtv.simplexmpp.ServiceDomain;
import com.torvodex.umtv.simplexmpp.XmppModuleManager;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;
import com.torvodex.umtv.simplexmpp.db.account.OrgMember;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.UserInfo;
import com.torvodex.umtv.simplexmpp.db.impl.OrgInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.OrgMemberDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.UserInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.MsgBeanMapList;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import org.apache.log4j.Logger;

public class Utils {

    /**
     * Log4j logger; only getChatMsgContent writes to it, when a stored message body fails to
     * parse.
     */
    private static Logger logger = Logger.getLogger(Utils.class);

    /**
     * 判断字符串是否为空
     *
     * @param check
     * @return boolean true=null/false=not null
     */
    public static boolean isNull(String check) {
        // Whitespace-only input counts as empty: "  " trims to length 0 and gives true, while null
        // gives true without reaching trim.
        return (check == null || check.trim().length() == 0);
    }

    /**
     * 获取sequenceId
     *
     * @param ctx
     * @return
     */
    public synchronized static String getSequenceId(Context ctx) {
        // Both sequence-id methods are static synchronized, so they lock the same Utils.class
        // monitor and a read never runs alongside a write; the value lives under key
        // "star_login_sequenceid" in the "chat_info" store of UserConfig.
        return UserConfig.getDataString(ctx, "star_login_sequenceid", "chat_info");
    }

    /**
     * 保存sequenceId
     *
     * @param ctx
     * @param sequenceId
     */
    public synchronized static void setSequenceId(Context ctx, String sequenceId) {
        UserConfig.setData(ctx, "star_login_sequenceid", sequenceId, "chat_info");
    }

    /**
     * 检查字符串是否含有多字节字符
     *
     * @param str
     * @return boolean true=含有多字节字符
     */
    public static boolean gbk(String str) {
        boolean isGBK = false;
        if (isNull(str))
            return false;
        // Compares the encoded byte count under the platform default charset with the char count:
        // "abc" gives 3 and 3, so false, while "é" encodes to 2 bytes under UTF-8 against 1 char,
        // so true.
        if (str.getBytes().length != str.length())
            isGBK = true;
        return isGBK;
    }

    /**
     * 判断是否用备注名
     *
     * @param personInfo
     * @return
     */
    public static String isUseRemarkName(PersonInfo personInfo, Context context) {
        // Resolves each org membership of the person to an OrgInfo; the remark name is used only
        // when exactly one org resolves, its type is 1, and the member's priority name equals the
        // second compared constant with a non-blank remark. Every other path, including both
        // caught DAO exceptions, returns the stored name.
        ArrayList<String> orgIds = new ArrayList<>();
        ArrayList<OrgMember> orgMembs;
        ArrayList<OrgInfo> orgs = new ArrayList<>();
        try {
            OrgMemberDaoImp orgMembDao = OrgMemberDaoImp.getInstance(context);
            orgMembs = (ArrayList<OrgMember>) orgMembDao.getOrgMembsByProfileId(personInfo.getProfileId() + "");
            if (orgMembs != null && orgMembs.size() > 0) {
                for (int i = 0; i < orgMembs.size(); i++) {
                    // Memberships whose org lookup returns null are dropped, so the size check
                    // below counts resolved orgs, not memberships.
                    OrgInfo orgInfo = OrgInfoDaoImp.getInstance(context).getOrgInfoById(orgMembs.get(i).getOrgId() + "");
                    orgIds.add(orgMembs.get(i).getOrgId() + "");
                    if (orgInfo != null)
                        orgs.add(orgInfo);
                }
            }
            if (orgs == null || orgs.size() <= 0)
                return personInfo.getName();

            if (orgs.size() == 1 && orgs.get(0).getType() == 1) {
                OrgMember orgMember = orgMembDao.getOrgMembByprifileIDOid(personInfo.getProfileId() + "", orgs.get(0).getOrgId());
                if ("\u8001\u5e08".equals(orgMember.getPriorityIdName()))
                    return personInfo.getName();
                if ("\u5bb6\u957f".equals(orgMember.getPriorityIdName())) {
                    if (isNull(orgMember.getRemarkName()))
                        return personInfo.getName();
                    // Writes the remark into the passed PersonInfo as well as returning it, so the
                    // caller's object changes even if the result is never stored.
                    personInfo.setName(orgMember.getRemarkName());
                    return personInfo.getName();
                }
                return personInfo.getName();
            }
            return personInfo.getName();
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
        return personInfo.getName();
    }

    /**
     * 修改PersonInfo的Name 从新添加
     */
    public static void ReSetorgPersonInfo(Context context) {
        List<PersonInfo> infos;
        PersonInfoDaoImp personInfoDaoImp;
        try {
            personInfoDaoImp = PersonInfoDaoImp.getInstance(context);
            // Loads every stored person; each name is recomputed by isUseRemarkName and the whole
            // list goes back in one updatePersonInfos call, including persons whose name did not
            // change.
            infos = (ArrayList<PersonInfo>) personInfoDaoImp.getAllPersonInfo();
            if (infos != null && infos.size() > 0) {
                for (PersonInfo personInfo : infos) {
                    personInfo.setName(isUseRemarkName(personInfo, context));
                }
            }
            // Runs even when the list is empty, so the DAO then receives an empty batch.
            personInfoDaoImp.updatePersonInfos(infos);
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除<package></package>的CDATA
     *
     * @param packageStr
     * @return
     */
    public static String DeletePackageCDATA(String packageStr) {
        // The dot does not match line terminators without DOTALL, so a wrapped body spanning
        // several lines does not match and the input is returned as is.
        Pattern pattern = Pattern
                .compile("^<package><!\\[CDATA\\[.*\\]\\]></package>$");
        Matcher matcher = pattern.matcher(packageStr);
        boolean isPackageCDATA = matcher.matches();
        if (isPackageCDATA)
            return "<package>" + packageStr.substring(18, packageStr.length() - 13) + "</package>";
        return packageStr;
    }

    /**
     * 获取系统属性
     *
     * @param propName
     * @param def
     * @return
     */
    public static String getProperty(String propName, String def) {
        try {
            try {
                // Reaches the hidden android.os.SystemProperties class by reflection and calls its
                // static get(String, String).
                Class<?> spClz = Class.forName("android.os.SystemProperties");
                //SystemProperties的get方法
                Method method = spClz.getMethod("get", new Class[]{String.class, String.class});
                // The default handed to SystemProperties.get is "unknown", not def, so an unset
                // property yields "unknown"; def comes back only when the reflective lookup or
                // call throws.
                def = (String) method.invoke(spClz, new Object[]{propName, "unknown"});
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable t) {

        }
        return def;

    }

    /**
     * 获取应用版本号
     *
     * @param context
     * @return
     */
    public static String getVersion(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            // Reads the versionName of the app's own package; any exception, such as the package
            // not being found, yields "no_version".
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "no_version";
        }
    }

    /**
     * meta-data
     *
     * @param metaKey
     * @param context
     * @return
     */
    public static String getMainKey(String metaKey, Context context) {
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        String result = null;
        try {
            // GET_META_DATA is required for appInfo.metaData to be filled; without the flag the
            // Bundle is null and every key returns null.
            ApplicationInfo appInfo = packageManager.getApplicationInfo(
                    packageName, PackageManager.GET_META_DATA);
            if (null != appInfo.metaData) {
                Object object = appInfo.metaData.get(metaKey);
                // toString turns non-string meta-data into text, so an integer value 5 returns
                // "5"; a missing key or package returns null.
                if (null != object)
                    result = object.toString();
            }
        } catch (NameNotFoundException e) {

        }
        return result;
    }

    /**
     * 删除XML的CDATA
     *
     * @return
     */
    public static String DeleteCDATA(String XML) {
        // Null and blank input are returned unchanged, so null stays null.
        if (isNull(XML))
            return XML;
        // The regex fails on bodies containing line breaks because the dot skips line terminators;
        // the startsWith and endsWith check below still unwraps those.
        Pattern pattern = Pattern.compile("^<!\\[CDATA\\[.*\\]\\]>$");
        Matcher matcher = pattern.matcher(XML);
        boolean isCDATA = matcher.matches();
        if (isCDATA)
            return XML.substring(9, XML.length() - 3);
        if (XML.startsWith("<![CDATA[") && XML.endsWith("]]>"))
            return XML.substring(9, XML.length() - 3);
        return XML;
    }

    /**
     * 添加CDATA
     *
     * @return
     */
    public static String addCDATA(String XML) {
        // Escaping runs after wrapping, so the markers are escaped too: "a<b" becomes
        // "&lt;![CDATA[a&lt;b]]&gt;". "&" is replaced first so the entities added later are not
        // escaped again.
        return ("<![CDATA[" + XML + "]]>")
                .replaceAll("&", "&amp;")
                .replaceAll("<", "&lt;")
                .replaceAll(">", "&gt;");
    }

    /**
     * Appends otherPath directly after "/UMTV", so it should begin with "/": "/log" gives
     * ".../UMTV/log", and a null or blank path gives ".../UMTV/". The root is external storage
     * when StorageUtil.isCanUseSdCard() returns true, otherwise the app's internal files
     * directory.
     */
    public static String getPath(Context ctx, String otherPath) {
        if (StorageUtil.isCanUseSdCard()) {
            String sdPath = Environment.getExternalStorageDirectory() + "/UMTV" + (isNull(otherPath) ? "/" : otherPath);
            return sdPath;
        } else {
            String sdPath = ctx.getFilesDir().getPath() + "/UMTV" + (isNull(otherPath) ? "/" : otherPath);
            return sdPath;
        }
    }

    /**
     * 精确位数
     *
     * @param d
     * @param r
     * @return
     */
    public static Double roundDouble(double d, int r) {
        Double re = null;
        try {
            double scale = Math.pow(10, r);
            // Rounds half up by shifting r decimal places: d = 1.236, r = 2 gives floor(123.6 +
            // 0.5) = 124, then 124 / 100 = 1.24; a negative half such as -1.5 with r = 0 gives
            // floor(-1.0) = -1.0.
            re = Math.floor(d * scale + 0.5) / scale;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 0.0 is returned only when the calculation throws and re stays null.
        return re == null ? 0.0 : re;
    }

    /**
     * 安装APK
     *
     * @param filePath
     * @param context
     */
    public static boolean install(String filePath, Context context) {
        Process process = null;
        OutputStream out = null;
        DataOutputStream dataOutputStream = null;
        boolean result;
        // 路径加单引号，防止被shell解析
        String quotedPath = "'" + String.valueOf(filePath).replace("'", "'\\''") + "'";
        try {
            // Starts a shell through su and feeds it commands on its standard input; the commands
            // only run with root if su grants it.
            process = Runtime.getRuntime().exec(new String[]{"su", "-c", "system/bin/sh"});
            out = process.getOutputStream();
            dataOutputStream = new DataOutputStream(out);
            //静默安装需要root权限
            dataOutputStream.writeBytes("chmod 777 " + quotedPath + "\n");
            // 执行pm install命令
            dataOutputStream.writeBytes("LD_LIBRARY_PATH=/vendor/lib:/system/lib pm install -r "
                    + quotedPath + "\n");
            // "exit" ends the shell so waitFor can return; without it the shell would keep waiting
            // for input and the call would block.
            dataOutputStream.writeBytes("exit\n");
            dataOutputStream.flush();
            int value = process.waitFor();

            // A bare exit returns the status of the last command run, pm install, so 0 means the
            // install reported success.
            if (value == 0)
                result = true;
            else
                result = false;
        } catch (IOException e) {
            result = false;
            Log.i("Install", e.getMessage() + "");
        } catch (InterruptedException e) {
            result = false;
            Log.i("Install", e.getMessage() + "");
        } finally {
            // Closing and destroying sit in finally so the su process and its streams are released
            // whether the install succeeded, failed or was interrupted.
            try {
                dataOutputStream.close();
                out.close();
                process.destroy();
            } catch (Exception e) {
                Log.i("Install", e.getMessage() + "");
            }
        }
        return result;
    }

    /**
     * 截取201111111111111111到分钟的时间格式 2011-11-11 11:11
     *
     * @param dateStr
     * @return
     */
    public static String getDateStr(String dateStr) {
        // Reads fixed positions 0-4, 4-6, 6-8, 8-10 and 10-12; characters after the twelfth are
        // ignored, shorter input gives "" and null input throws.
        if (dateStr.length() >= 12) {
            return dateStr.substring(0, 4) + "-" + dateStr.substring(4, 6) + "-" + dateStr.substring(6, 8) + " "
                    + dateStr.substring(8, 10) + ":" + dateStr.substring(10, 12);
        }
        return "";
    }

    public static Date getDateByStr(String dateStr) {
        // Expects 17 digits down to milliseconds, e.g. "20111111111111111" parses to 2011-11-11
        // 11:11:11.111 in the default time zone; text that cannot be parsed yields null.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");

        Date date = null;
        try {
            date = formatter.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * xml的特殊字符转义
     */
    public static String xmlEscape(String string) {
        // null becomes "" rather than null, so callers can concatenate the result directly.
        if (string == null)
            return "";

        // "&" must be replaced before "<" and ">"; otherwise the "&" inside "&lt;" would be
        // escaped again.
        string = string.replaceAll("&", "&amp;");
        string = string.replaceAll("<", "&lt;");
        string = string.replaceAll(">", "&gt;");
        return string;
    }


    /**
     * 获取当前的日期
     *
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String getDate() {
        // Each call creates its own SimpleDateFormat, so no formatter instance, which is not
        // thread-safe, is shared between callers; the time is formatted in the device's default
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(new Date(System.currentTimeMillis()));

        return date;
    }

    @SuppressLint("SimpleDateFormat")
    public static String getDateSSS() {
        // Same per-call formatter with milliseconds added, e.g. "2011-11-11 11:11:11.111".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String date = sdf.format(new Date(System.currentTimeMillis()));

        return date;
    }

    /**
     * @param date
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String getDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String d = sdf.format(date);

        return d;
    }

    /**
     * 由毫秒数，得到时间
     *
     * @param date
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String getDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // date must be decimal milliseconds since the epoch: "0" gives the epoch in the local
        // zone, and non-numeric text throws NumberFormatException, which is not caught.
        String d = sdf.format(Long.parseLong(date));

        return d;
    }

    /**
     * 网络是否可用
     *
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service, no active network, or an active network that is not
        // available all give false; only an available active network gives true.
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo tmpInfo = connectivity.getActiveNetworkInfo(); // 获取活动网络连接信息
            if (tmpInfo == null)
                return false;
            if (tmpInfo.isAvailable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * get orginfo by org id
     *
     * @param orgId
     * @return
     */
    public static OrgInfo getOrgInfoByOrgId(String orgId, Context context) {
        OrgInfo orgInfo = null;
        try {
            OrgInfoDaoImp orgInfoDaoImp = OrgInfoDaoImp.getInstance(context);
            // Because return sits in finally, any exception thrown here, not only the two caught
            // ones, is discarded and the method returns null.
            orgInfo = orgInfoDaoImp.getOrgInfoById(orgId);
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        } finally {
            return orgInfo;
        }
    }

    /**
     * 将字符串转成拼音 1简拼 其他全拼
     *
     * @param chines
     * @param type   全拼和简拼
     * @return
     */
    public static String converterToSpell(String chines, String type) {
        // Type "1" builds initials: each Chinese character adds the first letter of its first
        // pinyin reading, so readings zhang and san give "zs". Any other type builds full pinyin
        // with each syllable capitalised by getPinYinName, giving "ZhangSan". Characters outside
        // the CJK range add nothing.
        if (isNull(chines))
            return "";
        char[] chars = chines.toCharArray();
        // Lowercase without tone marks, so readings come back as plain ASCII letters such as
        // "zhang"; the reading used is always element 0 of the returned array.
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        String pinyinName = "";
        for (int i = 0; i < chines.length(); i++) {
            String name = String.valueOf(chars[i]);
            // Only the basic CJK block from U+4E00 to U+9FA5 is converted; other scripts and
            // punctuation fall to the else branch.
            if (name.matches("[\\u4e00-\\u9fa5]")) {
                try {
                    if (type.equals("1")) {
                        // Constants.POLYPHONE overrides the library reading only while pinyinName
                        // is still empty, that is for the first Chinese character; in full mode
                        // its value is appended as stored, without the capitalisation
                        // getPinYinName applies.
                        if (pinyinName.length() == 0) {
                            if (Constants.POLYPHONE.get(name) != null)
                                pinyinName += Constants.POLYPHONE.get(name).charAt(0);
                            else {
                                try {
                                    pinyinName += PinyinHelper.toHanyuPinyinStringArray(chars[i], format)[0].charAt(0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            continue;
                        } else {
                            try {
                                pinyinName += PinyinHelper.toHanyuPinyinStringArray(chars[i], format)[0].charAt(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                    } else {
                        if (pinyinName.length() == 0) {
                            if (Constants.POLYPHONE.get(name) != null)
                                pinyinName += Constants.POLYPHONE.get(name);

                            else
                                pinyinName = getPinYinName(pinyinName, PinyinHelper.toHanyuPinyinStringArray(chars[i], format)[0]);
                            continue;
                        } else
                            pinyinName = getPinYinName(pinyinName, PinyinHelper.toHanyuPinyinStringArray(chars[i], format)[0]);
                        continue;
                    }
                } catch (Exception e) {
                    // A failing lookup, such as a null reading array or a null type, is printed
                    // and the character is skipped while the loop carries on.
                    e.printStackTrace();
                }
            } else {
                // Letters and digits append nothing, like every other non-Chinese character, so
                // pinyinName stays empty and the next Chinese character still counts as the first.
                if (name.matches("[a-z]") || name.matches("[A-Z]") || name.matches("[0-9]")) {
                    pinyinName += "";
                    continue;
                }

            }

        }
        return pinyinName;

    }

    /**
     * Capitalises the first letter of replaceName and appends the rest; an empty replaceName
     * throws inside substring, which is caught, leaving pinyinName unchanged.
     */
    private static String getPinYinName(String pinyinName, String replaceName) {
        try {
            pinyinName += Utils.captureName(replaceName.substring(0, 1)) + replaceName.substring(1, replaceName.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pinyinName;
    }

    public static String captureName(String name) {
        char[] cs = name.toCharArray();
        // Subtracting 32 maps a lowercase ASCII letter to its uppercase form, e.g. 'z' (122) to
        // 'Z' (90); any other first character is shifted by 32 as well, and an empty string
        // throws.
        cs[0] -= 32;
        return String.valueOf(cs);

    }

    /**
     * Same conversion as the two-argument overload, but ASCII letters and digits are kept:
     * showNumber 0 replaces each by "#" ("ab1" gives "###"), any other value copies it ("ab1"
     * gives "ab1"). Such a leading character makes pinyinName non-empty, so a following Chinese
     * character no longer uses Constants.POLYPHONE.
     */
    public static String converterToSpell(String chines, String type, int showNumber) {
        if (isNull(chines))
            return "";
        char[] chars = chines.toCharArray();
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        String pinyinName = "";
        for (int i = 0; i < chines.length(); i++) {
            String name = String.valueOf(chars[i]);
            if (name.matches("[\\u4e00-\\u9fa5]")) {
                try {
                    if (type.equals("1")) {
                        if (pinyinName.length() == 0) {
                            if (Constants.POLYPHONE.get(name) != null)
                                pinyinName += Constants.POLYPHONE.get(name).charAt(0);
                            else {
                                try {
                                    pinyinName += PinyinHelper.toHanyuPinyinStringArray(chars[i], format)[0].charAt(0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            continue;
                        } else {
                            try {
                                pinyinName += PinyinHelper.toHanyuPinyinStringArray(chars[i], format)[0].charAt(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                    } else {
                        if (pinyinName.length() == 0) {
                            if (Constants.POLYPHONE.get(name) != null)
                                pinyinName += Constants.POLYPHONE.get(name);
                            else
                                pinyinName = getPinYinName(pinyinName, PinyinHelper.toHanyuPinyinStringArray(chars[i], format)[0]);
                            continue;
                        } else
                            pinyinName = getPinYinName(pinyinName, PinyinHelper.toHanyuPinyinStringArray(chars[i], format)[0]);
                        continue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (name.matches("[a-z]") || name.matches("[A-Z]") || name.matches("[0-9]")) {
                    if (showNumber == 0) {
                        pinyinName += "#";
                        continue;
                    }
                    pinyinName += name;
                }

            }

        }
        return pinyinName;

    }

    /**
     * 获取消息
     */
    public static Object getChatMsgContent(ChatMsg chatMsg) {
        if (chatMsg == null) {
            return null;
        }

        Object msgBean = null;
        String content;
        // A message that already holds a parsed object returns it without touching the XML
        // content.
        if (chatMsg.getMsgObject() != null) {
            msgBean = chatMsg.getMsgObject();
        } else {
            content = chatMsg.getContent();
            try {
                // The CDATA wrapper is stripped first because the parsers below receive the bare
                // XML.
                content = DeleteCDATA(content);
                if (chatMsg.getType() == ChatMsg.MSG_TYPE_FILE) {
                    msgBean = XmlBeanUtilCustom.getFileMsg(content);
                } else if (chatMsg.getType() == ChatMsg.MSG_TYPE_TEXT_PIC_AT) {
                    msgBean = XmlBeanUtilCustom.getTextPicAtMsg(content);
                } else if (chatMsg.getType() == ChatMsg.MSG_TYPE_VOICE) {
                    msgBean = XmlBeanUtilCustom.getVoiceMsg(content);
                } else if (chatMsg.getType() == ChatMsg.MSG_TYPE_SMS) {
                    msgBean = XmlBeanUtilCustom.getSmsMsg(content);
                } else if (chatMsg.getType() == ChatMsg.MSG_TYPE_PROMPT) {
                    msgBean = XmlBeanUtilCustom.getPromptMsg(content);
                } else if (chatMsg.getType() == ChatMsg.MSG_TYPE_RICH_TEXT) {
                    msgBean = XmlBeanUtilCustom.getRichTextMsg(content);
                } else if (chatMsg.getType() == ChatMsg.MSG_TYPE_VEDIO_MEET) {
                    msgBean = XmlBeanUtilCustom.getVedioMeetMsg(content);
                } else if (chatMsg.getType() == ChatMsg.MSG_TYPE_FEEDBACK) {
                    msgBean = XmlBeanUtilCustom.getFeedBackMsg(content);
                } else if (chatMsg.getType() == ChatMsg.MSG_TYPE_REPLY_FEEDBACK) {
                    msgBean = XmlBeanUtilCustom.getReplyFeedBackMsg(content);
                }else if (chatMsg.getType() == ChatMsg.MSG_TYPE_HELPER) {
                    msgBean = XmlBeanUtilCustom.getInteractMsg(content);
                } else {
                    // Types without a dedicated parser fall back to the class MsgBeanMapList
                    // registers for the type, filled by XmlBeanUtil.xml2Bean.
                    msgBean = XmlBeanUtil.xml2Bean(MsgBeanMapList.getMsgBeanClass(chatMsg.getType()), content);
                }

            } catch (Exception e) {
                // On a parse failure the raw content is logged and msgBean stays null, so null is
                // returned.
                logger.error("XML is no standard /n " + content);
                e.printStackTrace();
            }
        }

        return msgBean;
    }

    /**
     * 根据profileId获取名称
     *
     * @param profileId
     * @return
     */
    public static String getNameByProfileId(String profileId, Context context) {
        String name = "";
        // The special id "all@y" returns the select_remind_all string instead of a database name.
        if (TextUtils.equals(profileId, "all@y")) {
            name = context.getString(R.string.select_remind_all);
            return name;
        }
        // A bare id gets "@" plus ServiceDomain.getServiceName() appended so it can be looked up
        // as a full JID; a null profileId throws here.
        if (!profileId.contains("@")) {
            profileId += "@" + ServiceDomain.getServiceName();
        }
        try {
            UserInfoDaoImp userInfoDaoImp = UserInfoDaoImp.getInstance(context);
            // UserInfo is checked before PersonInfo, so a JID present in both takes the UserInfo
            // name; absent from both, or after a DAO exception, the result is "".
            UserInfo userInfo = userInfoDaoImp.getUserInfoByJid(profileId);
            if (userInfo != null) {
                return userInfo.getName();
            } else {
                PersonInfoDaoImp personInfoDaoImp = PersonInfoDaoImp.getInstance(context);
                PersonInfo personInfo = personInfoDaoImp.getPersonInfoByJid(profileId);
                if (personInfo != null) {
                    return personInfo.getName();
                }
            }
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * 返回TV、ANDROID
     *
     * @return
     */
    public static String getTypeTerminal() {
        // Compares the configured XMPP resource without case: "TV" or "tv" gives "T", "Android"
        // gives "A", and any other value also gives "T".
        if ("tv".equalsIgnoreCase(XmppModuleManager.getInstance().getXmppModuleConfig().getResource())) {
            return "T";

        } else if ("android".equalsIgnoreCase(XmppModuleManager.getInstance().getXmppModuleConfig().getResource())) {
            return "A";
        }
        return "T";
    }

    /**
     * 是否按组织显示服务，目前总是显示
     *
     * @return
     */
    public static boolean isShowServiceByOrg(Context contesxt) {
        // Ignores its argument and returns true on every call.
        return true;
    }
}
