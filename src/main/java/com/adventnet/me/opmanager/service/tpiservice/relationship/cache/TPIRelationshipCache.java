package com.adventnet.me.opmanager.service.tpiservice.relationship.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per integrated product, each relationship's type and its ID on that product's side, as
 * "relationshipTypeId_tpiRelationshipId".
 */
public class TPIRelationshipCache {

    private final Map<Long, Map<Long, String>> tpiIDVsRelationshipMapping = new ConcurrentHashMap<>();

    public void put(Long tpiID, Long relationshipID, Long relationshipTypeID, Long tpiRelationshipID) {
        tpiIDVsRelationshipMapping.computeIfAbsent(tpiID, k -> new ConcurrentHashMap<>()).put(relationshipID, relationshipTypeID + "_" + tpiRelationshipID);
    }

    public void removeRelationship(Long tpiID, Long relationshipID) {
        tpiIDVsRelationshipMapping.getOrDefault(tpiID, new ConcurrentHashMap<>()).remove(relationshipID);
    }

    /**
     * The product's relationship ID to "relationshipTypeId_tpiRelationshipId" map, empty when
     * there is none.
     */
    public Map<Long, String> get(Long tpiID) {
        return tpiIDVsRelationshipMapping.getOrDefault(tpiID, Map.of());
    }
}
