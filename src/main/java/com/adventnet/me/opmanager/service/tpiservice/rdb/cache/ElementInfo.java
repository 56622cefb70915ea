/*
 * Value key that pairs a name with its identifier kind, so equal names under different kinds stay
 * separate keys in ElementCache.
 */
package com.adventnet.me.opmanager.service.tpiservice.rdb.cache;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;

import java.util.Objects;

/**
 * A name and the kind of name it is, the key of ElementCache.
 */
public class ElementInfo {

    private final String name;
    private final RDBConstants.UniqueIdentifier type;

    public ElementInfo(String name, RDBConstants.UniqueIdentifier type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        // The kind is compared by reference and the name with Objects.equals, so a null name
        // matches only a null name.
        return other instanceof ElementInfo && Objects.equals(name, ((ElementInfo) other).name) && type == ((ElementInfo) other).type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type);
    }
}
