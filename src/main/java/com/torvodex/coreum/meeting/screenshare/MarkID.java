/*
 * Identifies one mark by member string plus a short local id, starting at 0. It is used in
 * removeMarks and onRemoveMark lists.
 */
package com.torvodex.coreum.meeting.screenshare;

public class MarkID {
	private String jidMember;
	private short idLocal = 0;
	MarkID(){
		
	}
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
	@Override
	public String toString() {
		return "MarkID{" +
				"jidMember='" + jidMember + '\'' +
				", idLocal=" + idLocal +
				'}';
	}
}
