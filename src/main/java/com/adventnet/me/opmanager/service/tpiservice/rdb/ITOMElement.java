/*
 * Carries one reported element to the DAO: its type, owning application, category, names,
 * free-text details and table name, all fixed at construction. The element ID is the only field
 * that changes, from -1 to the stored ID through setElementID, so callers that hold the same
 * instance read the stored ID afterwards. RDBDataStore turns the enum fields into database IDs.
 */
package com.adventnet.me.opmanager.service.tpiservice.rdb;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;

import java.util.Set;

/**
 * An element (device, VM or application) as one application reports it. The element ID is -1
 * until the element is stored.
 */
public class ITOMElement {

    private final RDBConstants.ITOMElementType type;
    private final RDBConstants.ITOMApplication applicationName;
    private final RDBConstants.ElementCategory elementCategory;
    private final String resourceID;
    private final String elementName;
    /**
     * Kept as passed, not copied; null when the element goes by elementName.
     */
    private final Set<String> elementUniqueNameSet;
    private final String additionalInfo;
    private final String tableName;
    /**
     * -1 marks an element that has not been stored yet.
     */
    private long elementID = -1;

    /**
     * elementName is the element's single name, or null to use elementUniqueNameSet.
     */
    public ITOMElement(RDBConstants.ITOMElementType type, RDBConstants.ITOMApplication applicationName, RDBConstants.ElementCategory elementCategory,
            String resourceID, String elementName, Set<String> elementUniqueNameSet, String additionalInfo, String tableName) {
        this.type = type;
        this.applicationName = applicationName;
        this.elementCategory = elementCategory;
        this.resourceID = resourceID;
        this.elementName = elementName;
        this.elementUniqueNameSet = elementUniqueNameSet;
        this.additionalInfo = additionalInfo;
        this.tableName = tableName;
    }

    public RDBConstants.ITOMElementType getType() {
        return type;
    }

    public long getElementID() {
        return elementID;
    }

    public void setElementID(long elementID) {
        this.elementID = elementID;
    }

    public RDBConstants.ITOMApplication getApplicationName() {
        return applicationName;
    }

    public RDBConstants.ElementCategory getElementCategory() {
        return elementCategory;
    }

    public String getResourceID() {
        return resourceID;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public String getTableName() {
        return tableName;
    }

    public String getElementName() {
        return elementName;
    }

    public Set<String> getElementUniqueNameSet() {
        return elementUniqueNameSet;
    }
}
