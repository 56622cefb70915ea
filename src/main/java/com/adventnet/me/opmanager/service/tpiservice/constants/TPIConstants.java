package com.adventnet.me.opmanager.service.tpiservice.constants;

/**
 * Constants of the third-party integration service.
 */
public class TPIConstants {

    /**
     * The products the service runs in. RDBService holds one of these names as text.
     */
    public enum SupportedProducts {
        OpManager,
        AppManager
    }
}
