/*
 * Settings presenter that holds its SettingView through PresenterHolder. On construction it
 * creates a SettingModelImpl and passes itself in, so model and presenter refer to each other from
 * the start.
 */
package co.calribex.webapp.module.setting.presenter;

import co.calribex.webapp.base.PresenterHolder;
import co.calribex.webapp.module.setting.contract.SettingView;
import co.calribex.webapp.module.setting.model.SettingModel;
import co.calribex.webapp.module.setting.model.SettingModelImpl;

public class SettingPresenterImpl extends PresenterHolder<SettingView> implements SettingPresenter {

    private SettingModel model;

    public SettingPresenterImpl(){
        model = new SettingModelImpl(this);
    }

}
