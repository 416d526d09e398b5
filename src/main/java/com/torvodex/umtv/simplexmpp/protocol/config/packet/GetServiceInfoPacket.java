/*
 * Builds a get request for service configuration, covering either every service or one service by
 * ID, and carries the service items returned. The constructor picks the operation from whether
 * serviceId is empty and reads the matching stored etag, which always goes out as an attribute.
 * The XML builder picks the operation again, this time from the serviceId field, and adds a
 * serviceID element only for the by-ID form. The item lists and synType are plain holders for
 * response data.
 */
package com.torvodex.umtv.simplexmpp.protocol.config.packet;

import com.torvodex.umtv.simplexmpp.db.impl.EtagDaoImp;

import android.text.TextUtils;

import com.alverio.torvodex.MainApplication;
import com.torvodex.umtv.simplexmpp.db.account.Etag;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 获取服务配置信息
 *
 */
public class GetServiceInfoPacket extends ConfigPacket{
     
	public static final String oper1 = "getAllServiceConfig";
	
	public static final String oper2 = "getServiceConfigByID";
	
	/**
	 * Change and sync kind strings; unlike the oper names they are static but not final, so any
	 * code can reassign them.
	 */
	public static String ADD = "add";
	
	public static String MODIFY = "modify";
	
	public static String DELETE = "delete";
	
	public static String FULLSCALE = "fullScale";
	
	public static String PARTSCALE = "partScale";
	
	/**
	 * Set by the constructor to the stored etag value, or to an empty string when none is stored.
	 */
	private String etag;
	
	/**
	 * Not set by the constructor. Only setServiceId fills it, and the XML builder reads this field
	 * rather than the constructor argument.
	 */
	private String serviceId;
	
	private String synType;
	
	/**
	 * All four lists start empty and change only through their setters or through the returned
	 * lists themselves.
	 */
	private List<ServiceItem> items = new ArrayList<ServiceItem>();
	
	private List<ServiceItem> addServiceItems = new ArrayList<ServiceItem>();
	
	private List<ServiceItem> modifyServiceItems = new ArrayList<ServiceItem>();
	
	private List<ServiceItem> deleteServiceItems = new ArrayList<ServiceItem>();
	
	
	

	public GetServiceInfoPacket(String serviceId, String to, String from) {
		super();
		setTo(to);
		setFrom(from);
		setType(Type.get);
		// TextUtils.isEmpty treats null and an empty string alike, so both select the all-services
		// operation.
		if(TextUtils.isEmpty(serviceId)){
			setOper(oper1);
		}else {
			
			setOper(oper2);
		}

		EtagDaoImp etagDao = null;
    	try {
			etagDao = EtagDaoImp.getInstance(MainApplication.getAppContext());
		} catch (UnloginException e) {
			e.printStackTrace();
		} catch (AccountException e) {
			e.printStackTrace();
		}
    	
    	Etag etag = null;
    	// The etag key follows the operation chosen above, so each request kind sends the etag
    	// kept for its own kind.
    	if(TextUtils.equals(getOper(), oper1))etag = etagDao.getEtag(etagDao.GETALLSERVICECONFIG);
    	else etag = etagDao.getEtag(etagDao.GETSERVICECONFIGBYID);
    	this.etag = "";
    	if(etag != null) this.etag = etag.getValue();
	}



	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
			IQChildElementXmlStringBuilder xml) {
		
		// For example, after setServiceId("s1") the child XML is oper='getServiceConfigByID'
		// etag='…' followed by <serviceID>s1</serviceID>. With the field null or empty, only the
		// oper and etag attributes appear. The ID is passed through escapeForXML before it is
		// inserted.
		if(TextUtils.isEmpty(serviceId)){
			xml.attribute("oper", oper1);
			xml.attribute("etag", etag);
			xml.rightAngleBracket();
		}else {
			xml.attribute("oper", oper2);
			xml.attribute("etag", etag);
			xml.rightAngleBracket();
			xml.append("<serviceID>" + StringUtils.escapeForXML(serviceId) + "</serviceID>");
		}
		
		return xml;
	}

	public String getSynType() {
		return synType;
	}

	public void setSynType(String synType) {
		this.synType = synType;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
	
	

	public List<ServiceItem> getItems() {
		return items;
	}

	public void setItems(List<ServiceItem> items) {
		this.items = items;
	}

	public List<ServiceItem> getAddServiceItems() {
		return addServiceItems;
	}

	public void setAddServiceItems(List<ServiceItem> addServiceItems) {
		this.addServiceItems = addServiceItems;
	}

	public List<ServiceItem> getModifyServiceItems() {
		return modifyServiceItems;
	}

	public void setModifyServiceItems(List<ServiceItem> modifyServiceItems) {
		this.modifyServiceItems = modifyServiceItems;
	}

	public List<ServiceItem> getDeleteServiceItems() {
		return deleteServiceItems;
	}

	public void setDeleteServiceItems(List<ServiceItem> deleteServiceItems) {
		this.deleteServiceItems = deleteServiceItems;
	}

	/**
	 * One service entry; it is Serializable with a fixed serialVersionUID, and update starts false
	 * until setUpdate changes it.
	 */
	public static class ServiceItem implements Serializable{
		
	private static final long serialVersionUID = 12123L;
				private String serviceID;
		    	private String serviceName;
		    	private String forwardUrl;
		    	private String iconUrl;
		    	private String remark;
				private String oper;
				private int sortIndex;
				private boolean update = false;
				public boolean isUpdate() {
					return update;
				}
				public void setUpdate(boolean update) {
					this.update = update;
				}
				public String getServiceID() {
					return serviceID;
				}
				public void setServiceID(String serviceID) {
					this.serviceID = serviceID;
				}
				public String getServiceName() {
					return serviceName;
				}
				public void setServiceName(String serviceName) {
					this.serviceName = serviceName;
				}
				public String getForwardUrl() {
					return forwardUrl;
				}
				public void setForwardUrl(String forwardUrl) {
					this.forwardUrl = forwardUrl;
				}
				public String getIconUrl() {
					return iconUrl;
				}
				public void setIconUrl(String iconUrl) {
					this.iconUrl = iconUrl;
				}
				public static long getSerialVersionUID() {
					return serialVersionUID;
				}
				public String getRemark() {
					return remark;
				}
				public void setRemark(String remark) {
					this.remark = remark;
				}
				public String getOper() {
					return oper;
				}
				public void setOper(String oper) {
					this.oper = oper;
				}
				public int getSortIndex() {
					return sortIndex;
				}
				public void setSortIndex(int sortIndex) {
					this.sortIndex = sortIndex;
				}
   }
	
	  
}
