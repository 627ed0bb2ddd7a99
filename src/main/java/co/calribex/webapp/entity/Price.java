/*
 * Pairs a price string with an isSelected flag that defaults to false.
 */
package co.calribex.webapp.entity;

import java.io.Serializable;

public class Price implements Serializable {

    public String price;
    public boolean isSelected;
}
