/*
 * Binds an XML <package> element holding one <iq> to Java objects through XStream annotations;
 * MsgBeanMapList registers it as message type "15". Iq carries type, id, from and to as
 * attributes, and contact, notify, conference and schnotice as nested child classes, each with an
 * <item> whose hyphenated attribute names are aliased to underscore fields. On an instance built
 * with new, iq, contact, notify and notify's item already exist, while contact's item stays null
 * until set. Conference and schnotice have no setters, so only parsing fills them.
 */
package com.torvodex.umtv.simplexmpp.protocol.bean.msgBean;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.io.Serializable;

@XStreamAlias("package")
public class InteractMsg implements Serializable {
	/**
	 * Fixed so Java serialization does not compute one from the class shape; changing it makes
	 * previously serialized instances fail to load.
	 */
	private static final long serialVersionUID = 2006198017142309351L;

	/**
	 * Non-null on a new instance, so getIq() on a freshly built bean needs no null check unless
	 * setIq replaced it.
	 */
	private InteractMsg.Iq iq = new InteractMsg.Iq();

	public InteractMsg.Iq getIq() {
		return iq;
	}
	public void setIq(InteractMsg.Iq iq) {
		this.iq = iq;
	}

	/**
	 * The sending service's name, for school-notice conversations (a serviceName child of the
	 * package element).
	 */
	private String serviceName;

	/**
	 * No setter exists, so only XML parsing can give this a value; otherwise it is null.
	 */
	public String getServiceName() {
		return serviceName;
	}

	/**
	 * The <iq> element: the four annotated String fields are attributes of <iq>, while each
	 * object-typed field becomes a child element named after the field.
	 */
	public static class Iq implements Serializable {
		@XStreamAsAttribute
		private String type;
		@XStreamAsAttribute
		private String id;
		@XStreamAsAttribute
		private String from;
		@XStreamAsAttribute
		private String to;
		/**
		 * Created eagerly, as notify is, so a new Iq can be filled through getContact() and
		 * getNotify() directly.
		 */
		private InteractMsg.Iq.Contact contact = new InteractMsg.Iq.Contact();

		public String getType() {
			return type;
		}
		public String getId() {
			return id;
		}
		public String getTo() {
			return to;
		}
		public InteractMsg.Iq.Contact getContact() {
			return contact;
		}
		public String getFrom() {
			return from;
		}
		public void setType(String type) {
			this.type = type;
		}
		public void setId(String id) {
			this.id = id;
		}
		public void setFrom(String from) {
			this.from = from;
		}
		public void setTo(String to) {
			this.to = to;
		}
		public void setContact(InteractMsg.Iq.Contact contact) {
			this.contact = contact;
		}

		public InteractMsg.Iq.Notify getNotify() {
			return notify;
		}

		public void setNotify(InteractMsg.Iq.Notify notify) {
			this.notify = notify;
		}

		private InteractMsg.Iq.Notify notify = new InteractMsg.Iq.Notify();
		/**
		 * No initializer and no setter, so getConference() and getSchnotice() return null unless
		 * the parsed <iq> contained those elements.
		 */
		private InteractMsg.Iq.Conference conference;
		private InteractMsg.Iq.Schnotice schnotice;

		public InteractMsg.Iq.Conference getConference() {
			return conference;
		}

		public InteractMsg.Iq.Schnotice getSchnotice() {
			return schnotice;
		}

		/**
		 * A group invitation from the service group: written as <conference> with a status
		 * attribute (invite, accept, reject or error) and one <item> child.
		 */
		public static class Conference implements Serializable {
			/**
			 * Read through getStatus only; Conference has no setters.
			 */
			@XStreamAsAttribute
			private String status;
			private InteractMsg.Iq.Conference.Item item;

			public String getStatus() {
				return status;
			}
			public InteractMsg.Iq.Conference.Item getItem() {
				return item;
			}

			/**
			 * Attributes use their plain field names, so no aliases are needed; sex is a String
			 * here, unlike the int profile_sex of Contact.Item and Notify.Item.
			 */
			public static class Item implements Serializable {
				@XStreamAsAttribute
				private String info;
				@XStreamAsAttribute
				private String name;
				@XStreamAsAttribute
				private String mobile;
				@XStreamAsAttribute
				private String sex;
				@XStreamAsAttribute
				private String avatar;

