/*
 * Sends the three registration requests through the inherited request method, each with a form map
 * and a StringCallback. Every reply or error becomes one call on the RegistPresenterCallback given
 * in the constructor. Transport errors go to the matching failure callback, and replies are parsed
 * with GsonUtils where a status is needed.
 */
package co.calribex.webapp.module.regist.model;

import co.calribex.webapp.common.utils.AppLogger;
import co.calribex.webapp.common.utils.GsonUtils;
import co.calribex.webapp.db.BaseModel;
import co.calribex.webapp.db.okHttpUtils.callback.StringCallback;
import co.calribex.webapp.entity.json.JsonBaseModel;
import co.calribex.webapp.entity.json.UserByPhoneJson;
import co.calribex.webapp.entity.json.UserByPhoneObjJson;
import co.calribex.webapp.module.regist.presenter.RegistPresenterCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class RegistModelImpl extends BaseModel implements RegistModel {

    private RegistPresenterCallback presenter;

    public RegistModelImpl(RegistPresenterCallback presenter) {
        this.presenter = presenter;
    }

    @Override
    public void requestCode(String phone) {
        Map<String,String> map = new HashMap<>();
        map.put("phone_number",phone);
        request("api_send_identify_code", map, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                presenter.onCodeRequestFailed();
            }

            @Override
            public void onResponse(String response, int id) {
                // The reply body is not read: any response counts as the code having been sent.
                try {
                    presenter.onCodeRequested();
                }catch (Exception ex){
                    AppLogger.logError("get valid code is error");
                }
            }
        });
    }

    @Override
    public void verifyCode(String phone, String code) {
        Map<String,String> map = new HashMap<>();
        map.put("phone_number",phone);
        map.put("code",code);
        request("api_validate_identify_code", map, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                presenter.onVerifyFailed();
            }

            @Override
            public void onResponse(String response, int id) {
                // Only the status field is passed on, and the view decides what it means. If
                // parsing throws, only a log line is written and the presenter gets no call.
                try {
                    JsonBaseModel jsonBaseModel = GsonUtils.fromJson(response,JsonBaseModel.class);
                    presenter.onVerifyResult(jsonBaseModel.status);
                }catch (Exception ex){
                    AppLogger.logError("valid code is error");
                }
            }
        });
    }

    @Override
    public void register(String phone, String password) {
        HashMap<String,String> map = new HashMap<>();
        map.put("sPhone",phone);
        map.put("sPassword",password);
        request("api_register_member", map, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                presenter.onRegisterFailed();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    // The reply is first read as UserByPhoneObjJson. Only when its status is
                    // "fail" are its status and status_id used; otherwise the same text is parsed
                    // again as UserByPhoneJson and that object's fields are passed.
                    UserByPhoneObjJson statusJson = GsonUtils.fromJson(response,UserByPhoneObjJson.class);
                    // Calling equals on the literal keeps a null status from throwing.
                    if ("fail".equals(statusJson.status)){
                        presenter.onRegisterResult(statusJson.status, statusJson.status_id);
                    }else {
                        UserByPhoneJson userJson = GsonUtils.fromJson(response,UserByPhoneJson.class);
                        presenter.onRegisterResult(userJson.status, userJson.status_id);
                    }
                }catch (Exception ex){
                    // The catch also covers exceptions thrown inside onRegisterResult, so those
                    // too end in onRegisterFailed.
                    AppLogger.logError("regist is error");
                    presenter.onRegisterFailed();
                }
            }
        });
    }
}
