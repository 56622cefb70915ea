/*
 * Reads and writes the relationship store tables (elements and their details, unique identifier
 * names, category mappings, relationships with their per-module mappings, and TPI relationship and
 * type mappings) through the DB handler of the RDBService each method receives. Write methods
 * resolve names to numeric IDs through RDBDataStore, change the rows, and then mirror the change
 * into the CacheManager or TPICacheManager caches. Several of them choose between insert and
 * update by reading those caches, so the populate methods must have filled the caches first.
 * Reference-table readers return enum- or ID-keyed maps. Most methods catch any exception, log it
 * to the service's error logger and return what they had built.
 */
package com.adventnet.me.opmanager.service.tpiservice.dao;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.rdb.ITOMElement;
import com.adventnet.me.opmanager.service.tpiservice.rdb.ITOMRelationship;
import com.adventnet.me.opmanager.service.tpiservice.rdb.RDBDataStore;
import com.adventnet.me.opmanager.service.tpiservice.rdb.cache.CacheManager;
import com.adventnet.me.opmanager.service.tpiservice.rdb.cache.CategoryVsElementsCache;
import com.adventnet.me.opmanager.service.tpiservice.rdb.cache.ElementApplicationCache;
import com.adventnet.me.opmanager.service.tpiservice.rdb.cache.ElementCache;
import com.adventnet.me.opmanager.service.tpiservice.rdb.cache.ElementDetailsCache;
import com.adventnet.me.opmanager.service.tpiservice.rdb.cache.ElementDetailsKey;
import com.adventnet.me.opmanager.service.tpiservice.rdb.cache.ElementInfo;
import com.adventnet.me.opmanager.service.tpiservice.rdb.cache.RelationshipCache;
import com.adventnet.me.opmanager.service.tpiservice.rdb.cache.RelationshipVsModulesCache;
import com.adventnet.me.opmanager.service.tpiservice.relationship.cache.RelationshipTypeCache;
import com.adventnet.me.opmanager.service.tpiservice.relationship.cache.TPICacheManager;
import com.adventnet.me.opmanager.service.tpiservice.relationship.cache.TPIRelationshipCache;
import com.adventnet.me.opmanager.service.tpiservice.relationship.cache.TPIRelationshipTypeCache;
import com.adventnet.me.opmanager.service.tpiservice.service.RDBService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.stream.Collectors;

/**
 * Has no field besides its shared instance. Every piece of state it reads or changes lives in the
 * database or in the caches reached through CacheManager, TPICacheManager and RDBDataStore. Each
 * method takes the RDBService whose DB handler and loggers it uses.
 */
public class RDBDao {

    /**
     * Shared instance, created on the first getInstance call and returned to every later caller.
     */
    private static RDBDao handle = null;

    /**
     * Tests for null before taking the class lock, so calls after the first skip the lock. The
     * second test inside the lock makes a thread that waited behind another first caller reuse
     * that caller's instance instead of building a second one.
     */
    public static RDBDao getInstance() {
        if (handle == null) {
            synchronized (RDBDao.class) {
                handle = (handle == null ? new RDBDao() : handle);
            }

        }
        return handle;
    }

    /**
     * Builds the module-to-ID dictionary from the MODULEID and MODULE columns of
     * RELATIONSHIP_MODULES. A MODULE text that is not an ITOMModule constant is logged and that
     * row is skipped. Any other row failure, such as a null or non-numeric MODULEID, throws out of
     * the loop, so the outer catch returns only the rows read before it. When two rows name the
     * same module, the later row's ID wins.
     */
    public Map<RDBConstants.ITOMModule, Long> getModuleNamevsModuleID(RDBService service) {
        HashMap<RDBConstants.ITOMModule, Long> retMap = new HashMap<>();
        try {
            List<String> columnNames = new ArrayList<>();
            columnNames.add("MODULEID");
            columnNames.add("MODULE");
            List<Map<String, Object>> queryRecord = service.getDBHandler().queryRecordWithColumns(
                    "RELATIONSHIP_MODULES", columnNames, service);
            for (Map<String, Object> rowList : queryRecord) {
                // Parses through toString, so the column may come back as any numeric or text
                // type; a numeric 7 or the text "7" both give 7L.
                long moduleID = Long.parseLong(rowList.get("MODULEID").toString());
                RDBConstants.ITOMModule module = null;
                try {
                    module = RDBConstants.ITOMModule.valueOf(rowList.get("MODULE").toString());
                } catch (Exception e) {
                    service.getTpilogerr().log(Level.SEVERE, "Exception while getting ITOMModule enum value | Exception Message : {0}", e.getMessage());
                }
                // An ID of 0 is treated as no ID, so such rows stay out of the map even when the
                // module name is valid.
                if (!(moduleID == 0 || module == null)) {
                    retMap.put(module, moduleID);
                }
            }

        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while getting module name vs module ID mapping from RELATIONSHIP_MODULES table | Exception Message : {0}", e.getMessage());

        }
        return retMap;
    }

    /**
     * Same scan as getModuleNamevsModuleID, applied to ITOM_ELEMENT_TYPE. An ELEMENTTYPE text that
     * is not an ITOMElementType constant is logged and skipped, and a TYPEID of 0 is dropped. A
     * failure outside the enum conversion ends the scan with the rows already gathered.
     */
    public Map<RDBConstants.ITOMElementType, Long> getElementTypeVsTypeID(RDBService service) {
        Map<RDBConstants.ITOMElementType, Long> toRet = new HashMap<>();
        try {
            List<String> columnNames = new ArrayList<>();
            columnNames.add("TYPEID");
            columnNames.add("ELEMENTTYPE");
            List<Map<String, Object>> queryRecord = service.getDBHandler().queryRecordWithColumns(
                    "ITOM_ELEMENT_TYPE", columnNames, service);
            for (Map<String, Object> rowList : queryRecord) {
                long typeID = Long.parseLong(rowList.get("TYPEID").toString());
                RDBConstants.ITOMElementType elementType = null;
                try {
                    elementType = RDBConstants.ITOMElementType.valueOf(rowList.get("ELEMENTTYPE").toString());
                } catch (Exception e) {
                    service.getTpilogerr().log(Level.SEVERE, "Exception while getting ITOMElementType enum value | Exception Message : {0}", e.getMessage());
                }
                if (!(typeID == 0 || elementType == null)) {
                    toRet.put(elementType, typeID);
                }
            }

        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while getting element type vs type ID mapping from ITOM_ELEMENT_TYPE table | Exception Message : {0}", e.getMessage());

        }
        return toRet;
    }

    /**
     * Builds the application-to-ID dictionary from ITOM_APPLICATIONS. Unlike the two readers
     * above, it fetches every column with queryRecord and picks APPLICATIONID and APPLICATION from
     * each row. Unknown names and an ID of 0 are handled the same way.
     */
    public Map<RDBConstants.ITOMApplication, Long> getApplicationNamevsApplicationID(RDBService service) {
        Map<RDBConstants.ITOMApplication, Long> toRet = new HashMap<>();
        try {
            List<Map<String, Object>> queryRecord = service.getDBHandler().queryRecord(
                    "ITOM_APPLICATIONS", service);
            for (Map<String, Object> rowList : queryRecord) {
                long applicationID = Long.parseLong(rowList.get("APPLICATIONID").toString());
                RDBConstants.ITOMApplication applicationName = null;
                try {
                    applicationName = RDBConstants.ITOMApplication.valueOf(rowList.get("APPLICATION").toString());
                } catch (Exception e) {
                    service.getTpilogerr().log(Level.SEVERE, "Exception while getting ITOMApplication enum value | Exception Message : {0}", e.getMessage());
                }
                if (!(applicationID == 0 || applicationName == null)) {
                    toRet.put(applicationName, applicationID);
                }
            }

        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while getting application name vs application ID mapping from ITOM_APPLICATIONS table | Exception Message : {0}", e.getMessage());

        }
        return toRet;
    }

    /**
     * Maps each unique identifier ID to its name as plain text, with no enum check, so any name in
     * ITOM_ELEMENT_UNIQUEIDENTIFIER is kept. getCategoryVsUniqueIdentifier and
     * populateElementsCache later turn such IDs back into UniqueIdentifier constants through
     * RDBDataStore.getUniqueIdentifierName.
     */
    public Map<Long, String> getUniqueIdentifierIDvsUniqueIdentifierName(RDBService service) {
        Map<Long, String> toRet = new HashMap<>();
        try {
            List<Map<String, Object>> queryRecord = service.getDBHandler().queryRecord(
                    "ITOM_ELEMENT_UNIQUEIDENTIFIER", service);
            for (Map<String, Object> rowList : queryRecord) {
                long uniqueIdentifierID = Long.parseLong(rowList.get("UNIQUEIDENTIFIERID").toString());
                String uniqueIdentifierName = rowList.get("UNIQUEIDENTIFIER_NAME").toString();
                if (!(uniqueIdentifierID == 0 || uniqueIdentifierName == null)) {
                    toRet.put(uniqueIdentifierID, uniqueIdentifierName);
                }
            }

        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while getting uniqueIdentifier name vs uniqueIdentifier ID mapping from ITOM_ELEMENT_UNIQUEIDENTIFIER table | Exception Message : {0}", e.getMessage());

        }
        return toRet;
    }

    /**
     * Builds the category-to-ID dictionary from ITOM_ELEMENT_CATEGORY.
     * getCategoryVsUniqueIdentifier reads the same table again for its UNIQUEIDENTIFIER column.
     */
    public Map<RDBConstants.ElementCategory, Long> getCategoryNameVsCategoryID(RDBService service) {
        Map<RDBConstants.ElementCategory, Long> toRet = new HashMap<>();
        try {
            List<Map<String, Object>> queryRecord = service.getDBHandler().queryRecord(
                    "ITOM_ELEMENT_CATEGORY", service);
            for (Map<String, Object> rowList : queryRecord) {
                // Unlike the other readers, the ID is cast rather than parsed, so the column must
                // come back as a Long. Any other type throws ClassCastException, which the outer
                // catch turns into a log entry and a partial map.
                long categoryID = (long) rowList.get("ID");
                RDBConstants.ElementCategory category = null;
                try {
                    category = RDBConstants.ElementCategory.valueOf(rowList.get("ITOMCATEGORY").toString());

                } catch (Exception e) {
                    service.getTpilogerr().log(Level.SEVERE, "Exception while getting ElementCategory enum value | Exception Message : {0}", e.getMessage());
                }
                if (!(categoryID == 0 || category == null)) {
                    toRet.put(category, categoryID);
                }
            }

        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while getting category name vs category ID mapping from ITOM_ELEMENT_CATEGORY table | Exception Message : {0}", e.getMessage());

        }
        return toRet;
    }

    /**
     * Keys each relationship by its two element IDs joined with an underscore, so a row with
     * SOURCE 12 and DESTINATION 34 becomes "12_34" mapped to its RELATIONSHIP_ID. Here the no-ID
     * value is -1 rather than 0. A later row with the same pair replaces the earlier one.
     */
    public Map<String, Long> getRelationshipVsRelationshipID(RDBService service) {
        Map<String, Long> toRet = new HashMap<>();
        try {

            List<Map<String, Object>> queryRecord = service.getDBHandler().queryRecord(
                    "ITOM_RELATIONSHIPS", service);
            for (Map<String, Object> rowList : queryRecord) {
                long relId = Long.parseLong(rowList.get("RELATIONSHIP_ID").toString());
                String source = rowList.get("SOURCE").toString();
                String destination = rowList.get("DESTINATION").toString();
                if (!(relId == -1 || source == null || destination == null)) {
                    toRet.put(source + "_" + destination, relId);
                }
            }
        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while getting relationship vs relationship ID mapping from ITOM_RELATIONSHIPS table | Exception Message : {0}", e.getMessage());

        }
        return toRet;
    }

    /**
     * Groups the module IDs of each relationship: rows (5,1), (5,2) and (6,1) give {5: {1, 2}, 6:
     * {1}}. computeIfAbsent creates the set on the first row of a relationship, and the set
     * absorbs a repeated module row. No ID is filtered, so a 0 or -1 in either column is kept as
     * read.
     */
    public Map<Long, Set<Long>> getRelIDVsModuleIDList(RDBService service) {
        Map<Long, Set<Long>> toRet = new HashMap<>();
        try {
            List<Map<String, Object>> queryRecord = service.getDBHandler().queryRecord(
                    "ITOM_RELATIONSHIP_MODULEMAPPING", service);
            for (Map<String, Object> rowList : queryRecord) {
                long relId = Long.parseLong(rowList.get("RELATIONSHIP_ID").toString());
                long moduleId = Long.parseLong(rowList.get("MODULEID").toString());
                toRet.computeIfAbsent(relId, k -> new HashSet<>()).add(moduleId);
            }

        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while getting relationship ID vs module ID mapping from ITOM_RELATIONSHIP_MODULEMAPPING table | Exception Message : {0}", e.getMessage());

        }
        return toRet;
    }

    /**
     * Reads TYPE and ID from RELATIONSHIP_TYPE into an ITOMRelationshipType-to-ID map. An unknown
     * TYPE text is logged and skipped, and an ID of -1 is dropped.
     */
    public Map<RDBConstants.ITOMRelationshipType, Long> getRelationTypeVsRelationTypeID(RDBService service) {
        Map<RDBConstants.ITOMRelationshipType, Long> toRet = new HashMap<>();
        try {
            List<String> columnNames = new ArrayList<>();
            columnNames.add("TYPE");
            columnNames.add("ID");
            List<Map<String, Object>> queryRecord = service.getDBHandler().queryRecordWithColumns(
                    "RELATIONSHIP_TYPE", columnNames, service);
            for (Map<String, Object> rowList : queryRecord) {
                long id = Long.parseLong(rowList.get("ID").toString());
                RDBConstants.ITOMRelationshipType type = null;
                try {
                    type = RDBConstants.ITOMRelationshipType.valueOf(rowList.get("TYPE").toString());
                } catch (Exception e) {
                    service.getTpilogerr().log(Level.SEVERE, "Exception while getting ITOMRelationshipType enum value from TYPE column of RELATIONSHIP_TYPE table | Exception Message : {0}", e.getMessage());
                }
                if (!(id == -1 || type == null)) {
                    toRet.put(type, id);
                }
            }

        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while getting relationship type vs relationship type ID mapping from RELATIONSHIP_TYPE table | Exception Message : {0}", e.getMessage());

        }
        return toRet;
    }

    /**
     * Creates a new element. It inserts an ITOM_ELEMENTS row holding only the element's type ID,
     * stores the generated ELEMENTID on the given element, and then calls addElementDetails to
     * write its details and module mapping. The same element object is returned. When the insert
     * fails or returns an empty row, its element ID is left as it was and no details are written.
     */
    public ITOMElement addElementAndDetails(long moduleId, ITOMElement element, RDBService service) {
        try {
            Map<String, Object> record = new HashMap<>();
            Long typeId = RDBDataStore.getInstance().getRdbElementTypeId(element.getType());
            record.put("ELEMENTTYPEID", typeId);
            // addAndFetchRecord returns the inserted row, which is where the generated ELEMENTID
            // is read from. The cast below needs that value to be a Long.
            Map<String, Object> queryRecord = service.getDBHandler().addAndFetchRecord("ITOM_ELEMENTS", record, service);
            if (!queryRecord.isEmpty()) {
                long elementID = (long) queryRecord.get("ELEMENTID");
                // The ID must be set before addElementDetails runs, because that method writes
                // nothing unless the element's ID is above 0.
                element.setElementID(elementID);
                addElementDetails(moduleId, element, service);
            }

        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while adding ITOMElement and its details to the database | Exception Message : {0}", e.getMessage());

        }
        return element;
    }

