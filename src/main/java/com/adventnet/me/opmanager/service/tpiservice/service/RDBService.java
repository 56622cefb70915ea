package com.adventnet.me.opmanager.service.tpiservice.service;

import com.adventnet.me.opmanager.service.tpiservice.dao.DBHandler;
import com.adventnet.me.opmanager.service.tpiservice.rdb.RDBDataStore;
import com.adventnet.me.opmanager.service.tpiservice.rdb.cache.CacheManager;
import com.adventnet.me.opmanager.service.tpiservice.relationship.cache.TPICacheManager;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * The relationship store's service, handed to every RDBDao method. It holds the database access,
 * the integrated product's name and the service's loggers.
 */
public class RDBService {

    /**
     * Relationship ID to "parent_child", for the relationships the integration side must delete.
     */
    public static Map<Long, String> relationshipsIDsToDeleteinTPI = new HashMap<>();

    /**
     * Element ID to "applicationID_appUniqueId_tableName", for the elements of those relationships.
     */
    public static Map<Long, String> elementDetailsDeleteCache = new HashMap<>();

    /**
     * "elementId_applicationId_appUniqueId" to table name, filled by RDBDao.fetchTableInfo.
     */
    public static Map<String, String> tableNameInfo = new HashMap<>();

    private final DBHandler dbHandler;
    private final String integratedProduct;
    private final Logger tpilogerr = Logger.getLogger("tpiservice.err");
    private final Logger tpilogout = Logger.getLogger("tpiservice.out");

    /**
     * integratedProduct is a TPIConstants.SupportedProducts name.
     */
    public RDBService(DBHandler dbHandler, String integratedProduct) {
        this.dbHandler = dbHandler;
        this.integratedProduct = integratedProduct;
    }

    /**
     * Starts the service: (re)loads the reference data, then the relationship store's and the
     * integrated product's caches, from the database.
     */
    public void initialize() {
        RDBDataStore.getInstance().initialize(this);
        CacheManager.getInstance().initialize(this);
        TPICacheManager.getInstance().initialize(this);
    }

    public DBHandler getDBHandler() {
        return dbHandler;
    }

    public String getIntegratedProduct() {
        return integratedProduct;
    }

    public Logger getTpilogerr() {
        return tpilogerr;
    }

    public Logger getTpilogout() {
        return tpilogout;
    }
}
