/*
 * Holds one message record as strings, plus a boolean isSending that stays false unless code sets
 * it.
 */
package co.calribex.webapp.entity;

import java.io.Serializable;

public class Chat implements Serializable {
    public String type;
    public String iLID;
    public String iOtherMID;
    public String sMessage;
    public String iStatus;
    public String dtCreate;
    public String iGoalRead;
    public String sFirstName;
    public String sLastName;
    public String sEmail;
    public String sProfilePicture;
    public boolean isSending;
}
