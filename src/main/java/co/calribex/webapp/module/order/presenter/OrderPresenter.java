/*
 * Connects the order view to OrderModelImpl. Request methods forward to the model, and the
 * OrderCallback methods map each result onto the view method for that request kind. The model is
 * built in the constructor with this presenter as its callback. Only the detail and next-page
 * requests drive indicators, each opened before the request and closed on both outcomes.
 */
package co.calribex.webapp.module.order.presenter;

import co.calribex.webapp.base.PresenterHolder;
import co.calribex.webapp.entity.OrderDetail;
import co.calribex.webapp.entity.Ticket;
import co.calribex.webapp.module.order.model.OrderModel;
import co.calribex.webapp.module.order.model.OrderModelImpl;
import co.calribex.webapp.module.order.contract.OrderContract;

import java.util.List;

/**
 * Passes order model results to the view held in the view field, checking that field for null
 * before each view call.
 */
public class OrderPresenter extends PresenterHolder<OrderContract.OrderView> implements OrderCallback {

  private OrderModel model;

  public OrderPresenter() {
    model = new OrderModelImpl(this);
  }


  /**
   * Unlike CoursePresenter.loadCourse, the request goes out even without a view; only the
   * indicator is skipped.
   */
  public void loadOrderDetail(String orderId) {
    if (view != null) {
      view.showDetailLoading();
    }
    model.loadOrderDetail(orderId);
  }

  @Override
  public void onOrderDetailLoaded(OrderDetail orderDetail) {
    if (view != null) {
      // The indicator is hidden before the result is shown, here and in onOrderDetailError alike.
      view.hideDetailLoading();
      view.showOrderDetail(orderDetail);
    }
  }

  @Override
  public void onOrderDetailError() {
    if (view != null) {
      view.hideDetailLoading();
      view.showOrderDetailError();
    }
  }

  /**
   * First load and refresh show no indicator; their results go to showOrders and
   * showRefreshedOrders respectively.
   */
  public void loadOrders(String page, String maxRow) {
    model.loadOrders(page, maxRow);
  }

  @Override
  public void onOrdersLoaded(List<Ticket> orders) {
    if (view != null) {
      view.showOrders(orders);
    }
  }

  @Override
  public void onOrdersError() {
    if (view != null) {
      view.showOrdersError();
    }
  }

  public void refreshOrders() {
    model.refreshOrders();
  }

  @Override
  public void onOrdersRefreshed(List<Ticket> refreshList) {
    if (view != null) {
      view.showRefreshedOrders(refreshList);
    }
  }

  @Override
  public void onRefreshError() {
    if (view != null) {
      view.showRefreshError();
    }
  }

  /**
   * The page passed here is sent unchanged, so the caller has to track which page comes next.
   */
  public void loadMoreOrders(String page, String maxRow) {
    if (view != null) {
      view.showLoadMore();
    }
    model.loadMoreOrders(page, maxRow);
  }

  @Override
  public void onMoreOrdersLoaded(List<Ticket> moreOrders) {
    if (view != null) {
      // hideLoadMore runs here and in onLoadMoreError, so the indicator opened in loadMoreOrders
      // closes whether the page arrives or fails.
      view.hideLoadMore();
      view.appendOrders(moreOrders);
    }
  }

  @Override
  public void onLoadMoreError() {
    if (view != null) {
      view.hideLoadMore();
      view.showLoadMoreError();
    }
  }
}
