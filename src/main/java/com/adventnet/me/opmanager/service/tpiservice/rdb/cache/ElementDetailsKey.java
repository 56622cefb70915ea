/*
 * Immutable key made of an element ID, an application ID and a resource ID, with equality over all
 * three. ElementDetailsCache therefore groups entries by the exact triple, so one element under
 * two resource IDs in one application gets two separate keys.
 */
package com.adventnet.me.opmanager.service.tpiservice.rdb.cache;

import java.util.Objects;

/**
 * An element's resource ID in one application, the key of ElementDetailsCache.
 */
public class ElementDetailsKey {

    private final long elementID;
    private final long applicationID;
    private final String appUniqueId;

    public ElementDetailsKey(long elementID, long applicationID, String appUniqueId) {
        this.elementID = elementID;
        this.applicationID = applicationID;
        this.appUniqueId = appUniqueId;
    }

    public long getElementID() {
        return elementID;
    }

    public long getApplicationID() {
        return applicationID;
    }

    public String getAppUniqueId() {
        return appUniqueId;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ElementDetailsKey)) {
            return false;
        }
        ElementDetailsKey key = (ElementDetailsKey) other;
        // A null resource ID equals only another null one, through Objects.equals. hashCode hashes
        // the same three fields, so equal keys always share a bucket.
        return elementID == key.elementID && applicationID == key.applicationID && Objects.equals(appUniqueId, key.appUniqueId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(elementID, applicationID, appUniqueId);
    }
}
