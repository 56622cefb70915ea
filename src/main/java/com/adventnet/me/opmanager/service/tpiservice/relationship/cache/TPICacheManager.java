/*
 * Lazily created singleton that holds three caches: relationships per integrated product,
 * relationship types, and relationship types per integrated product. initialize fills fresh
 * instances through RDBDao and only then swaps them in. The getters return whichever instance is
 * current, so a caller should fetch a cache after initialize rather than keep one from before.
 */
package com.adventnet.me.opmanager.service.tpiservice.relationship.cache;

import com.adventnet.me.opmanager.service.tpiservice.dao.RDBDao;
import com.adventnet.me.opmanager.service.tpiservice.service.RDBService;

/**
 * Holds the integrated product's relationship caches.
 */
public class TPICacheManager {

    private static TPICacheManager handle = null;

    private TPIRelationshipCache tpiRelationshipCache = new TPIRelationshipCache();
    private RelationshipTypeCache relationshipTypeCache = new RelationshipTypeCache();
    private TPIRelationshipTypeCache tpiRelationshipTypeCache = new TPIRelationshipTypeCache();

    public static TPICacheManager getInstance() {
        if (handle == null) {
            synchronized (TPICacheManager.class) {
                // The second null check under the class lock stops two threads that both saw null
                // from each building an instance.
                handle = (handle == null ? new TPICacheManager() : handle);
            }
        }
        return handle;
    }

    /**
     * Replaces the three caches with new ones filled from the database.
     */
    public void initialize(RDBService service) {
        RDBDao dao = RDBDao.getInstance();
        TPIRelationshipCache newTpiRelationshipCache = new TPIRelationshipCache();
        dao.populateTPIRelationshipCache(service, newTpiRelationshipCache);
        RelationshipTypeCache newRelationshipTypeCache = new RelationshipTypeCache();
        dao.populateRelationshipTypeCache(service, newRelationshipTypeCache);
        TPIRelationshipTypeCache newTpiRelationshipTypeCache = new TPIRelationshipTypeCache();
        dao.populateTPIRelationshipTypeCache(service, newTpiRelationshipTypeCache);
        // The fields change only after all three fills return. If a fill throws, the method exits
        // before this point and the old caches stay.
        tpiRelationshipCache = newTpiRelationshipCache;
        relationshipTypeCache = newRelationshipTypeCache;
        tpiRelationshipTypeCache = newTpiRelationshipTypeCache;
    }

    public TPIRelationshipCache getTpiRelationshipCache() {
        return tpiRelationshipCache;
    }

    public RelationshipTypeCache getRelationshipTypeCache() {
        return relationshipTypeCache;
    }

    public TPIRelationshipTypeCache getTpiRelationshipTypeCache() {
        return tpiRelationshipTypeCache;
    }
}
