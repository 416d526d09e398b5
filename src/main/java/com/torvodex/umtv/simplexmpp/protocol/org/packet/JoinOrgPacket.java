/*
 * Builds an org set request to join an organization, either with a key code or as an application
 * without one, chosen by Parameter.vertifyType. The chosen mode sets the ser and oper values and
 * the column header. In both modes one item holding one single-row table is sent. The profile id
 * becomes the packet's user, myJid the sender and serviceName the recipient.
 */
package com.torvodex.umtv.simplexmpp.protocol.org.packet;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.CommonInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Row;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;

import java.util.ArrayList;
import java.util.List;

 public class JoinOrgPacket extends CommonInfoPacket {

    public static final String APPLICATION = "org";
    public static final String OPERATION_KEY = "add-member-join";
    public static final String OPERATION_NO_KEY = "add-member-apply";
    public static final String SER_KEY = "add-member-key";
    public static final String SER_NO_KEY = "add-member-no-key";
    private static final String PARAMETER1 = "org-id,profile-id,user-name,name,key-code";
    private static final String PARAMETER2 = "org-id,profile-id,user-name,name";
    public static final int VERTIFY_KEY =1;
    public static final int VERTIFY_NO_KEY = 0;

    /**
     * 
     * @param param
     *            加入群组的参数；vertifyType 为 VERTIFY_KEY 时需要口令 keyCode，
     *            为 VERTIFY_NO_KEY 时不提交口令
     */
    public JoinOrgPacket(Parameter param) {
        super(Type.set);
        
        // A null param leaves a bare set packet with no items, addresses or app.
        if(param != null){
        	List<Item> items = new ArrayList<Item>();

            Item item = new Item();
            
            // A vertifyType other than VERTIFY_KEY or VERTIFY_NO_KEY still sends the item, but
            // with no table and without ser or oper set.
            if(param.vertifyType == VERTIFY_KEY){
            	
            	Table table = new Table();
                List<Row> rowList = new ArrayList<Row>();
                table.setH(PARAMETER1);
                Row row1 = new Row();
                // The empty field between myJid and keyCode fills the name column. For orgId 7,
                // profileId 9, myJid J and keyCode K, the row is "7,9,J,,K".
                row1.setrValue(param.orgId + "," + param.profileId
                		+ "," + param.myJid + ",," + param.keyCode);
                rowList.add(row1);
                table.setR(rowList);
                item.getTables().add(table);
                
                setSer(SER_KEY);
                setOper(OPERATION_KEY);
            	
            }else if(param.vertifyType == VERTIFY_NO_KEY){
            	
            	 Table table = new Table();
                 List<Row> rowList = new ArrayList<Row>();
                 table.setH(PARAMETER2);
                 Row row1 = new Row();
                 // The trailing comma leaves the name column empty, giving "7,9,J," for the same
                 // values.
                 row1.setrValue(param.orgId + "," +
                 		param.profileId + "," + param.myJid + "," );
                 rowList.add(row1);
                 table.setR(rowList);
                 item.getTables().add(table);
                 
                 setSer(SER_NO_KEY);
                 setOper(OPERATION_NO_KEY);
            }
            
            items.add(item);

            setType(Type.set);
            setApp(APPLICATION);
            setUser(param.profileId);
            setItems(items);
            setFrom(param.myJid);
            setTo(param.serviceName);
        }

    }

    /**
     * A plain holder that the caller fills in. Each field is concatenated as it is, so a null
     * string appears as "null" in the row.
     */
    public static class Parameter{
    	public String myJid;
        public String serviceName;
        public int vertifyType;
        public String orgId;
        public String keyCode;
        public String profileId;
    }
}
