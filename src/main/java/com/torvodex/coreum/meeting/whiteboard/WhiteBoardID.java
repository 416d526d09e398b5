/*
 * Identifies a whiteboard by member JID plus a short local id, with value equality, so two
 * separately built instances with the same pair compare equal and hash alike.
 */
package com.torvodex.coreum.meeting.whiteboard;

/**
 * jidMember+idLocal组成WhiteBoardID
 *
 */
public class WhiteBoardID {
	private String jidMember;   //JID
	private short idLocal;      //private WhiteBoard id
	
	{ jidMember = ""; idLocal = 0; }
	public String getJidMember() {
		return jidMember;
	}
	public void setJidMember(String jidMember) {
		this.jidMember = jidMember;
	}
	
	public short getIdLocal() {
		return idLocal;
	}
	public void setIdLocal(short idLocal) {
		this.idLocal = idLocal;
	}
	
	public String toString() {
		return "{" + jidMember + "," + idLocal +"}";
	}
	
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof WhiteBoardID)) {
			return false;
		}
		WhiteBoardID  wid =(WhiteBoardID)o;
		return (getJidMember().equals(wid.getJidMember()) && getIdLocal() == wid.getIdLocal());
	}
	
	@Override
	public int hashCode() {
		// Example: a JID whose hash is h and idLocal 3 give h*31+3; int overflow just wraps. A
		// null JID counts as 0.
		return (jidMember == null ? 0 : jidMember.hashCode()) * 31 + idLocal;
	}
}
