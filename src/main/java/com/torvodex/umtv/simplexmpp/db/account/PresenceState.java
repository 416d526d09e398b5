/*
 * Stores one presence row as a plain bean: an id plus four strings, each reachable through a
 * getter and setter, with no logic between them.
 */
package com.torvodex.umtv.simplexmpp.db.account;

/**
 * Entity mapped to table "PRESENCE_STATE".
 */
public class PresenceState implements java.io.Serializable {

    /**
     * Every field is a reference type, so a bean from the no-argument constructor holds only
     * nulls.
     */
    private Long id;
    private String jid;
    private String profileId;
    private String terminal;
    private String terminalstate;

    public PresenceState() {
    }

    public PresenceState(Long id) {
        this.id = id;
    }

    /**
     * Copies each argument into the field of the same name; nothing is validated, so any of them,
     * id included, may be null.
     */
    public PresenceState(Long id, String jid, String profileId, String terminal, String terminalstate) {
        this.id = id;
        this.jid = jid;
        this.profileId = profileId;
        this.terminal = terminal;
        this.terminalstate = terminalstate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public String getTerminalstate() {
        return terminalstate;
    }

    public void setTerminalstate(String terminalstate) {
        this.terminalstate = terminalstate;
    }

}
