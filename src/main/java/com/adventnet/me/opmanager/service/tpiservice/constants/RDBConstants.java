package com.adventnet.me.opmanager.service.tpiservice.constants;

/**
 * The relationship store's enums. The reference tables hold each constant's name() as text.
 */
public class RDBConstants {

    /**
     * The modules that report elements and relationships, one RELATIONSHIP_MODULES row each.
     */
    public enum ITOMModule {
        ITOM_OPM_LAYER2,
        ITOM_OPM_MERAKI,
        ITOM_OPM_WLC,
        ITOM_OPM_ACI,
        ITOM_OPM_SDWAN,
        ITOM_OPM_UPLINK,
        ITOM_OPM_STACKSWITCH,
        ITOM_OPM_VIRTUALIZATION_NUTANIX,
        ITOM_OPM_VIRTUALIZATION_VMWARE,
        ITOM_OPM_VIRTUALIZATION_HYPERV,
        ITOM_OPM_VIRTUALIZATION_XEN,
        ITOM_OPU_SPM,
        ITOM_APM_APPLICATIONS
    }

    /**
     * The application modules. Each name also stands in ITOMModule.
     */
    public enum ITOMAPMModule {
        ITOM_APM_APPLICATIONS
    }

    public enum ITOMApplication {
        OPM,
        APM,
        OPU
    }

    public enum ITOMElementType {
        DEVICE,
        VM,
        APPLICATION
    }

    public enum ElementCategory {
        SERVER,
        NETWORK_DEVICE,
        VIRTUAL_MACHINE,
        APPLICATION
    }

    /**
     * The kinds of name an element is known by.
     */
    public enum UniqueIdentifier {
        IPADDRESS,
        DNSNAME,
        UUID
    }

    /**
     * toString() gives the text stored in CONNECTIONTYPE, and fromName reads it back. An inverse
     * type names the relationship from the child's side.
     */
    public enum ITOMRelationshipType {
        CONNECTED_TO("Connected To", false),
        HOSTS("Hosts", false),
        RUNS_ON("Runs On", true);

        private final String displayName;
        private final boolean inverse;

        ITOMRelationshipType(String displayName, boolean inverse) {
            this.displayName = displayName;
            this.inverse = inverse;
        }

        public boolean isInverse() {
            return inverse;
        }

        @Override
        public String toString() {
            return displayName;
        }

        /**
         * Returns the constant whose toString() is the given text, or null when none is.
         */
        public static ITOMRelationshipType fromName(String name) {
            for (ITOMRelationshipType type : values()) {
                if (type.displayName.equals(name)) {
                    return type;
                }
            }
            return null;
        }
    }
}
