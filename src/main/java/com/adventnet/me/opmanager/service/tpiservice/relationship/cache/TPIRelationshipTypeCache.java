package com.adventnet.me.opmanager.service.tpiservice.relationship.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per integrated product, each relationship type's type ID and inverse ID on that product's side,
 * as "tpiTypeId_tpiInverseId".
 */
public class TPIRelationshipTypeCache {

    private final Map<Long, Map<Long, String>> tpiIDVsTypeMapping = new ConcurrentHashMap<>();

    public void put(Long tpiID, long opmTypeID, String tpiTypeID, String tpiInverseID) {
        tpiIDVsTypeMapping.computeIfAbsent(tpiID, k -> new ConcurrentHashMap<>()).put(opmTypeID, tpiTypeID + "_" + tpiInverseID);
    }

    /**
     * The product's type ID to "tpiTypeId_tpiInverseId" map, empty when there is none.
     */
    public Map<Long, String> get(Long tpiID) {
        return tpiIDVsTypeMapping.getOrDefault(tpiID, Map.of());
    }
}
