/*
 * Records which elements belong to each category and the modules each membership is mapped in,
 * nested as category ID to element ID to module IDs. put creates the nested entries on demand.
 * Removals and merges drop or move an element's entries across all categories, and
 * getCategoriesAndModulesToBeMapped reports what a merge would add. Concurrent maps and
 * copy-on-write sets let readers iterate while other threads write.
 */
package com.adventnet.me.opmanager.service.tpiservice.rdb.cache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Category mappings: for each category its elements, and per element the modules it is mapped
 * in.
 */
public class CategoryVsElementsCache {

    private final Map<Long, Map<Long, Set<Long>>> categoryIDVsElementModules = new ConcurrentHashMap<>();

    public void put(long categoryID, long elementID, long moduleID) {
        // computeIfAbsent creates any missing level, so the first put for a category creates both
        // maps; putting the same module twice keeps one copy.
        categoryIDVsElementModules.computeIfAbsent(categoryID, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(elementID, k -> new CopyOnWriteArraySet<>()).add(moduleID);
    }

    public Set<Long> getElements(long categoryID) {
        // Returns the category's live key set, or an empty immutable set for an unknown category.
        return categoryIDVsElementModules.getOrDefault(categoryID, Map.of()).keySet();
    }

    public boolean isModuleMapped(long categoryID, long elementID, long moduleID) {
        return categoryIDVsElementModules.getOrDefault(categoryID, Map.of()).getOrDefault(elementID, Set.of()).contains(moduleID);
    }

    /**
     * Per category, the modules that the merged elements are mapped in and finalElementID is not
     * yet.
     */
    public Map<Long, Set<Long>> getCategoriesAndModulesToBeMapped(long finalElementID, Set<Long> elementIDs) {
        Map<Long, Set<Long>> toBeMapped = new HashMap<>();
        categoryIDVsElementModules.forEach((categoryID, elementModules) -> {
            Set<Long> modules = new HashSet<>();
            for (Long elementID : elementIDs) {
                // Example: merged elements 7 and 8 are mapped in modules {1, 2} and {2, 3}, and
                // the final element in {2}; the union {1, 2, 3} minus {2} leaves {1, 3} for that
                // category.
                modules.addAll(elementModules.getOrDefault(elementID, Set.of()));
            }
            modules.removeAll(elementModules.getOrDefault(finalElementID, Set.of()));
            // Categories with nothing to add are left out, so an empty result means no new mapping
            // is needed.
            if (!modules.isEmpty()) {
                toBeMapped.put(categoryID, modules);
            }
        });
        return toBeMapped;
    }

    public void removeElement(long elementID) {
        // Categories whose maps become empty stay in place; getElements then returns an empty set
        // for them.
        categoryIDVsElementModules.values().forEach(elementModules -> elementModules.remove(elementID));
    }

    /**
     * The merged elements' categories and modules pass to finalElementID.
     */
    public void mergeElements(long finalElementID, Set<Long> elementIDs) {
        categoryIDVsElementModules.forEach((categoryID, elementModules) -> {
            for (Long elementID : elementIDs) {
                // remove takes the element out and returns its modules in one step, and put adds
                // them under finalElementID, skipping modules it already has. If finalElementID is
                // among elementIDs, its own entry is removed and then rebuilt the same way.
                Set<Long> modules = elementModules.remove(elementID);
                if (modules != null) {
                    modules.forEach(moduleID -> put(categoryID, finalElementID, moduleID));
                }
            }
        });
    }
}
