/*
 * Declares what the tag presenter may show: a network-error state, or the tag list together with
 * its raw response text.
 */
package co.calribex.webapp.module.tag.contract;

import co.calribex.webapp.base.BaseView;
import co.calribex.webapp.entity.BigTag;

import java.util.List;

public class TagContract {

       public interface TagView extends BaseView{
            void showNetworkError();
            void showTags(List<BigTag> tags, String content);
        }
}
