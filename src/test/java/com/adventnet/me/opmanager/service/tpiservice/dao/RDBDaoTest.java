/*
 * Integration tests for RDBDao against PostgreSQL. Before each test the public schema is dropped
 * and rebuilt from rdb-schema.sql, and a new RDBService is started, which reloads the reference
 * data and the caches. Each test drives DAO calls through small helpers that build servers and
 * relationships. It then checks both the table rows, read back through DBHandler, and the
 * in-memory caches from CacheManager and TPICacheManager. The constants are row IDs the seeded
 * schema is expected to hold.
 */
package com.adventnet.me.opmanager.service.tpiservice.dao;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants.ElementCategory;
import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants.ITOMApplication;
import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants.ITOMElementType;
import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants.ITOMModule;
import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants.ITOMRelationshipType;
import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants.UniqueIdentifier;
import com.adventnet.me.opmanager.service.tpiservice.rdb.ITOMElement;
import com.adventnet.me.opmanager.service.tpiservice.rdb.ITOMRelationship;
import com.adventnet.me.opmanager.service.tpiservice.rdb.cache.CacheManager;
import com.adventnet.me.opmanager.service.tpiservice.rdb.cache.ElementDetailsKey;
import com.adventnet.me.opmanager.service.tpiservice.rdb.cache.ElementInfo;
import com.adventnet.me.opmanager.service.tpiservice.relationship.cache.TPICacheManager;
import com.adventnet.me.opmanager.service.tpiservice.service.RDBService;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each job of RDBDao on PostgreSQL, from a freshly loaded schema and a started service.
 */
class RDBDaoTest {

    /**
     * Module IDs (L2, UPLINK, VMWARE, SPM, APM) and the SERVER category ID in the seeded schema.
     * L2 and SERVER are both 1 but key different tables, so they must not be swapped.
     */
    private static final long L2 = 1, UPLINK = 6, VMWARE = 9, SPM = 12, APM = 13, SERVER = 1;

    /**
     * One connection serves the whole class; each test resets the database contents instead of
     * reconnecting.
     */
    private static DBHandler db;
    private final RDBDao dao = RDBDao.getInstance();
    /**
     * Rebuilt in start, so each test works on caches loaded from the freshly seeded tables.
     */
    private RDBService service;

    @BeforeAll
    static void connect() {
        // Opened once before any test, since every test reuses the same handler for setup, DAO
        // calls and reads.
        db = new DBHandler();
    }

    @BeforeEach
    void start() throws Exception {
        // Dropping with CASCADE removes every table the previous test filled. The schema script,
        // read from the test classpath as UTF-8, then recreates and seeds them.
        try (Statement statement = db.connection.createStatement()) {
            statement.execute("DROP SCHEMA public CASCADE; CREATE SCHEMA public;");
            statement.execute(new String(RDBDaoTest.class.getResourceAsStream("/rdb-schema.sql").readAllBytes(), StandardCharsets.UTF_8));
        }
        // These static maps outlive a single test, so they are emptied here. Otherwise delete
        // notes from one test would show up in another test's exact-equality assertions.
        RDBService.relationshipsIDsToDeleteinTPI.clear();
        RDBService.elementDetailsDeleteCache.clear();
        // tableNameInfo is replaced with a new map rather than cleared, so a map held from a
        // previous test is left as it was.
        RDBService.tableNameInfo = new HashMap<>();
        // OpManager is the product whose deletes are noted for the product side; one test uses
        // AppManager to show the opposite.
        service = new RDBService(db, "OpManager");
        // Loads the reference data and the caches from the just-seeded tables before the test body
        // runs.
        service.initialize();
    }

    /** An element of the DEVICE type; one name is its element name, several its unique-name set. */
    private static ITOMElement element(long id, ElementCategory category, ITOMApplication application, String resourceID, String info, String table, String... names) {
        // The unique-name set always holds every given name, and with several names the single
        // element name is null. Set.of rejects a repeated name.
        ITOMElement element = new ITOMElement(ITOMElementType.DEVICE, application, category, resourceID,
                names.length == 1 ? names[0] : null, Set.of(names), info, table);
        // Callers pass -1 for an element not stored yet. The DAO's add calls return an element
        // carrying the ID it assigned, which later steps read back.
        element.setElementID(id);
        return element;
    }

    /** Adds a server the way the service does: details, names and category in the module. */
    private ITOMElement add(long moduleID, String name) {
        // Resource ID, info and name all derive from one word under OPM, so add(L2, "web") has
        // resource "res-web" and table "Devices"; key relies on this.
        ITOMElement element = dao.addElementAndDetails(moduleID, element(-1, ElementCategory.SERVER, ITOMApplication.OPM, "res-" + name, "info-" + name, "Devices", name), service);
        // Names and the category mapping are added after the details exist, in the same module.
        dao.checkAndAddUniqueIdentifiers(moduleID, element, service);
        dao.checkAndAddCategoryMapping(moduleID, element, service);
        return element;
    }

    private ITOMRelationship relate(long moduleID, ITOMElement parent, ITOMElement child, ITOMRelationshipType type) {
        // Every relationship made here is connected via port-1, which readsRelationships checks.
        return dao.addRelationshipAndModuleMapping(moduleID, new ITOMRelationship(parent, child, type, "port-1"), service);
    }

    private ITOMRelationship withID(ITOMRelationship relationship, ITOMRelationshipType type, String connectedVia) {
        // Keeps both ends and the stored relationship ID but takes a new type and connected-via,
        // so the DAO sees the same relationship reported again.
        ITOMRelationship copy = new ITOMRelationship(relationship.getParentElement(), relationship.getChildElement(), type, connectedVia);
        copy.setRelationshipID(relationship.getRelationshipID());
        return copy;
    }

