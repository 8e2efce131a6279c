/*
 * Pending-order holder that extends StockModel, so one object carries the stock data plus the
 * order id, quantity, price and direction. All four order values are kept as strings, and the
 * Serializable support comes from the parent class.
 */
package com.privavia.cggs.model;

/**
 * 委托单（挂单）
 */
public class StockOrderModel extends StockModel {

	// 委托ID
	private String orderId;
	// 委托数量
	private String orderNumber;
	// 委托价格
	private String orderPrice;
	// 委托类型 1为买入 2为卖出
	private String orderType;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(String orderPrice) {
		this.orderPrice = orderPrice;
	}

	public String getOrderType() {
		return orderType;
	}

	/**
	 * The direction is compared as a string code, "1" or "2", not as an integer.
	 */
	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
}
