/*
 * Callback that receives the position of a clicked item.
 */
package co.calribex.webapp.common.callback;

public interface ItemClickListener {

    void onItemClick(int position);
}
