package com.evvato.netlogic.mutil;

import android.content.IntentFilter;

/**
 * The net service's packet broadcasts: action "Action.NIIS.network.<protocol>.<command>" with both
 * numbers in decimal (e.g. 273.1 for the authorization result).
 */
public class NetServiceIntentFilter extends IntentFilter {

    public static final String PREFIX = "Action.NIIS.network.";

    /** {protocol, command} of the packets this app takes: remote commands and the schedule reply. */
    private static final int[][] ACTIONS = {
            {0x116, 0x0009}, {0x116, 0x000D}, {0x116, 0x0011}, {0x116, 0x00CA}, {0x116, 0x00C9},
            {0x0101, 0x03CB}};

    /** Adds the actions above under prefix (PREFIX when null). */
    public void addPrefixedActions(String prefix) {
        if (prefix == null) {
            prefix = PREFIX;
        }
        for (int[] action : ACTIONS) {
            addAction(prefix + action[0] + "." + action[1]);
        }
    }
}
