/*
 * Shows the order of calls: build a DBHandler and an RDBService, initialize the service, look up
 * the module ID, store both elements, and only then store the relationship that refers to them.
 * The elements and the relationship share the same module. The DAO is fetched as a singleton and
 * is handed the service on each call. The connection settings come from tpi-db.properties or the
 * tpi.db.* system properties.
 */
package com.adventnet.me.opmanager.service.tpiservice.example;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.DBHandler;
import com.adventnet.me.opmanager.service.tpiservice.dao.RDBDao;
import com.adventnet.me.opmanager.service.tpiservice.rdb.ITOMElement;
import com.adventnet.me.opmanager.service.tpiservice.rdb.ITOMRelationship;
import com.adventnet.me.opmanager.service.tpiservice.service.RDBService;

/**
 * Starts the service, adds a parent and a child element in the layer 2 module with the
 * relationship between them, and prints the stored relationships. Arguments: the parent's and the
 * child's names.
 */
public class RDBExample {

    public static void main(String[] args) {
        // With no arguments the names default to core-switch and web-server.
        String parentName = args.length > 0 ? args[0] : "core-switch";
        String childName = args.length > 1 ? args[1] : "web-server";
        RDBService service = new RDBService(new DBHandler(), TPIConstants.SupportedProducts.OpManager.toString());
        service.initialize();
        RDBDao dao = RDBDao.getInstance();
        // The map's Long value is unboxed into long, so if the layer 2 module has no entry the
        // null unboxing throws NullPointerException.
        long moduleID = dao.getModuleNamevsModuleID(service).get(RDBConstants.ITOMModule.ITOM_OPM_LAYER2);

        ITOMElement parent = addElement(moduleID, parentName, RDBConstants.ElementCategory.NETWORK_DEVICE, service);
        ITOMElement child = addElement(moduleID, childName, RDBConstants.ElementCategory.SERVER, service);
        // The parent and child are stored before this call so that the relationship refers to
        // stored elements.
        ITOMRelationship relationship = dao.addRelationshipAndModuleMapping(moduleID,
                new ITOMRelationship(parent, child, RDBConstants.ITOMRelationshipType.CONNECTED_TO, "port-1"), service);

        System.out.println("Added relationship " + relationship.getRelationshipID() + " from element " + parent.getElementID() + " to element " + child.getElementID());
        System.out.println("Relationships by source_destination: " + dao.getRelationshipVsRelationshipID(service));
        System.out.println("Relationship ID vs parent_child: " + dao.getrelationshipIDvsParentChildElementId(service));
    }

    /**
     * Adds the element with its details, name and category in the module.
     */
    private static ITOMElement addElement(long moduleID, String name, RDBConstants.ElementCategory category, RDBService service) {
        RDBDao dao = RDBDao.getInstance();
        // resourceID and elementName both get the given name, and the unique-name set is null, so
        // the element goes by its single name.
        ITOMElement element = new ITOMElement(RDBConstants.ITOMElementType.DEVICE, RDBConstants.ITOMApplication.OPM, category,
                name, name, null, "added by the example", "ExampleDevices");
        // Details come first, then unique identifiers, then the category mapping, each in the same
        // module.
        dao.addElementAndDetails(moduleID, element, service);
        dao.checkAndAddUniqueIdentifiers(moduleID, element, service);
        dao.checkAndAddCategoryMapping(moduleID, element, service);
        return element;
    }
}
