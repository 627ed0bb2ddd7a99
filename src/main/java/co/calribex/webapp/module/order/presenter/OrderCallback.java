/*
 * Outcomes of OrderModelImpl requests: one success method and one argument-free error method for
 * each request kind, keeping detail, first load, refresh and next-page results apart.
 */
package co.calribex.webapp.module.order.presenter;

import co.calribex.webapp.entity.OrderDetail;
import co.calribex.webapp.entity.Ticket;

import java.util.List;

public interface OrderCallback {

  void onOrderDetailLoaded(OrderDetail orderDetail);

  void onOrdersLoaded(List<Ticket> orders);

  void onOrdersError();

  void onOrdersRefreshed(List<Ticket> refreshList);

  void onRefreshError();

  void onMoreOrdersLoaded(List<Ticket> moreOrders);

  void onLoadMoreError();

  void onOrderDetailError();
}
