/*
 * Builds a get request for the ad details of one ad space and carries the ad-space data that comes
 * back. The constructor reads the etag stored under the ad-space key and puts it, with a fixed
 * location, into an Item. The XML builder writes that Item as an item element. PicList and its
 * ADItem entries hold the returned ad list, and NotifyAdChangePacket reuses ADItem for its change
 * lists.
 */
package com.torvodex.umtv.simplexmpp.protocol.config.packet;

import com.torvodex.umtv.simplexmpp.db.impl.EtagDaoImp;

import com.alverio.torvodex.MainApplication;
import com.torvodex.umtv.simplexmpp.db.account.Etag;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import java.util.ArrayList;
import java.util.List;

/**
 *  获取广告页面信息
 *
 */
public class GetADPacket extends ConfigPacket{
	
	/**
	 * Passed to setOper and also written directly as the oper attribute, so both the constructor
	 * and the XML builder use this constant.
	 */
	public static final String oper = "getAdSpaceDetail";
	
	
	
	private PicList picList;
	
	private Item item;
	
    /**
     * Request parameters: the ad-space location and the etag last stored for this request, both
     * written as attributes of the item element.
     */
    public static class Item {
    	
    	/**
    	 * Location that the constructor always puts into a new Item.
    	 */
    	public static final String LOCATION = "001";
    	
    	private String location ;
		public String getLocation() {
			return location;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		public String getEtag() {
			return etag;
		}

		public void setEtag(String etag) {
			this.etag = etag;
		}

		private String etag;
	}
    
	/**
	 * Returned ad space: its location, interval time, etag and the list of ads, which starts
	 * empty.
	 */
	public static class PicList {
		
		private String location;
		
		private int intervalTime;
		
		private String etag;
		
		private List<ADItem> adItems = new ArrayList<ADItem>();
		
		public List<ADItem> getAdItems() {
			return adItems;
		}

		public void setAdItems(List<ADItem> adItems) {
			this.adItems = adItems;
		}

		public String getLocation() {
			return location;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		public int getIntervalTime() {
			return intervalTime;
		}

		public void setIntervalTime(int intervalTime) {
			this.intervalTime = intervalTime;
		}

		public String getEtag() {
			return etag;
		}

		public void setEtag(String etag) {
			this.etag = etag;
		}


		/**
		 * One ad entry, with an id, an image URL, a link URL, a sort position and a per-item oper
		 * string.
		 */
		public static class ADItem {

			private String oper;
			
			private int adPicId;
			
			private String adUrl;
			
			private String forwardUrl;
			
			private int sortIndex;
			
			public String getOper() {
				return oper;
			}

			public void setOper(String oper) {
				this.oper = oper;
			}

			public int getAdPicId() {
				return adPicId;
			}

			public void setAdPicId(int adPicId) {
				this.adPicId = adPicId;
			}

			public String getAdUrl() {
				return adUrl;
			}

			public void setAdUrl(String adUrl) {
				this.adUrl = adUrl;
			}

			public String getForwardUrl() {
				return forwardUrl;
			}

			public void setForwardUrl(String forwardUrl) {
				this.forwardUrl = forwardUrl;
			}

			public int getSortIndex() {
				return sortIndex;
			}

			public void setSortIndex(int sortIndex) {
				this.sortIndex = sortIndex;
			}

		}
	}

	public GetADPacket(String to, String from) {
		super();
		
		EtagDaoImp etagDao = null;
    	try {
			etagDao = EtagDaoImp.getInstance(MainApplication.getAppContext());
		} catch (UnloginException e) {
			e.printStackTrace();
		} catch (AccountException e) {
			e.printStackTrace();
		}
    	
    	// Empty when no etag is stored, so the etag attribute is still written, just with an empty
    	// value.
    	String etagValue = "";
    	Etag etag = etagDao.getEtag(etagDao.GETADSPACEDETAIL);
    	if(etag != null) etagValue = etag.getValue();
		setOper(oper);
		setTo(to);
		setFrom(from);
		setType(Type.get);
		item = new Item();
		item.setEtag(etagValue);
		item.setLocation(Item.LOCATION);
		
	}

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
			IQChildElementXmlStringBuilder xml) {
		xml.attribute("oper", oper);
		xml.rightAngleBracket();
		if(item != null){
			
			// For example, with a stored etag of abc the child XML reads
			// oper='getAdSpaceDetail'><item location='001' etag='abc'></item>. An attribute is
			// left out only when an Item set through setItem has that field null.
			xml.append("<item ");
			if(item.getLocation() != null){
				
				xml.attribute("location", item.getLocation());
			}
			if(item.getEtag() != null){
				
				xml.attribute("etag", item.getEtag());
			}
			xml.rightAngleBracket();
			xml.closeElement("item");
		}
		
		
		return xml;
	}

	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}

	public PicList getPicList() {
		return picList;
	}

	public void setPicList(PicList picList) {
		this.picList = picList;
	}
}
