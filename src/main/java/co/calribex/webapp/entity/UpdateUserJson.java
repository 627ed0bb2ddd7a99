package co.calribex.webapp.entity;

import co.calribex.webapp.entity.json.JsonBaseModel;

import java.util.List;

public class UpdateUserJson extends JsonBaseModel{
    /**
     * Raw List with no element type; each element must be cast by the caller.
     */
    public List parameter;
}
