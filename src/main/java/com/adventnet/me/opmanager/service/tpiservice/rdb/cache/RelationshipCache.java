/*
 * Keeps two maps in step: the "source_destination" text to the relationship ID, and the reverse.
 * put writes both maps; each remove path clears both sides, one by key and the other by scanning
 * values.
 */
package com.adventnet.me.opmanager.service.tpiservice.rdb.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Relationships by their "source_destination" text, for example "12_40", and back.
 */
public class RelationshipCache {

    private final Map<String, Long> parentChildVsRelationshipID = new ConcurrentHashMap<>();
    private final Map<Long, String> relationshipIDVsParentChild = new ConcurrentHashMap<>();

    public void put(long source, long destination, long relationshipID) {
        // Both maps get the same text built from the two IDs, so put(3, 8, 21) stores "3_8" to 21
        // and 21 to "3_8". A later put(3, 8, 22) overwrites the forward entry, while 21 to "3_8"
        // stays in the reverse map.
        parentChildVsRelationshipID.put(source + "_" + destination, relationshipID);
        relationshipIDVsParentChild.put(relationshipID, source + "_" + destination);
    }

    public Long getRelationshipID(String parentChild) {
        return parentChildVsRelationshipID.get(parentChild);
    }

    public String getParentChildDetails(long relationshipID) {
        return relationshipIDVsParentChild.get(relationshipID);
    }

    /**
     * A copy of the relationship ID to "source_destination" map.
     */
    public Map<Long, String> getRelationshipIdToParentChildMap() {
        return new HashMap<>(relationshipIDVsParentChild);
    }

    public void removeRelationship(long relationshipID) {
        relationshipIDVsParentChild.remove(relationshipID);
        // The forward map is keyed by text, so the ID is found by scanning its values, and every
        // text pointing at the ID goes.
        parentChildVsRelationshipID.values().removeIf(id -> id == relationshipID);
    }

    public void removeRelationship(String parentChild) {
        Long relationshipID = parentChildVsRelationshipID.remove(parentChild);
        if (relationshipID != null) {
            // The two-argument remove drops the reverse entry only while it still holds this same
            // text.
            relationshipIDVsParentChild.remove(relationshipID, parentChild);
        }
    }

    /**
     * Drops every relationship with the element on either side.
     */
    public void removeElement(long elementID) {
        for (String parentChild : parentChildVsRelationshipID.keySet()) {
            // Keys come from put as two longs joined by "_", so the split yields two numeric
            // parts, even for a negative ID such as "-1_5". Removing while iterating the key set
            // is allowed on a ConcurrentHashMap.
            String[] elements = parentChild.split("_");
            if (Long.parseLong(elements[0]) == elementID || Long.parseLong(elements[1]) == elementID) {
                removeRelationship(parentChild);
            }
        }
    }
}