    /**
     * Writes one ITOM_ELEMENT_DETAILS row (element, application, resource ID, category, additional
     * info, table name) and one ITOM_ELEMENT_RESOURCE_MODULE_MAPPING row for the module, linked
     * through MAPPINGID. It then records the element's application, and its (element, application,
     * resource ID) key with this category and module, in the caches. The element is returned
     * unchanged.
     */
    public ITOMElement addElementDetails(long moduleID, ITOMElement element, RDBService service) {
        try {
            long elementID = element.getElementID();
            Long applicationId = RDBDataStore.getInstance().getApplicationID(element.getApplicationName());
            Long categoryID = RDBDataStore.getInstance().getRdbElementIdentifier(element.getElementCategory());
            // Writes nothing when the element has no ID yet (0 or less) or no resource ID. The
            // caller gets the element back with no sign that the step was skipped.
            if (elementID > 0 && element.getResourceID() != null) {
                Map<String, Object> primarycolumnNames = new HashMap<>();
                primarycolumnNames.put("ELEMENTID", elementID);
                primarycolumnNames.put("APPLICATIONID", applicationId);
                primarycolumnNames.put("APPUNIQUEID", element.getResourceID());
                primarycolumnNames.put("CATEGORYID", categoryID);
                primarycolumnNames.put("ADDITIONALINFO", element.getAdditionalInfo());
                primarycolumnNames.put("TABLE_NAME", element.getTableName());
                String foreignKeyColumn = "MAPPINGID";
                Map<String, Object> foreigncolumnNames = new HashMap<>();
                foreigncolumnNames.put("MODULEID", moduleID);
                Map<String, Map<String, Object>> tableNamesVsColumnsAndValues = new HashMap<>();
                tableNamesVsColumnsAndValues.put("ITOM_ELEMENT_DETAILS", primarycolumnNames);
                tableNamesVsColumnsAndValues.put("ITOM_ELEMENT_RESOURCE_MODULE_MAPPING", foreigncolumnNames);
                // MAPPINGID is named as the column that ties the module mapping row to the details
                // row, so both rows go to the handler in one call instead of two separate inserts.
                service.getDBHandler().addRecordToPrimaryAndForeignTables("ITOM_ELEMENT_DETAILS", foreignKeyColumn, "ITOM_ELEMENT_RESOURCE_MODULE_MAPPING", tableNamesVsColumnsAndValues, service);
                // The caches are updated only after the insert call returns. If the call throws,
                // the catch runs first and the caches stay as they were.
                CacheManager.getInstance().getElementVsApplicationsCache().put(elementID, applicationId);
                ElementDetailsKey elementDetailsKey = new ElementDetailsKey(elementID, applicationId, element.getResourceID());
                CacheManager.getInstance().getElementDetailsCache().put(elementDetailsKey, categoryID, moduleID);

            }
        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while adding ITOMElement details to the database | Exception Message : {0}", e.getMessage());

        }
        return element;
    }

    /**
     * Brings an element's details in line with what a module reports, using ElementDetailsCache as
     * the record of what is stored. If the (element, application, resource ID) key is not cached,
     * the element gets a full insert through addElementDetails. If it is cached with the element's
     * current category, the module mapping is added when this module is new and ADDITIONALINFO is
     * refreshed. If it is cached under other categories only, the stored category is rewritten and
     * the mapping moves to this module through updateCategoryAndModuleMapping.
     */
    public ITOMElement checkAndUpdateElementMapping(long moduleID, ITOMElement element, RDBService service) {
        try {
            long elementID = element.getElementID();
            // Both IDs are unboxed into long. If RDBDataStore returns null for the application or
            // the category, the unboxing throws and the method ends in the catch without writing
            // anything.
            long applicationID = RDBDataStore.getInstance().getApplicationID(element.getApplicationName());
            String appUniqueId = element.getResourceID();
            long categoryID = RDBDataStore.getInstance().getRdbElementIdentifier(element.getElementCategory());
            ElementDetailsKey elementDetailsKey = new ElementDetailsKey(elementID, applicationID, appUniqueId);
            // The cache key holds element ID, application ID and resource ID but not the category,
            // so one key can carry several categories, each with its own module set.
            boolean isElementPresent = CacheManager.getInstance().getElementDetailsCache().containsKey(elementDetailsKey);
            if (isElementPresent) {
                Map<Long, Set<Long>> mappings = CacheManager.getInstance().getElementDetailsCache().getMappings(elementDetailsKey);
                // Same category as before, so only the module set and the additional info can have
                // changed.
                if (mappings.containsKey(categoryID)) {
                    Set<Long> moduleIds = mappings.get(categoryID);
                    // The module is added to the cached set before addElementDetailsModuleMapping
                    // looks up the details row and inserts the mapping row. That method puts the
                    // same module into the cache again after its insert.
                    if (!moduleIds.contains(moduleID)) {
                        moduleIds.add(moduleID);
                        addElementDetailsModuleMapping(moduleID, element, service);
                    }
                    // Runs whether or not the module was new, so a repeated report still refreshes
                    // the stored additional info.
                    updateElementDetailsAdditionalInfo(element, service);
                } else {
                    // The element now reports a category the cache has not seen for this key. A
                    // new CopyOnWriteArraySet holding just this module is put under the new
                    // category before the stored row is rewritten.
                    Set<Long> moduleIds = new CopyOnWriteArraySet<>();
                    moduleIds.add(moduleID);
                    mappings.put(categoryID, moduleIds);
                    updateCategoryAndModuleMapping(moduleID, element, service);
                }
            } else {
                // No details are cached for this key, so the element is handled as new to this
                // application and resource ID and gets a details row and a module mapping.
                addElementDetails(moduleID, element, service);
            }
        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while adding ITOMElement mapping to the database | Exception Message : {0}", e.getMessage());

        }
        return element;
    }

    /**
     * Adds a module mapping to an existing details row. The row is found by element, application,
     * resource ID and category together, and the MAPPINGID of the first match is used. When no row
     * matches, nothing is written and the cache is left alone. The category comes from the
     * element, so the row must already carry the element's current category.
     */
    public void addElementDetailsModuleMapping(long moduleID, ITOMElement element, RDBService service) {
        try {
            long elementID = element.getElementID();
            long applicationID = RDBDataStore.getInstance().getApplicationID(element.getApplicationName());
            String appUniqueId = element.getResourceID();
            long categoryID = RDBDataStore.getInstance().getRdbElementIdentifier(element.getElementCategory());

            Map<String, Object> criteriaMap = new HashMap<>();
            criteriaMap.put("ELEMENTID", elementID);
            criteriaMap.put("APPLICATIONID", applicationID);
            criteriaMap.put("APPUNIQUEID", appUniqueId);
            criteriaMap.put("CATEGORYID", categoryID);

            List<Map<String, Object>> queryRecord = service.getDBHandler().queryRecordWithCriteria("ITOM_ELEMENT_DETAILS", criteriaMap, service);

            if (!queryRecord.isEmpty()) {
                long mappingID = (long) queryRecord.get(0).get("MAPPINGID");
                Map<String, Object> record = new HashMap<>();
                record.put("MAPPINGID", mappingID);
                record.put("MODULEID", moduleID);
                service.getDBHandler().addRecord("ITOM_ELEMENT_RESOURCE_MODULE_MAPPING", record, service);

                ElementDetailsKey elementDetailsKey = new ElementDetailsKey(elementID, applicationID, appUniqueId);
                CacheManager.getInstance().getElementDetailsCache().put(elementDetailsKey, categoryID, moduleID);
            }
        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while updating ITOMElement mapping to the database | Exception Message : {0}", e.getMessage());

        }
    }

    /**
     * Sets ELEMENT_APPUNIQUEID on the ITOM_ELEMENT_RESOURCE_MAPPER rows of this element and
     * application to the element's resource ID. No cache is touched, and no other table is
     * written.
     */
    public void updateAppUniqueIdMapping(ITOMElement element, RDBService service) {
        try {
            Map<String, Object> criteriaMapForAppUniqueId = new HashMap<>();
            criteriaMapForAppUniqueId.put("ELEMENTID", element.getElementID());
            criteriaMapForAppUniqueId.put("APPLICATIONID", RDBDataStore.getInstance().getApplicationID(element.getApplicationName()));
            Map<String, Object> record = new HashMap<>();
            record.put("ELEMENT_APPUNIQUEID", element.getResourceID());
            // TABLE_NAME is written only when the element carries a non-empty value, so a missing
            // table name leaves the stored one in place instead of blanking it.
            if (element.getTableName() != null && !element.getTableName().isEmpty()) {
                record.put("TABLE_NAME", element.getTableName());
            }
            service.getDBHandler().updateRecord("ITOM_ELEMENT_RESOURCE_MAPPER", record, criteriaMapForAppUniqueId, service);
        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while updating ITOMElement mapping to the database | Exception Message : {0}", e.getMessage());

        }
    }

    /**
     * Removes one module's mapping from a details row. The category is passed in rather than read
     * from the element, so a caller can remove a mapping stored under a category the element no
     * longer reports. The details row itself stays even when this was its last module mapping. The
     * second pass of deleteOrphanedElements deletes details rows left with no module mapping.
     */
    public void removeElementDetailsModuleMapping(long moduleID, long categId, ITOMElement element, RDBService service) {
        try {
            long elementID = element.getElementID();
            long applicationID = RDBDataStore.getInstance().getApplicationID(element.getApplicationName());
            String appUniqueId = element.getResourceID();

            Map<String, Object> criteriaMap = new HashMap<>();
            criteriaMap.put("ELEMENTID", elementID);
            criteriaMap.put("APPLICATIONID", applicationID);
            criteriaMap.put("APPUNIQUEID", appUniqueId);
            criteriaMap.put("CATEGORYID", categId);

            List<Map<String, Object>> queryRecord = service.getDBHandler().queryRecordWithCriteria("ITOM_ELEMENT_DETAILS", criteriaMap, service);

            if (!queryRecord.isEmpty()) {
                long mappingID = (long) queryRecord.get(0).get("MAPPINGID");
                Map<String, Object> record = new HashMap<>();
                record.put("MAPPINGID", mappingID);
                record.put("MODULEID", moduleID);
                // The record holds both MAPPINGID and MODULEID, so only this module's mapping row
                // for that details row is deleted and other modules' rows survive.
                service.getDBHandler().deleteRecord("ITOM_ELEMENT_RESOURCE_MODULE_MAPPING", record, service);
                ElementDetailsKey elementDetailsKey = new ElementDetailsKey(elementID, applicationID, appUniqueId);
                CacheManager.getInstance().getElementDetailsCache().removeModule(elementDetailsKey, categId, moduleID);
            }
        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while updating ITOMElement mapping to the database | Exception Message : {0}", e.getMessage());

        }
    }

    /**
     * Moves an element's details to its current category and hands the mapping to one module. The
     * update matches on element, application and resource ID without a category, so it rewrites
     * the category and additional info of every matching details row. The cache gets the new
     * category with this module, and then cleanUpCategory is called for the key with that
     * category. Finally every module mapping row of the matched MAPPINGID is deleted and one row
     * for this module is added, so after a successful run the row is mapped to this module alone.
     */
    public void updateCategoryAndModuleMapping(long moduleID, ITOMElement element, RDBService service) {
        try {
            long elementID = element.getElementID();
            long applicationID = RDBDataStore.getInstance().getApplicationID(element.getApplicationName());
            String appUniqueId = element.getResourceID();
            long categoryID = RDBDataStore.getInstance().getRdbElementIdentifier(element.getElementCategory());
            String additionalInfo = element.getAdditionalInfo();

            Map<String, Object> criteriaMap = new HashMap<>();
            criteriaMap.put("ELEMENTID", elementID);
            criteriaMap.put("APPLICATIONID", applicationID);
            criteriaMap.put("APPUNIQUEID", appUniqueId);

            Map<String, Object> record = new HashMap<>();
            record.put("CATEGORYID", categoryID);
            record.put("ADDITIONALINFO", additionalInfo);
            service.getDBHandler().updateRecord("ITOM_ELEMENT_DETAILS", record, criteriaMap, service);

            ElementDetailsKey elementDetailsKey = new ElementDetailsKey(elementID, applicationID, appUniqueId);
            CacheManager.getInstance().getElementDetailsCache().put(elementDetailsKey, categoryID, moduleID);
            CacheManager.getInstance().getElementDetailsCache().cleanUpCategory(elementDetailsKey, categoryID);

            // The MAPPINGID is read from the first matching row after the update. When no row
            // matches, get(0) throws, and the catch runs after the category update and the cache
            // changes above have already been made, with the module rows untouched.
            Map<String, Object> queryOutput = service.getDBHandler().queryRecordWithCriteria("ITOM_ELEMENT_DETAILS", criteriaMap, service).get(0);
            long mappingID = (long) queryOutput.get("MAPPINGID");

            // The delete criteria hold only MAPPINGID, so the delete removes the mapping rows of
            // every module on that details row; the single insert below restores this module.
            Map<String, Object> deleteRecord = new HashMap<>();
            deleteRecord.put("MAPPINGID", mappingID);
            service.getDBHandler().deleteRecord("ITOM_ELEMENT_RESOURCE_MODULE_MAPPING", deleteRecord, service);

            Map<String, Object> moduleRecord = new HashMap<>();
            moduleRecord.put("MAPPINGID", mappingID);
            moduleRecord.put("MODULEID", moduleID);

            service.getDBHandler().addRecord("ITOM_ELEMENT_RESOURCE_MODULE_MAPPING", moduleRecord, service);
        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while updating ITOMElement mapping to the database | Exception Message : {0}", e.getMessage());

        }

    }

