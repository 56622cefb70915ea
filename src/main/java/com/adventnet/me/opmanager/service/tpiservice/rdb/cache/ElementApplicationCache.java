/*
 * Maps each element ID to the set of application IDs it has details in, using a concurrent map of
 * copy-on-write sets so lookups can iterate while writes go on.
 */
package com.adventnet.me.opmanager.service.tpiservice.rdb.cache;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The applications each element has details in, in the order they were added.
 */
public class ElementApplicationCache {

    private final Map<Long, Set<Long>> elementIDVsApplicationIDs = new ConcurrentHashMap<>();

    public void put(long elementID, long applicationID) {
        elementIDVsApplicationIDs.computeIfAbsent(elementID, k -> new CopyOnWriteArraySet<>()).add(applicationID);
    }

    public Set<Long> getApplications(long elementID) {
        // An unknown element gives an empty immutable set; a known element gives its live set, in
        // which later puts show up.
        return elementIDVsApplicationIDs.getOrDefault(elementID, Set.of());
    }

    public void removeElement(long elementID) {
        elementIDVsApplicationIDs.remove(elementID);
    }

    /**
     * The merged elements' applications pass to finalElementID.
     */
    public void mergeElements(long finalElementID, Set<Long> elementIDs) {
        for (Long elementID : elementIDs) {
            // Duplicates are dropped when the sets join. The merged IDs end with no entry, unless
            // one of them is finalElementID, which is removed and then rebuilt.
            Set<Long> applicationIDs = elementIDVsApplicationIDs.remove(elementID);
            if (applicationIDs != null) {
                applicationIDs.forEach(applicationID -> put(finalElementID, applicationID));
            }
        }
    }
}
