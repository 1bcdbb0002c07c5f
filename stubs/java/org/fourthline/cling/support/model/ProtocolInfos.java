// Stand-in for Cling's ProtocolInfos (Cling is not served by Maven Central): a comma-separated protocolInfo list.
package org.fourthline.cling.support.model;

import java.util.ArrayList;

public class ProtocolInfos extends ArrayList<ProtocolInfo> {

    public ProtocolInfos(String csv) {
        if (csv == null) return;
        for (String s : csv.split(",")) {
            if (s.trim().length() > 0) add(new ProtocolInfo(s));
        }
    }
}