				public String getInfo() {
					return info;
				}
				public String getName() {
					return name;
				}
				public String getMobile() {
					return mobile;
				}
				public String getSex() {
					return sex;
				}
				public String getAvatar() {
					return avatar;
				}
			}
		}

		/**
		 * A school notice's answer (schnotice.y): written as <schnotice> with one <item> child whose
		 * hyphenated attributes are aliased like Contact.Item's.
		 */
		public static class Schnotice implements Serializable {
			private InteractMsg.Iq.Schnotice.Item item;

			public InteractMsg.Iq.Schnotice.Item getItem() {
				return item;
			}

			public static class Item implements Serializable {
				@XStreamAlias("answer-text")
				@XStreamAsAttribute
				private String answer_text;
				@XStreamAlias("action-code")
				@XStreamAsAttribute
				private String action_code;
				@XStreamAlias("profile-name")
				@XStreamAsAttribute
				private String profile_name;
				@XStreamAlias("profile-avatar")
				@XStreamAsAttribute
				private String profile_avatar;
				/**
				 * A String here, so any text passes through unparsed, unlike the int profile_sex
				 * elsewhere in this class.
				 */
				@XStreamAlias("profile-sex")
				@XStreamAsAttribute
				private String profile_sex;
				@XStreamAsAttribute
				private String info;

				public String getAnswer_text() {
					return answer_text;
				}
				public String getAction_code() {
					return action_code;
				}
				public String getProfile_name() {
					return profile_name;
				}
				public String getProfile_avatar() {
					return profile_avatar;
				}
				public String getProfile_sex() {
					return profile_sex;
				}
				public String getInfo() {
					return info;
				}
			}
		}

		public static class Contact implements Serializable {
			@XStreamAsAttribute
			private String xmlns;
			@XStreamAsAttribute
			private String action;
			/**
			 * Not created eagerly, so getItem() returns null on a new Contact until setItem or
			 * parsing supplies one.
			 */
			private InteractMsg.Iq.Contact.Item item;
			private String operator;

			public String getOperator() {
				return operator;
			}
			public void setOperator(String operator) {
				this.operator = operator;
			}
			public String getXmlns() {
				return xmlns;
			}
			public String getAction() {
				return action;
			}
			public InteractMsg.Iq.Contact.Item getItem() {
				return item;
			}
			public void setItem(InteractMsg.Iq.Contact.Item item) {
				this.item = item;
			}
			public void setXmlns(String xmlns) {
				this.xmlns = xmlns;
			}
			public void setAction(String action) {
				this.action = action;
			}

			/**
			 * Every field is an attribute of <item>; fields without an alias (info, thread, jid,
			 * to) use their Java names as attribute names, so renaming them changes the XML.
			 */
			public static class Item implements Serializable {
				@XStreamAlias("action-code")
				@XStreamAsAttribute
				private String action_code;

				public String getInfo() {
					return info;
				}

				public void setInfo(String info) {
					this.info = info;
				}

				@XStreamAsAttribute
				private String info;

				public String getThread() {
					return thread;
				}

				public void setThread(String thread) {
					this.thread = thread;
				}

				@XStreamAsAttribute
				private String thread;
				@XStreamAsAttribute
				private String jid;
				@XStreamAlias("profile-name")
				@XStreamAsAttribute
				private String profile_name;
				@XStreamAlias("profile-avatar")
				@XStreamAsAttribute
				private String profile_avatar;
				@XStreamAlias("profile-mobile")
				@XStreamAsAttribute
				private String profile_mobile;
				/**
				 * An int, so XStream converts the attribute text to a number: non-numeric text
				 * fails parsing and an absent attribute leaves 0.
				 */
				@XStreamAlias("profile-sex")
				@XStreamAsAttribute
				private int profile_sex;
				@XStreamAsAttribute
				private String to;
				public String getJid() {
					return jid;
				}
				public String getAction_code() {
					return action_code;
				}
				public void setAction_code(String action_code) {
					this.action_code = action_code;
				}
				public void setJid(String jid) {
					this.jid = jid;
				}
				public String getProfile_name() {
					return profile_name;
				}
				public void setProfile_name(String profile_name) {
					this.profile_name = profile_name;
				}
				public String getProfile_avatar() {
					return profile_avatar;
				}
				public void setProfile_avatar(String profile_avatar) {
					this.profile_avatar = profile_avatar;
				}
				public String getProfile_mobile() {
					return profile_mobile;
				}
				public void setProfile_mobile(String profile_mobile) {
					this.profile_mobile = profile_mobile;
				}
				public int getProfile_sex() {
					return profile_sex;
				}
				public void setProfile_sex(int profile_sex) {
					this.profile_sex = profile_sex;
				}
				public String getTo() {
					return to;
				}
				public void setTo(String to) {
					this.to = to;
				}
			}
		}
		/**
		 * Child <notify> of <iq>; unlike Contact, its item is created eagerly, so getItem() is
		 * non-null on a new Notify.
		 */
		public static class Notify implements Serializable{
			@XStreamAsAttribute
			private String xmlns;

