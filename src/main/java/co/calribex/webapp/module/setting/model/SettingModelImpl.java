/*
 * Settings model on top of BaseModel that holds the presenter passed in when the presenter builds
 * it.
 */
package co.calribex.webapp.module.setting.model;

import co.calribex.webapp.db.BaseModel;
import co.calribex.webapp.module.setting.presenter.SettingPresenter;

public class SettingModelImpl extends BaseModel implements SettingModel {

    private SettingPresenter presenter;

    public SettingModelImpl(SettingPresenter presenter){
        this.presenter = presenter;
    }

}