    /**
     * Keeps the stored names of an element in one module equal to the names reported now. The
     * reported set is the element name alone when it is set, otherwise the element's unique name
     * set, all under the unique identifier type of the element's category. The first loop adds
     * each reported name that is missing: a new name row with a mapper row and a module row, or,
     * for a name already stored, a mapper row for this element and a module row as needed. The
     * second loop removes the names this element had in this module but no longer reports.
     */
    public void checkAndAddUniqueIdentifiers(long moduleID, ITOMElement element, RDBService service) {
        try {
            Set<String> uniqueIdentifiers = element.getElementName() != null
                    ? Collections.singleton(element.getElementName()) : element.getElementUniqueNameSet();
            RDBConstants.UniqueIdentifier uniqueIdentifier = RDBDataStore.getInstance().getCategoryVsUniqueIdentifier(element.getElementCategory());
            // Names the cache holds for this element and module. Each reported name is removed
            // from this set in the loop below, so the names left afterwards are the stale ones for
            // the second loop. For example, cached {a, c} with reported {a, b} leaves {c}: b is
            // added, a is checked and c is cleaned up.
            Set<String> uniqueIdentifiersFromCache = CacheManager.getInstance().getElementsCache().getUniqueIdentifierValues(element.getElementID(), moduleID);

            for (String elementName : uniqueIdentifiers) {
                Map<String, Object> criteriaMap = new HashMap<>();
                uniqueIdentifiersFromCache.remove(elementName);
                criteriaMap.put("IDENTIFIERVALUE", elementName);
                criteriaMap.put("IDENTIFIERTYPE", RDBDataStore.getInstance().getUniqueIdentifierID(uniqueIdentifier.name()));

                List<Map<String, Object>> queryRecord = service.getDBHandler().queryRecordWithCriteria("ITOM_ELEMENT_NAMES", criteriaMap, service);

                // The name does not exist for this identifier type. The name row and this
                // element's mapper row are inserted together, linked through UNIQUEIDENTIFIERID.
                // The UNIQUEIDMAPPINGID read from the returned row then links the module mapping
                // row.
                if (queryRecord.isEmpty()) {
                    Map<String, Object> primarycolumnNames = new HashMap<>();
                    primarycolumnNames.put("IDENTIFIERVALUE", elementName);
                    primarycolumnNames.put("IDENTIFIERTYPE", RDBDataStore.getInstance().getUniqueIdentifierID(uniqueIdentifier.name()));
                    Map<String, Object> foreigncolumnNames = new HashMap<>();
                    String foreignKeyColumn = "UNIQUEIDENTIFIERID";
                    foreigncolumnNames.put("ELEMENTID", element.getElementID());
                    Map<String, Map<String, Object>> tableNamesVsColumnsAndValues = new HashMap<>();
                    tableNamesVsColumnsAndValues.put("ITOM_ELEMENT_NAMES", primarycolumnNames);
                    tableNamesVsColumnsAndValues.put("ITOM_ELEMENT_UNIQUEID_MAPPER", foreigncolumnNames);
                    Map<String, Object> mapperRow = service.getDBHandler().addRecordToPrimaryAndForeignTables("ITOM_ELEMENT_NAMES", foreignKeyColumn, "ITOM_ELEMENT_UNIQUEID_MAPPER", tableNamesVsColumnsAndValues, service);
                    Long uniqueIdMappingId = (Long) mapperRow.get("UNIQUEIDMAPPINGID");

                    Map<String, Object> record = new HashMap<>();
                    record.put("UNIQUEIDMAPPINGID", uniqueIdMappingId);
                    record.put("MODULEID", moduleID);
                    service.getDBHandler().addRecord("ITOM_ELEMENT_MODULE_MAPPING", record, service);

                    CacheManager.getInstance().getElementsCache().put(new ElementInfo(elementName, uniqueIdentifier), element.getElementID(), moduleID);
                } else {
                    // The name already exists. If the cache does not map it to this element (no
                    // entry, or another element ID), this element gets its own mapper row against
                    // the existing name row, plus a module row. The Long from the cache is unboxed
                    // for the comparison with the element's long ID.
                    ElementInfo elementInfo = new ElementInfo(elementName, uniqueIdentifier);
                    Long elementIdFromCache = CacheManager.getInstance().getElementsCache().get(elementInfo);
                    if (elementIdFromCache == null || elementIdFromCache != element.getElementID()) {
                        Long uniqueIdentifierId = (Long) queryRecord.get(0).get("UNIQUEIDENTIFIERID");
                        Map<String, Object> record = new HashMap<>();
                        record.put("ELEMENTID", element.getElementID());
                        record.put("UNIQUEIDENTIFIERID", uniqueIdentifierId);
                        Long uniqueIdMappingId = (Long) service.getDBHandler().addAndFetchRecord("ITOM_ELEMENT_UNIQUEID_MAPPER", record, service).get("UNIQUEIDMAPPINGID");
                        Map<String, Object> mappingRecord = new HashMap<>();
                        mappingRecord.put("UNIQUEIDMAPPINGID", uniqueIdMappingId);
                        mappingRecord.put("MODULEID", moduleID);
                        service.getDBHandler().addRecord("ITOM_ELEMENT_MODULE_MAPPING", mappingRecord, service);
                        CacheManager.getInstance().getElementsCache().put(elementInfo, element.getElementID(), moduleID);
                    }

                    // Runs after the branch above and its cache put. When the name is linked to
                    // this element but not yet mapped in this module, the existing mapper row for
                    // the element and name is looked up and only a module row is added.
                    boolean isModuleMappingPresent = CacheManager.getInstance().getElementsCache().isModuleMapped(elementInfo, element.getElementID(), moduleID);
                    if (!isModuleMappingPresent) {
                        Long uniqueIdentifierId = (Long) queryRecord.get(0).get("UNIQUEIDENTIFIERID");
                        Map<String, Object> record = new HashMap<>();
                        record.put("ELEMENTID", element.getElementID());
                        record.put("UNIQUEIDENTIFIERID", uniqueIdentifierId);
                        // get(0) expects this element's mapper row for the name to exist. An empty
                        // result throws, and the catch ends the whole method with the later names
                        // unprocessed.
                        Long uniqueIdMappingId = (Long) service.getDBHandler().queryRecordWithCriteria("ITOM_ELEMENT_UNIQUEID_MAPPER", record, service).get(0).get("UNIQUEIDMAPPINGID");
                        Map<String, Object> mappingRecord = new HashMap<>();
                        mappingRecord.put("UNIQUEIDMAPPINGID", uniqueIdMappingId);
                        mappingRecord.put("MODULEID", moduleID);
                        service.getDBHandler().addRecord("ITOM_ELEMENT_MODULE_MAPPING", mappingRecord, service);
                        CacheManager.getInstance().getElementsCache().put(elementInfo, element.getElementID(), moduleID);
                    }
                }
            }

            // Cleans up each name this element had in this module but did not report now. How far
            // the removal goes depends on how many modules map the name in the cache and how many
            // elements share its name row.
            for (String uniqueIdentifierFromCache : uniqueIdentifiersFromCache) {
                Set<Long> moduleMappings = CacheManager.getInstance().getElementsCache().getModuleMappings(uniqueIdentifierFromCache, uniqueIdentifier);
                Map<String, Object> criteriaMap = new HashMap<>();
                criteriaMap.put("IDENTIFIERVALUE", uniqueIdentifierFromCache);
                criteriaMap.put("IDENTIFIERTYPE", RDBDataStore.getInstance().getUniqueIdentifierID(uniqueIdentifier.name()));

                List<Map<String, Object>> queryRecord = service.getDBHandler().queryRecordWithCriteria("ITOM_ELEMENT_NAMES", criteriaMap, service);

                // The name is still mapped in another module, so only this module's
                // ITOM_ELEMENT_MODULE_MAPPING row is deleted, found through this element's mapper
                // row for the name. The mapper and name rows stay.
                if (moduleMappings.size() > 1) {
                    if (!queryRecord.isEmpty()) {
                        long uniqueIdentifierId = (long) queryRecord.get(0).get("UNIQUEIDENTIFIERID");
                        Map<String, Object> record = new HashMap<>();
                        record.put("ELEMENTID", element.getElementID());
                        record.put("UNIQUEIDENTIFIERID", uniqueIdentifierId);
                        Long uniqueIdMappingId = (Long) service.getDBHandler().queryRecordWithCriteria("ITOM_ELEMENT_UNIQUEID_MAPPER", record, service).get(0).get("UNIQUEIDMAPPINGID");
                        Map<String, Object> mappingRecord = new HashMap<>();
                        mappingRecord.put("UNIQUEIDMAPPINGID", uniqueIdMappingId);
                        mappingRecord.put("MODULEID", moduleID);
                        service.getDBHandler().deleteRecord("ITOM_ELEMENT_MODULE_MAPPING", mappingRecord, service);
                        ElementInfo elementInfo = new ElementInfo(uniqueIdentifierFromCache, uniqueIdentifier);
                        CacheManager.getInstance().getElementsCache().removeModuleMapping(elementInfo, element.getElementID(), moduleID);
                    }
                } else {
                    // At most one module maps the name. The mapper rows of the name row are read
                    // next to see whether other elements share it.
                    if (!queryRecord.isEmpty()) {
                        long uniqueIdentifierId = (long) queryRecord.get(0).get("UNIQUEIDENTIFIERID");
                        Map<String, Object> record = new HashMap<>();
                        record.put("UNIQUEIDENTIFIERID", uniqueIdentifierId);
                        List<Map<String, Object>> queryResult = service.getDBHandler().queryRecordWithCriteria("ITOM_ELEMENT_UNIQUEID_MAPPER", record, service);

                        // A single mapper row that belongs to this element means no other element
                        // uses the name, so the name row itself is deleted and the name is dropped
                        // from the cache; the element ID is unboxed for the comparison. A single
                        // row of another element leaves everything as it is.
                        if (queryResult.size() == 1) {
                            Map<String, Object> uniqueIdMapping = queryResult.get(0);
                            Long elementId = (Long) uniqueIdMapping.get("ELEMENTID");
                            if (elementId == element.getElementID()) {
                                service.getDBHandler().deleteRecord("ITOM_ELEMENT_NAMES", criteriaMap, service);
                                CacheManager.getInstance().getElementsCache().removeElement(new ElementInfo(uniqueIdentifierFromCache, uniqueIdentifier));
                            }
                        } else {
                            // Several elements, or none, have mapper rows for the name. Only this
                            // element's mapper row is deleted, and the name row is kept.
                            Map<String, Object> criteria = new HashMap<>();
                            criteria.put("ELEMENTID", element.getElementID());
                            criteria.put("UNIQUEIDENTIFIERID", uniqueIdentifierId);
                            service.getDBHandler().deleteRecord("ITOM_ELEMENT_UNIQUEID_MAPPER", criteria, service);
                            CacheManager.getInstance().getElementsCache().removeElement(new ElementInfo(uniqueIdentifierFromCache, uniqueIdentifier));
                        }
                    }
                }

            }
        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while adding unique identifiers to the database | Exception Message : {0}", e.getMessage());
        }
    }

    /**
     * Ensures the element is mapped to its category for this module, with CategoryVsElementsCache
     * deciding the path. An element already under the category only needs a module row, added if
     * missing. An element not under it gets a new ITOM_ELEMENT_CATEGORY_MAPPING row and a module
     * row. The table is not read to check, so the cache must already reflect it; an element
     * missing from the cache gets another mapping row.
     */
    public void checkAndAddCategoryMapping(long moduleId, ITOMElement element, RDBService service) {
        try {
            CategoryVsElementsCache cache = CacheManager.getInstance().getCategoryVsElementsCache();
            long elementID = element.getElementID();
            Long categoryID = RDBDataStore.getInstance().getRdbElementIdentifier(element.getElementCategory());
            if (cache.getElements(categoryID).contains(elementID)) {
                boolean isModuleMappingPresent = cache.isModuleMapped(categoryID, elementID, moduleId);
                if (!isModuleMappingPresent) {
                    Map<String, Object> criteria = new HashMap<>();
                    criteria.put("ELEMENTID", elementID);
                    criteria.put("ITOMCATEGORYID", categoryID);
                    // The existing CATEGORYMAPPINGID is looked up because the cache holds no
                    // mapping IDs. get(0) expects the row to exist; an empty result ends in the
                    // catch with nothing written.
                    Long mappingId = (Long) service.getDBHandler().queryRecordWithCriteria("ITOM_ELEMENT_CATEGORY_MAPPING",
                            criteria, service).get(0).get("CATEGORYMAPPINGID");
                    Map<String, Object> record = new HashMap<>();
                    record.put("CATEGORYMAPPINGID", mappingId);
                    record.put("MODULEID", moduleId);
                    service.getDBHandler().addRecord("ITOM_ELEMENT_CATEGORY_MODULE_MAPPING", record, service);
                    cache.put(categoryID, elementID, moduleId);
                }
            } else {
                Map<String, Object> record = new HashMap<>();
                record.put("ELEMENTID", elementID);
                record.put("ITOMCATEGORYID", categoryID);
                Long mappingId = (Long) service.getDBHandler().addAndFetchRecord("ITOM_ELEMENT_CATEGORY_MAPPING", record, service).get("CATEGORYMAPPINGID");
                // The same map is cleared and refilled for the module row, so the category
                // mapping's columns are not sent with it.
                record.clear();
                record.put("CATEGORYMAPPINGID", mappingId);
                record.put("MODULEID", moduleId);
                service.getDBHandler().addRecord("ITOM_ELEMENT_CATEGORY_MODULE_MAPPING", record, service);
                cache.put(categoryID, elementID, moduleId);
            }
        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while adding category mapping to the database | Exception Message : {0}", e.getMessage());
        }
    }

    /**
     * Stores a new relationship. It writes an ITOM_RELATIONSHIPS row with the parent element as
     * SOURCE and the child as DESTINATION, plus a module mapping row linked through
     * RELATIONSHIP_ID. That row carries the type ID, the type's text, the connected-via value and
     * the current time. On success the generated ID is set on the relationship and the
     * relationship and module caches are updated. On failure the relationship is returned with its
     * ID unchanged.
     */
    public ITOMRelationship addRelationshipAndModuleMapping(long moduleID, ITOMRelationship relationship, RDBService service) {
        ITOMElement source = relationship.getParentElement();
        ITOMElement destination = relationship.getChildElement();
        String connectedVia = relationship.getConnectedVia();
        Map<String, Map<String, Object>> tableNamesVsColumnsAndValues = new HashMap<>();
        try {
            Map<String, Object> primarycolumnNames = new HashMap<>();
            primarycolumnNames.put("SOURCE", source.getElementID());
            primarycolumnNames.put("DESTINATION", destination.getElementID());
            String foreignKeyColumn = "RELATIONSHIP_ID";
            Map<String, Object> foreignTabColumns = new HashMap<>();
            foreignTabColumns.put("MODULEID", moduleID);
            foreignTabColumns.put("RELATIONSHIP_TYPE", RDBDataStore.getInstance().getRelationshipTypeId(relationship.getRelationshipType()));
            // CONNECTIONTYPE keeps the type's toString text next to its numeric ID.
            // populateRelationshipsCache and getRelationshipNames later turn this text back into a
            // type with ITOMRelationshipType.fromName.
            foreignTabColumns.put("CONNECTIONTYPE", relationship.getRelationshipType().toString());
            foreignTabColumns.put("CONNECTEDVIA", connectedVia);
            foreignTabColumns.put("LASTUPDATEDTIME", System.currentTimeMillis());

            tableNamesVsColumnsAndValues.put("ITOM_RELATIONSHIPS", primarycolumnNames);
            tableNamesVsColumnsAndValues.put("ITOM_RELATIONSHIP_MODULEMAPPING", foreignTabColumns);
            Map<String, Object> queryRecord = service.getDBHandler().addRecordToPrimaryAndForeignTables("ITOM_RELATIONSHIPS", foreignKeyColumn, "ITOM_RELATIONSHIP_MODULEMAPPING", tableNamesVsColumnsAndValues, service);
            if (!queryRecord.isEmpty()) {
                relationship.setRelationshipID((long) queryRecord.get("RELATIONSHIP_ID"));
                // For an inverse relation the cache key is the pair swapped, child first, while
                // the stored row keeps the parent as SOURCE. With parent 5, child 9 and an inverse
                // type, the row holds SOURCE 5 and DESTINATION 9 and the cache gets (9, 5).
                // populateRelationshipsCache swaps in the same way, so both paths agree.
                if (relationship.isInverseRelation()) {
                    CacheManager.getInstance().getRelationshipCache().put(destination.getElementID(), source.getElementID(), relationship.getRelationshipID());
                } else {
                    CacheManager.getInstance().getRelationshipCache().put(source.getElementID(), destination.getElementID(), relationship.getRelationshipID());
                }
                CacheManager.getInstance().getRelationshipVsModulesCache().put(relationship.getRelationshipID(), moduleID);
            }

        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while adding relationship and module mapping to the database | Exception Message : {0}", e.getMessage());
        }
        return relationship;
    }

