/*
 * XStream bean for a message made of ordered sections. Each section becomes an s element whose
 * type is an attribute and whose content is the element text, and the list order is the order of
 * the sections in the XML.
 */
package com.torvodex.umtv.simplexmpp.protocol.bean.msgBean;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.converters.extended.ToAttributedValueConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Text, picture and @ message body (type 1): {@code <sections><s type="N">content</s>...</sections>},
 * read back by XmlBeanUtilCustom.getTextPicAtMsg. Each section's type says whether its content is
 * text, a picture URL or an @-mention.
 */
@XStreamAlias("sections")
public class TextPicAtMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Implicit, so the s elements sit directly under sections with no wrapper element for the
	 * list.
	 */
	@XStreamImplicit
	private List<Section> sections = new ArrayList<Section>();

	/**
	 * Not annotated, so XStream treats it as an ordinary child element of sections and leaves it
	 * out while it is null.
	 */
	private String serviceName;

	public List<Section> getSections() {
		return sections;
	}

	public void setSections(List<Section> sections) {
		this.sections = sections;
	}

	public void addSection(Section section) {
		// setSections can store null, so the list is recreated before the first add.
		if (sections == null) {
			sections = new ArrayList<Section>();
		}
		sections.add(section);
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	@XStreamAlias("s")
	@XStreamConverter(value = ToAttributedValueConverter.class, strings = {"content"})
	public static class Section implements Serializable {

		private static final long serialVersionUID = 1L;

		@XStreamAsAttribute
		private int type;

		private String content;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}
}
