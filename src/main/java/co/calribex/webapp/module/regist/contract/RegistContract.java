/*
 * Callbacks the registration screen receives: code sending, code checking and registration
 * outcomes, each reported as success, server status, or failure.
 */
package co.calribex.webapp.module.regist.contract;

import co.calribex.webapp.base.BaseView;

public class RegistContract {

    public interface RegistView extends BaseView {

        //获取验证码成功
        void showCodeSent();

        //获取验证码失败
        void showCodeError();

        //验证码错误
        void showVerifyError();

        //注册结果查询
        void showRegisterResult(String status, String statusId);

        //注册失败
        void showRegisterError();

        //验证码校验结果
        void showVerifyResult(String status);
    }
}
