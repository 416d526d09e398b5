/*
 * Tracks one person's presence in two terminal slots, one for PC and one shared by every other
 * terminal type, and derives a combined status from them. Each updateState call writes one slot
 * and then recomputes the combined status, preferring a PC slot that is not offline over the other
 * slot.
 */
package com.alverio.torvodex.util;

public class PersonStateMachine {
	/**
	 * The combined status returned by getPersonState. The same object is changed on every update,
	 * so anyone holding it sees later changes.
	 */
	private PersonStatus personState=new PersonStatus();
	private PersonStatus phoneState=new PersonStatus();
	private PersonStatus pcState=new PersonStatus();
	public enum PersonStateType{
		USER_OFFILNE,
		PC_ONLINE,
		PHONE_ONLINE
	}
	public enum TerminalStateType{
		OFFLINE,
		ONLINE,
		BUSY,
		AWAY
	}
	public enum TerminalType{
		PC,ADNROID,IOS,MAC
	}
	public static class PersonStatus{
		PersonStateType personState=PersonStateType.USER_OFFILNE;
		TerminalStateType terminalState=TerminalStateType.OFFLINE;
		TerminalType terminalType=TerminalType.PC;
		public PersonStateType getPersonState() {
			return personState;
		}
		public TerminalStateType getTerminalState() {
			return terminalState;
		}
		public void setTerminalState(TerminalStateType terminalState) {
			this.terminalState = terminalState;
		}
		public TerminalType getTerminalType() {
			return terminalType;
		}
		public void setTerminalType(TerminalType terminalType) {
			this.terminalType = terminalType;
		}
	}
	/**
	 * A null state or type is ignored. Any type other than PC, such as IOS or MAC, goes into
	 * phoneState, so an update from one non-PC terminal overwrites the values of another.
	 */
	public void updateState(TerminalStateType ts,TerminalType type){
		if(ts==null||type==null)return;
		if(TerminalType.PC.equals(type)){
			pcState.setTerminalType(type);
			pcState.setTerminalState(ts);
		}else{
			phoneState.setTerminalType(type);
			phoneState.setTerminalState(ts);
		}
		refreshPersonState();
	}
	private void refreshPersonState() {
		//优先显示PC在线的状态
		if(!TerminalStateType.OFFLINE.equals(pcState.terminalState)){
			personState.personState=PersonStateType.PC_ONLINE;
			personState.terminalType=pcState.terminalType;
			personState.terminalState=pcState.terminalState;
		}else if(!TerminalStateType.OFFLINE.equals(phoneState.terminalState)){
			personState.personState=PersonStateType.PHONE_ONLINE;
			personState.terminalType=phoneState.terminalType;
			personState.terminalState=phoneState.terminalState;
		}else{
			// When both slots are offline only personState changes. terminalType and terminalState
			// keep the values last copied from a slot.
			personState.personState=PersonStateType.USER_OFFILNE;
		}
	}
	public PersonStatus getPersonState() {
		return this.personState;
	}
}
