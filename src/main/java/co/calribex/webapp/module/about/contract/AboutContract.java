package co.calribex.webapp.module.about.contract;

import co.calribex.webapp.base.BaseView;

/**
 * 关于
 */

public class AboutContract {

    //view
    public interface AboutView extends BaseView{

        //网络错误
        void showNetworkError();

        //填充数据
        void showContent(String text);
    }
}
