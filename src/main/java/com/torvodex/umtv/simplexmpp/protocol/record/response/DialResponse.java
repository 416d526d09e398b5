/*
 * Converts Table data into CallRecordBean and ConsumerListBean lists. A Table holds a
 * comma-separated header h and comma-separated row strings r, and each header name says which bean
 * field the value at the same position in a row fills. Results build up in the instance across
 * calls: addDatas and addConsumerListBeans hold flat results, while callRecordLists and
 * consumerListBeans hold grouped ones. setAddDatas merges equal consecutive records, and
 * setCallDetailsDatas groups records by the first eight characters of their time.
 */
package com.torvodex.umtv.simplexmpp.protocol.record.response;

import com.torvodex.umtv.simplexmpp.protocol.bean.Record.CallRecordBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.Record.ConsumerListBean;
import com.torvodex.umtv.simplexmpp.protocol.record.packet.Table;
import com.alverio.torvodex.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class DialResponse {
    /**
     * Flat list that setAddDatas(Table), setAddData and setCallRecordDatas append to. Nothing here
     * clears it.
     */
    private List<CallRecordBean> addDatas = new ArrayList<>();
    /**
     * setCallDetailsDatas adds one list here for each run of consecutive records that share a time
     * prefix.
     */
    private List<List<CallRecordBean>> callRecordLists = new ArrayList<>();
    /**
     * setConsumerListBeans swaps in a new list for each table, so afterwards this field refers to
     * the last table's beans.
     */
    private List<ConsumerListBean> addConsumerListBeans = new ArrayList<>();
    private List<List<ConsumerListBean>> consumerListBeans = new ArrayList<>();

    public List<CallRecordBean> getAddDatas() {
        return addDatas;
    }

    public List<List<CallRecordBean>> getCallRecordLists()
    {
        return callRecordLists;
    }

    public void setAddDatas(List<CallRecordBean> addDatas) {
        this.addDatas = addDatas;
    }

    public void setCallRecordLists(List<List<CallRecordBean>> callRecordLists) {
        this.callRecordLists = callRecordLists;
    }


    public List<ConsumerListBean> getAddConsumerListBeans() {
        return addConsumerListBeans;
    }

    public void setAddConsumerListBeans(List<ConsumerListBean> addConsumerListBeans) {
        this.addConsumerListBeans = addConsumerListBeans;
    }

    public List<List<ConsumerListBean>> getConsumerListBeans() {
        return consumerListBeans;
    }

    public void setAddDatas(Table table) {
        String h = table.getH();
        // Header and rows are split the same way, so the row value at index j belongs to the
        // header name at index j. For example, the header "name,phone,..." with the row
        // "Ann,555,..." sets name to Ann and phone to 555.
        String [] s = h.split(",");
        for (int i = 0 ; i < table.getR().size() ; i++)
        {
            CallRecordBean bean = getCallRecordBean(table, s, i);
            if (bean == null) continue;
            if (i > 0)
            {
                // a record equal to the previous row is merged into the stored one
                CallRecordBean lastBean = getCallRecordBean(table, s, (i-1));
                if (lastBean != null && lastBean.equals(bean))
                {
                    String etag = bean.getEtag();
                    bean = addDatas.get(addDatas.lastIndexOf(bean));
                    bean.setAlike(bean.getAlike()+1);
                    bean.setEtag(etag);
                }
                else
                {
                    addDatas.add(bean);
                }
            }
            else
            {
                addDatas.add(bean);
            }
        }
    }

    /**
     * Uses the same column mapping as setAddDatas, but appends every row with enough fields and
     * merges none.
     */
    public void setAddData(Table table) {
        String h = table.getH();
        String [] s = h.split(",");
        for (int i = 0 ; i < table.getR().size() ; i++)
        {
            CallRecordBean bean = getCallRecordBean(table, s, i);
            if (bean == null) continue;
            addDatas.add(bean);
        }
    }


    /**
     * Every row is converted, because there is no minimum field count for consumer rows.
     */
    public void setAddConsumerListBeans(Table table)
    {
        String h = table.getH();
        String [] s = h.split(",");
        for (int i = 0 ; i < table.getR().size() ; i++)
        {
            ConsumerListBean bean = getConsumerListBean(table, s, i);
            addConsumerListBeans.add(bean);
        }
    }

    /**
     * Returns null for a row with fewer than eight comma-separated fields, and callers skip such
     * rows. String.split drops trailing empty strings, so "a,b,,,,,,," counts as two fields.
     * Header names not listed below are ignored.
     */
    private CallRecordBean getCallRecordBean(Table table, String[] s, int i) {
        CallRecordBean bean = new CallRecordBean();
        String r = table.getR().get(i);
        String [] rs = r.split(",");
        if (rs.length < 8)
        {
            bean = null;
            return bean;
        }
        for (int j = 0; j < s.length ; j++)
        {
            if ("name".equals(s[j]))
            {
                if (rs[j] != null)
                    bean.setName(rs[j]);
            }
            else if ("phone".equals(s[j]))
            {
                if (rs[j] != null)
                    bean.setPhone(rs[j]);

            }
            else if ("time".equals(s[j]))
            {
                if (rs[j] != null)
                    bean.setTime(rs[j]);
            }
            else if ("duration".equals(s[j]))
            {
                // A value for which CommonUtils.isBlank returns true becomes "0". Any other non-numeric value
                // throws NumberFormatException.
                if (CommonUtils.isBlank(rs[j])) rs[j] = "0";
                bean.setDuration(Integer.parseInt(rs[j]));
            }
            else if ("avatar".equals(s[j]))
            {
                if (rs[j] != null)
                    bean.setHeadUrl(rs[j]);
            }
            else if ("sex".equals(s[j]))
            {
                if (CommonUtils.isBlank(rs[j])) rs[j] = "0";
                bean.setSex(Integer.parseInt(rs[j]));
            }
            else if ("state".equals(s[j]))
            {
                if (CommonUtils.isBlank(rs[j])) rs[j] = "0";
                bean.setState(Integer.parseInt(rs[j]));
            }
            else if ("tag".equals(s[j]))
            {
                bean.setEtag(rs[j]);
            }
        }
        // Both sort keys are derived after all columns are read, so they reflect the final name
        // value.
        bean.setNameSortKey1(CommonUtils.getPinyinInitials(bean.getName(),"1"));
        bean.setNameSortKey2(CommonUtils.getPinyinInitials(bean.getName(),"0"));
        return bean;
    }

    /**
     * Maps header names to ConsumerListBean fields. A non-numeric duration, count or categoryType
     * throws NumberFormatException.
     */
    private ConsumerListBean getConsumerListBean(Table table, String [] s, int i)
    {
        ConsumerListBean conBean = new ConsumerListBean();
        String r = table.getR().get(i);
        String [] rs = r.split(",");
        for (int j = 0; j < s.length ; j++)
        {
            if ("accountType".equals(s[j]))
                conBean.setAccountType(rs[j]);
            else if ("accountId".equals(s[j]))
                conBean.setAccountId(rs[j]);
            else if ("time".equals(s[j]))
                conBean.setTime(rs[j]);
            else if ("duration".equals(s[j]))
                conBean.setDuration(Integer.parseInt(rs[j]));
            else if ("caller".equals(s[j]))
                conBean.setCaller(rs[j]);
            else if ("called".equals(s[j]))
                conBean.setCalled(rs[j]);
            else if ("calledName".equals(s[j]))
                conBean.setCalledName(rs[j]);
            else if ("calledAvatar".equals(s[j]))
                conBean.setCalledAvatar(rs[j]);
            else if ("calledSex".equals(s[j]))
            {
                // A calledSex value for which CommonUtils.isBlank returns true becomes 1, not 0 as
                // for call records.
                if (CommonUtils.isBlank(rs[j]))
                    conBean.setCalledSex(1);
                else
                    conBean.setCalledSex(Integer.parseInt(rs[j]));
            }
            else if ("tag".equals(s[j]))
                conBean.setTag(rs[j]);
            else if ("count".equals(s[j]))
                conBean.setCount(Long.parseLong(rs[j]));
            else if ("receiverName".equals(s[j]))
                conBean.setReceiverName(rs[j]);
            else if ("categoryType".equals(s[j]))
                conBean.setCategoryType(Integer.parseInt(rs[j]));
        }
        return conBean;
    }

    /**
     * Runs setAddData on each table in order, so all rows land in addDatas. callRecordLists gains
     * one new list per table.
     */
    public void setCallRecordDatas(List<Table> datas)
    {
        for (int i = 0; i < datas.size(); i++)
        {
            List<CallRecordBean> list = new ArrayList<>();
            setAddData(datas.get(i));
            callRecordLists.add(list);
        }
    }

    public void setConsumerListBeans(List<Table> datas) {
        for (int i = 0; i < datas.size(); i++)
        {
            // A new list is needed per table because the same object is stored in
            // consumerListBeans. Reusing one list would put every table's rows in each group.
            addConsumerListBeans = new ArrayList<>();
            setAddConsumerListBeans(datas.get(i));
            consumerListBeans.add(addConsumerListBeans);
        }
    }

    /**
     * The group list starts lazily, so a table whose rows are all too short adds no group.
     */
    public void setCallDetailsDatas(Table table)
    {
        String h = table.getH();
        String [] s = h.split(",");
        List<CallRecordBean> beans = null;
        for (int i = 0 ; i < table.getR().size() ; i++)
        {
            CallRecordBean bean = getCallRecordBean(table, s, i);
            if (bean == null) continue;
            if (beans == null)
            {
                beans = new ArrayList<>();
            }
            if (beans.size() == 0)
            {
                beans.add(bean);
            }
            else
            {
                // records are grouped by the date part of their time
                String lastDate = bean.getTime().substring(0,8);
                String firstDate = beans.get(0).getTime().substring(0 ,8);
                if (lastDate.equals(firstDate))
                {
                    beans.add(bean);
                }
                else
                {
                    callRecordLists.add(beans);
                    beans = new ArrayList<>();
                    beans.add(bean);
                }
            }

        }
        // The loop adds a group only when the next group starts, so the last open group is added
        // here.
        if (beans != null && beans.size() != 0)
            callRecordLists.add(beans);
    }
}