    /**
     * Arguments alternate column name and value. An odd count fails with an index error when
     * reading the value after the last name.
     */
    private static Map<String, Object> map(Object... columnsAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            map.put((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        return map;
    }

    private void insert(String table, Object... columnsAndValues) {
        db.addRecord(table, map(columnsAndValues), service);
    }

    private List<Map<String, Object>> rows(String table, Object... criteria) {
        // With no criteria the whole table is read; otherwise the pairs become equality criteria.
        return criteria.length == 0 ? db.queryRecord(table, service) : db.queryRecordWithCriteria(table, map(criteria), service);
    }

    private Set<Object> values(String column, String table, Object... criteria) {
        // Collecting to a set ignores row order and repeats, so assertions compare only which
        // values appear.
        return rows(table, criteria).stream().map(row -> row.get(column)).collect(Collectors.toSet());
    }

    private static String pair(ITOMElement source, ITOMElement destination) {
        // Builds the "source_destination" text the relationship cache is keyed by, from the
        // elements' stored IDs.
        return source.getElementID() + "_" + destination.getElementID();
    }

    private static CacheManager caches() {
        return CacheManager.getInstance();
    }

    private static ElementDetailsKey key(ITOMElement element) {
        // Application 1 is OPM here, so this key matches only details added under OPM, as add
        // does.
        return new ElementDetailsKey(element.getElementID(), 1, element.getResourceID());
    }

    @Test
    void loadsReferenceData() {
        // The seeded schema holds 13 modules. Each lookup below also pins an ID that other tests
        // rely on.
        assertEquals(13, dao.getModuleNamevsModuleID(service).size());
        assertEquals(APM, dao.getModuleNamevsModuleID(service).get(ITOMModule.ITOM_APM_APPLICATIONS));
        assertEquals(2L, dao.getElementTypeVsTypeID(service).get(ITOMElementType.VM));
        assertEquals(3L, dao.getApplicationNamevsApplicationID(service).get(ITOMApplication.OPU));
        assertEquals("UUID", dao.getUniqueIdentifierIDvsUniqueIdentifierName(service).get(3L));
        assertEquals(3L, dao.getCategoryNameVsCategoryID(service).get(ElementCategory.VIRTUAL_MACHINE));
        assertEquals(UniqueIdentifier.UUID, dao.getCategoryVsUniqueIdentifier(service).get(ElementCategory.VIRTUAL_MACHINE));
        assertEquals(3L, dao.getRelationTypeVsRelationTypeID(service).get(ITOMRelationshipType.RUNS_ON));
        // For type 2 the mapping reads as its name followed by an inverse type ID. This agrees
        // with RUNS_ON being 3 and with type 3's row giving inverse 2.
        assertEquals("HOSTS_3", dao.getRelationshipTypeMapping(service).get(2L));
    }

    @Test
    void referenceRowsWithUnknownTextOrUnsetIDAreLeftOut() {
        // A module name with no matching constant, and a known name under ID 0, must not change
        // the lookup: there are still 13 modules and SPM stays 12.
        insert("RELATIONSHIP_MODULES", "MODULEID", 14L, "MODULE", "ITOM_OPM_UNKNOWN");
        insert("RELATIONSHIP_MODULES", "MODULEID", 0L, "MODULE", "ITOM_OPU_SPM");
        // Likewise an unknown type name, and HOSTS under ID -1, leave three types with HOSTS still
        // at 2.
        insert("RELATIONSHIP_TYPE", "ID", 4L, "TYPE", "UNKNOWN", "INVERSE_ID", 4L, "PRIORITY", 4L);
        insert("RELATIONSHIP_TYPE", "ID", -1L, "TYPE", "HOSTS", "INVERSE_ID", 4L, "PRIORITY", 4L);

        Map<ITOMModule, Long> modules = dao.getModuleNamevsModuleID(service);
        assertEquals(13, modules.size());
        assertEquals(SPM, modules.get(ITOMModule.ITOM_OPU_SPM));
        Map<ITOMRelationshipType, Long> types = dao.getRelationTypeVsRelationTypeID(service);
        assertEquals(3, types.size());
        assertEquals(2L, types.get(ITOMRelationshipType.HOSTS));
    }

    @Test
    void startRebuildsEveryCacheFromTheDatabase() {
        // Data is written through the DAO, so the caches fill as it goes. The reload below must
        // rebuild the same picture from the tables alone.
        ITOMElement sw = add(L2, "sw");
        ITOMElement host = add(L2, "host");
        ITOMElement vm = add(VMWARE, "vm");
        ITOMRelationship link = relate(L2, sw, host, ITOMRelationshipType.CONNECTED_TO);
        ITOMRelationship runsOn = relate(VMWARE, vm, host, ITOMRelationshipType.RUNS_ON);
        dao.addTPIRelationshipTypeMapping(7L, 2, "tpi-hosts", "tpi-runs-on", service);
        dao.addTPIRelationshipMapping(7L, link.getRelationshipID(), 1L, service, "900");
        // For RUNS_ON the cache key lists the child first: vm runs on host, yet the key is host
        // then vm.
        assertEquals(runsOn.getRelationshipID(), caches().getRelationshipCache().getRelationshipID(pair(host, vm)));

        // A second initialize on the same service reloads every cache from the tables.
        service.initialize();

        assertEquals(link.getRelationshipID(), caches().getRelationshipCache().getRelationshipID(pair(sw, host)));
        assertEquals(runsOn.getRelationshipID(), caches().getRelationshipCache().getRelationshipID(pair(host, vm)));
        assertEquals(Set.of(VMWARE), caches().getRelationshipVsModulesCache().getModules(runsOn.getRelationshipID()));
        assertEquals(sw.getElementID(), caches().getElementsCache().get(new ElementInfo("sw", UniqueIdentifier.DNSNAME)));
        assertEquals(Set.of("vm"), caches().getElementsCache().getUniqueIdentifierValues(vm.getElementID(), VMWARE));
        assertEquals(Set.of(1L), caches().getElementVsApplicationsCache().getApplications(vm.getElementID()));
        assertEquals(Map.of(SERVER, Set.of(VMWARE)), caches().getElementDetailsCache().getMappings(key(vm)));
        assertTrue(caches().getCategoryVsElementsCache().isModuleMapped(SERVER, vm.getElementID(), VMWARE));
        // "1_900" is relationship type 1 joined to the product-side relationship ID 900, in
        // TPIRelationshipCache's format.
        assertEquals(Map.of(link.getRelationshipID(), "1_900"), TPICacheManager.getInstance().getTpiRelationshipCache().get(7L));
        assertEquals(Map.of(2L, "tpi-hosts_tpi-runs-on"), TPICacheManager.getInstance().getTpiRelationshipTypeCache().get(7L));
        assertEquals(2L, TPICacheManager.getInstance().getRelationshipTypeCache().get(3L).get("INVERSE_ID"));
    }

    @Test
    void addsAnElementWithItsDetails() {
        // ID -1 marks a new element; the returned element carries the assigned ID.
        ITOMElement element = dao.addElementAndDetails(L2, element(-1, ElementCategory.SERVER, ITOMApplication.OPM, "R1", "rack 4", "Devices", "web"), service);
        long id = element.getElementID();

        // The DEVICE element type is stored as type ID 1.
        assertEquals(1L, rows("ITOM_ELEMENTS", "ELEMENTID", id).get(0).get("ELEMENTTYPEID"));
        Map<String, Object> details = rows("ITOM_ELEMENT_DETAILS", "ELEMENTID", id).get(0);
        // The details row holds exactly these columns. Its MAPPINGID is generated, so the expected
        // map copies it from the row itself.
        assertEquals(map("MAPPINGID", details.get("MAPPINGID"), "ELEMENTID", id, "APPLICATIONID", 1L, "APPUNIQUEID", "R1",
                "CATEGORYID", SERVER, "ADDITIONALINFO", "rack 4", "TABLE_NAME", "Devices"), details);
        // The details mapping is tied to the adding module through the resource module mapping
        // table.
        assertEquals(Set.of(L2), values("MODULEID", "ITOM_ELEMENT_RESOURCE_MODULE_MAPPING", "MAPPINGID", details.get("MAPPINGID")));
        assertEquals(Set.of(1L), caches().getElementVsApplicationsCache().getApplications(id));
        assertEquals(Map.of(SERVER, Set.of(L2)), caches().getElementDetailsCache().getMappings(key(element)));

        // Neither a known element with a null resource ID nor one with an unset ID adds a details
        // row or an application.
        dao.addElementDetails(UPLINK, element(id, ElementCategory.SERVER, ITOMApplication.APM, null, null, null, "web"), service);
        dao.addElementDetails(UPLINK, element(-1, ElementCategory.SERVER, ITOMApplication.APM, "R2", null, null, "web"), service);
        assertEquals(1, rows("ITOM_ELEMENT_DETAILS").size());
        assertEquals(Set.of(1L), caches().getElementVsApplicationsCache().getApplications(id));
    }

    @Test
    void keepsDetailsCurrentAcrossModules() {
        ITOMElement web = add(L2, "web");
        long mappingID = (long) rows("ITOM_ELEMENT_DETAILS").get(0).get("MAPPINGID");

        // The same resource and category are reported from a second module, so the details row is
        // updated in place and that module joins its mapping.
        dao.checkAndUpdateElementMapping(UPLINK, element(web.getElementID(), ElementCategory.SERVER, ITOMApplication.OPM, "res-web", "moved", "Devices", "web"), service);
        assertEquals("moved", rows("ITOM_ELEMENT_DETAILS").get(0).get("ADDITIONALINFO"));
        assertEquals(Set.of(L2, UPLINK), values("MODULEID", "ITOM_ELEMENT_RESOURCE_MODULE_MAPPING", "MAPPINGID", mappingID));
        assertEquals(Map.of(SERVER, Set.of(L2, UPLINK)), caches().getElementDetailsCache().getMappings(key(web)));

        // Removing one module keeps the details row and its other module, in the table and the
        // cache.
        dao.removeElementDetailsModuleMapping(UPLINK, SERVER, web, service);
        assertEquals(1, rows("ITOM_ELEMENT_DETAILS").size());
        assertEquals(Set.of(L2), values("MODULEID", "ITOM_ELEMENT_RESOURCE_MODULE_MAPPING", "MAPPINGID", mappingID));
        assertEquals(Map.of(SERVER, Set.of(L2)), caches().getElementDetailsCache().getMappings(key(web)));
    }

    @Test
    void checkAndUpdateElementMappingAddsDetailsForNewResourceAndMovesChangedCategory() {
        ITOMElement web = add(L2, "web");
        long id = web.getElementID();

        ITOMElement second = element(id, ElementCategory.SERVER, ITOMApplication.OPM, "res-2", null, null, "web");
        // A second resource ID for the same element and application makes a second details row,
        // with its own cache key.
        dao.checkAndUpdateElementMapping(L2, second, service);
        assertEquals(Set.of("res-web", "res-2"), values("APPUNIQUEID", "ITOM_ELEMENT_DETAILS", "ELEMENTID", id));
        assertEquals(Map.of(SERVER, Set.of(L2)), caches().getElementDetailsCache().getMappings(key(second)));

        // A category change reported from UPLINK moves the res-web row to category 2 and leaves
        // UPLINK as its only module. The res-2 row stays under SERVER.
        dao.checkAndUpdateElementMapping(UPLINK, element(id, ElementCategory.NETWORK_DEVICE, ITOMApplication.OPM, "res-web", "switch", null, "web"), service);
        Map<String, Object> moved = rows("ITOM_ELEMENT_DETAILS", "APPUNIQUEID", "res-web").get(0);
        assertEquals(2L, moved.get("CATEGORYID"));
        assertEquals("switch", moved.get("ADDITIONALINFO"));
        assertEquals(Set.of(UPLINK), values("MODULEID", "ITOM_ELEMENT_RESOURCE_MODULE_MAPPING", "MAPPINGID", moved.get("MAPPINGID")));
        assertEquals(Map.of(2L, Set.of(UPLINK)), caches().getElementDetailsCache().getMappings(key(web)));
        assertEquals(SERVER, rows("ITOM_ELEMENT_DETAILS", "APPUNIQUEID", "res-2").get(0).get("CATEGORYID"));
    }

    @Test
    void updatesResourceMapperAndKeepsTableNameWhenEmpty() {
        insert("ITOM_ELEMENT_RESOURCE_MAPPER", "ELEMENTID", 5L, "APPLICATIONID", 1L, "ELEMENT_APPUNIQUEID", "R1", "TABLE_NAME", "OldTable");
        insert("ITOM_ELEMENT_RESOURCE_MAPPER", "ELEMENTID", 5L, "APPLICATIONID", 2L, "ELEMENT_APPUNIQUEID", "A1", "TABLE_NAME", "ApmTable");

        // An empty table name keeps the stored one; only the resource ID changes.
        dao.updateAppUniqueIdMapping(element(5, ElementCategory.SERVER, ITOMApplication.OPM, "R2", null, "", "web"), service);
        assertEquals(map("ELEMENTID", 5L, "APPLICATIONID", 1L, "ELEMENT_APPUNIQUEID", "R2", "TABLE_NAME", "OldTable"), rows("ITOM_ELEMENT_RESOURCE_MAPPER", "APPLICATIONID", 1L).get(0));

        // A non-empty table name replaces the stored one, and the same element's APM row is left
        // alone.
        dao.updateAppUniqueIdMapping(element(5, ElementCategory.SERVER, ITOMApplication.OPM, "R3", null, "NewTable", "web"), service);
        assertEquals(map("ELEMENTID", 5L, "APPLICATIONID", 1L, "ELEMENT_APPUNIQUEID", "R3", "TABLE_NAME", "NewTable"), rows("ITOM_ELEMENT_RESOURCE_MAPPER", "APPLICATIONID", 1L).get(0));
        assertEquals("A1", rows("ITOM_ELEMENT_RESOURCE_MAPPER", "APPLICATIONID", 2L).get(0).get("ELEMENT_APPUNIQUEID"));
    }

    @Test
    void keepsNamesInLineWithWhatTheElementReports() {
        // Two names form the element's unique-name set, each stored with identifier type 2 and
        // mapped in L2.
        ITOMElement element = dao.addElementAndDetails(L2, element(-1, ElementCategory.SERVER, ITOMApplication.OPM, "R1", null, null, "a", "b"), service);
        long id = element.getElementID();
        dao.checkAndAddUniqueIdentifiers(L2, element, service);
        assertEquals(Set.of("a", "b"), values("IDENTIFIERVALUE", "ITOM_ELEMENT_NAMES", "IDENTIFIERTYPE", 2L));
        assertEquals(2, rows("ITOM_ELEMENT_UNIQUEID_MAPPER", "ELEMENTID", id).size());
        assertEquals(Set.of(L2), values("MODULEID", "ITOM_ELEMENT_MODULE_MAPPING"));
        // There is one module mapping row per name, both in L2.
        assertEquals(2, rows("ITOM_ELEMENT_MODULE_MAPPING").size());
        assertEquals(id, caches().getElementsCache().get(new ElementInfo("a", UniqueIdentifier.DNSNAME)));

        // Reporting a and c drops b from the tables and the cache and adds c, so the mapping count
        // stays at two.
        dao.checkAndAddUniqueIdentifiers(L2, element(id, ElementCategory.SERVER, ITOMApplication.OPM, "R1", null, null, "a", "c"), service);
        assertEquals(Set.of("a", "c"), values("IDENTIFIERVALUE", "ITOM_ELEMENT_NAMES"));
        assertEquals(2, rows("ITOM_ELEMENT_MODULE_MAPPING").size());
        assertEquals(Set.of("a", "c"), caches().getElementsCache().getUniqueIdentifierValues(id, L2));
        assertNull(caches().getElementsCache().get(new ElementInfo("b", UniqueIdentifier.DNSNAME)));
    }

    @Test
    void droppedNameLeavesOtherModulesAndOtherElementsAlone() {
        ITOMElement web = add(L2, "web");
        // web is now named in both L2 and UPLINK.
        dao.checkAndAddUniqueIdentifiers(UPLINK, web, service);
        ITOMElement renamed = element(web.getElementID(), ElementCategory.SERVER, ITOMApplication.OPM, "res-web", null, null, "web2");

        // Renaming in L2 only removes web's L2 mapping. The name row and its UPLINK mapping stay,
        // in the table and the cache.
        dao.checkAndAddUniqueIdentifiers(L2, renamed, service);
        long webNameID = (long) rows("ITOM_ELEMENT_NAMES", "IDENTIFIERVALUE", "web").get(0).get("UNIQUEIDENTIFIERID");
        long webMapperID = (long) rows("ITOM_ELEMENT_UNIQUEID_MAPPER", "UNIQUEIDENTIFIERID", webNameID).get(0).get("UNIQUEIDMAPPINGID");
        assertEquals(Set.of(UPLINK), values("MODULEID", "ITOM_ELEMENT_MODULE_MAPPING", "UNIQUEIDMAPPINGID", webMapperID));
        assertEquals(Set.of("web"), caches().getElementsCache().getUniqueIdentifierValues(web.getElementID(), UPLINK));

        // Once UPLINK also reports web2, web is left in no module, so its name row and cache entry
        // go.
        dao.checkAndAddUniqueIdentifiers(UPLINK, renamed, service);
        assertTrue(rows("ITOM_ELEMENT_NAMES", "IDENTIFIERVALUE", "web").isEmpty());
        assertNull(caches().getElementsCache().get(new ElementInfo("web", UniqueIdentifier.DNSNAME)));

        ITOMElement a = add(L2, "a");
        ITOMElement b = add(L2, "b");
        // b also claims the name a. One name row is then shared by both elements, and the cache
        // points a at b, the last element to take it.
        dao.checkAndAddUniqueIdentifiers(L2, element(b.getElementID(), ElementCategory.SERVER, ITOMApplication.OPM, "res-b", null, null, "a"), service);
        long sharedID = (long) rows("ITOM_ELEMENT_NAMES", "IDENTIFIERVALUE", "a").get(0).get("UNIQUEIDENTIFIERID");
        assertEquals(Set.of(a.getElementID(), b.getElementID()), values("ELEMENTID", "ITOM_ELEMENT_UNIQUEID_MAPPER", "UNIQUEIDENTIFIERID", sharedID));
        assertEquals(b.getElementID(), caches().getElementsCache().get(new ElementInfo("a", UniqueIdentifier.DNSNAME)));

        // When b again reports only b, its link to the shared name goes while a's link stays.
        dao.checkAndAddUniqueIdentifiers(L2, b, service);
        assertEquals(Set.of(a.getElementID()), values("ELEMENTID", "ITOM_ELEMENT_UNIQUEID_MAPPER", "UNIQUEIDENTIFIERID", sharedID));
    }

    @Test
    void mapsAnElementToItsCategoryOncePerModule() {
        ITOMElement element = dao.addElementAndDetails(L2, element(-1, ElementCategory.SERVER, ITOMApplication.OPM, "R1", null, null, "web"), service);
        long id = element.getElementID();
        // Of three calls, one repeats a module. The element gets one category mapping row and one
        // module row per distinct module.
        dao.checkAndAddCategoryMapping(L2, element, service);
        dao.checkAndAddCategoryMapping(UPLINK, element, service);
        dao.checkAndAddCategoryMapping(UPLINK, element, service);

        List<Map<String, Object>> mappings = rows("ITOM_ELEMENT_CATEGORY_MAPPING", "ELEMENTID", id);
        assertEquals(1, mappings.size());
        assertEquals(SERVER, mappings.get(0).get("ITOMCATEGORYID"));
        assertEquals(2, rows("ITOM_ELEMENT_CATEGORY_MODULE_MAPPING", "CATEGORYMAPPINGID", mappings.get(0).get("CATEGORYMAPPINGID")).size());
        assertEquals(Set.of(L2, UPLINK), values("MODULEID", "ITOM_ELEMENT_CATEGORY_MODULE_MAPPING"));
        assertTrue(caches().getCategoryVsElementsCache().isModuleMapped(SERVER, id, UPLINK));
        assertEquals(Set.of(id), caches().getCategoryVsElementsCache().getElements(SERVER));
    }

    @Test
    void addsRelationshipAndAddsOrUpdatesItsModules() {
        ITOMElement a = add(L2, "a");
        ITOMElement b = add(L2, "b");
        ITOMRelationship link = relate(L2, a, b, ITOMRelationshipType.CONNECTED_TO);
        long id = link.getRelationshipID();

        // The relationship row holds only its ID and the two element IDs. Type, connection name
        // and connected-via sit on the module mapping row.
        assertEquals(map("RELATIONSHIP_ID", id, "SOURCE", a.getElementID(), "DESTINATION", b.getElementID()), rows("ITOM_RELATIONSHIPS").get(0));
        Map<String, Object> module = rows("ITOM_RELATIONSHIP_MODULEMAPPING").get(0);
        assertEquals(List.of(L2, 1L, "Connected To", "port-1"), List.of(module.get("MODULEID"), module.get("RELATIONSHIP_TYPE"), module.get("CONNECTIONTYPE"), module.get("CONNECTEDVIA")));
        assertEquals(id, caches().getRelationshipCache().getRelationshipID(pair(a, b)));

        // The same relationship ID in the same module rewrites the existing mapping row to the new
        // type, name and port instead of adding one.
        dao.addOrUpdateRelationshipModuleMapping(L2, withID(link, ITOMRelationshipType.HOSTS, "port-2"), service);
        module = rows("ITOM_RELATIONSHIP_MODULEMAPPING").get(0);
        assertEquals(List.of(1, 2L, "Hosts", "port-2"), List.of(rows("ITOM_RELATIONSHIP_MODULEMAPPING").size(), module.get("RELATIONSHIP_TYPE"), module.get("CONNECTIONTYPE"), module.get("CONNECTEDVIA")));

        // Another module adds a second mapping row.
        dao.addOrUpdateRelationshipModuleMapping(UPLINK, link, service);
        // A new relationship object for the same ends, with no relationship ID set, adds no SPM
        // row, so the modules stay L2 and UPLINK.
        dao.addOrUpdateRelationshipModuleMapping(SPM, new ITOMRelationship(a, b, ITOMRelationshipType.HOSTS, null), service);
        assertEquals(Set.of(L2, UPLINK), values("MODULEID", "ITOM_RELATIONSHIP_MODULEMAPPING", "RELATIONSHIP_ID", id));
        assertEquals(2, rows("ITOM_RELATIONSHIP_MODULEMAPPING").size());
        assertEquals(Set.of(L2, UPLINK), caches().getRelationshipVsModulesCache().getModules(id));
    }

    @Test
    void deletesRelationshipOnlyWithItsLastModuleAndNotesItForTPI() {
        ITOMElement a = add(L2, "a");
        ITOMElement b = add(L2, "b");
        ITOMElement c = add(L2, "c");
        ITOMRelationship shared = relate(L2, a, b, ITOMRelationshipType.CONNECTED_TO);
        // shared is mapped in L2 and UPLINK, single in L2 only.
        dao.addOrUpdateRelationshipModuleMapping(UPLINK, shared, service);
        ITOMRelationship single = relate(L2, b, c, ITOMRelationshipType.CONNECTED_TO);

        // Deleting from L2 removes only the L2 mappings. A relationship row goes only when no
        // module is left.
        dao.deleteRelationships(L2, List.of(shared.getRelationshipID(), single.getRelationshipID()), service);

        assertEquals(Set.of(shared.getRelationshipID()), values("RELATIONSHIP_ID", "ITOM_RELATIONSHIPS"));
        assertEquals(Set.of(UPLINK), values("MODULEID", "ITOM_RELATIONSHIP_MODULEMAPPING"));
        assertEquals(Set.of(UPLINK), caches().getRelationshipVsModulesCache().getModules(shared.getRelationshipID()));
        assertEquals(shared.getRelationshipID(), caches().getRelationshipCache().getRelationshipID(pair(a, b)));
        assertNull(caches().getRelationshipCache().getRelationshipID(pair(b, c)));
        // Only the fully removed relationship is noted for the product side, with its pair text.
        // Its element c is noted as application, resource ID and table.
        assertEquals(Map.of(single.getRelationshipID(), pair(b, c)), RDBService.relationshipsIDsToDeleteinTPI);
        assertEquals("1_res-c_Devices", RDBService.elementDetailsDeleteCache.get(c.getElementID()));
    }

    @Test
    void deleteNoteForTPIPrefersOPMDetailsAndIsSkippedForAppManager() {
        // a gets APM details first, then OPM details under another resource and table.
        ITOMElement a = dao.addElementAndDetails(L2, element(-1, ElementCategory.SERVER, ITOMApplication.APM, "apm-a", null, "ApmTable", "a"), service);
        dao.addElementDetails(L2, element(a.getElementID(), ElementCategory.SERVER, ITOMApplication.OPM, "opm-a", null, "OpmTable", "a"), service);
        ITOMElement b = add(L2, "b");
        ITOMRelationship first = relate(L2, a, b, ITOMRelationshipType.CONNECTED_TO);

        // The note for a uses its OPM details, not the APM ones added first.
        dao.deleteRelationship(L2, first.getRelationshipID(), service);
        assertEquals("1_opm-a_OpmTable", RDBService.elementDetailsDeleteCache.get(a.getElementID()));

        // Cleared so the emptiness check below sees only the second delete.
        RDBService.relationshipsIDsToDeleteinTPI.clear();
        ITOMRelationship second = relate(L2, b, a, ITOMRelationshipType.CONNECTED_TO);
        // With an AppManager service the relationship row still goes, but nothing is noted for the
        // product side.
        dao.deleteRelationship(L2, second.getRelationshipID(), new RDBService(db, "AppManager"));
        assertTrue(rows("ITOM_RELATIONSHIPS").isEmpty());
        assertTrue(RDBService.relationshipsIDsToDeleteinTPI.isEmpty());
    }

    @Test
    void readsRelationships() {
        ITOMElement a = add(L2, "a");
        ITOMElement b = add(L2, "b");
        ITOMElement c = add(VMWARE, "c");
        ITOMRelationship link = relate(L2, a, b, ITOMRelationshipType.CONNECTED_TO);
        // An empty connected-via reported from UPLINK does not replace port-1 in the read-back
        // below.
        dao.addOrUpdateRelationshipModuleMapping(UPLINK, withID(link, ITOMRelationshipType.CONNECTED_TO, ""), service);
        ITOMRelationship hosts = relate(VMWARE, c, b, ITOMRelationshipType.HOSTS);
        long l = link.getRelationshipID(), h = hosts.getRelationshipID();

        assertEquals(Map.of(pair(a, b), l, pair(c, b), h), dao.getRelationshipVsRelationshipID(service));
        assertEquals(Map.of(l, Set.of(L2, UPLINK), h, Set.of(VMWARE)), dao.getRelIDVsModuleIDList(service));
        assertEquals(List.of(l), dao.getRelationshipIDsForModuleID(UPLINK, service));
        // Connection types read as two type IDs joined by "_", giving 1_1 for CONNECTED_TO and 2_2
        // for HOSTS.
        assertEquals(Map.of(l, "1_1", h, "2_2"), dao.getRelationshipIDVsConnectionType(service));
        assertEquals(Map.of(l, "port-1", h, "port-1"), dao.getConnectedViaInfo(service));
        assertEquals(Map.of(l, ITOMRelationshipType.CONNECTED_TO, h, ITOMRelationshipType.HOSTS), dao.getRelationshipNames(Set.of(l, h), service));
        Map<Long, String> parentChild = Map.of(l, pair(a, b), h, pair(c, b));
        assertEquals(parentChild, dao.getrelationshipIDvsParentChildElementId(service));
        // Passing IDs limits the result to those relationships.
        assertEquals(Map.of(h, pair(c, b)), dao.getrelationshipIDvsParentChildElementId(service, List.of(h)));

        // Emptying these cache entries changes neither result, so the reads do not depend on the
        // relationship cache.
        caches().getRelationshipCache().removeRelationship(l);
        caches().getRelationshipCache().removeRelationship(h);
        assertEquals(parentChild, dao.getrelationshipIDvsParentChildElementId(service));
        assertEquals(Map.of(l, pair(a, b)), dao.getrelationshipIDvsParentChildElementId(service, List.of(l)));
    }

    @Test
    void connectionTypeKeepsHighestPriorityInEitherOrder() {
        ITOMElement a = add(L2, "a");
        ITOMElement b = add(L2, "b");
        // rising gets CONNECTED_TO then RUNS_ON, and falling gets them in the reverse order. Both
        // end at 3_3, so RUNS_ON wins whichever came first.
        ITOMRelationship rising = relate(L2, a, b, ITOMRelationshipType.CONNECTED_TO);
        dao.addOrUpdateRelationshipModuleMapping(UPLINK, withID(rising, ITOMRelationshipType.RUNS_ON, null), service);
        ITOMRelationship falling = relate(L2, b, a, ITOMRelationshipType.RUNS_ON);
        dao.addOrUpdateRelationshipModuleMapping(UPLINK, withID(falling, ITOMRelationshipType.CONNECTED_TO, null), service);

        assertEquals(Map.of(rising.getRelationshipID(), "3_3", falling.getRelationshipID(), "3_3"), dao.getRelationshipIDVsConnectionType(service));
    }

    @Test
    void filtersRelationshipsByMapTypeAndApplicationAccess() {
        ITOMElement a = add(L2, "a");
        ITOMElement b = add(L2, "b");
        // Four relationships between a and b, one per module, so each map type's filter can be
        // told apart.
        long layer2 = relate(L2, a, b, ITOMRelationshipType.CONNECTED_TO).getRelationshipID();
        long vm = relate(VMWARE, a, b, ITOMRelationshipType.HOSTS).getRelationshipID();
        long apm = relate(APM, a, b, ITOMRelationshipType.HOSTS).getRelationshipID();
        long spm = relate(SPM, a, b, ITOMRelationshipType.CONNECTED_TO).getRelationshipID();
        // Access flags per application: apmOnly allows APM but not OPU, and none allows neither.
        Map<ITOMApplication, Boolean> apmOnly = Map.of(ITOMApplication.APM, true, ITOMApplication.OPU, false);
        Map<ITOMApplication, Boolean> none = Map.of(ITOMApplication.APM, false, ITOMApplication.OPU, false);

        // Each map type selects its own modules' relationships. The APM one needs APM access and
        // the SPM one needs OPU access.
        assertEquals(List.of(layer2), dao.getFilteredRelationshipIDsForModuleIDList("LAYER2MAP", service, apmOnly));
        assertEquals(List.of(vm), dao.getFilteredRelationshipIDsForModuleIDList("vmMap", service, apmOnly));
        assertEquals(List.of(apm), dao.getFilteredRelationshipIDsForModuleIDList("apmMap", service, apmOnly));
        assertEquals(List.of(), dao.getFilteredRelationshipIDsForModuleIDList("apmMap", service, none));
        assertEquals(List.of(), dao.getFilteredRelationshipIDsForModuleIDList("spmMap", service, apmOnly));
        // all joins the allowed map types, so the APM relationship appears only with APM access,
        // and SPM's never while OPU is off.
        assertEquals(Set.of(layer2, vm, apm), new HashSet<>(dao.getFilteredRelationshipIDsForModuleIDList("all", service, apmOnly)));
        assertEquals(Set.of(layer2, vm), new HashSet<>(dao.getFilteredRelationshipIDsForModuleIDList("all", service, none)));
        // Uppercase ALL yields nothing, unlike all.
        assertEquals(List.of(), dao.getFilteredRelationshipIDsForModuleIDList("ALL", service, apmOnly));
        assertTrue(dao.isAPMModule(ITOMModule.ITOM_APM_APPLICATIONS));
        assertFalse(dao.isAPMModule(ITOMModule.ITOM_OPU_SPM));
        assertEquals(List.of(spm), dao.getFilteredRelationshipIDsForModuleIDList("spmMap", service, Map.of(ITOMApplication.APM, false, ITOMApplication.OPU, true)));
    }

    @Test
    void keepsTPIRelationshipTypeMapping() {
        // The second call has a null product type ID and adds no row.
        dao.addTPIRelationshipTypeMapping(7L, 2, "tpi-hosts", "tpi-runs-on", service);
        dao.addTPIRelationshipTypeMapping(7L, 3, null, "tpi-hosts", service);

        assertEquals(1, rows("TPI_RELATIONSHIP_TYPE").size());
        assertEquals(List.of(2L), dao.getPersistedRelationshipTypes(7L, service));
        assertEquals(Map.of(2L, "tpi-hosts_tpi-runs-on"), dao.getOPMRelTypeIDvsTPIRelTypeID(7L, service));
        assertEquals(Map.of(2L, "tpi-hosts_tpi-runs-on"), TPICacheManager.getInstance().getTpiRelationshipTypeCache().get(7L));
        // An unknown product ID gives an empty list.
        assertEquals(List.of(), dao.getPersistedRelationshipTypes(8L, service));
    }

    @Test
    void keepsTPIRelationshipMapping() {
        long id = relate(L2, add(L2, "a"), add(L2, "b"), ITOMRelationshipType.CONNECTED_TO).getRelationshipID();

        dao.addTPIRelationshipMapping(7L, id, 1L, service, "9001");
        // A null product ID adds no row.
        dao.addTPIRelationshipMapping(null, id, 1L, service, "9003");
        Map<String, Object> row = rows("TPI_RELATIONSHIP_MAPPING").get(0);
        // The product-side ID is stored as a number, and the row starts marked as not existing in
        // the product.
        assertEquals(List.of(1, 9001L, false), List.of(rows("TPI_RELATIONSHIP_MAPPING").size(), row.get("TPI_RELATIONSHIPID"), row.get("EXISTING_IN_TPI")));
        // Keys read as product ID and relationship ID joined by "_", valued by the relationship
        // type ID.
        assertEquals(Map.of("7_" + id, 1L), dao.getTPIIDVsRelationshipID(service));
        assertEquals(Map.of(id, "1_9001"), TPICacheManager.getInstance().getTpiRelationshipCache().get(7L));

        // The update rewrites the product-side ID in both the table and the cache.
        dao.updateTPIRelationshipID(7L, id, 1L, service, "9002");
        assertEquals(Map.of("opmRelIDvsTPIRelID", Map.of(id, 9002L), "opmRelIDvsopmRelTypeID", Map.of(id, 1L)), dao.getOPMRelIDvsTPIRelID(7L, service));
        assertEquals(Map.of(id, "1_9002"), TPICacheManager.getInstance().getTpiRelationshipCache().get(7L));

        // Deleting by the product-side ID text clears the row and the cache entry.
        dao.deleteRelationshipfromTPI(7L, "9002", service);
        assertTrue(rows("TPI_RELATIONSHIP_MAPPING").isEmpty());
        assertFalse(TPICacheManager.getInstance().getTpiRelationshipCache().get(7L).containsKey(id));
    }

    @Test
    void readsAndFillsTheSyncReport() {
        insert("TPICISYNCREPORT", "TPIID", 7L, "RESOURCEID", "R1");
        insert("TPICISYNCREPORT", "TPIID", 8L, "RESOURCEID", "R2");

        // Rows are filtered by product ID, so product 8's row is left out.
        List<Map<String, Object>> report = dao.getTPISyncReportData(service, 7L);
        assertEquals(1, report.size());
        assertEquals("R1", report.get(0).get("RESOURCEID"));

        // The entry pairs element ID 5 with resource R1; only that row's ELEMENTID gets set.
        dao.updateElementIDinTPISyncReport(Map.entry(5L, "R1"), service);
        assertEquals(5L, rows("TPICISYNCREPORT", "RESOURCEID", "R1").get(0).get("ELEMENTID"));
        assertNull(rows("TPICISYNCREPORT", "RESOURCEID", "R2").get(0).get("ELEMENTID"));
    }

    @Test
    void mergesDuplicateRelationshipsAndElements() {
        ITOMElement keep = add(L2, "keep");
        ITOMElement dup = add(UPLINK, "dup");
        ITOMElement other = add(L2, "other");
        long kept = relate(L2, keep, other, ITOMRelationshipType.CONNECTED_TO).getRelationshipID();
        long merged = relate(UPLINK, dup, other, ITOMRelationshipType.CONNECTED_TO).getRelationshipID();

        // The map sends each kept relationship the list of relationships merged into it.
        dao.mergeDuplicateRelationships(Map.of(kept, List.of(merged)), service);
        assertEquals(Set.of(kept), values("RELATIONSHIP_ID", "ITOM_RELATIONSHIPS", "SOURCE", keep.getElementID()));
        assertTrue(rows("ITOM_RELATIONSHIPS", "RELATIONSHIP_ID", merged).isEmpty());
        // The merged row goes, and its module UPLINK moves onto kept in both the table and the
        // cache.
        assertEquals(Set.of(L2, UPLINK), values("MODULEID", "ITOM_RELATIONSHIP_MODULEMAPPING", "RELATIONSHIP_ID", kept));
        assertEquals(Set.of(L2, UPLINK), caches().getRelationshipVsModulesCache().getModules(kept));
        assertNull(caches().getRelationshipCache().getParentChildDetails(merged));

        // Merging dup into keep moves dup's details, names and category modules over to keep and
        // removes dup's category mapping.
        dao.mergeElementDetailsMapping(keep.getElementID(), Set.of(dup.getElementID()), service);
        long k = keep.getElementID();
        assertEquals(Set.of("res-keep", "res-dup"), values("APPUNIQUEID", "ITOM_ELEMENT_DETAILS", "ELEMENTID", k));
        assertEquals(2, rows("ITOM_ELEMENT_UNIQUEID_MAPPER", "ELEMENTID", k).size());
        assertTrue(rows("ITOM_ELEMENT_CATEGORY_MAPPING", "ELEMENTID", dup.getElementID()).isEmpty());
        Object categoryMappingID = rows("ITOM_ELEMENT_CATEGORY_MAPPING", "ELEMENTID", k).get(0).get("CATEGORYMAPPINGID");
        assertEquals(Set.of(L2, UPLINK), values("MODULEID", "ITOM_ELEMENT_CATEGORY_MODULE_MAPPING", "CATEGORYMAPPINGID", categoryMappingID));
        // dup's name now resolves to keep, mapped only in UPLINK where dup was, and its details
        // key is rebuilt with keep's ID.
        assertEquals(k, caches().getElementsCache().get(new ElementInfo("dup", UniqueIdentifier.DNSNAME)));
        assertEquals(Set.of("dup"), caches().getElementsCache().getUniqueIdentifierValues(k, UPLINK));
        assertEquals(Map.of(SERVER, Set.of(UPLINK)), caches().getElementDetailsCache().getMappings(new ElementDetailsKey(k, 1, "res-dup")));
        assertEquals(Set.of(k, other.getElementID()), caches().getCategoryVsElementsCache().getElements(SERVER));
        assertTrue(caches().getCategoryVsElementsCache().isModuleMapped(SERVER, k, UPLINK));
    }

    @Test
    void mergedElementAsSourceOfOneAndDestinationOfAnotherKeepsTheOtherEnds() {
        ITOMElement keep = add(L2, "keep");
        ITOMElement dup = add(L2, "dup");
        ITOMElement x = add(L2, "x");
        ITOMElement y = add(L2, "y");
        long fromDup = relate(L2, dup, x, ITOMRelationshipType.CONNECTED_TO).getRelationshipID();
        long toDup = relate(L2, y, dup, ITOMRelationshipType.CONNECTED_TO).getRelationshipID();
        ITOMElement z = add(L2, "z");
        long runsOnDup = relate(L2, z, dup, ITOMRelationshipType.RUNS_ON).getRelationshipID();

        // Each pair text maps to the ID that keep replaces, on whichever end it sits. For the
        // RUNS_ON relationship the text is the child-first form, dup then z.
        dao.updateElementIdInRelationships(keep.getElementID(), Map.of(pair(dup, x), dup.getElementID(), pair(y, dup), dup.getElementID(), pair(dup, z), dup.getElementID()), service);

        Map<String, Object> first = rows("ITOM_RELATIONSHIPS", "RELATIONSHIP_ID", fromDup).get(0);
        Map<String, Object> second = rows("ITOM_RELATIONSHIPS", "RELATIONSHIP_ID", toDup).get(0);
        assertEquals(List.of(keep.getElementID(), x.getElementID()), List.of(first.get("SOURCE"), first.get("DESTINATION")));
        assertEquals(List.of(y.getElementID(), keep.getElementID()), List.of(second.get("SOURCE"), second.get("DESTINATION")));
        assertEquals(fromDup, caches().getRelationshipCache().getRelationshipID(pair(keep, x)));
        assertEquals(toDup, caches().getRelationshipCache().getRelationshipID(pair(y, keep)));
        assertNull(caches().getRelationshipCache().getRelationshipID(pair(dup, x)));
        Map<String, Object> inverse = rows("ITOM_RELATIONSHIPS", "RELATIONSHIP_ID", runsOnDup).get(0);
        // The table row keeps z as source, while the cache key puts keep first.
        assertEquals(List.of(z.getElementID(), keep.getElementID()), List.of(inverse.get("SOURCE"), inverse.get("DESTINATION")));
        assertEquals(runsOnDup, caches().getRelationshipCache().getRelationshipID(pair(keep, z)));
    }

    @Test
    void deletesElementsAndOrphans() {
        ITOMElement a = add(L2, "a");
        ITOMElement b = add(L2, "b");
        ITOMElement lone = add(L2, "lone");
        ITOMElement gone = add(L2, "gone");
        relate(L2, a, b, ITOMRelationshipType.CONNECTED_TO);
        relate(L2, b, gone, ITOMRelationshipType.CONNECTED_TO);

        // Deleting an element drops its row and the cache key of its relationship.
        dao.deleteElements(Set.of(gone.getElementID()), service);
        assertTrue(rows("ITOM_ELEMENTS", "ELEMENTID", gone.getElementID()).isEmpty());
        assertNull(caches().getRelationshipCache().getRelationshipID(pair(b, gone)));

        // a loses its only details module. The orphan sweep then removes lone, which is in no
        // relationship, with its category, names and cache entries, while a and b, still related,
        // stay.
        dao.removeElementDetailsModuleMapping(L2, SERVER, a, service);
        dao.deleteOrphanedElements(service);
        long id = lone.getElementID();
        assertEquals(Set.of(a.getElementID(), b.getElementID()), values("ELEMENTID", "ITOM_ELEMENTS"));
        assertEquals(Set.of(b.getElementID()), values("ELEMENTID", "ITOM_ELEMENT_DETAILS"));
        assertTrue(rows("ITOM_ELEMENT_CATEGORY_MAPPING", "ELEMENTID", id).isEmpty());
        assertTrue(rows("ITOM_ELEMENT_UNIQUEID_MAPPER", "ELEMENTID", id).isEmpty());
        assertNull(caches().getElementsCache().get(new ElementInfo("lone", UniqueIdentifier.DNSNAME)));
        assertEquals(Set.of(), caches().getElementVsApplicationsCache().getApplications(id));
        assertFalse(caches().getCategoryVsElementsCache().getElements(SERVER).contains(id));
        assertNull(caches().getElementDetailsCache().getAppUniqueId(id, 1));
    }

    @Test
    void readsElementDetails() {
        // One element has OPU and OPM details, and a bare OPM element has no info or table.
        ITOMElement element = dao.addElementAndDetails(L2, element(-1, ElementCategory.SERVER, ITOMApplication.OPU, "opu-1", "from OPU", "OpuTable", "e"), service);
        long id = element.getElementID();
        dao.addElementDetails(L2, element(id, ElementCategory.SERVER, ITOMApplication.OPM, "opm-1", "from OPM", "OpmTable", "e"), service);
        long bare = dao.addElementAndDetails(L2, element(-1, ElementCategory.SERVER, ITOMApplication.OPM, "opm-2", null, null, "bare"), service).getElementID();

        // Details are keyed as element ID and application ID joined by "_", with OPU as 3 and OPM
        // as 1.
        assertEquals(Map.of(id + "_3", "opu-1", id + "_1", "opm-1", bare + "_1", "opm-2"), dao.getElementIDVsApplicationsDetails(service));
        // The bare element has no table and is absent from the table map.
        assertEquals(Map.of(id + "_3", "OpuTable", id + "_1", "OpmTable"), dao.getElementIDVsApplicationsvsTableDetails(service));
        // The OPM info is the one shown for the element, and the bare element with no info is left
        // out.
        assertEquals(Map.of("elementvsElementDetails", Map.of(id, "from OPM")), dao.getElementIDVsElementNameDetails(service));
        // Here the resource ID is added to the key.
        assertEquals(Map.of(id + "_3_opu-1", "OpuTable", id + "_1_opm-1", "OpmTable"), dao.fetchTableInfo(service));
    }

    @Test
    void readsHostProductStatuses() {
        // APMObject links resource 100 to object 5, whose status comes from ManagedObject; switch
        // stack status is read from its own table.
        insert("APMObject", "RESOURCEID", 100L, "MOID", 5L);
        insert("ManagedObject", "MOID", 5L, "STATUS", 1L);
        insert("SwitchStackDetails", "SWINSTANCEMOID", 50L, "STATUS", 2L);

        assertEquals(Map.of(100L, 5L), dao.getAPMUniqueIDvsMOID(service));
        assertEquals(Map.of(5L, 1L), dao.getManagedObjectStatus(service));
        assertEquals(Map.of(50L, 2L), dao.getStackSwitchStatus(service));
    }
}
