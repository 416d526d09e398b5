package com.torvodex.umtv.simplexmpp.protocol.chat.response;

import java.util.ArrayList;
import java.util.List;

/**
 * Service reminders read back from history.star: the services that have new content.
 */
public class HistoryServiceResponse {

	private List<Item> items = new ArrayList<Item>();

	public List<Item> getItems() {
		return items;
	}

	public static class Item {

		private String serviceID;

		public String getServiceID() {
			return serviceID;
		}

		public void setServiceID(String serviceID) {
			this.serviceID = serviceID;
		}
	}
}
