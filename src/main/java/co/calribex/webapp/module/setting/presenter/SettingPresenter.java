/*
 * Presenter contract for the settings screen; it declares no methods.
 */
package co.calribex.webapp.module.setting.presenter;

public interface SettingPresenter {

}
