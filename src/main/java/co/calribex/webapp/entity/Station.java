/*
 * Holds one record of five string fields and prints them quoted through toString.
 */
package co.calribex.webapp.entity;

import java.io.Serializable;

public class Station implements Serializable {

    /**
     * iMID	int	商家id
     sShopName	string	店名
     sShopAddress	string	地址
     */

    public String iMID;
    public String sShopName;
    public String sShopAddress;
    /**
     * sShopAddressLng and sShopAddressLat are plain strings, so any numeric use needs parsing by
     * the reader.
     */
    public String sShopAddressLng;
    public String sShopAddressLat;

    @Override
    public String toString() {
        return "Station{" +
                "iMID='" + iMID + '\'' +
                ", sShopName='" + sShopName + '\'' +
                ", sShopAddress='" + sShopAddress + '\'' +
                ", sShopAddressLng='" + sShopAddressLng + '\'' +
                ", sShopAddressLat='" + sShopAddressLat + '\'' +
                '}';
    }
}
