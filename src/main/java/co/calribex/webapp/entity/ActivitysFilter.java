/*
 * Pairs an iEFID with an sName as public strings and prints both quoted for logging.
 */
package co.calribex.webapp.entity;

public class ActivitysFilter {


    public String iEFID;
    public String sName;

    @Override
    public String toString() {
        return "ActivitysFilter{" +
                "iEFID='" + iEFID + '\'' +
                ", sName='" + sName + '\'' +
                '}';
    }
}
