package com.adventnet.me.opmanager.service.tpiservice.relationship.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The relationship types, each as a row of TYPE, INVERSE_ID and PRIORITY.
 */
public class RelationshipTypeCache {

    private final Map<Long, Map<String, Object>> typeIDVsType = new ConcurrentHashMap<>();

    public void put(Long id, String type, Long inverseId, Long priority) {
        Map<String, Object> row = new HashMap<>();
        row.put("TYPE", type);
        row.put("INVERSE_ID", inverseId);
        row.put("PRIORITY", priority);
        typeIDVsType.put(id, row);
    }

    /**
     * The type's row, or null.
     */
    public Map<String, Object> get(Long id) {
        return typeIDVsType.get(id);
    }
}
