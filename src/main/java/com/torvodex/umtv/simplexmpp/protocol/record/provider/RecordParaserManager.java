/*
 * Holds a static map from an action string to the RecordRespParaser that handles it. A static
 * block fills the map once, when the class loads. RecordProvider looks up a parser by the IQ's
 * action attribute, and addParaser lets other code register further actions at run time.
 */
package com.torvodex.umtv.simplexmpp.protocol.record.provider;

import com.torvodex.umtv.simplexmpp.protocol.record.packet.DialRecordPacket;
import com.torvodex.umtv.simplexmpp.protocol.record.packet.QueryAccountPacket;
import com.torvodex.umtv.simplexmpp.protocol.record.packet.QueryRecordPacket;
import com.torvodex.umtv.simplexmpp.protocol.record.paraser.DialRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.record.paraser.QueryAccountParaser;
import com.torvodex.umtv.simplexmpp.protocol.record.paraser.QueryRecordRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.record.packet.AccountConfigPacket;
import com.torvodex.umtv.simplexmpp.protocol.record.packet.QuerySmsBalancePacket;
import com.torvodex.umtv.simplexmpp.protocol.record.paraser.AccountConfigParaser;
import com.torvodex.umtv.simplexmpp.protocol.record.paraser.QuerySmsBalanceParaser;
import com.torvodex.umtv.simplexmpp.protocol.record.paraser.RecordRespParaser;

import java.util.HashMap;
import java.util.Map;

public class RecordParaserManager {
    /**
     * HashMap.put replaces the old value, so registering the same action twice keeps only the
     * later parser.
     */
    private static Map<String, RecordRespParaser> parasers = new HashMap<String, RecordRespParaser>();

    // The parser of each record action, so that RecordProvider returns its packet class.
    static {
        addParaser(AccountConfigPacket.ACTION, new AccountConfigParaser());
        addParaser(QuerySmsBalancePacket.ACTION, new QuerySmsBalanceParaser());
        addParaser(DialRecordPacket.action, new DialRespParaser());
        addParaser(QueryRecordPacket.action, new QueryRecordRespParaser());
        addParaser(QueryAccountPacket.action, new QueryAccountParaser());
    }

    public static void addParaser(String action, RecordRespParaser recordRespParaser) {
        parasers.put(action, recordRespParaser);
    }

    public static RecordRespParaser getParaser(String action) {
        // Returns null for an action with no registered parser. RecordProvider then falls back to
        // a bare RecordIQ.
        return parasers.get(action);
    }

}
