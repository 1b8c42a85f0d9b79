/*
 * Stand-in for cling's UDN (cling is served by no registry): a device's unique name,
 * "uuid:<uuid>".
 */
package org.fourthline.cling.model.types;

import java.util.UUID;

public class UDN {

    private final String identifier;

    public UDN(UUID uuid) {
        this.identifier = uuid.toString();
    }

    @Override
    public String toString() {
        return "uuid:" + identifier;
    }
}
