package co.calribex.webapp.module.order.contract;

import co.calribex.webapp.base.BaseView;
import co.calribex.webapp.entity.OrderDetail;
import co.calribex.webapp.entity.Ticket;

import java.util.List;

public class OrderContract {

  /**
   * showDetailLoading and hideDetailLoading bracket only the order detail request. showLoadMore and
   * hideLoadMore bracket only the next-page request.
   */
  public interface OrderView extends BaseView{

    void showOrders(List<Ticket> orders);

    void showOrdersError();

    void showRefreshedOrders(List<Ticket> orders);

    void showRefreshError();

    void showLoadMore();

    void appendOrders(List<Ticket> moreOrders);

    void hideLoadMore();

    void showLoadMoreError();

    void showOrderDetail(OrderDetail order);

    void showOrderDetailError();

    void showDetailLoading();

    void hideDetailLoading();
  }
}
