/*
 * Stand-in for cling's ProtocolInfos (cling is served by no registry): a list of protocol infos,
 * as a ConnectionManager reports its sources and sinks.
 */
package org.fourthline.cling.support.model;

import java.util.ArrayList;
import java.util.Arrays;

public class ProtocolInfos extends ArrayList<ProtocolInfo> {

    public ProtocolInfos(ProtocolInfo... infos) {
        super(Arrays.asList(infos));
    }
}
