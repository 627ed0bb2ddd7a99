/*
 * Order list and order detail requests whose results arrive through OrderCallback, not as return
 * values.
 */
package co.calribex.webapp.module.order.model;

public interface OrderModel {

  void loadOrderDetail(String orderId);

  void loadOrders(String page, String maxRow);

  void refreshOrders();

  void loadMoreOrders(String page, String maxRow);
}