    /**
     * Records that a module reports an existing relationship, with RelationshipVsModulesCache
     * deciding the path. When the module is already mapped, the mapping row's type, connected-via
     * text and timestamp are refreshed. Otherwise a new mapping row is inserted and cached. A
     * relationship ID or module ID of -1 skips both paths without a log entry.
     */
    public void addOrUpdateRelationshipModuleMapping(long moduleID, ITOMRelationship relationship, RDBService service) {

        Map<String, Object> record = new HashMap<>();
        long relationshipId = relationship.getRelationshipID();

        try {
            RelationshipVsModulesCache cache = CacheManager.getInstance().getRelationshipVsModulesCache();
            // isRelationshipPresent is tested first, so getModules is called only for a
            // relationship the cache knows.
            boolean isModuleMappingPresent = cache.isRelationshipPresent(relationshipId) && cache.getModules(relationshipId).contains(moduleID);
            if (isModuleMappingPresent) {
                if (!(relationshipId == -1 || moduleID == -1)) {
                    record.put("RELATIONSHIP_TYPE", RDBDataStore.getInstance().getRelationshipTypeId(relationship.getRelationshipType()));
                    record.put("CONNECTEDVIA", relationship.getConnectedVia());
                    record.put("CONNECTIONTYPE", relationship.getRelationshipType().toString());
                    record.put("LASTUPDATEDTIME", System.currentTimeMillis());
                    Map<String, Object> criteriaMap = new HashMap<>();
                    criteriaMap.put("RELATIONSHIP_ID", relationshipId);
                    criteriaMap.put("MODULEID", moduleID);
                    // The update branch leaves the cache alone because the pair is already in it.
                    service.getDBHandler().updateRecord("ITOM_RELATIONSHIP_MODULEMAPPING", record, criteriaMap, service);
                }
            } else {
                if (!(relationshipId == -1 || moduleID == -1)) {
                    record.put("RELATIONSHIP_ID", relationshipId);
                    record.put("MODULEID", moduleID);
                    record.put("RELATIONSHIP_TYPE", RDBDataStore.getInstance().getRelationshipTypeId(relationship.getRelationshipType()));
                    record.put("CONNECTEDVIA", relationship.getConnectedVia());
                    record.put("CONNECTIONTYPE", relationship.getRelationshipType().toString());
                    record.put("LASTUPDATEDTIME", System.currentTimeMillis());
                    service.getDBHandler().addRecord("ITOM_RELATIONSHIP_MODULEMAPPING", record, service);
                    cache.put(relationshipId, moduleID);
                }
            }
        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while adding or updating relationship module mapping to the database | Exception Message : {0}", e.getMessage());
        }
    }

    /**
     * Removes a relationship as seen from one module, and the order matters. This module's mapping
     * row goes first. Then, unless the integrated product equals the SupportedProducts constant
     * tested below, initializeDeleteCacheforTPI reads the element pair from RelationshipCache,
     * which must happen before that cache entry is removed at the end. Only then is the
     * ITOM_RELATIONSHIPS row deleted. Mapping rows of other modules are not deleted here;
     * deleteRelationships calls this when the cache lists a single module.
     */
    public void deleteRelationship(long moduleID, long relID, RDBService service) {
        Map<String, Object> criteriaMap = new HashMap<>();
        try {
            deleteRelationshipModuleMapping(moduleID, relID, service);
            criteriaMap.put("RELATIONSHIP_ID", relID);
            if (!TPIConstants.SupportedProducts.AppManager.toString().equals(service.getIntegratedProduct())) {
                initializeDeleteCacheforTPI(relID, service);
            }
            service.getDBHandler().deleteRecord("ITOM_RELATIONSHIPS", criteriaMap, service);
            CacheManager.getInstance().getRelationshipCache().removeRelationship(relID);
        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while deleting relationship from the database | Exception Message : {0}", e.getMessage());
        }
    }

    /**
     * Captures what the TPI side needs before a relationship's local data goes. The relationship's
     * pair text from RelationshipCache goes into RDBService.relationshipsIDsToDeleteinTPI. For
     * each of the two element IDs, an "application_appuniqueid_table" text goes into
     * RDBService.elementDetailsDeleteCache when a table name is known. For example, pair "12_34"
     * with element 12 under application 2, resource "r1" and table "T" gives 12 mapped to
     * "2_r1_T". A part that is not a number is logged and skipped; any other failure logs the
     * relationship ID.
     */
    public void initializeDeleteCacheforTPI(long relID, RDBService service) {
        try {
            String parentChildIds = CacheManager.getInstance().getRelationshipCache().getParentChildDetails(relID);
            RDBService.relationshipsIDsToDeleteinTPI.put(relID, parentChildIds);
            // Declared once before the loop, so it starts at 0 and changes only for an element
            // that has applications in the cache; an element without any keeps the value from the
            // previous element.
            Long priorityApplicationID = 0L;
            // The table name lookup is loaded from ITOM_ELEMENT_DETAILS only while the shared map
            // is empty, so later calls reuse the loaded map.
            if (RDBService.tableNameInfo.isEmpty()) {
                RDBService.tableNameInfo = fetchTableInfo(service);
            }
            for (String elementID : parentChildIds.split("_")) {
                try {
                    Long elementIDLong = Long.parseLong(elementID);
                    // The cache's application collection is copied into a list so
                    // getPriorityApplicationID can take an entry by index.
                    List<Long> applicationDetails = new ArrayList<>(CacheManager.getInstance().getElementVsApplicationsCache().getApplications(elementIDLong));
                    if (!applicationDetails.isEmpty()) {
                        priorityApplicationID = getPriorityApplicationID(applicationDetails, service);
                    }
                    // The lookup key built next must match fetchTableInfo's
                    // "element_application_appuniqueid" format, for example "12_2_r1".
                    String appuniqueid = CacheManager.getInstance().getElementDetailsCache().getAppUniqueId(elementIDLong, priorityApplicationID);
                    String tableName = RDBService.tableNameInfo.get(elementIDLong + "_" + priorityApplicationID + "_" + appuniqueid);
                    service.getTpilogout().log(Level.INFO, "elementID -> {0} -> priorityApplicationID -> {1} -> appuniqueID -> {2} -> tableName -> {3}",
                            new Object[]{elementIDLong, priorityApplicationID, appuniqueid, tableName});
                    if (tableName != null && !tableName.isEmpty()) {
                        // Only elements whose table name is known get an entry; a null or empty
                        // name is logged above and otherwise ignored.
                        RDBService.elementDetailsDeleteCache.put(elementIDLong, priorityApplicationID + "_" + appuniqueid + "_" + tableName);
                    }
                } catch (NumberFormatException e) {
                    service.getTpilogerr().log(Level.SEVERE, "Error processing element ID: {0}", elementID);
                }
            }
        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Error initializing delete cache for relID: {0}", relID);
        }
    }

    /**
     * Picks one application for an element that has several. A single entry is returned as it is.
     * When the integrated product equals the SupportedProducts constant tested here and the list
     * holds the ID of ITOMApplication.OPM, that ID wins. Otherwise the first entry wins, and its
     * position follows the iteration order of the cache's collection. The list must not be empty,
     * which the caller in this class checks.
     */
    private Long getPriorityApplicationID(List<Long> applicationDetails, RDBService service) {
        if (applicationDetails.size() == 1) {
            return applicationDetails.get(0);
        }
        if (service.getIntegratedProduct().equals(TPIConstants.SupportedProducts.OpManager.toString())) {
            Long opmApplicationID = RDBDataStore.getInstance().getApplicationID(RDBConstants.ITOMApplication.OPM);
            return applicationDetails.contains(opmApplicationID) ? opmApplicationID : applicationDetails.get(0);
        }
        return applicationDetails.get(0); 
    }

    /**
     * Deletes one (relationship, module) mapping row and drops the module from
     * RelationshipVsModulesCache. The relationship row and other modules' mappings are untouched.
     */
    public void deleteRelationshipModuleMapping(long moduleID, long relID, RDBService service) {
        Map<String, Object> criteriaMap = new HashMap<>();
        try {
            criteriaMap.put("RELATIONSHIP_ID", relID);
            criteriaMap.put("MODULEID", moduleID);
            service.getDBHandler().deleteRecord("ITOM_RELATIONSHIP_MODULEMAPPING", criteriaMap, service);
            CacheManager.getInstance().getRelationshipVsModulesCache().removeModule(relID, moduleID);
        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while deleting relationship module mapping from the database | Exception Message : {0}", e.getMessage());
        }
    }

    /**
     * Removes each relationship from one module. When the cache lists a single module for a
     * relationship, that module is taken to be this one and the whole relationship is deleted;
     * otherwise only this module's mapping goes. For example, relationship 7 in modules {3} is
     * deleted entirely, while in {3, 4} only the (7, 3) row is removed. This method has no catch
     * of its own; the two delete methods log their own failures.
     */
    public void deleteRelationships(long moduleId, List<Long> relIDs, RDBService service) {
        for (Long relID : relIDs) {
            if (CacheManager.getInstance().getRelationshipVsModulesCache().getModules(relID).size() == 1) {
                deleteRelationship(moduleId, relID, service);
            } else {
                deleteRelationshipModuleMapping(moduleId, relID, service);
            }

        }
    }

    /**
     * Lists the relationship IDs mapped to one module. Each row's columns are scanned for
     * RELATIONSHIP_ID. A row where it is missing or null keeps the -1 default and is skipped. This
     * method has no catch, so anything the query or the parsing throws reaches the caller.
     */
    public List<Long> getRelationshipIDsForModuleID(long moduleID, RDBService service) {
        List<Long> relationshipIDs = new ArrayList<>();
        Map<String, Object> criteriaMap = new HashMap<>();
        criteriaMap.put("MODULEID", moduleID);
        List<Map<String, Object>> queryRecord = service.getDBHandler().queryRecordWithCriteria("ITOM_RELATIONSHIP_MODULEMAPPING", criteriaMap, service);

        for (Map<String, Object> rowList : queryRecord) {
            long relID = -1;
            for (Map.Entry<String, Object> column : rowList.entrySet()) {
                if (column.getKey().equals("RELATIONSHIP_ID") && column.getValue() != null) {
                    relID = Long.parseLong(column.getValue().toString());
                }
            }
            if (relID != -1) {
                relationshipIDs.add(relID);
            }
        }
        return relationshipIDs;
    }

    /**
     * Returns the IDs of relationships whose module matches a view filter.
     * ITOM_RELATIONSHIP_MODULEMAPPING is joined with RELATIONSHIP_MODULES on MODULEID so each
     * mapping row carries its module name, which is turned into an ITOMModule. A named filter
     * matches its modules case-insensitively. "all" is compared exactly and takes the eleven
     * listed modules, plus APM and OPU modules when access allows. A relationship mapped in
     * several matching modules is added once per row.
     */
    public List<Long> getFilteredRelationshipIDsForModuleIDList(String filterType, RDBService service, Map<RDBConstants.ITOMApplication, Boolean> applicationAccess) {
        List<Long> relationshipIDs = new ArrayList<>();
        try {
            String table[] = {"ITOM_RELATIONSHIP_MODULEMAPPING", "RELATIONSHIP_MODULES"};

            TPIModelList<TPIJoinModel> joinList = new TPIModelList<TPIJoinModel>();
            // The inner join drops mapping rows whose MODULEID has no RELATIONSHIP_MODULES row, so
            // those relationships never appear in the result.
            TPIJoinModel joinModel = new TPIJoinModel("ITOM_RELATIONSHIP_MODULEMAPPING", "RELATIONSHIP_MODULES", new String[]{"MODULEID"}, new String[]{"MODULEID"}, TPIJoinModel.INNER_JOIN);
            joinList.add(joinModel);
            List<Map<String, Object>> queryRecord = service.getDBHandler().joinTablesAndQueryRecord(table, joinList, service);
            for (Map<String, Object> rowList : queryRecord) {
                Long relationshipId = (Long) rowList.get("RELATIONSHIP_ID");
                String moduleName = rowList.get("MODULE").toString();
                // Rows whose MODULE text is not an ITOMModule constant are logged and skipped.
                RDBConstants.ITOMModule module;
                try {
                    module = RDBConstants.ITOMModule.valueOf(moduleName);
                } catch (Exception e) {
                    service.getTpilogerr().log(Level.SEVERE, "Exception while getting ITOMModule enum value | Exception Message : {0}", e.getMessage());
                    continue;
                }
                if (moduleName != null && !moduleName.isEmpty()) {
                    if ("layer2Map".equalsIgnoreCase(filterType) && RDBConstants.ITOMModule.ITOM_OPM_LAYER2 == module) {
                        relationshipIDs.add(relationshipId);
                    } else if ("merakiTopology".equalsIgnoreCase(filterType) && RDBConstants.ITOMModule.ITOM_OPM_MERAKI == module) {
                        relationshipIDs.add(relationshipId);
                    } else if ("wlcTopology".equalsIgnoreCase(filterType) && RDBConstants.ITOMModule.ITOM_OPM_WLC == module) {
                        relationshipIDs.add(relationshipId);
                    } else if ("aciTopology".equalsIgnoreCase(filterType) && RDBConstants.ITOMModule.ITOM_OPM_ACI == module) {
                        relationshipIDs.add(relationshipId);
                    } else if ("sdwanTopology".equalsIgnoreCase(filterType) && RDBConstants.ITOMModule.ITOM_OPM_SDWAN == module) {
                        relationshipIDs.add(relationshipId);
                    } else if ("OPMUpLinks".equalsIgnoreCase(filterType) && RDBConstants.ITOMModule.ITOM_OPM_UPLINK == module) {
                        relationshipIDs.add(relationshipId);
                    } else if ("OPMStackSwitch".equalsIgnoreCase(filterType) && RDBConstants.ITOMModule.ITOM_OPM_STACKSWITCH == module) {
                        relationshipIDs.add(relationshipId);
                    } else if ("vmMap".equalsIgnoreCase(filterType) && (RDBConstants.ITOMModule.ITOM_OPM_VIRTUALIZATION_NUTANIX == module
                            || RDBConstants.ITOMModule.ITOM_OPM_VIRTUALIZATION_VMWARE == module
                            || RDBConstants.ITOMModule.ITOM_OPM_VIRTUALIZATION_HYPERV == module
                            || RDBConstants.ITOMModule.ITOM_OPM_VIRTUALIZATION_XEN == module)) {
                        relationshipIDs.add(relationshipId);
                    } else if (applicationAccess.get(RDBConstants.ITOMApplication.APM) && "apmMap".equalsIgnoreCase(filterType) && isAPMModule(module)) {
                        relationshipIDs.add(relationshipId);
                    } else if (applicationAccess.get(RDBConstants.ITOMApplication.OPU) && "spmMap".equalsIgnoreCase(filterType) && RDBConstants.ITOMModule.ITOM_OPU_SPM == module) {
                        relationshipIDs.add(relationshipId);
                    } else if (filterType.equals("all")) {
                        if (module == RDBConstants.ITOMModule.ITOM_OPM_LAYER2
                                || module == RDBConstants.ITOMModule.ITOM_OPM_UPLINK
                                || RDBConstants.ITOMModule.ITOM_OPM_VIRTUALIZATION_NUTANIX == module
                                || RDBConstants.ITOMModule.ITOM_OPM_VIRTUALIZATION_VMWARE == module
                                || RDBConstants.ITOMModule.ITOM_OPM_VIRTUALIZATION_HYPERV == module
                                || RDBConstants.ITOMModule.ITOM_OPM_VIRTUALIZATION_XEN == module
                                || module == RDBConstants.ITOMModule.ITOM_OPM_MERAKI
                                || module == RDBConstants.ITOMModule.ITOM_OPM_WLC
                                || module == RDBConstants.ITOMModule.ITOM_OPM_ACI
                                || module == RDBConstants.ITOMModule.ITOM_OPM_SDWAN
                                || module == RDBConstants.ITOMModule.ITOM_OPM_STACKSWITCH) {
                            relationshipIDs.add(relationshipId);
                        } else if (applicationAccess.get(RDBConstants.ITOMApplication.APM) && isAPMModule(module)) {
                            relationshipIDs.add(relationshipId);
                        } else if (module == RDBConstants.ITOMModule.ITOM_OPU_SPM
                                && applicationAccess.get(RDBConstants.ITOMApplication.OPU)) {
                            relationshipIDs.add(relationshipId);
                        }
                    }
                }

            }
        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while fetch getFilteredRelationshipIDsForModuleIDList method | Exception message : {0}", e.getMessage());
        }
        return relationshipIDs;
    }

