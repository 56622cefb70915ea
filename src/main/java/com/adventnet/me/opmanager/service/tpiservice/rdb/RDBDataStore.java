/*
 * Caches the reference tables that map the relationship store's enums to database IDs, so callers
 * can resolve an element type, application, category, identifier kind or relationship type without
 * a query. One shared instance is made on first use. Its maps are empty until initialize loads
 * them through RDBDao, and each later initialize replaces every map whole instead of merging into
 * it.
 */
package com.adventnet.me.opmanager.service.tpiservice.rdb;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.RDBDao;
import com.adventnet.me.opmanager.service.tpiservice.service.RDBService;

import java.util.HashMap;
import java.util.Map;

/**
 * The reference data that turns the relationship store's enums into database IDs. Every lookup
 * returns null for what it does not know.
 */
public class RDBDataStore {

    private static RDBDataStore handle = null;

    /**
     * Empty until initialize runs, so every lookup made before then returns null.
     */
    private Map<RDBConstants.ITOMElementType, Long> elementTypeVsTypeID = new HashMap<>();
    private Map<RDBConstants.ITOMApplication, Long> applicationNameVsApplicationID = new HashMap<>();
    private Map<Long, String> uniqueIdentifierIDVsUniqueIdentifierName = new HashMap<>();
    private Map<RDBConstants.ElementCategory, Long> categoryNameVsCategoryID = new HashMap<>();
    private Map<RDBConstants.ElementCategory, RDBConstants.UniqueIdentifier> categoryVsUniqueIdentifier = new HashMap<>();
    private Map<RDBConstants.ITOMRelationshipType, Long> relationTypeVsRelationTypeID = new HashMap<>();

    public static RDBDataStore getInstance() {
        if (handle == null) {
            synchronized (RDBDataStore.class) {
                // Checked again under the lock so that a thread that waited for the lock reuses
                // the instance made by the thread before it.
                handle = (handle == null ? new RDBDataStore() : handle);
            }
        }
        return handle;
    }

    /**
     * Loads the reference maps from the database. The identifier names load before the category
     * identifiers, which are resolved through them.
     */
    public void initialize(RDBService service) {
        RDBDao dao = RDBDao.getInstance();
        // Each map is replaced by the DAO's result rather than merged, so rows removed from the
        // database drop out of the lookups.
        elementTypeVsTypeID = dao.getElementTypeVsTypeID(service);
        applicationNameVsApplicationID = dao.getApplicationNamevsApplicationID(service);
        uniqueIdentifierIDVsUniqueIdentifierName = dao.getUniqueIdentifierIDvsUniqueIdentifierName(service);
        categoryNameVsCategoryID = dao.getCategoryNameVsCategoryID(service);
        categoryVsUniqueIdentifier = dao.getCategoryVsUniqueIdentifier(service);
        relationTypeVsRelationTypeID = dao.getRelationTypeVsRelationTypeID(service);
    }

    public Long getRdbElementTypeId(RDBConstants.ITOMElementType type) {
        return elementTypeVsTypeID.get(type);
    }

    public Long getApplicationID(RDBConstants.ITOMApplication application) {
        return applicationNameVsApplicationID.get(application);
    }

    /**
     * The category's ID.
     */
    public Long getRdbElementIdentifier(RDBConstants.ElementCategory category) {
        return categoryNameVsCategoryID.get(category);
    }

    /**
     * The kind of name that elements of the category are known by.
     */
    public RDBConstants.UniqueIdentifier getCategoryVsUniqueIdentifier(RDBConstants.ElementCategory category) {
        return categoryVsUniqueIdentifier.get(category);
    }

    public Long getUniqueIdentifierID(String uniqueIdentifierName) {
        // Scans every entry because the map is keyed by ID. Names are compared exactly, case
        // included, and if two IDs share a name the one HashMap reaches first is returned.
        for (Map.Entry<Long, String> entry : uniqueIdentifierIDVsUniqueIdentifierName.entrySet()) {
            if (entry.getValue().equals(uniqueIdentifierName)) {
                return entry.getKey();
            }
        }
        return null;
    }

    public String getUniqueIdentifierName(Long uniqueIdentifierID) {
        return uniqueIdentifierIDVsUniqueIdentifierName.get(uniqueIdentifierID);
    }

    public Long getRelationshipTypeId(RDBConstants.ITOMRelationshipType type) {
        return relationTypeVsRelationTypeID.get(type);
    }
}
