/*
 * Wraps a single sProfilePicture string so it can be Java-serialized.
 */
package co.calribex.webapp.entity;

import java.io.Serializable;

public class Avatar implements Serializable {
    public String sProfilePicture;
}
