/*
 * Maps each relationship ID to the set of module IDs it is mapped in. A set is created on first
 * put and its entry is dropped once it is empty, so isRelationshipPresent means mapped in at least
 * one module.
 */
package com.adventnet.me.opmanager.service.tpiservice.rdb.cache;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The modules each relationship is mapped in.
 */
public class RelationshipVsModulesCache {

    private final Map<Long, Set<Long>> relationshipIDVsModuleIDs = new ConcurrentHashMap<>();

    public void put(long relationshipID, long moduleID) {
        relationshipIDVsModuleIDs.computeIfAbsent(relationshipID, k -> new CopyOnWriteArraySet<>()).add(moduleID);
    }

    public Set<Long> getModules(long relationshipID) {
        // Returns the cache's live set, or an immutable empty set for an unknown ID.
        return relationshipIDVsModuleIDs.getOrDefault(relationshipID, Set.of());
    }

    public boolean isRelationshipPresent(long relationshipID) {
        return relationshipIDVsModuleIDs.containsKey(relationshipID);
    }

    /**
     * A relationship left with no module is dropped.
     */
    public void removeModule(long relationshipID, long moduleID) {
        Set<Long> modules = relationshipIDVsModuleIDs.get(relationshipID);
        if (modules != null) {
            modules.remove(moduleID);
            // The conditional remove succeeds only when the set is now empty, because set equality
            // compares contents; a set still holding modules stays.
            relationshipIDVsModuleIDs.remove(relationshipID, Set.of());
        }
    }

    /**
     * fromID's modules pass to intoID.
     */
    public void mergeRelationships(long fromID, long intoID) {
        // fromID is removed first, so it is gone even if it had no set. Each module then goes
        // through put, so a module intoID already has is not doubled.
        Set<Long> modules = relationshipIDVsModuleIDs.remove(fromID);
        if (modules != null) {
            modules.forEach(moduleID -> put(intoID, moduleID));
        }
    }
}
