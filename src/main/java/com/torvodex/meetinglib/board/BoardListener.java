/*
 * Receiver for whiteboard events that Board relays from its document handler. Each method mirrors
 * one handler event and carries the ID of the user who caused it. Page-scoped events take the page
 * index first.
 */
package com.torvodex.meetinglib.board;

import com.torvodex.coreum.meeting.DocumentDemo.ElementID;
import com.torvodex.coreum.meeting.DocumentDemo.LineElement;
import com.torvodex.coreum.meeting.DocumentDemo.Page;

public interface BoardListener {
	public void onBoardClosed(String aUserID);
	public void onPageImported(Page page, String aUserID);
	public void onNameChanged(String newName,String aUserID);
	public void onScaleChanged(int iType,String aUserID);
	public void onRotationChanged(int iType, String aUserID);
	public void onThumbnailShown(boolean shown, String aUserID);
	public void onCurrentPageSet(int indexPage, String aUserID);
	public void onLineAdded(int indexPage, LineElement eElement, String aUserID);
	public void onElementDeleted(int indexPage, ElementID idElement, String aUserID);
	public void onAllElementsCleared(int indexPage, String aUserID);
	public void onHotspotSet(int indexPage, int i, int j, String aUserID);
}