    /**
     * Tells whether an ITOMModule has a constant of the same name in ITOMAPMModule. The two enums
     * are different types, so they are matched by their name() text. A null argument throws.
     */
    public boolean isAPMModule(RDBConstants.ITOMModule moduleName) {
        boolean isAPMModule = false;
        if (Arrays.stream(RDBConstants.ITOMAPMModule.values()).anyMatch(module -> module.name().equals(moduleName.name()))) {
            isAPMModule = true;
        }
        return isAPMModule;
    }

    /**
     * Maps each category in ITOM_ELEMENT_CATEGORY to the UniqueIdentifier constant named by its
     * UNIQUEIDENTIFIER column. That column holds a numeric ID, which is turned into a name through
     * RDBDataStore.getUniqueIdentifierName and then into the enum, so the names must already be
     * resolvable there. A row is kept only when both the category and the identifier convert;
     * either failure is logged separately.
     */
    public Map<RDBConstants.ElementCategory, RDBConstants.UniqueIdentifier> getCategoryVsUniqueIdentifier(RDBService service) {
        Map<RDBConstants.ElementCategory, RDBConstants.UniqueIdentifier> toRet = new HashMap<>();
        try {
            List<Map<String, Object>> queryRecord = service.getDBHandler().queryRecord(
                    "ITOM_ELEMENT_CATEGORY", service);
            for (Map<String, Object> rowList : queryRecord) {
                RDBConstants.ElementCategory category = null;
                RDBConstants.UniqueIdentifier identifier = null;
                try {
                    category = RDBConstants.ElementCategory.valueOf(rowList.get("ITOMCATEGORY").toString());
                } catch (Exception e) {
                    service.getTpilogerr().log(Level.SEVERE, "Exception while getting ElementCategory enum value | Exception Message : {0}", e.getMessage());
                }
                try {
                    Long uniqueIdentifierID = Long.valueOf(rowList.get("UNIQUEIDENTIFIER").toString());
                    String uniqueIdentifierName = RDBDataStore.getInstance().getUniqueIdentifierName(uniqueIdentifierID);
                    if (uniqueIdentifierName != null) {
                        identifier = RDBConstants.UniqueIdentifier.valueOf(uniqueIdentifierName);
                    }
                } catch (Exception e) {
                    service.getTpilogerr().log(Level.SEVERE, "Exception while getting UniqueIdentifier enum value | Exception Message : {0}", e.getMessage());
                }
                if (!(identifier == null || category == null)) {
                    toRet.put(category, identifier);
                }
            }

        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while getting category vs unique identifier mapping from ITOM_ELEMENT_CATEGORY table | Exception Message : {0}", e.getMessage());

        }
        return toRet;
    }

    /**
     * For each relationship, keeps the type ID and priority of its module row with the highest
     * PRIORITY value, as "typeId_priority". For example, rows for relationship 5 with (type 2,
     * priority 1) and then (type 4, priority 3) give "4_3". On equal priorities the first row read
     * stays.
     */
    public Map<Long, String> getRelationshipIDVsConnectionType(RDBService service) {
        Map<Long, String> relationshipMap = new HashMap<>();
        try {
            String table[] = {"ITOM_RELATIONSHIP_MODULEMAPPING", "RELATIONSHIP_TYPE"};

            TPIModelList<TPIJoinModel> joinList = new TPIModelList<TPIJoinModel>();
            // The join links the mapping row's RELATIONSHIP_TYPE to RELATIONSHIP_TYPE.ID, which is
            // how PRIORITY gets into each row.
            TPIJoinModel joinModel = new TPIJoinModel("ITOM_RELATIONSHIP_MODULEMAPPING", "RELATIONSHIP_TYPE", new String[]{"RELATIONSHIP_TYPE"}, new String[]{"ID"}, TPIJoinModel.INNER_JOIN);
            joinList.add(joinModel);
            List<Map<String, Object>> queryRecord = service.getDBHandler().joinTablesAndQueryRecord(table, joinList, service);
            for (Map<String, Object> rowList : queryRecord) {
                Long relationshipId = (Long) rowList.get("RELATIONSHIP_ID");
                String relationshipTypeId = rowList.get("RELATIONSHIP_TYPE").toString();
                String priority = rowList.get("PRIORITY").toString();
                if (relationshipId != null && relationshipTypeId != null && priority != null) {
                    String newEntry = relationshipTypeId + "_" + priority;
                    if (relationshipMap.containsKey(relationshipId)) {
                        String existingEntry = relationshipMap.get(relationshipId);
                        String[] parts = existingEntry.split("_");
                        Long existingPriority = Long.parseLong(parts[1]);
                        // The stored priority is recovered from the entry text by splitting on "_"
                        // and parsing the second part, so PRIORITY must be numeric text.
                        if (Long.parseLong(priority) > existingPriority) {
                            relationshipMap.put(relationshipId, newEntry);
                        }
                    } else {
                        relationshipMap.put(relationshipId, newEntry);
                    }
                }
            }

        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while fetch getRelationshipIDVsConnectionType method | Exception message : {0}", e.getMessage());
        }
        return relationshipMap;
    }

    /**
     * Keys each TPI relationship mapping by "tpiId_relationshipId", for example "3_57", with its
     * RELATIONSHIP_TYPEID as the value. Rows with a null in any of the three columns are skipped,
     * and the first row per key is kept. The three columns are cast, so they must come back as
     * Long.
     */
    public Map<String, Long> getTPIIDVsRelationshipID(RDBService service) {
        Map<String, Long> toRet = new HashMap<>();
        try {

            List<Map<String, Object>> queryRecord = service.getDBHandler().queryRecord(
                    "TPI_RELATIONSHIP_MAPPING", service);
            for (Map<String, Object> rowList : queryRecord) {
                Long tpiID = (Long) rowList.get("TPIID");
                Long relationshipId = (Long) rowList.get("RELATIONSHIP_ID");
                Long relationshipTypeid = (Long) rowList.get("RELATIONSHIP_TYPEID");
                if (tpiID != null && relationshipId != null && relationshipTypeid != null) {
                    toRet.putIfAbsent(tpiID + "_" + relationshipId, relationshipTypeid);
                }
            }
        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while fetch getTPIIDVsRelationshipID method  | Exception message : {0}", e.getMessage());
        }
        return toRet;
    }

    /**
     * Returns every TPICISYNCREPORT row for one TPIID as the handler gives them. On failure the
     * empty list created first is returned.
     */
    public List<Map<String, Object>> getTPISyncReportData(RDBService service, Long tpiID) {

        List<Map<String, Object>> queryRecord = new ArrayList<>();
        try {
            HashMap<String, Object> criteriaMap = new HashMap<>();
            criteriaMap.put("TPIID", tpiID);
            queryRecord = service.getDBHandler().queryRecordWithCriteria("TPICISYNCREPORT", criteriaMap, service);

        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while fetch getTPISyncReportData method  | Exception message : {0}", e.getMessage());
        }
        return queryRecord;
    }

    /**
     * Returns the element pairs of all relationships. When RelationshipCache's map is not empty,
     * that map is returned as it is. Otherwise ITOM_RELATIONSHIPS is read, and each relationship
     * maps to "source_destination" in stored column order, for example 57 to "12_34". The table
     * result is returned without being written into the cache.
     */
    public Map<Long, String> getrelationshipIDvsParentChildElementId(RDBService service) {
        Map<Long, String> toRet = new HashMap<>();
        try {
            toRet = CacheManager.getInstance().getRelationshipCache().getRelationshipIdToParentChildMap();
            if (toRet.isEmpty()) {
                List<Map<String, Object>> queryRecord = service.getDBHandler().queryRecord(
                        "ITOM_RELATIONSHIPS", service);
                for (Map<String, Object> rowList : queryRecord) {
                    Long relationshipId = (Long) rowList.get("RELATIONSHIP_ID");
                    String parentId = rowList.get("SOURCE").toString();
                    String childId = rowList.get("DESTINATION").toString();
                    if (relationshipId != null && parentId != null && childId != null) {
                        toRet.putIfAbsent(relationshipId, parentId + "_" + childId);
                    }
                }
            }
        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while fetch getrelationshipIDvsParentChildElementId method | Exception message : {0}", e.getMessage());
        }
        return toRet;
    }

    /**
     * Same lookup limited to the given relationship IDs. With a filled cache, IDs the cache lacks
     * are left out. Otherwise the whole ITOM_RELATIONSHIPS table is read and filtered with
     * List.contains, so each row costs a scan of the ID list.
     */
    public Map<Long, String> getrelationshipIDvsParentChildElementId(RDBService service, List<Long> relationShipIDList) {
        Map<Long, String> toRet = new HashMap<>();
        try {
            Map<Long, String> existingMap = CacheManager.getInstance().getRelationshipCache().getRelationshipIdToParentChildMap();
            if (!existingMap.isEmpty()) {
                for (Long relID : relationShipIDList) {
                    if (existingMap.containsKey(relID)) {
                        toRet.put(relID, existingMap.get(relID));
                    }
                }
            } else {
                List<Map<String, Object>> queryRecord = service.getDBHandler().queryRecord("ITOM_RELATIONSHIPS", service);
                for (Map<String, Object> rowList : queryRecord) {
                    Long relationshipId = (Long) rowList.get("RELATIONSHIP_ID");
                    if (relationShipIDList.contains(relationshipId)) {
                        String parentId = rowList.get("SOURCE").toString();
                        String childId = rowList.get("DESTINATION").toString();
                        if (relationshipId != null && parentId != null && childId != null) {
                            toRet.putIfAbsent(relationshipId, parentId + "_" + childId);
                        }
                    }
                }
            }
        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while fetch getrelationshipIDvsParentChildElementId method | Exception message : {0}", e.getMessage());
        }
        return toRet;
    }

    /**
     * Maps "elementId_applicationId" to the element's APPUNIQUEID, for example "12_2" to "r1". An
     * element with several details rows under the same application keeps the first row read. A
     * null APPUNIQUEID throws at toString and ends the scan.
     */
    public Map<String, String> getElementIDVsApplicationsDetails(RDBService service) {
        Map<String, String> toRet = new HashMap<>();
        try {

            List<Map<String, Object>> queryRecord = service.getDBHandler().queryRecord(
                    "ITOM_ELEMENT_DETAILS", service);
            for (Map<String, Object> rowList : queryRecord) {
                Long elementID = (Long) rowList.get("ELEMENTID");
                Long applicationID = (Long) rowList.get("APPLICATIONID");
                String appUniqueId = rowList.get("APPUNIQUEID").toString();
                if (elementID != null && applicationID != null && appUniqueId != null) {
                    toRet.putIfAbsent(elementID + "_" + applicationID, appUniqueId);
                }
            }
        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while fetch getElementIDVsApplicationsDetails method | Exception message : {0}", e.getMessage());
        }
        return toRet;
    }
    
    /**
     * Same key as getElementIDVsApplicationsDetails, but the value is TABLE_NAME. Rows with no
     * table name are skipped rather than throwing, and the first row per key wins.
     */
    public Map<String, String> getElementIDVsApplicationsvsTableDetails(RDBService service) {
        Map<String, String> toRet = new HashMap<>();
        try {

            List<Map<String, Object>> queryRecord = service.getDBHandler().queryRecord(
                    "ITOM_ELEMENT_DETAILS", service);
            for (Map<String, Object> rowList : queryRecord) {
                Long elementID = (Long) rowList.get("ELEMENTID");
                Long applicationID = (Long) rowList.get("APPLICATIONID");
                String tableName = rowList.get("TABLE_NAME") != null ? rowList.get("TABLE_NAME").toString() : null;
                if (elementID != null && applicationID != null && tableName != null) {
                    toRet.putIfAbsent(elementID + "_" + applicationID, tableName);
                }
            }
        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while fetch getElementIDVsApplicationsvsTableDetails method | Exception message : {0}", e.getMessage());
        }
        return toRet;
    }

    /**
     * Stamps an element ID onto sync report rows. Every TPICISYNCREPORT row whose RESOURCEID
     * equals the entry's value gets the entry's key as ELEMENTID. The criteria go through the
     * custom criteria form as one EQUAL condition joined with "and".
     */
    public void updateElementIDinTPISyncReport(Map.Entry<Long, String> unmappedElementIDsInTPISyncReport, RDBService service) {
        try {
            Map<String, Object> rowData = new HashMap<>();
            TPIModelList<TPICriteriaModel> criteriaList = new TPIModelList<>();
            rowData.put("ELEMENTID", unmappedElementIDsInTPISyncReport.getKey());
            TPICriteriaModel resourceIDCriteria = new TPICriteriaModel("RESOURCEID", unmappedElementIDsInTPISyncReport.getValue(), TPICriteriaModel.EQUAL, "and");
            criteriaList.add(resourceIDCriteria);
            service.getDBHandler().updateRecordWithCustomCriteria("TPICISYNCREPORT", rowData, criteriaList, service);
        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while fetch updateElementIDinTPISyncReport method | Exception message : {0} ", e.getMessage());
        }
    }

