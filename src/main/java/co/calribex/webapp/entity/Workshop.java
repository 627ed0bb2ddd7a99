/*
 * Wraps a single Talent profile, exposed as the user field.
 */
package co.calribex.webapp.entity;

import java.io.Serializable;

public class Workshop implements Serializable {
    public Talent user;
}
