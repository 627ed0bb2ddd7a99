package co.calribex.webapp.module.order.presenter;

import co.calribex.webapp.base.PresenterHolder;
import co.calribex.webapp.entity.OrderDetail;
import co.calribex.webapp.entity.Ticket;
import co.calribex.webapp.module.order.model.OrderModel;
import co.calribex.webapp.module.order.model.OrderModelImpl;
import co.calribex.webapp.module.order.contract.OrderContract;

import java.util.List;

/**
 * Passes order model results to the view held in the presenter field, checking that field for null
 * before each view call.
 */
public class OrderPresenter extends PresenterHolder<OrderContract.OrderView> implements OrderCallback {

  private OrderModel model;

  public OrderPresenter() {
    model = new OrderModelImpl(this);
  }


  public void loadOrderDetail(String orderId) {
    // The detail request is sent even with no view held; only the indicator is skipped.
    if (presenter != null) {
      presenter.showDetailLoading();
    }
    model.loadOrderDetail(orderId);
  }

  @Override
  public void onOrderDetailLoaded(OrderDetail orderDetail) {
    if (presenter != null) {
      // The detail indicator is hidden on both the success and the error path.
      presenter.hideDetailLoading();
      presenter.showOrderDetail(orderDetail);
    }
  }

  @Override
  public void onOrderDetailError() {
    if (presenter != null) {
      presenter.hideDetailLoading();
      presenter.showOrderDetailError();
    }
  }

  public void loadOrders(String page, String maxRow) {
    model.loadOrders(page, maxRow);
  }

  @Override
  public void onOrdersLoaded(List<Ticket> orders) {
    if (presenter != null) {
      presenter.showOrders(orders);
    }
  }

  @Override
  public void onOrdersError() {
    if (presenter != null) {
      presenter.showOrdersError();
    }
  }

  public void refreshOrders() {
    // A refresh shows no indicator and always fetches page 1.
    model.refreshOrders();
  }

  @Override
  public void onOrdersRefreshed(List<Ticket> refreshList) {
    if (presenter != null) {
      presenter.showRefreshedOrders(refreshList);
    }
  }

  @Override
  public void onRefreshError() {
    if (presenter != null) {
      presenter.showRefreshError();
    }
  }

  public void loadMoreOrders(String page, String maxRow) {
    // hideLoadMore undoes this on both outcomes of the request.
    if (presenter != null) {
      presenter.showLoadMore();
    }
    // page must be the next page to fetch, since its rows are appended to what is already shown.
    model.loadMoreOrders(page, maxRow);
  }

  @Override
  public void onMoreOrdersLoaded(List<Ticket> moreOrders) {
    if (presenter != null) {
      presenter.hideLoadMore();
      presenter.appendOrders(moreOrders);
    }
  }

  @Override
  public void onLoadMoreError() {
    if (presenter != null) {
      presenter.hideLoadMore();
      presenter.showLoadMoreError();
    }
  }
}
