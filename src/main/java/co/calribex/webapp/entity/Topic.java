/*
 * Holds a topic's id, title and picture as strings. toString wraps each value in quotes, so a null
 * value prints as 'null'.
 */
package co.calribex.webapp.entity;

import java.io.Serializable;

public class Topic implements Serializable {
    public String iID;
    public String sTitle;
    public String sPic;

    @Override
    public String toString() {
        return "Topic{" +
                "iID='" + iID + '\'' +
                ", sTitle='" + sTitle + '\'' +
                ", sPic='" + sPic + '\'' +
                '}';
    }
}
