/*
 * Callback that receives the position of a photo to browse.
 */
package co.calribex.webapp.common.callback;

public interface PhotoBrowseListener {

    void onBrowsePhoto(int position);
}
