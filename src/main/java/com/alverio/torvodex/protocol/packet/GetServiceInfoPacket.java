/*
 * Builds a configuration request whose child rows name the services to query, passing the session
 * id and addresses on to GetConfigPacket. The caller supplies a service list, often the one from
 * getAllServices, and getChildConfigInfo turns each entry into a Row holding that service's wire
 * name from Service.toString.
 */
package com.alverio.torvodex.protocol.packet;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.GetConfigPacket;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Row;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.packet.IQ;

public class GetServiceInfoPacket extends GetConfigPacket {

	/**
	 * The service list given to this packet's constructor. getChildConfigInfo reads this list.
	 */
	private List<Service> services;
	
	
	
	public GetServiceInfoPacket(String sid, String from, String to, List<Service> _services) {
		super(sid, from, to);
		services = _services;
	}

	/**设置默认的服务列表并返回
	 * @return
	 */
	public static List<Service> getAllServices(){
		List<Service> services = new ArrayList<Service>();
		services.add(Service.watch);
		services.add(Service.edu);
		services.add(Service.adv);
		return services;
	}
	
	/**
	 * Builds one Row per service, in list order. An empty list yields no rows, and a null list
	 * throws NullPointerException at the loop.
	 */
	protected List<Row> getChildConfigInfo() {
		List<Row> rowList = new ArrayList<Row>();
		for (Service service : services) {
			Row row = new Row();
			row.setrValue(service.toString());
			rowList.add(row);
		}
		return rowList;
	}

	 /**
     * 合作单粒度定制服务名称
     */
    public enum Service {

    	watch,
    	edu,
    	adv;

        /**
         * 取名称中 "_" 或 "-" 之前的部分转换为IQ类型
         */
        public static IQ.Type fromString(String s) {
            if(s.contains("_")){
                // Locale.US keeps the lowercase result the same whatever the device locale is. For
                // example, "GET_x" becomes "get" and maps to IQ.Type.get.
                return IQ.Type.valueOf(s.toLowerCase(Locale.US).split("_")[0]);
            }else{
                return IQ.Type.valueOf(s.toLowerCase(Locale.US).split("-")[0]);
            }
        }
        

        public String toString() {
        	// The wire names are "adv_href_cfg" for adv, and "watch-cfg" and "edu-cfg" for the
        	// other two constants.
        	if (this.equals(Service.adv)) {
        		return super.toString() + "_href_cfg";
        	}
            return super.toString() + "-cfg";
        }
    }
}
