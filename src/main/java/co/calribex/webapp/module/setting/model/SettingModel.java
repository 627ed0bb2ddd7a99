/*
 * Model contract for the settings screen; it declares no operations.
 */
package co.calribex.webapp.module.setting.model;

public interface SettingModel {


}
