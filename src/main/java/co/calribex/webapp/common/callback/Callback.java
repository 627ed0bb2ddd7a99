package co.calribex.webapp.common.callback;

/**
 * Action the host activity runs for its fragments (switch to the home tab).
 */
public interface Callback {

    void run();
}
