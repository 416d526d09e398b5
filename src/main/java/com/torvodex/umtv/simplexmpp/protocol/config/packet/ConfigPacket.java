/*
 * Base IQ for requests under the service element in the service.star namespace, also usable as an
 * extension element; subclasses set oper and write their own child XML.
 */
package com.torvodex.umtv.simplexmpp.protocol.config.packet;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;

/**
 * 接口基类
 *
 */
public class ConfigPacket extends IQ implements ExtensionElement{
	public static final String ELEMENT = "service";
    public static final String NAME_SPACE = "service.star";
    
    /**
     * Operation name, which subclasses set in their constructors through setOper.
     */
    private String oper;
    
   
	
	

	public String getOper() {
		return oper;
	}
	public void setOper(String oper) {
		this.oper = oper;
	}
	
     public ConfigPacket() {
		super(ELEMENT, NAME_SPACE);
	}

     public String getElementName() {
    	return ELEMENT;    }

    public String getNamespace() {
    	return NAME_SPACE;    }
	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
			IQChildElementXmlStringBuilder xml) {
		return null;
	}

}
