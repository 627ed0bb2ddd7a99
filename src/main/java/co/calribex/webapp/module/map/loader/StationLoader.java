/*
 * Starts a station lookup around a latitude and longitude, both given as strings.
 */
package co.calribex.webapp.module.map.loader;

public interface StationLoader {

    void loadStations(String lat, String lng);
}
