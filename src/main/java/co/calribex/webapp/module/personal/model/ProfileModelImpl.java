/*
 * Sends the three profile requests through BaseModel.request and turns each HTTP outcome into
 * exactly one ProfileCallback call. Every method builds a small parameter map, names the endpoint
 * and passes an anonymous StringCallback whose onResponse forwards to a local onSuccess. onSuccess
 * parses the body where a result is needed and reports parse failures on the same error path as a
 * transport failure from onError. The callback target is fixed at construction and shared by all
 * three requests.
 */
package co.calribex.webapp.module.personal.model;

import co.calribex.webapp.common.utils.AppLogger;
import co.calribex.webapp.common.utils.GsonUtils;
import co.calribex.webapp.db.BaseModel;
import co.calribex.webapp.db.okHttpUtils.callback.StringCallback;
import co.calribex.webapp.entity.UpdateUserJson;
import co.calribex.webapp.entity.json.JsonBaseModel;
import co.calribex.webapp.module.personal.presenter.ProfileCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class ProfileModelImpl extends BaseModel implements ProfileModel {

    /**
     * Receives every result; set once in the constructor and never replaced.
     */
    private ProfileCallback presenter;

    public ProfileModelImpl(ProfileCallback presenter) {
        this.presenter = presenter;
    }

    @Override
    public void updateProfile(String type, String value) {
        // One entry keyed by the field name, e.g. type "sFirstName" with value v sends
        // {sFirstName=v}, so only one field changes per call.
        Map<String, String> params = new HashMap<>();
        params.put(type, value);
        request("api_update_member_profile", true, params, new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                onSuccess(response, id);
            }

            // Called only from onResponse. A parse failure is reported as an update error.
            public void onSuccess(String response, int id) {
                try {
                    UpdateUserJson json = GsonUtils.fromJson(response, UpdateUserJson.class);
                    presenter.onProfileUpdated(json);
                } catch (Exception e) {
                    AppLogger.logError("update user info is error");
                    presenter.onUpdateError();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                presenter.onUpdateError();
            }
        });

    }

    @Override
    public void sendIdentifyCode(String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("phone_number", phone);
        // Unlike updateProfile this calls the three-argument request overload.
        request("api_send_identify_code", params, new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                onSuccess(response, id);
            }

            // The body is not read: any successful response counts as sent, and the try only
            // guards the presenter call, which gets no error callback if it throws.
            public void onSuccess(String response, int id) {
                try {
                    presenter.onCodeSent();
                } catch (Exception e) {
                    AppLogger.logError("get valid code is error");
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                presenter.onSendCodeError();
            }
        });

    }

    @Override
    public void validateIdentifyCode(String phone, String code) {
        Map<String, String> params = new HashMap<>();
        params.put("phone_number", phone);
        params.put("code", code);
        request("api_validate_identify_code", params, new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                onSuccess(response, id);
            }

            // A parse failure is reported as a validation error.
            public void onSuccess(String response, int id) {
                try {
                    JsonBaseModel model = GsonUtils.fromJson(response, JsonBaseModel.class);
                    // The status string is passed on unchanged; the view decides what counts as
                    // valid.
                    presenter.onCodeValidated(model.status);
                } catch (Exception e) {
                    AppLogger.logError("valid code is error");
                    presenter.onValidateCodeError();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                presenter.onValidateCodeError();
            }
        });

    }
}
