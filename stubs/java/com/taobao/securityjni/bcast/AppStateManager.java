// Stand-in for outside code that cannot be had (not in any Maven artifact): only the members
// the program calls, written for this project.
package com.taobao.securityjni.bcast;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the fallback addresses a DNS broadcast carries. In this stand-in every String extra of the
 * intent is one host: the extra's key is the host name, its value the host's IPv4 addresses,
 * comma-separated ("api.example" -> "192.0.2.1,192.0.2.2").
 */
public class AppStateManager {

    /** One host and its addresses, 4 bytes each. */
    static final class DomainIP {
        String name;
        byte[][] ip;
    }

    public static List<DomainIP> ParserDomainIP(Intent intent) {
        List<DomainIP> hosts = new ArrayList<DomainIP>();
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            return hosts;
        }
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (!(value instanceof String)) {
                continue;
            }
            String[] ips = ((String) value).split(",");
            DomainIP host = new DomainIP();
            host.name = key;
            host.ip = new byte[ips.length][];
            try {
                for (int i = 0; i < ips.length; i++) {
                    String[] parts = ips[i].trim().split("\\.");
                    host.ip[i] = new byte[parts.length];
                    for (int j = 0; j < parts.length; j++) {
                        host.ip[i][j] = (byte) Integer.parseInt(parts[j]);
                    }
                }
            } catch (NumberFormatException e) {
                continue;
            }
            hosts.add(host);
        }
        return hosts;
    }
}
