/*
 * View side of the event detail screen. Each model operation has a success method and an error
 * method, and collection results pass the server's status string through unchanged.
 */
package co.calribex.webapp.module.activity.contract;

import co.calribex.webapp.base.BaseView;
import co.calribex.webapp.entity.Activitys;

public class ActivityContract {

    public interface ActivityView extends BaseView{

        void loadActivitySuccess(Activitys activitys);
        void loadActivityError();

        void refreshActivitySuccess(Activitys activitys);
        void refreshActivityError();//refresh an activity

        void addCollectionSuccess(String status);
        void addCollectionError();//collection

        void removeCollectionSuccess(String status);
        void removeCollectionError();//collection
    }
}
