/*
 * View contract for the settings screen; adds nothing beyond BaseView.
 */
package co.calribex.webapp.module.setting.contract;

import co.calribex.webapp.base.BaseView;

public interface SettingView extends BaseView {

}
