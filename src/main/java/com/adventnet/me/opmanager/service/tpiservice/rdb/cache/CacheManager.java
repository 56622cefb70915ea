/*
 * Keeps one shared holder for six in-memory caches: elements, element applications, element
 * details, category mappings, relationships and relationship modules. Each cache starts empty.
 * initialize has RDBDao fill fresh instances and then swaps them in, instead of filling a cache
 * while it is in use. A caller that keeps a cache from an earlier getter call keeps the old
 * instance after a refresh.
 */
package com.adventnet.me.opmanager.service.tpiservice.rdb.cache;

import com.adventnet.me.opmanager.service.tpiservice.dao.RDBDao;
import com.adventnet.me.opmanager.service.tpiservice.service.RDBService;

/**
 * Holds the relationship store's caches.
 */
public class CacheManager {

    private static CacheManager handle = null;

    private ElementCache elementsCache = new ElementCache();
    private ElementApplicationCache elementVsApplicationsCache = new ElementApplicationCache();
    private ElementDetailsCache elementDetailsCache = new ElementDetailsCache();
    private CategoryVsElementsCache categoryVsElementsCache = new CategoryVsElementsCache();
    private RelationshipCache relationshipCache = new RelationshipCache();
    private RelationshipVsModulesCache relationshipVsModulesCache = new RelationshipVsModulesCache();

    public static CacheManager getInstance() {
        if (handle == null) {
            synchronized (CacheManager.class) {
                // Checked again under the lock so that a thread that waited for the lock reuses
                // the instance made by the thread before it.
                handle = (handle == null ? new CacheManager() : handle);
            }
        }
        return handle;
    }

    /**
     * Replaces every cache with a new one filled from the database.
     */
    public void initialize(RDBService service) {
        RDBDao dao = RDBDao.getInstance();
        // Every new cache is filled before any field changes, so if a DAO call throws, all six
        // caches keep their old contents.
        ElementCache newElementsCache = new ElementCache();
        dao.populateElementsCache(service, newElementsCache);
        ElementApplicationCache newElementVsApplicationsCache = new ElementApplicationCache();
        dao.populateElementVsApplicationsCache(service, newElementVsApplicationsCache);
        ElementDetailsCache newElementDetailsCache = new ElementDetailsCache();
        dao.populateElementDetailsCache(service, newElementDetailsCache);
        CategoryVsElementsCache newCategoryVsElementsCache = new CategoryVsElementsCache();
        dao.populateCategoryVsElementsCache(service, newCategoryVsElementsCache);
        RelationshipCache newRelationshipCache = new RelationshipCache();
        dao.populateRelationshipsCache(service, newRelationshipCache);
        RelationshipVsModulesCache newRelationshipVsModulesCache = new RelationshipVsModulesCache();
        dao.populateRelationshipVsModulesCache(service, newRelationshipVsModulesCache);
        // The six fields are assigned one after another, so a reader between two assignments can
        // see a new cache next to an old one.
        elementsCache = newElementsCache;
        elementVsApplicationsCache = newElementVsApplicationsCache;
        elementDetailsCache = newElementDetailsCache;
        categoryVsElementsCache = newCategoryVsElementsCache;
        relationshipCache = newRelationshipCache;
        relationshipVsModulesCache = newRelationshipVsModulesCache;
    }

    /**
     * Returns the current instance; fetch it again after initialize to see the reloaded data.
     */
    public ElementCache getElementsCache() {
        return elementsCache;
    }

    public ElementApplicationCache getElementVsApplicationsCache() {
        return elementVsApplicationsCache;
    }

    public ElementDetailsCache getElementDetailsCache() {
        return elementDetailsCache;
    }

    public CategoryVsElementsCache getCategoryVsElementsCache() {
        return categoryVsElementsCache;
    }

    public RelationshipCache getRelationshipCache() {
        return relationshipCache;
    }

    public RelationshipVsModulesCache getRelationshipVsModulesCache() {
        return relationshipVsModulesCache;
    }
}
