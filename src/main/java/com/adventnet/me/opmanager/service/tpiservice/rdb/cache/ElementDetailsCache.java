package com.adventnet.me.opmanager.service.tpiservice.rdb.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Element details: for each element, application and resource ID, the categories it is in and
 * the modules mapped under each category.
 */
public class ElementDetailsCache {

    private final Map<ElementDetailsKey, Map<Long, Set<Long>>> keyVsCategoryModules = new ConcurrentHashMap<>();

    public void put(ElementDetailsKey key, long categoryID, long moduleID) {
        keyVsCategoryModules.computeIfAbsent(key, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(categoryID, k -> new CopyOnWriteArraySet<>()).add(moduleID);
    }

    public boolean containsKey(ElementDetailsKey key) {
        return keyVsCategoryModules.containsKey(key);
    }

    /**
     * The cache's own category to modules map for the key, or null.
     */
    public Map<Long, Set<Long>> getMappings(ElementDetailsKey key) {
        return keyVsCategoryModules.get(key);
    }

    /**
     * A category left with no module, and a key left with no category, are dropped.
     */
    public void removeModule(ElementDetailsKey key, long categoryID, long moduleID) {
        Map<Long, Set<Long>> mappings = keyVsCategoryModules.get(key);
        if (mappings != null && mappings.containsKey(categoryID)) {
            mappings.get(categoryID).remove(moduleID);
            mappings.remove(categoryID, Set.of());
            keyVsCategoryModules.remove(key, Map.of());
        }
    }

    /**
     * Drops every category of the key but categoryID.
     */
    public void cleanUpCategory(ElementDetailsKey key, long categoryID) {
        keyVsCategoryModules.getOrDefault(key, new HashMap<>()).keySet().removeIf(category -> category != categoryID);
    }

    /**
     * The element's resource ID in the application, or null.
     */
    public String getAppUniqueId(long elementID, long applicationID) {
        for (ElementDetailsKey key : keyVsCategoryModules.keySet()) {
            if (key.getElementID() == elementID && key.getApplicationID() == applicationID) {
                return key.getAppUniqueId();
            }
        }
        return null;
    }

    public void removeElement(long elementID) {
        keyVsCategoryModules.keySet().removeIf(key -> key.getElementID() == elementID);
    }

    /**
     * The merged elements' details, with their categories and modules, pass to finalElementID.
     */
    public void mergeElements(long finalElementID, Set<Long> elementIDs) {
        for (ElementDetailsKey key : keyVsCategoryModules.keySet()) {
            if (elementIDs.contains(key.getElementID())) {
                ElementDetailsKey finalKey = new ElementDetailsKey(finalElementID, key.getApplicationID(), key.getAppUniqueId());
                keyVsCategoryModules.remove(key).forEach((categoryID, modules) -> modules.forEach(moduleID -> put(finalKey, categoryID, moduleID)));
            }
        }
    }
}