    /**
     * Maps each relationship type ID to "TYPE_inverseId" built from RELATIONSHIP_TYPE; ID 3 with
     * TYPE "X" and INVERSE_ID 4 gives "X_4". INVERSE_ID is read through toString, so a null there
     * throws and ends the scan with the types read so far.
     */
    public Map<Long, String> getRelationshipTypeMapping(RDBService service) {
        Map<Long, String> toRet = new HashMap<>();
        try {
            List<Map<String, Object>> queryRecord = service.getDBHandler().queryRecord("RELATIONSHIP_TYPE", service);
            for (Map<String, Object> rowList : queryRecord) {
                Long connectionTypeID = (Long) rowList.get("ID");
                String type = rowList.get("TYPE").toString();
                String inversetypeID = rowList.get("INVERSE_ID").toString();
                if (connectionTypeID != null && type != null && inversetypeID != null) {
                    toRet.putIfAbsent(connectionTypeID, type + "_" + inversetypeID);
                }
            }
        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while fetch getRelationshipTypeMapping method | Exception message : {0}", e.getMessage());
        }
        return toRet;
    }

    /**
     * Lists the OPM_RELATIONSHIP_TYPE_ID values stored in TPI_RELATIONSHIP_TYPE for one TPIID.
     * Rows with a null type ID are skipped, and a repeated type appears once per row.
     */
    public List<Long> getPersistedRelationshipTypes(Long integratedProductID, RDBService service) {
        List<Long> toRet = new ArrayList<>();
        try {
            HashMap<String, Object> criteriaMap = new HashMap<>();
            criteriaMap.put("TPIID", integratedProductID);
            List<Map<String, Object>> queryRecord = service.getDBHandler().queryRecordWithCriteria("TPI_RELATIONSHIP_TYPE", criteriaMap, service);
            for (Map<String, Object> rowList : queryRecord) {
                Long typeID = (Long) rowList.get("OPM_RELATIONSHIP_TYPE_ID");
                if (typeID != null) {
                    toRet.add(typeID);
                }
            }
        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while fetch getPersistedRelationshipTypes method | Exception message : {0}", e.getMessage());
        }
        return toRet;
    }

    /**
     * Maps each OPM relationship type ID of one TPIID to "tpiTypeId_tpiInverseId" as text, for
     * example 3 to "10_11". It uses put, so when two rows share an OPM type the later one is kept.
     */
    public Map<Long, String> getOPMRelTypeIDvsTPIRelTypeID(Long integratedproductID, RDBService service) {
        Map<Long, String> toRet = new HashMap<>();
        try {
            HashMap<String, Object> criteriaMap = new HashMap<>();
            criteriaMap.put("TPIID", integratedproductID);
            List<Map<String, Object>> queryRecord = service.getDBHandler().queryRecordWithCriteria("TPI_RELATIONSHIP_TYPE", criteriaMap, service);
            for (Map<String, Object> rowList : queryRecord) {
                Long typeID = (Long) rowList.get("OPM_RELATIONSHIP_TYPE_ID");
                String tpiTypeID = rowList.get("TPIRELATIONSHIP_TYPE_ID").toString();
                String tpiInverseTypeID = rowList.get("TPI_INVERSE_ID").toString();
                if (typeID != null && tpiTypeID != null && tpiInverseTypeID != null) {
                    toRet.put(typeID, tpiTypeID + "_" + tpiInverseTypeID);
                }
            }
        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while fetch getOPMRelIDvsTPIRelID method | Exception message : {0}", e.getMessage());
        }
        return toRet;
    }

    /**
     * Stores how one OPM relationship type maps to a TPI type and its inverse for a TPIID. Nothing
     * is written when either TPI value is null. The cache gets the same four values only after the
     * insert returns.
     */
    public void addTPIRelationshipTypeMapping(Long tpiID, long opmTypeID, String tpiTypeID, String tpiInverseID, RDBService service) {
        Map<String, Object> record = new HashMap<>();
        try {
            TPIRelationshipTypeCache cache = TPICacheManager.getInstance().getTpiRelationshipTypeCache();
            if (!(tpiTypeID == null || tpiInverseID == null)) {
                record.put("TPIID", tpiID);
                record.put("OPM_RELATIONSHIP_TYPE_ID", opmTypeID);
                record.put("TPIRELATIONSHIP_TYPE_ID", tpiTypeID);
                record.put("TPI_INVERSE_ID", tpiInverseID);
                service.getDBHandler().addRecord("TPI_RELATIONSHIP_TYPE", record, service);
                cache.put(tpiID, opmTypeID, tpiTypeID, tpiInverseID);
            }
        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while adding addTPIRelationshipTypeMapping Database | Exception Message : {0}", e.getMessage());
        }
    }

    /**
     * tpiRelationshipID must be numeric text. It is stored as given but parsed to a long for the
     * cache.
     */
    public void addTPIRelationshipMapping(Long tpiID, Long relationshipID, Long rdbRelationshipTypeID, RDBService service, String tpiRelationshipID) {
        Map<String, Object> record = new HashMap<>();
        try {
            // A null tpiID or relationshipID skips both the insert and the cache; a null type ID
            // is still written.
            if (!(tpiID == null || relationshipID == null)) {
                record.put("TPIID", tpiID);
                record.put("RELATIONSHIP_ID", relationshipID);
                record.put("RELATIONSHIP_TYPEID", rdbRelationshipTypeID);
                record.put("TPI_RELATIONSHIPID", tpiRelationshipID);
                // New mapping rows start with EXISTING_IN_TPI false and the current time in
                // LASTUPDATEDTIME.
                record.put("EXISTING_IN_TPI", false);
                record.put("LASTUPDATEDTIME", System.currentTimeMillis());
                service.getDBHandler().addRecord("TPI_RELATIONSHIP_MAPPING", record, service);
                TPIRelationshipCache cache = TPICacheManager.getInstance().getTpiRelationshipCache();
                // The text ID is parsed after the row has been inserted. A non-numeric value
                // therefore leaves the row stored but not cached, and the catch logs the parse
                // failure.
                cache.put(tpiID, relationshipID, rdbRelationshipTypeID, Long.parseLong(tpiRelationshipID));
            }
        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while adding addTPIRelationshipTypeMapping Database | Exception Message : {0}", e.getMessage());
        }
    }

    /**
     * Replaces the TPI-side relationship ID of one (TPIID, relationship) mapping row and refreshes
     * its timestamp. The method does nothing when the relationship ID or the new TPI ID is null.
     * The cache entry is removed first and then put again with the new TPI ID and the given type
     * ID.
     */
    public void updateTPIRelationshipID(Long tpiID, Long relationshipID, Long rdbRelationshipTypeID, RDBService service, String tpiRelationshipID) {
        try {
            if (!(relationshipID == null || tpiRelationshipID == null)) {
                Map<String, Object> rowData = new HashMap<>();
                rowData.put("TPI_RELATIONSHIPID", tpiRelationshipID);
                rowData.put("LASTUPDATEDTIME", System.currentTimeMillis());
                Map<String, Object> criteriaMap = new HashMap<>();
                criteriaMap.put("TPIID", tpiID);
                criteriaMap.put("RELATIONSHIP_ID", relationshipID);
                service.getDBHandler().updateRecord("TPI_RELATIONSHIP_MAPPING", rowData, criteriaMap, service);
                TPIRelationshipCache cache = TPICacheManager.getInstance().getTpiRelationshipCache();
                cache.removeRelationship(tpiID, relationshipID);
                cache.put(tpiID, relationshipID, rdbRelationshipTypeID, Long.parseLong(tpiRelationshipID));
            }
        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while updating TPI_RELATIONSHIPID | Exception Message : {0}", e.getMessage());
        }
    }

    /**
     * Deletes the mapping rows whose TPI_RELATIONSHIPID is tpiRelationshipID, which must be numeric
     * text, and removes their relationship IDs from the cache.
     */
    public void deleteRelationshipfromTPI(Long tpiID, String tpiRelationshipID, RDBService service) {
        Map<String, Object> criteriaMap = new HashMap<>();
        try {
            criteriaMap.put("TPIID", tpiID);
            criteriaMap.put("TPI_RELATIONSHIPID", tpiRelationshipID);
            // The rows are read before they are deleted because their relationship IDs are needed
            // to clear the cache afterwards.
            List<Map<String, Object>> queryRecord = service.getDBHandler().queryRecordWithCriteria("TPI_RELATIONSHIP_MAPPING", criteriaMap, service);
            service.getDBHandler().deleteRecord("TPI_RELATIONSHIP_MAPPING", criteriaMap, service);
            TPIRelationshipCache cache = TPICacheManager.getInstance().getTpiRelationshipCache();
            for (Map<String, Object> rowList : queryRecord) {
                cache.removeRelationship(tpiID, (Long) rowList.get("RELATIONSHIP_ID"));
            }
        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while  deleteRelationshipfromTPI from the database | Exception Message : {0}", e.getMessage());
        }
    }

    /**
     * Returns two maps for one TPIID under the keys "opmRelIDvsTPIRelID" (relationship ID to TPI
     * relationship ID) and "opmRelIDvsopmRelTypeID" (relationship ID to type ID). Each map skips
     * rows missing its own columns, so one row can land in one map and not the other. On any
     * failure the outer map comes back empty with neither key, so a caller's get returns null.
     */
    public Map<String, Map<Long, Long>> getOPMRelIDvsTPIRelID(Long integratedproductID, RDBService service) {
        Map<String, Map<Long, Long>> toRet = new HashMap<>();
        try {
            Map<Long, Long> opmRelIDvsTPIRelID = new HashMap<>();
            Map<Long, Long> opmRelIDvsopmRelTypeID = new HashMap<>();
            HashMap<String, Object> criteriaMap = new HashMap<>();
            criteriaMap.put("TPIID", integratedproductID);
            List<Map<String, Object>> queryRecord = service.getDBHandler().queryRecordWithCriteria("TPI_RELATIONSHIP_MAPPING", criteriaMap, service);
            for (Map<String, Object> rowList : queryRecord) {
                Long opmRelID = (Long) rowList.get("RELATIONSHIP_ID");
                Long tpiRelId = (Long) rowList.get("TPI_RELATIONSHIPID");
                Long opmRelTypeId = (Long) rowList.get("RELATIONSHIP_TYPEID");

                if (opmRelID != null && tpiRelId != null) {
                    opmRelIDvsTPIRelID.put(opmRelID, tpiRelId);
                }
                if (opmRelID != null && opmRelTypeId != null) {
                    opmRelIDvsopmRelTypeID.put(opmRelID, opmRelTypeId);
                }
            }
            toRet.put("opmRelIDvsTPIRelID", opmRelIDvsTPIRelID);
            toRet.put("opmRelIDvsopmRelTypeID", opmRelIDvsopmRelTypeID);
        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while fetch getOPMRelIDvsTPIRelID method | Exception message : {0}", e.getMessage());
        }
        return toRet;
    }

    // Relationship merging
    public void mergeDuplicateRelationships(Map<Long, List<Long>> relationshipsToMerge, RDBService service) {
        // For each surviving relationship ID, every duplicate's module mapping rows are moved onto
        // the survivor, the duplicate's ITOM_RELATIONSHIPS row is deleted, and both relationship
        // caches follow. For example, {7: [8, 9]} leaves the module rows of 8 and 9 pointing at 7
        // and deletes rows 8 and 9. The two maps are reused, and each pass overwrites their single
        // key. There is no catch, so anything thrown stops the loop with the earlier merges
        // already done.
        Map<String, Object> recordMap = new HashMap<>();
        Map<String, Object> criteriaMap = new HashMap<>();
        for (Map.Entry<Long, List<Long>> entry : relationshipsToMerge.entrySet()) {
            long relID = entry.getKey();
            List<Long> relationshipIdsToBeReplaced = entry.getValue();
            for (Long id : relationshipIdsToBeReplaced) {
                criteriaMap.put("RELATIONSHIP_ID", id);
                recordMap.put("RELATIONSHIP_ID", relID);
                // The mapping rows are repointed before the duplicate relationship row is deleted,
                // so they move to the survivor instead of staying behind under the deleted ID.
                service.getDBHandler().updateRecord("ITOM_RELATIONSHIP_MODULEMAPPING", recordMap, criteriaMap, service);
                service.getDBHandler().deleteRecord("ITOM_RELATIONSHIPS", criteriaMap, service);
                CacheManager.getInstance().getRelationshipCache().removeRelationship(id);
                CacheManager.getInstance().getRelationshipVsModulesCache().mergeRelationships(id, relID);
            }
        }
    }

    // Points relationships of merged elements to the final element
    public void updateElementIdInRelationships(Long finalElementId, Map<String, Long> relationshipData, RDBService service) {
        // Each key of relationshipData is a "first_second" pair of a relationship, and its value
        // is the element being replaced in it. The criteria map is reused across entries, while
        // recordMap is rebuilt each time so that only one column is set per row. For example, key
        // "5_9" with value 9 and final element 4: the stored column holding 9 becomes 4, and the
        // cache entry for (5, 9) is replaced by one for (5, 4).
        Map<String, Object> criteriaMap = new HashMap<>();
        for (Map.Entry<String, Long> entry : relationshipData.entrySet()) {
            Map<String, Object> recordMap = new HashMap<>();
            boolean isSourceElement = false;
            String relationship = entry.getKey();
            String[] elements = relationship.split("_");
            Long elementIdToBeUpdated = entry.getValue();
            // When the replaced element is the first part of the pair, the pair's first part is
            // replaced in the cache. The comparison unboxes the Long.
            if (Long.parseLong(elements[0]) == elementIdToBeUpdated) {
                isSourceElement = true;
            }
            // The relationship ID is read before the cache entry is removed below.
            Long relID = CacheManager.getInstance().getRelationshipCache().getRelationshipID(relationship);
            criteriaMap.put("RELATIONSHIP_ID", relID);
            // Inverse types are cached swapped, so the stored row decides the column: SOURCE when
            // it holds the replaced element, otherwise DESTINATION.
            boolean isStoredSource = service.getDBHandler().queryRecordWithCriteria("ITOM_RELATIONSHIPS", criteriaMap, service).stream().anyMatch(row -> elementIdToBeUpdated.equals(row.get("SOURCE")));
            recordMap.put(isStoredSource ? "SOURCE" : "DESTINATION", finalElementId);
            service.getDBHandler().updateRecord("ITOM_RELATIONSHIPS", recordMap, criteriaMap, service);
            CacheManager.getInstance().getRelationshipCache().removeRelationship(relationship);
            // The cache pair keeps its orientation, with the replaced side swapped for the final
            // element, whichever column the stored row changed.
            Long sourceElementId = isSourceElement ? finalElementId : Long.parseLong(elements[0]);
            Long destinationElementId = isSourceElement ? Long.parseLong(elements[1]) : finalElementId;
            CacheManager.getInstance().getRelationshipCache().put(sourceElementId, destinationElementId, relID);
        }
    }