			public String getXmlns() {
				return xmlns;
			}

			public InteractMsg.Iq.Notify.Item getItem() {
				return item;
			}

			public void setItem(InteractMsg.Iq.Notify.Item item) {
				this.item = item;
			}

			public void setXmlns(String xmlns) {
				this.xmlns = xmlns;
			}

			private InteractMsg.Iq.Notify.Item item = new InteractMsg.Iq.Notify.Item();
			/**
			 * Carries the attributes of Contact.Item except jid, plus action-text, profile-id and
			 * fail-info; each alias maps a hyphenated XML name to its underscore field.
			 */
			public static class Item implements Serializable{
				@XStreamAlias("action-code")
				@XStreamAsAttribute
				private String action_code;
				public String getAction_text() {
					return action_text;
				}

				public void setAction_text(String action_text) {
					this.action_text = action_text;
				}

				@XStreamAlias("action-text")
				@XStreamAsAttribute
				private String action_text;
				@XStreamAlias("profile-name")
				@XStreamAsAttribute
				private String profile_name;
				public String getProfile_id() {
					return profile_id;
				}

				public void setProfile_id(String profile_id) {
					this.profile_id = profile_id;
				}

				@XStreamAlias("profile-id")
				@XStreamAsAttribute
				private String profile_id;

				public String getThread() {
					return thread;
				}

				public String getFail_info() {
					return fail_info;
				}

				public void setFail_info(String fail_info) {
					this.fail_info = fail_info;
				}

				@XStreamAlias("fail-info")
				@XStreamAsAttribute
				private String fail_info;

				public void setThread(String thread) {
					this.thread = thread;
				}

				public String getInfo() {
					return info;
				}

				public void setInfo(String info) {
					this.info = info;
				}

				@XStreamAsAttribute
				private String info;

				@XStreamAsAttribute
				private String thread;
				@XStreamAlias("profile-avatar")
				@XStreamAsAttribute
				private String profile_avatar;
				@XStreamAlias("profile-mobile")
				@XStreamAsAttribute
				private String profile_mobile;
				/**
				 * Same int conversion as in Contact.Item: non-numeric text fails, absence leaves
				 * 0.
				 */
				@XStreamAlias("profile-sex")
				@XStreamAsAttribute
				private int profile_sex;
				@XStreamAsAttribute
				private String to;

				public int getProfile_sex() {
					return profile_sex;
				}

                public void setProfile_sex(int profile_sex) {
                    this.profile_sex = profile_sex;
                }

				public String getProfile_name() {
					return profile_name;
				}
				public void setProfile_name(String profile_name) {
					this.profile_name = profile_name;
				}
				public String getProfile_avatar() {
					return profile_avatar;
				}
				public void setProfile_avatar(String profile_avatar) {
					this.profile_avatar = profile_avatar;
				}
				public String getProfile_mobile() {
					return profile_mobile;
				}
				public void setProfile_mobile(String profile_mobile) {
					this.profile_mobile = profile_mobile;
				}
				public String getAction_code() {
					return action_code;
				}
				public void setAction_code(String action_code) {
					this.action_code = action_code;
				}
				public String getTo() {
					return to;
				}
				public void setTo(String to) {
					this.to = to;
				}
			}
		}

	}



}
