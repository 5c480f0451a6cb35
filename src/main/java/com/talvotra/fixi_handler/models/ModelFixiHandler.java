package com.talvotra.fixi_handler.models;

/** A handler of the department, as offered in the drop/reassign spinner. */
public class ModelFixiHandler {

    private int handlerID;
    private String handlerName;

    public int getHandlerID() { return handlerID; }
    public void setHandlerID(int handlerID) { this.handlerID = handlerID; }
    public String getHandlerName() { return handlerName; }
    public void setHandlerName(String handlerName) { this.handlerName = handlerName; }
}
