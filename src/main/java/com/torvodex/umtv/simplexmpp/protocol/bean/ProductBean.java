/*
 * Carries one product's fields with plain getters and setters. No value is checked or derived
 * here, so any rule about promotion windows, stock or per-account limits is applied by the code
 * that reads the bean.
 */
package com.torvodex.umtv.simplexmpp.protocol.bean;

import java.util.Date;

/**
 * A product of the shop (call minutes, SMS packs ...), as listed and as ordered.
 */
public class ProductBean implements java.io.Serializable {

	/**
	 * The UID is fixed at 1L, so the runtime does not reject an older serialized form by its UID.
	 * Renaming a field or changing its type still changes what older streams can restore.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String category;
	private String content;
	private String contentAbstract;
	/**
	 * costPrice is a float, while the two sale prices are doubles, so copying one into another may
	 * round the value.
	 */
	private float costPrice;
	private double sellingPrice;
	private double promotionPrice;
	private int promotionFlag;
	/**
	 * The three Date fields are stored and returned as the same objects. A caller that changes a
	 * returned Date changes this bean as well.
	 */
	private Date promotionBeginDate;
	private Date promotionEndDate;
	private Date currentDate;
	/**
	 * A bean filled without these setters reports 0 for stock and account limit, and 0 cannot be
	 * told apart from a real zero.
	 */
	private int stockQuantity;
	private int accountLimit;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContentAbstract() {
		return contentAbstract;
	}

	public void setContentAbstract(String contentAbstract) {
		this.contentAbstract = contentAbstract;
	}

	public float getCostPrice() {
		return costPrice;
	}

	public void setCostPrice(float costPrice) {
		this.costPrice = costPrice;
	}

	public double getSellingPrice() {
		return sellingPrice;
	}

	public void setSellingPrice(double sellingPrice) {
		this.sellingPrice = sellingPrice;
	}

	public double getPromotionPrice() {
		return promotionPrice;
	}

	public void setPromotionPrice(double promotionPrice) {
		this.promotionPrice = promotionPrice;
	}

	public int getPromotionFlag() {
		return promotionFlag;
	}

	public void setPromotionFlag(int promotionFlag) {
		this.promotionFlag = promotionFlag;
	}

	public Date getPromotionBeginDate() {
		return promotionBeginDate;
	}

	public void setPromotionBeginDate(Date promotionBeginDate) {
		this.promotionBeginDate = promotionBeginDate;
	}

	public Date getPromotionEndDate() {
		return promotionEndDate;
	}

	public void setPromotionEndDate(Date promotionEndDate) {
		this.promotionEndDate = promotionEndDate;
	}

	public Date getCurrentDate() {
		return currentDate;
	}

	public void setCurrentDate(Date currentDate) {
		this.currentDate = currentDate;
	}

	public int getStockQuantity() {
		return stockQuantity;
	}

	public void setStockQuantity(int stockQuantity) {
		this.stockQuantity = stockQuantity;
	}

	public int getAccountLimit() {
		return accountLimit;
	}

	public void setAccountLimit(int accountLimit) {
		this.accountLimit = accountLimit;
	}
}
