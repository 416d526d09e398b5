/*
 * Carries one whiteboard element to and from the native whiteboard calls: its identity, a
 * serialized payload, a type code, a top-left position and a sort key. Only the identity and sort
 * key appear in toString.
 */
package com.torvodex.coreum.meeting.whiteboard;

/**
 * Element数据
 *
 */
public class ElementData {
    public static int SCROLL_TYPE = 10;

	ElementID idElement; //ElementID
	String data;		//序列化的ElementData
    int noused;         //没用
    int type;           //Element类ID
    int top;            //Rect
    int left;			//Rect
	/**
	 * Sort key; toString pairs it with the identity so that logged element lists show their order.
	 */
	int idOrder;		//用来排序使用
	
	
	
	@Override
	public String toString() {
		// Throws NullPointerException if idElement was never set, because it calls toString on it.
		return "{" + idElement.toString() + "," + idOrder + "}";
	}
	public ElementID getIdElement() {
		return idElement;
	}
	public void setIdElement(ElementID idElement) {
		this.idElement = idElement;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public int getNoused() {
		return noused;
	}
	public void setNoused(int noused) {
		this.noused = noused;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getTop() {
		return top;
	}
	public void setTop(int top) {
		this.top = top;
	}
	public int getLeft() {
		return left;
	}
	public void setLeft(int left) {
		this.left = left;
	}
	public int getIdOrder() {
		return idOrder;
	}
	public void setIdOrder(int idOrder) {
		this.idOrder = idOrder;
	}
	
}
