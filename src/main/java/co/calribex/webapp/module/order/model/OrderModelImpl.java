/*
 * Sends order requests through the inherited request method, always with the login flag set to
 * true, and reports each outcome to the OrderCallback passed at construction. Three methods share
 * one list endpoint and differ only in paging values and in which callback they reach, so the
 * presenter can tell a first load, a refresh and a next page apart. Responses are parsed with
 * GsonUtils. Any exception in a try block, including one thrown by the success callback, goes to
 * the matching error method.
 */
package co.calribex.webapp.module.order.model;

import co.calribex.webapp.common.utils.AppLogger;
import co.calribex.webapp.common.utils.GsonUtils;
import co.calribex.webapp.db.BaseModel;
import co.calribex.webapp.db.okHttpUtils.callback.StringCallback;
import co.calribex.webapp.entity.json.OrderDetailJson;
import co.calribex.webapp.entity.json.TicketListJson;
import co.calribex.webapp.module.order.presenter.OrderCallback;

import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.Call;

public class OrderModelImpl extends BaseModel implements OrderModel {

  private OrderCallback presenter;

  public OrderModelImpl(OrderCallback presenter) {
    this.presenter = presenter;
  }

  @Override
  public void loadOrderDetail(String orderId) {
    Map<String, String> map = new WeakHashMap<>();
    map.put("iOID", orderId);

    request("api_load_order_detail", true, map, new StringCallback() {
      @Override
      public void onError(Call call, Exception e, int id) {
        presenter.onOrderDetailError();
      }

      @Override
      public void onResponse(String response, int id) {

        try {
          OrderDetailJson json = GsonUtils.fromJson(response, OrderDetailJson.class);

          presenter.onOrderDetailLoaded(json.parameter);
        } catch (Exception e) {
          // Unlike the list methods, a failure here is not logged before onOrderDetailError.
          presenter.onOrderDetailError();
        }
      }
    });
  }

  @Override
  public void loadOrders(String page, String maxRow) {

    Map<String, String> map = new WeakHashMap<>();
    // page and maxRow are put as given, with no empty check, unlike the comment paging in
    // CourseModelImpl.
    map.put("iPage", page);
    map.put("iMaxRow", maxRow);

    request("api_load_member_order_list", true, map, new StringCallback() {
      @Override
      public void onError(Call call, Exception e, int id) {
        presenter.onOrdersError();
      }

      @Override
      public void onResponse(String response, int id) {

        try {
          TicketListJson json = GsonUtils.fromJson(response, TicketListJson.class);
          presenter.onOrdersLoaded(json.parameter);
        } catch (Exception e) {
          AppLogger.logError("load orderList is error");
          presenter.onOrdersError();
        }
      }
    });
  }

  @Override
  public void refreshOrders() {
    Map<String, String> map = new WeakHashMap<>();
    // Refresh ignores how many pages are already shown and always asks for page 1 with 20 rows;
    // after pages 1 to 3 are loaded, a refresh returns only the first 20 orders.
    map.put("iPage", "1");
    map.put("iMaxRow", "20");

    request("api_load_member_order_list", true, map, new StringCallback() {
      @Override
      public void onError(Call call, Exception e, int id) {
        presenter.onRefreshError();
      }

      @Override
      public void onResponse(String response, int id) {

        try {
          TicketListJson json = GsonUtils.fromJson(response, TicketListJson.class);
          presenter.onOrdersRefreshed(json.parameter);
        } catch (Exception e) {
          AppLogger.logError("refresh orderList is error");
          presenter.onRefreshError();
        }
      }
    });
  }

  @Override
  public void loadMoreOrders(String page, String maxRow) {
    Map<String, String> map = new WeakHashMap<>();
    // Same endpoint and parameters as loadOrders; only the callbacks differ, so the caller must
    // pass the next page number itself, for example 2 after a first load of page 1.
    map.put("iPage", page);
    map.put("iMaxRow", maxRow);

    request("api_load_member_order_list", true, map, new StringCallback() {
      @Override
      public void onError(Call call, Exception e, int id) {
        presenter.onLoadMoreError();
      }

      @Override
      public void onResponse(String response, int id) {

        try {
          TicketListJson json = GsonUtils.fromJson(response, TicketListJson.class);
          presenter.onMoreOrdersLoaded(json.parameter);
        } catch (Exception e) {
          AppLogger.logError("load more orderList is error");
          presenter.onLoadMoreError();
        }
      }
    });
  }
}