    /**
     * Folds merged elements into a final one. Their ITOM_ELEMENT_DETAILS and
     * ITOM_ELEMENT_UNIQUEID_MAPPER rows get the final ELEMENTID. Then the application, element
     * name and details caches are merged, and the category mappings are merged last by
     * mergeCategoryMapping. The ITOM_ELEMENTS rows of the merged IDs are not deleted here. There
     * is no catch, so anything thrown stops the remaining steps.
     */
    public void mergeElementDetailsMapping(Long finalElementId, Set<Long> elementIdsToMerge, RDBService service) {
        Map<String, Object> recordMap = new HashMap<>();
        Map<String, Object> criteriaMap = new HashMap<>();
        for (Long elementId : elementIdsToMerge) {
            criteriaMap.put("ELEMENTID", elementId);
            recordMap.put("ELEMENTID", finalElementId);
            service.getDBHandler().updateRecord("ITOM_ELEMENT_DETAILS", recordMap, criteriaMap, service);
            service.getDBHandler().updateRecord("ITOM_ELEMENT_UNIQUEID_MAPPER", recordMap, criteriaMap, service);
        }
        CacheManager.getInstance().getElementVsApplicationsCache().mergeElements(finalElementId, elementIdsToMerge);
        CacheManager.getInstance().getElementsCache().mergeElements(finalElementId, elementIdsToMerge);
        CacheManager.getInstance().getElementDetailsCache().mergeElements(finalElementId, elementIdsToMerge);
        mergeCategoryMapping(finalElementId, elementIdsToMerge, service);

    }

    /**
     * Gives the final element every category and module mapping the merged elements had.
     * CategoryVsElementsCache works out the category-to-modules map to add, so its own merge runs
     * only at the end. For each category, the final element's ITOM_ELEMENT_CATEGORY_MAPPING row is
     * reused when present or created, and one module row is inserted per module. Then every
     * category mapping row of the merged elements is deleted.
     */
    public void mergeCategoryMapping(Long finalElementId, Set<Long> elementIdsToMerge, RDBService service) {
        Map<Long, Set<Long>> categoriesAndModulesToBeMapped = CacheManager.getInstance().getCategoryVsElementsCache().getCategoriesAndModulesToBeMapped(finalElementId, elementIdsToMerge);
        for (Map.Entry<Long, Set<Long>> entry : categoriesAndModulesToBeMapped.entrySet()) {
            long categoryId = entry.getKey();
            Set<Long> moduleIds = entry.getValue();
            Map<String, Object> criteriaMap = new HashMap<>();
            criteriaMap.put("ELEMENTID", finalElementId);
            criteriaMap.put("ITOMCATEGORYID", categoryId);
            List<Map<String, Object>> queryRecord = service.getDBHandler().queryRecordWithCriteria("ITOM_ELEMENT_CATEGORY_MAPPING", criteriaMap, service);
            // The final element has no mapping row in this category yet, so one is created and its
            // generated CATEGORYMAPPINGID links the module rows.
            if (queryRecord.size() == 0) {
                Map<String, Object> recordMap = new HashMap<>();
                recordMap.put("ELEMENTID", finalElementId);
                recordMap.put("ITOMCATEGORYID", categoryId);
                long mappingId = (long) service.getDBHandler().addAndFetchRecord("ITOM_ELEMENT_CATEGORY_MAPPING", recordMap, service).get("CATEGORYMAPPINGID");
                for (Long moduleId : moduleIds) {
                    recordMap = new HashMap<>();
                    recordMap.put("CATEGORYMAPPINGID", mappingId);
                    recordMap.put("MODULEID", moduleId);
                    service.getDBHandler().addRecord("ITOM_ELEMENT_CATEGORY_MODULE_MAPPING", recordMap, service);
                }
            } else {
                long mappingId = (long) queryRecord.get(0).get("CATEGORYMAPPINGID");
                for (Long moduleId : moduleIds) {
                    Map<String, Object> recordMap = new HashMap<>();
                    recordMap.put("CATEGORYMAPPINGID", mappingId);
                    recordMap.put("MODULEID", moduleId);
                    service.getDBHandler().addRecord("ITOM_ELEMENT_CATEGORY_MODULE_MAPPING", recordMap, service);
                }
            }
        }
        for (Long elementId : elementIdsToMerge) {
            Map<String, Object> criteriaMap = new HashMap<>();
            criteriaMap.put("ELEMENTID", elementId);
            service.getDBHandler().deleteRecord("ITOM_ELEMENT_CATEGORY_MAPPING", criteriaMap, service);
        }
        CacheManager.getInstance().getCategoryVsElementsCache().mergeElements(finalElementId, elementIdsToMerge);
    }

    /**
     * Deletes the ITOM_ELEMENTS row of each given element after removing its entries from
     * RelationshipCache. Other tables and the other caches are not touched here.
     */
    public void deleteElements(Set<Long> elementIds, RDBService service) {
        for (Long elementId : elementIds) {
            Map<String, Object> criteriaMap = new HashMap<>();
            criteriaMap.put("ELEMENTID", elementId);
            CacheManager.getInstance().getRelationshipCache().removeElement(elementId);
            service.getDBHandler().deleteRecord("ITOM_ELEMENTS", criteriaMap, service);
        }
    }

    /**
     * Removes elements that no relationship references, then details rows that no module maps.
     * Pass one collects the IDs of elements that are neither SOURCE nor DESTINATION of any
     * relationship. For each, it deletes the category mapping, details, unique ID mapper and
     * element rows, in that order so the element row goes last, and clears it from the five
     * element caches. Pass two deletes ITOM_ELEMENT_DETAILS rows whose MAPPINGID has no row in
     * ITOM_ELEMENT_RESOURCE_MODULE_MAPPING, without touching the caches. There is no catch.
     */
    public void deleteOrphanedElements(RDBService service) {
        String query = "SELECT ELEMENTID FROM ITOM_ELEMENTS e WHERE NOT EXISTS ( SELECT 1 FROM ITOM_RELATIONSHIPS r WHERE r.SOURCE = e.ELEMENTID OR r.DESTINATION = e.ELEMENTID )";
        List<Map<String, Object>> queryRecord = service.getDBHandler().getQueryOutput(query, new ArrayList<>(), service);
        Set<Long> elementIds = new HashSet<>();  
        for (Map<String, Object> row : queryRecord) {
            elementIds.add((Long) row.get("ELEMENTID"));
        }
        for (Long elementId : elementIds) {
            Map<String, Object> criteriaMap = new HashMap<>();
            criteriaMap.put("ELEMENTID", elementId);
            service.getDBHandler().deleteRecord("ITOM_ELEMENT_CATEGORY_MAPPING", criteriaMap, service);
            service.getDBHandler().deleteRecord("ITOM_ELEMENT_DETAILS", criteriaMap, service);
            service.getDBHandler().deleteRecord("ITOM_ELEMENT_UNIQUEID_MAPPER", criteriaMap, service);
            service.getDBHandler().deleteRecord("ITOM_ELEMENTS", criteriaMap, service);
            CacheManager.getInstance().getElementsCache().removeElement(elementId);
            CacheManager.getInstance().getElementVsApplicationsCache().removeElement(elementId);
            CacheManager.getInstance().getCategoryVsElementsCache().removeElement(elementId);
            CacheManager.getInstance().getElementDetailsCache().removeElement(elementId);
            CacheManager.getInstance().getRelationshipCache().removeElement(elementId);
        }
        
        query = "SELECT MAPPINGID FROM ITOM_ELEMENT_DETAILS WHERE MAPPINGID NOT IN (SELECT DISTINCT MAPPINGID FROM ITOM_ELEMENT_RESOURCE_MODULE_MAPPING)";
        queryRecord = service.getDBHandler().getQueryOutput(query, new ArrayList<>(), service);
        for (Map<String, Object> row : queryRecord) {
            long mappingId = (long) row.get("MAPPINGID");
            Map<String, Object> criteriaMap = new HashMap<>();
            criteriaMap.put("MAPPINGID", mappingId);
            service.getDBHandler().deleteRecord("ITOM_ELEMENT_DETAILS", criteriaMap, service);
        }
        
    }
    
    /**
     * Loads ElementCache with one entry per (name, identifier type, element, module) row. The
     * inner joins keep only elements that have a type, a name through the unique ID mapper, a
     * category mapping and a module mapping for that name, so an element missing any of these is
     * absent. The identifier type is stored as a numeric ID and resolved to a UniqueIdentifier
     * through RDBDataStore. There is no outer catch, so anything the query or a cast throws
     * reaches the caller.
     */
    public void populateElementsCache(RDBService service, ElementCache cache) {
        String query = "select distinct e.ElementID, en.IdentifierValue AS ElementName, e.ElementTypeID, en.IDENTIFIERTYPE AS UNIQUEIDENTIFIER, emm.MODULEID FROM ITOM_ELEMENTS e JOIN ITOM_ELEMENT_TYPE et ON e.ElementTypeID = et.TypeID JOIN ITOM_ELEMENT_UNIQUEID_MAPPER eum ON e.ElementID = eum.ElementID JOIN ITOM_ELEMENT_NAMES en ON eum.UniqueIdentifierID = en.UniqueIdentifierID JOIN ITOM_ELEMENT_CATEGORY_MAPPING ecm ON e.ElementID = ecm.ElementID JOIN ITOM_ELEMENT_CATEGORY ect ON ecm.ITOMCategoryID = ect.ID join ITOM_ELEMENT_MODULE_MAPPING emm on emm.UNIQUEIDMAPPINGID=eum.UNIQUEIDMAPPINGID";
        List<Map<String, Object>> queryRecord = service.getDBHandler().getQueryOutput(query, new ArrayList<>(), service);
        for (Map<String, Object> row : queryRecord) {
            Long elementId = (Long) row.get("ELEMENTID");
            String elementName = String.valueOf(row.get("ELEMENTNAME"));
            Long elementTypeId = (Long) row.get("ELEMENTTYPEID");
            Long moduleId = (Long) row.get("MODULEID");
            RDBConstants.UniqueIdentifier uniqueIdentifierType = null;
            try {
                Long uniqueIdentifierID = Long.valueOf(row.get("UNIQUEIDENTIFIER").toString());
                String uniqueIdentifierName = RDBDataStore.getInstance().getUniqueIdentifierName(uniqueIdentifierID);
                if (uniqueIdentifierName != null) {
                    uniqueIdentifierType = RDBConstants.UniqueIdentifier.valueOf(uniqueIdentifierName);
                }
            } catch (Exception e) {
                service.getTpilogerr().log(Level.SEVERE, "Exception while fetching UniqueIdentifierType from database | Exception Message : {0}", e.getMessage());
                // A row whose identifier ID cannot be parsed or converted is logged and skipped.
                // An ID that RDBDataStore cannot name leaves the type null, and the row is still
                // cached with it.
                continue;
            }
            ElementInfo elementInfo = new ElementInfo(elementName, uniqueIdentifierType);
            cache.put(elementInfo, elementId, moduleId);
        }
    }
    
    /**
     * Adds one element-to-application pair per ITOM_ELEMENT_DETAILS row. The casts need both
     * columns as Long, and a failed row ends the load with the rows before it already cached.
     */
    public void populateElementVsApplicationsCache(RDBService service, ElementApplicationCache cache) {
        try {
            List<Map<String, Object>> queryRecord = service.getDBHandler().queryRecord("ITOM_ELEMENT_DETAILS", service);
            for (Map<String, Object> rowList : queryRecord) {
                long elementID = (long) rowList.get("ELEMENTID");
                long appId = (long) rowList.get("APPLICATIONID");
                cache.put(elementID, appId);
            }
        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while getting element ID vs application ID mapping from ITOM_ELEMENT_DETAILS table | Exception Message : {0}", e.getMessage());
        }
    }
    
    /**
     * Loads CategoryVsElementsCache with each (category, element, module) triple from the category
     * mapping joined to its module rows, so a category mapping with no module row is not loaded.
     */
    public void populateCategoryVsElementsCache(RDBService service, CategoryVsElementsCache cache) {
        try {
            String query = "Select distinct ecm.ELEMENTID, ecm.ITOMCATEGORYID, ecmm.MODULEID from ITOM_ELEMENT_CATEGORY_MAPPING ecm join ITOM_ELEMENT_CATEGORY_MODULE_MAPPING ecmm on ecmm.CATEGORYMAPPINGID=ecm.CATEGORYMAPPINGID";
            List<Map<String, Object>> queryRecord = service.getDBHandler().getQueryOutput(query, new ArrayList<>(), service);
            for (Map<String, Object> rowList : queryRecord) {
                long elementID = (long) rowList.get("ELEMENTID");
                long categoryId = (long) rowList.get("ITOMCATEGORYID");
                long moduleId = (long) rowList.get("MODULEID");
                cache.put(categoryId, elementID, moduleId);
            }
        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while getting category ID vs element ID mapping from ITOM_ELEMENT_CATEGORY_MAPPING table | Exception Message : {0}", e.getMessage());
        }
    }
    
    /**
     * Loads RelationshipCache with one entry per relationship row, keyed by its element pair. The
     * join adds each module mapping's CONNECTIONTYPE text and its RELATIONSHIP_TYPE row, and the
     * subquery keeps the rows whose PRIORITY equals the lowest one found for that type ID. An
     * inverse type is cached with the pair swapped, matching addRelationshipAndModuleMapping. One
     * bad row ends the load with the earlier rows kept.
     */
    public void populateRelationshipsCache(RDBService service, RelationshipCache cache) {
        try {
            String query = "SELECT distinct r.RELATIONSHIP_ID, r.SOURCE, r.DESTINATION, rm.CONNECTIONTYPE FROM ITOM_RELATIONSHIPS r JOIN ITOM_RELATIONSHIP_MODULEMAPPING rm ON r.RELATIONSHIP_ID = rm.RELATIONSHIP_ID JOIN RELATIONSHIP_TYPE rt ON rm.RELATIONSHIP_TYPE = rt.ID WHERE rt.PRIORITY = ( SELECT MIN(rt_inner.PRIORITY) FROM RELATIONSHIP_TYPE rt_inner WHERE rt_inner.ID = rm.RELATIONSHIP_TYPE )";
            List<Map<String, Object>> queryRecord = service.getDBHandler().getQueryOutput(query, new ArrayList<>(), service);
            for (Map<String, Object> rowList : queryRecord) {
                long relationshipID = (long) rowList.get("RELATIONSHIP_ID");
                long source = (long) rowList.get("SOURCE");
                long destination = (long) rowList.get("DESTINATION");
                String relationshipName = rowList.get("CONNECTIONTYPE").toString();
                RDBConstants.ITOMRelationshipType relationshipType = RDBConstants.ITOMRelationshipType.fromName(relationshipName);
                if (relationshipType.isInverse()) {
                    cache.put(destination, source, relationshipID);
                } else {
                    cache.put(source, destination, relationshipID);
                }
            }
        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while getting relationship vs relationship ID mapping from ITOM_RELATIONSHIPS table | Exception Message : {0}", e.getMessage());
        }
    }
    
    /**
     * Adds every (relationship, module) row of ITOM_RELATIONSHIP_MODULEMAPPING to
     * RelationshipVsModulesCache. deleteRelationships and addOrUpdateRelationshipModuleMapping
     * base their decisions on this cache.
     */
    public void populateRelationshipVsModulesCache(RDBService service, RelationshipVsModulesCache cache) {
        try {
            List<Map<String, Object>> queryRecord = service.getDBHandler().queryRecord("ITOM_RELATIONSHIP_MODULEMAPPING", service);
            for (Map<String, Object> rowList : queryRecord) {
                long relationshipID = (long) rowList.get("RELATIONSHIP_ID");
                long moduleID = (long) rowList.get("MODULEID");
                cache.put(relationshipID, moduleID);
            }

        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while getting relationship vs module ID mapping from ITOM_RELATIONSHIP_MODULEMAPPING table | Exception Message : {0}", e.getMessage());

        }
        
        }

