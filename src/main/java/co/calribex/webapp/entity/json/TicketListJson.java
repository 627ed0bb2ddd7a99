/*
 * Extends JsonBaseModel with a list of Ticket objects as its parameter.
 */
package co.calribex.webapp.entity.json;

import co.calribex.webapp.entity.Ticket;

import java.util.List;

public class TicketListJson extends JsonBaseModel {
    public List<Ticket> parameter;
}
