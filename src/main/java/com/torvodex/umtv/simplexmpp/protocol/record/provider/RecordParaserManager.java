package com.torvodex.umtv.simplexmpp.protocol.record.provider;

import com.torvodex.umtv.simplexmpp.protocol.record.paraser.RecordRespParaser;

import java.util.HashMap;
import java.util.Map;

/**
 * Static registry that maps action names to parsers. Registering an action again replaces its
 * parser, and unknown actions return null.
 */
public class RecordParaserManager {
    private static Map<String, RecordRespParaser> parasers = new HashMap<String, RecordRespParaser>();

    public static void addParaser(String action, RecordRespParaser recordRespParaser) {
        parasers.put(action, recordRespParaser);
    }

    public static RecordRespParaser getParaser(String action) {
        return parasers.get(action);
    }

}
