package com.adventnet.me.opmanager.service.tpiservice.rdb.cache;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Element names: for each name the element that last took it, and per element the modules each
 * of its names is mapped in.
 */
public class ElementCache {

    private final Map<ElementInfo, Long> nameVsElementID = new ConcurrentHashMap<>();
    private final Map<Long, Map<ElementInfo, Set<Long>>> elementIDVsNameModules = new ConcurrentHashMap<>();

    public void put(ElementInfo elementInfo, long elementID, long moduleID) {
        nameVsElementID.put(elementInfo, elementID);
        elementIDVsNameModules.computeIfAbsent(elementID, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(elementInfo, k -> new CopyOnWriteArraySet<>()).add(moduleID);
    }

    /**
     * The element that last took the name, or null.
     */
    public Long get(ElementInfo elementInfo) {
        return nameVsElementID.get(elementInfo);
    }

    /**
     * A new set of the names the element has in the module.
     */
    public Set<String> getUniqueIdentifierValues(long elementID, long moduleID) {
        Set<String> names = new HashSet<>();
        elementIDVsNameModules.getOrDefault(elementID, Map.of()).forEach((info, modules) -> {
            if (modules.contains(moduleID)) {
                names.add(info.getName());
            }
        });
        return names;
    }

    public boolean isModuleMapped(ElementInfo elementInfo, long elementID, long moduleID) {
        return elementIDVsNameModules.getOrDefault(elementID, Map.of()).getOrDefault(elementInfo, Set.of()).contains(moduleID);
    }

    /**
     * The modules the name is mapped in, by any element.
     */
    public Set<Long> getModuleMappings(String name, RDBConstants.UniqueIdentifier type) {
        ElementInfo elementInfo = new ElementInfo(name, type);
        Set<Long> modules = new HashSet<>();
        for (Map<ElementInfo, Set<Long>> nameModules : elementIDVsNameModules.values()) {
            modules.addAll(nameModules.getOrDefault(elementInfo, Set.of()));
        }
        return modules;
    }

    /**
     * Unmaps the element's name from the module. A name left in no module of the element is
     * dropped from it.
     */
    public void removeModuleMapping(ElementInfo elementInfo, long elementID, long moduleID) {
        Map<ElementInfo, Set<Long>> nameModules = elementIDVsNameModules.getOrDefault(elementID, Map.of());
        Set<Long> modules = nameModules.get(elementInfo);
        if (modules != null) {
            modules.remove(moduleID);
            if (modules.isEmpty()) {
                nameModules.remove(elementInfo);
                nameVsElementID.remove(elementInfo, elementID);
            }
        }
    }

    /**
     * Drops the name from every element.
     */
    public void removeElement(ElementInfo elementInfo) {
        nameVsElementID.remove(elementInfo);
        elementIDVsNameModules.values().forEach(nameModules -> nameModules.remove(elementInfo));
    }

    /**
     * Drops every name of the element.
     */
    public void removeElement(Long elementID) {
        elementIDVsNameModules.remove(elementID);
        nameVsElementID.values().removeIf(elementID::equals);
    }

    /**
     * The merged elements' names, with their modules, pass to finalElementID.
     */
    public void mergeElements(long finalElementID, Set<Long> elementIDs) {
        for (Long elementID : elementIDs) {
            Map<ElementInfo, Set<Long>> nameModules = elementIDVsNameModules.remove(elementID);
            if (nameModules != null) {
                nameModules.forEach((info, modules) -> modules.forEach(moduleID -> put(info, finalElementID, moduleID)));
            }
            nameVsElementID.replaceAll((info, id) -> id.equals(elementID) ? finalElementID : id);
        }
    }
}
