/*
 * Sits between the tag fragment and the model. It forwards cache reads and writes straight to the
 * model, starts network loads, and turns the model's callbacks into loading, list or error calls
 * on the view. A load shows the loading indicator before the request, and both callbacks hide it
 * before showing their result.
 */
package co.calribex.webapp.module.tag.presenter;

import co.calribex.webapp.base.PresenterHolder;
import co.calribex.webapp.common.utils.DatabaseHelper;
import co.calribex.webapp.entity.BigTag;
import co.calribex.webapp.module.tag.contract.TagContract;
import co.calribex.webapp.module.tag.model.TagModel;
import co.calribex.webapp.module.tag.model.TagModelImpl;

import java.util.List;

/**
 * The inherited view field holds the attached view. Every view call is skipped while it is
 * null.
 */
public class TagPresenter extends PresenterHolder<TagContract.TagView> implements TagModelCallback {
    private TagModel model;
    public TagPresenter(){
        model=new TagModelImpl(this);
    }
    public void loadTags(){
        // Without an attached view, no request is made at all.
        if (view != null) {
            view.showLoading();
            model.requestTags();
        }
    }
    public void saveCache(DatabaseHelper database, String content, String cacheTime, boolean hasCache){
        model.saveCache(database,content,cacheTime,hasCache);
    }
    public List<BigTag> loadCache(DatabaseHelper database){
        // Loading is shown here but not hidden; the caller must hide it after using the returned
        // list.
        if (view != null) {
            view.showLoading();
        }
       return model.loadCache(database);
    }
    public boolean hasCache(DatabaseHelper database){
       return model.hasCache(database);
    }
    public boolean isCacheExpired(DatabaseHelper database){
        return model.isCacheExpired(database);
    }
    @Override
    public void onTagsLoaded(List<BigTag> bigTags,String content) {
        if(view!=null){
           view.hideLoading();
            view.showTags(bigTags,content);
        }
    }
    @Override
    public void onLoadFailed() {
        if(view!=null){
            view.hideLoading();
            view.showNetworkError();
        }
    }
}
