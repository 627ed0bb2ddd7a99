package co.calribex.webapp.module.about.model;

/**
 * Implementations report the result through a callback, since loadAbout returns nothing.
 */
public interface AboutModel {

    //get about html text
    void loadAbout();
}
