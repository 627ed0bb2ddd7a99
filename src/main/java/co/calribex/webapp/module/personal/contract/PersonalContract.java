package co.calribex.webapp.module.personal.contract;

import co.calribex.webapp.base.BaseView;
import co.calribex.webapp.entity.UpdateUserJson;

/**
 * Groups the view interface for profile editing and phone-code verification screens.
 */
public class PersonalContract {

    /**
     * ProfilePresenter calls these only while a view is attached, and may call them after a
     * network response arrives.
     */
    public interface PersonalView extends BaseView {
        /**
         * show send code error
         */
        void showSendCodeError();

        /**
         * show code sent
         */
        void showCodeSent();

        /**
         * show validate result
         */
        void showValidateResult(String result);

        /**
         * show validate code error
         */
        void showValidateCodeError();

        void showUpdateSuccess(UpdateUserJson json);

        void showUpdateError();
    }

}
