/*
 * Callbacks a choice-list model reports to: each request kind has a success that carries the list
 * and an error that carries nothing.
 */
package co.calribex.webapp.module.choice.presenter;

import co.calribex.webapp.entity.Choice;

import java.util.List;

public interface ChoiceCallback {
    void onLoadSuccess(List<Choice> list);
    void onLoadError();
    void onLoadMoreError();
    void onLoadMoreSuccess(List<Choice> list);
    void onRefreshError();
    void onRefreshSuccess(List<Choice> list);
}
