/*
 * Callbacks the avatar upload reports to the view: upload progress as an int, the parsed success
 * response, or failure.
 */
package co.calribex.webapp.module.avatar.contract;

import co.calribex.webapp.base.BaseView;
import co.calribex.webapp.entity.json.AvatarSuccessJson;

public class AvatarContract {

    public interface AvatarView extends BaseView{

        void onUploadProgress(int progress);

        void onUploadSuccess(AvatarSuccessJson avatarSuccessJson);

        void onUploadFailed();

    }

}
