package com.adventnet.me.opmanager.service.tpiservice.rdb;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;

/**
 * A relationship from a parent element to a child element. The relationship ID is -1 until the
 * relationship is stored.
 */
public class ITOMRelationship {

    private final ITOMElement parentElement;
    private final ITOMElement childElement;
    private final RDBConstants.ITOMRelationshipType relationshipType;
    private final String connectedVia;
    private long relationshipID = -1;

    public ITOMRelationship(ITOMElement parentElement, ITOMElement childElement, RDBConstants.ITOMRelationshipType relationshipType, String connectedVia) {
        this.parentElement = parentElement;
        this.childElement = childElement;
        this.relationshipType = relationshipType;
        this.connectedVia = connectedVia;
    }

    public ITOMElement getParentElement() {
        return parentElement;
    }

    public ITOMElement getChildElement() {
        return childElement;
    }

    public RDBConstants.ITOMRelationshipType getRelationshipType() {
        return relationshipType;
    }

    public String getConnectedVia() {
        return connectedVia;
    }

    public long getRelationshipID() {
        return relationshipID;
    }

    public void setRelationshipID(long relationshipID) {
        this.relationshipID = relationshipID;
    }

    /**
     * True when the type names the relationship from the child's side.
     */
    public boolean isInverseRelation() {
        return relationshipType.isInverse();
    }
}
