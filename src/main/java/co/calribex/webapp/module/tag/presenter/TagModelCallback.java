/*
 * Receives the outcome of a tag request: the parsed tags with their raw text, or a failure.
 */
package co.calribex.webapp.module.tag.presenter;

import co.calribex.webapp.entity.BigTag;

import java.util.List;

public interface TagModelCallback {
    void onTagsLoaded(List<BigTag> bigTags, String content);
    void onLoadFailed();
}