    /**
     * Loads ElementDetailsCache with one (element, application, resource ID) key per details row,
     * adding the row's category and each module mapped to it. The inner join leaves out details
     * rows with no module mapping, so such an element gets no cache key from this load.
     */
    public void populateElementDetailsCache(RDBService service, ElementDetailsCache cache) {
        try {
            String query = "SELECT MOD.MODULEID, EDET.ELEMENTID, EDET.APPLICATIONID, EDET.APPUNIQUEID, EDET.CATEGORYID FROM ITOM_ELEMENT_RESOURCE_MODULE_MAPPING MOD JOIN ITOM_ELEMENT_DETAILS EDET ON MOD.MappingID = EDET.MappingID";
            List<Map<String, Object>> queryRecord = service.getDBHandler().getQueryOutput(query, new ArrayList<>(), service);
            for (Map<String, Object> rowList : queryRecord) {
                long elementID = (long) rowList.get("ELEMENTID");
                long applicationID = (long) rowList.get("APPLICATIONID");
                // String.valueOf turns the resource ID into text whatever type the column returns.
                String appuniqueid = String.valueOf(rowList.get("APPUNIQUEID"));
                long categoryID = (long) rowList.get("CATEGORYID");
                long moduleID = (long) rowList.get("MODULEID");
                ElementDetailsKey key = new ElementDetailsKey(elementID, applicationID, appuniqueid);
                cache.put(key, categoryID, moduleID);
            }
        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while getting element ID vs application ID mapping from ITOM_ELEMENT_DETAILS table | Exception Message : {0}", e.getMessage());
        }
    }
    
    /**
     * Maps each APMObject RESOURCEID to its MOID. Both must come back as Long; rows with a null
     * are skipped, and the first row per resource ID is kept.
     */
    public Map<Long, Long> getAPMUniqueIDvsMOID(RDBService service) {
        Map<Long, Long> toRet = new HashMap<>();
        try {
            List<Map<String, Object>> queryRecord = service.getDBHandler().queryRecord("APMObject", service);
            for (Map<String, Object> rowList : queryRecord) {
                Long resourceid = (Long) rowList.get("RESOURCEID");
                Long moid = (Long) rowList.get("MOID");
                if (resourceid != null && moid != null) {
                	toRet.putIfAbsent(resourceid, moid);
                }
            }
        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while getting getAPMUniqueIDvsMOID table entries | Exception Message : {0}", e.getMessage());
        }
        return toRet;
    }
    
    /**
     * Maps each ManagedObject MOID to its STATUS parsed as a number, keeping the first row per
     * MOID. A null or non-numeric STATUS throws and ends the scan with the rows read before it.
     */
    public Map<Long, Long> getManagedObjectStatus(RDBService service) {
        Map<Long, Long> toRet = new HashMap<>();
        try {
            List<Map<String, Object>> queryRecord = service.getDBHandler().queryRecord("ManagedObject", service);
            for (Map<String, Object> rowList : queryRecord) {
                Long moid = (Long) rowList.get("MOID");
                Long status = Long.parseLong(rowList.get("STATUS").toString());
                if (moid != null && status != null) {
                	toRet.putIfAbsent(moid, status);
                }
            }
        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while getting getAPMUniqueIDvsMOID table entries | Exception Message : {0}", e.getMessage());
        }
        return toRet;
    }
    
    /**
     * Maps each relationship to the first non-empty CONNECTEDVIA text among its module mapping
     * rows. Rows with a null or empty value are skipped, so a later module's text can still be
     * used.
     */
    public Map<Long, String> getConnectedViaInfo(RDBService service) {
        Map<Long, String> toRet = new HashMap<>();
        try {

            List<Map<String, Object>> queryRecord = service.getDBHandler().queryRecord(
                    "ITOM_RELATIONSHIP_MODULEMAPPING", service);
            for (Map<String, Object> rowList : queryRecord) {
                Long relId = Long.parseLong(rowList.get("RELATIONSHIP_ID").toString());
                String connectedVia = rowList.get("CONNECTEDVIA") != null && !rowList.get("CONNECTEDVIA").toString().isEmpty()? rowList.get("CONNECTEDVIA").toString() : null;
                if (relId != null && connectedVia != null) {
                    toRet.putIfAbsent(relId, connectedVia);
                }
            }

        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while getting relationship ID vs module ID mapping from ITOM_RELATIONSHIP_MODULEMAPPING table | Exception Message : {0}", e.getMessage());

        }
        return toRet;
    }
    
    /**
     * Picks one ADDITIONALINFO text per element from ITOM_ELEMENT_DETAILS, preferring the row
     * whose application ID ranks lowest in applicationPriority. IDs 1, 2 and 3 rank as themselves,
     * and any other ID ranks last. The result holds a single key, "elementvsElementDetails"; the
     * element-to-application map is working state only. Rows with a null element, application or
     * additional info are skipped.
     */
    public Map<String, Map<Long, String>> getElementIDVsElementNameDetails(RDBService service) {
        Map<String, Map<Long, String>> toRet = new HashMap<>();
        try {
        	Map<Long, String> elementvsElementDetails = new HashMap<Long, String>();
        	Map<Long, Long> elementvsApplication = new HashMap<Long, Long>();
            Map<Long, Integer> applicationPriority = new HashMap<Long, Integer>();
            applicationPriority.put(1L, 1);
            applicationPriority.put(2L, 2);
            applicationPriority.put(3L, 3);
            List<Map<String, Object>> queryRecord = service.getDBHandler().queryRecord(
                    "ITOM_ELEMENT_DETAILS", service);
            for (Map<String, Object> rowList : queryRecord) {
                Long elementID = (Long) rowList.get("ELEMENTID");
                String elementDetails= (String) rowList.get("ADDITIONALINFO");
                Long applicationID = (Long) rowList.get("APPLICATIONID");
                if (elementID != null && applicationID != null && elementDetails != null) {
                    int currentPriority = applicationPriority.getOrDefault(applicationID, Integer.MAX_VALUE);
                    Long existingApplication = elementvsApplication.get(elementID);
                    // Ranks are looked up before either map changes, so both tests below compare
                    // against the element's previous best. An element seen for the first time has
                    // no entry, and getOrDefault with the null key returns the last rank.
                    int existingPriority = applicationPriority.getOrDefault(existingApplication, Integer.MAX_VALUE);
                    // For example, rows (element 5, application 3, "x") and then (element 5,
                    // application 1, "y") first store "x" with rank 3, then replace it with "y"
                    // because rank 1 is lower. A later row for application 7 ranks last and
                    // changes nothing. On equal rank the first row stays.
                    if (!elementvsApplication.containsKey(elementID) || currentPriority < existingPriority) {
                    	elementvsApplication.put(elementID, applicationID);
                    }
                    if (!elementvsElementDetails.containsKey(elementID) || currentPriority < existingPriority) {
                    	elementvsElementDetails.put(elementID, elementDetails);
                    	elementvsApplication.put(elementID, applicationID);
                    }
                }
            }
            toRet.put("elementvsElementDetails", elementvsElementDetails);
        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while getting element ID vs element name mapping from ITOM_ELEMENT_DETAILS table | Exception Message : {0}", e.getMessage());
        }
        return toRet;
    }
    
    /**
     * Loads TPIRelationshipCache from every TPI_RELATIONSHIP_MAPPING row. TPI_RELATIONSHIPID is
     * cast to Long, so the column must come back as a number.
     */
    public void populateTPIRelationshipCache(RDBService service, TPIRelationshipCache cache) {
        try {
            List<Map<String, Object>> queryRecord = service.getDBHandler().queryRecord("TPI_RELATIONSHIP_MAPPING", service);
            for (Map<String, Object> row : queryRecord) {
                cache.put((Long) row.get("TPIID"), (Long) row.get("RELATIONSHIP_ID"), (Long) row.get("RELATIONSHIP_TYPEID"), (Long) row.get("TPI_RELATIONSHIPID"));
            }

        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while getting relationship vs relationship ID mapping from ITOM_RELATIONSHIPS table | Exception Message : {0}", e.getMessage());

        }
    }
    
    /**
     * Loads RelationshipTypeCache with each RELATIONSHIP_TYPE row's ID, TYPE text, INVERSE_ID and
     * PRIORITY. A cast failure ends the load with the rows before it kept.
     */
    public void populateRelationshipTypeCache(RDBService service, RelationshipTypeCache cache) {
        try {
            List<Map<String, Object>> queryRecord = service.getDBHandler().queryRecord("RELATIONSHIP_TYPE", service);
            for (Map<String, Object> row : queryRecord) {
                cache.put((Long) row.get("ID"), (String) row.get("TYPE"), (Long) row.get("INVERSE_ID"), (Long) row.get("PRIORITY"));
            }

        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while getting relationship vs relationship ID mapping from ITOM_RELATIONSHIPS table | Exception Message : {0}", e.getMessage());

        }
    }
    
    /**
     * Loads TPIRelationshipTypeCache from TPI_RELATIONSHIP_TYPE. The two TPI type columns are read
     * as text, matching the String values addTPIRelationshipTypeMapping writes.
     */
    public void populateTPIRelationshipTypeCache(RDBService service, TPIRelationshipTypeCache cache) {
        try {
            List<Map<String, Object>> queryRecord = service.getDBHandler().queryRecord("TPI_RELATIONSHIP_TYPE", service);
            for (Map<String, Object> row : queryRecord) {
                cache.put((Long) row.get("TPIID"), (Long) row.get("OPM_RELATIONSHIP_TYPE_ID"), (String) row.get("TPIRELATIONSHIP_TYPE_ID"), (String) row.get("TPI_INVERSE_ID"));
            }

        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while getting relationship vs relationship ID mapping from ITOM_RELATIONSHIPS table | Exception Message : {0}", e.getMessage());

        }
    }

    /**
     * Rewrites only the ADDITIONALINFO column of the details row matching element, application,
     * resource ID and the element's current category; no cache is updated.
     * checkAndUpdateElementMapping calls it whenever the category is unchanged.
     */
    public void updateElementDetailsAdditionalInfo(ITOMElement element, RDBService service) {
        try {
            long elementID = element.getElementID();
            long applicationID = RDBDataStore.getInstance().getApplicationID(element.getApplicationName());
            String appUniqueId = element.getResourceID();
            long categoryID = RDBDataStore.getInstance().getRdbElementIdentifier(element.getElementCategory());
            String additionalInfo = element.getAdditionalInfo();

            Map<String, Object> criteriaMap = new HashMap<>();
            criteriaMap.put("ELEMENTID", elementID);
            criteriaMap.put("APPLICATIONID", applicationID);
            criteriaMap.put("APPUNIQUEID", appUniqueId);
            criteriaMap.put("CATEGORYID", categoryID);

            Map<String, Object> record = new HashMap<>();
            record.put("ADDITIONALINFO", additionalInfo);
            service.getDBHandler().updateRecord("ITOM_ELEMENT_DETAILS", record, criteriaMap, service);
          
        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while updating updateElementDetailsAdditionalInfo mapping to the database | Exception Message : {0}", e.getMessage());
        }
    }
    
    /**
     * Looks up the ITOMRelationshipType of the given relationships. The IDs are joined with commas
     * into the IN list, so {4, 9} gives "IN (4,9)". The same lowest-priority filter as
     * populateRelationshipsCache applies, and when a relationship still has several rows, the last
     * one read sets its type. The query is built before the try, so only running it and reading
     * the rows are caught.
     */
    public Map<Long, RDBConstants.ITOMRelationshipType> getRelationshipNames(Set<Long> relationshipIds, RDBService service) {
        String query = "SELECT distinct r.RELATIONSHIP_ID, rm.CONNECTIONTYPE FROM ITOM_RELATIONSHIPS r JOIN ITOM_RELATIONSHIP_MODULEMAPPING rm ON r.RELATIONSHIP_ID = rm.RELATIONSHIP_ID JOIN RELATIONSHIP_TYPE rt ON rm.RELATIONSHIP_TYPE = rt.ID WHERE rt.PRIORITY = ( SELECT MIN(rt_inner.PRIORITY) FROM RELATIONSHIP_TYPE rt_inner WHERE rt_inner.ID = rm.RELATIONSHIP_TYPE ) and r.RELATIONSHIP_ID IN (" + relationshipIds.stream().map(String::valueOf).collect(Collectors.joining(",")) + ")";
        Map<Long, RDBConstants.ITOMRelationshipType> relationshipNames = new HashMap<>();
        try {
            List<Map<String, Object>> queryRecord = service.getDBHandler().getQueryOutput(query, new ArrayList<>(), service);
            for (Map<String, Object> row : queryRecord) {
                long relationshipId = (long) row.get("RELATIONSHIP_ID");
                String relationshipName = row.get("CONNECTIONTYPE").toString();
                RDBConstants.ITOMRelationshipType relationshipType = RDBConstants.ITOMRelationshipType.fromName(relationshipName);
                relationshipNames.put(relationshipId, relationshipType);
            }
        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while fetching relationship names from ITOM_RELATIONSHIPS table | Exception Message : {0}", e.getMessage());
        }
        return relationshipNames;
    }

    /**
     * Maps "elementId_applicationId_appUniqueId" to TABLE_NAME for every details row that has a
     * table name, for example "12_2_r1" to "T". initializeDeleteCacheforTPI builds the same key to
     * find an element's table. A later row with the same key replaces the earlier one. A null
     * ELEMENTID, APPLICATIONID or APPUNIQUEID throws at toString and ends the scan.
     */
    public Map<String, String> fetchTableInfo(RDBService service) {
        Map<String, String> elementDetailsvstableName = new HashMap<>();
        try {
            List<Map<String, Object>> queryRecord = service.getDBHandler().queryRecord(
                    "ITOM_ELEMENT_DETAILS", service);
            
            for (Map<String, Object> rowList: queryRecord) {
                String elementID = rowList.get("ELEMENTID").toString();
                String applicationID = rowList.get("APPLICATIONID").toString();
                String appuniqueID = rowList.get("APPUNIQUEID").toString();
                String tableName = rowList.get("TABLE_NAME") != null ? rowList.get("TABLE_NAME").toString() : null;
                if (elementID != null && applicationID != null && appuniqueID != null && tableName != null) {
                    elementDetailsvstableName.put(elementID + "_" + applicationID + "_" + appuniqueID, tableName);                                     
                }
            }
        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while fetching table info | Exception Message : {0}", e.getMessage());
        }

        return elementDetailsvstableName;
    }
    
    /**
     * Maps each SwitchStackDetails SWINSTANCEMOID to its STATUS parsed as a number, keeping the
     * first row per MOID. A null or non-numeric STATUS ends the scan with what was already read.
     */
    public Map<Long, Long> getStackSwitchStatus(RDBService service) {
        Map<Long, Long> toRet = new HashMap<>();
        try {
            List<Map<String, Object>> queryRecord = service.getDBHandler().queryRecord("SwitchStackDetails", service);
            for (Map<String, Object> rowList : queryRecord) {
                Long moid = (Long) rowList.get("SWINSTANCEMOID");
                Long status = Long.parseLong(rowList.get("STATUS").toString());
                if (moid != null && status != null) {
                	toRet.putIfAbsent(moid, status);
                }
            }
        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Exception while getting getStackSwitchStatus table entries | Exception Message : {0}", e.getMessage());
        }
        return toRet;
    }
}
