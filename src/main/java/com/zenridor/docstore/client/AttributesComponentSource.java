/*
 * Serves as the source of attribute names for the attribute picker, asking the REST client and
 * passing along the used flag fixed at construction.
 */
package com.zenridor.docstore.client;

import com.zenridor.docstore.client.gui.AttributesComponent;

import java.util.ArrayList;

/**
 * Supplies attribute names for an AttributesComponent from the REST service.
 */
public class AttributesComponentSource {

    private boolean used;

    public AttributesComponentSource(boolean used) {
        this.used = used;
    }

    /**
     * attrName is not consulted; the list comes from a server query built from the pairs already
     * selected.
     */
    public ArrayList<String> getAttributes(String attrName, ArrayList<AttributesComponent.AttrValue> selected) {
        return RestClient.getInstance().getAttributes(selected, used).attributes;
    }

    public ArrayList<String> getValues(String attrName) {
        return new ArrayList<>();
    }
}
