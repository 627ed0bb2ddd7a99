/*
 * Wraps one list of ThemeContent items, carried by ThemeJson as its parameter.
 */
package co.calribex.webapp.entity;

import java.io.Serializable;
import java.util.List;

public class Theme implements Serializable {
    public List<ThemeContent> list;
}
