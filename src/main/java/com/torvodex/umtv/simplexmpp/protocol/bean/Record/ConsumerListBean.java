/*
 * Holds one row of a consumer list (called party, caller, duration, time, account type and id,
 * count, category) and sorts such rows in place. dataRefresh hands the list to ComparatorListBean,
 * which orders rows by account type. Two org rows are then ordered by each org's auth, type and
 * pinyin name, found through Utils with MainApplication.appContext. Any remaining tie falls to the
 * time strings, largest first.
 */
package com.torvodex.umtv.simplexmpp.protocol.bean.Record;

import android.text.TextUtils;

import com.alverio.torvodex.MainApplication;
import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;
import com.alverio.torvodex.util.CommonUtils;
import com.torvodex.umtv.simplexmpp.utils.Utils;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ConsumerListBean implements Serializable{
    private String calledAvatar;
    private String called;
    private String calledName;
    private String tag;
    private long duration;
    /**
     * Compared as plain text in the last sort step, so its format decides the order: "10:05" comes
     * before "09:30" because it is the larger string.
     */
    private String time;
    private int calledSex;
    /**
     * Only "private" and "org" are ranked by the comparator; any other value, null included, ranks
     * before both.
     */
    private String accountType;
    /**
     * For "org" rows, used as the org id when the comparator looks up that org's OrgInfo.
     */
    private String accountId;
    private String receiverName;
    private long count;
    private int categoryType;

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public int getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(int categoryType) {
        this.categoryType = categoryType;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getCalled() {
        return called;
    }

    public void setCalled(String called) {
        this.called = called;
    }

    public String getCalledName() {
        return calledName;
    }

    public void setCalledName(String calledName) {
        this.calledName = calledName;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCalledAvatar() {
        return calledAvatar;
    }

    public void setCalledAvatar(String calledAvatar) {
        this.calledAvatar = calledAvatar;
    }

    public int getCalledSex() {
        return calledSex;
    }

    public void setCalledSex(int calledSex) {
        this.calledSex = calledSex;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    private String caller;
    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    /**
     * Sorts the list in place; any exception during sorting, such as a NullPointerException from a
     * null list or null time, is printed and swallowed, so the caller gets no signal.
     */
    public static void dataRefresh(List<ConsumerListBean> mList) {
        try {
            Collections.sort(mList, new ComparatorListBean());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static class ComparatorListBean implements Comparator<ConsumerListBean>{

        @Override
        public int compare(ConsumerListBean lhs, ConsumerListBean rhs) {
            // Ranks account types as other or null 0, "private" 1, "org" 2; subtracting the ranks
            // puts lower ranks first, e.g. private against org gives 1 - 2 = -1.
            int lIndex = TextUtils.equals(lhs.getAccountType(),"private")?1:TextUtils.equals(lhs.getAccountType(),"org")?2:0;
            int rIndex = TextUtils.equals(rhs.getAccountType(),"private")?1:TextUtils.equals(rhs.getAccountType(),"org")?2:0;
            // 按账号类型比较
            int tIndex = lIndex - rIndex;

            // Only a pair of "org" rows gets the org tie-breakers; every other tie goes straight
            // to the time comparison.
            if (tIndex == 0&&(TextUtils.equals(lhs.getAccountType(),"org")&&TextUtils.equals(rhs.getAccountType(),"org"))) {

                // Each comparison of two org rows repeats both lookups.
                OrgInfo o1 = Utils.getOrgInfoByOrgId(lhs.getAccountId(), MainApplication.appContext);
                OrgInfo o2 = Utils.getOrgInfoByOrgId(rhs.getAccountId(), MainApplication.appContext);
                int auth = 0;
                // Auth 2 wins: when exactly one org has auth 2, the larger auth comes first (2
                // against 1 gives -1); when both or neither have 2, auth stays 0.
                if (o1.getAuth() == o2.getAuth() && o1.getAuth() == 2) {
                    auth = 0;
                } else if (o1.getAuth() == 2 || o2.getAuth() == 2) {
                    auth = o1.getAuth() > o2.getAuth() ? -1 : 1;
                }
                tIndex = auth;
                if (tIndex == 0) {

                    int comtype = 0;
                    // Lower org type comes first: types 1 and 3 give -1, so o1 precedes.
                    if (o1.getType() == o2.getType()) {
                        comtype = 0;
                    } else {
                        comtype = o1.getType() >= o2.getType() ? 1 : -1;
                    }
                    tIndex = comtype;
                    if (tIndex == 0) {

                        // Ascending by the string CommonUtils.getPinyinWithMode returns for each
                        // org name.
                        int codeindex = CommonUtils.getPinyinWithMode(o1.getName(), "0", 0).compareTo(CommonUtils.getPinyinWithMode(o2.getName(), "0", 0));
                        tIndex = codeindex;// 名称从小到大顺序
                    }

                }
            }

            if (tIndex == 0) {

                // Operands reversed for descending order: the larger time string comes first; a
                // null time on either side throws here.
                tIndex = rhs.getTime().compareTo(lhs.getTime());// 时间从大到小顺序
            }

            return tIndex;
        }

    }
}
