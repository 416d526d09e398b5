/*
 * Holds one whiteboard page: its page number, a background image type taken from the
 * WhiteBoardManager WB_BAKIMG_ codes, a resource id and the elements drawn on it. Vectors of these
 * pass through importPage and the import and init callbacks.
 */
package com.torvodex.coreum.meeting.whiteboard;

import java.util.Vector;

/**
 * 页面数据
 *
 */
public class PageData {
	private int idPage;                 //页码
	private int imageType;              //背景图片类型，分为空、emf、jpg、html
	private String idResource;          //资源id
	private Vector<ElementData> elements; //Element数据

	/**
	 * Starts as page 0 with no background and an empty element list; idResource stays null until
	 * it is set.
	 */
	public PageData()
	{
		idPage = 0;
		imageType = WhiteBoardManager.WB_BAKIMG_NULL;
		elements = new Vector<ElementData>();
	}
	
	public int getIdPage() {
		return idPage;
	}
	public void setIdPage(int idPage) {
		this.idPage = idPage;
	}
	public int getImageType() {
		return imageType;
	}
	public void setImageType(int imageType) {
		this.imageType = imageType;
	}
	public String getIdResource() {
		return idResource;
	}
	public void setIdResource(String idResource) {
		this.idResource = idResource;
	}
	public Vector<ElementData> getElements() {
		return elements;
	}
	public void setElements(Vector<ElementData> elements) {
		this.elements = elements;
	}
	
	@Override
	public String toString() {
		// Prints null for an unset idResource, and throws if elements was set to null.
		return "{" + idPage + ", " + imageType + "," + idResource +"," + elements.toString() + "}";
	}

}
