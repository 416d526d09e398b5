/*
 * Mutable audio settings: chosen mic and speaker names plus the privEC, privAgc and HILevelEC
 * flags, exchanged with AudioManager through getAudioConfig and resetAudioConfig.
 */
package com.torvodex.coreum.meeting.audio;

public class AudioConfig {
    private String micName;
    private String speakerName;
    /**
     * privEC and privAgc start true and HILevelEC starts false, so a new object has the first two
     * flags on.
     */
    private boolean privEC = true;
    private boolean privAgc = true;
    private boolean HILevelEC = false;

    public String getMicName() {
        return micName;
    }

    public void setMicName(String micName) {
        this.micName = micName;
    }

    public String getSpeakerName() {
        return speakerName;
    }

    public void setSpeakerName(String speakerName) {
        this.speakerName = speakerName;
    }

    public boolean isPrivEC() {
        return privEC;
    }

    public void setPrivEC(boolean privEC) {
        this.privEC = privEC;
    }

    public boolean isPrivAgc() {
        return privAgc;
    }

    public void setPrivAgc(boolean privAgc) {
        this.privAgc = privAgc;
    }

    public boolean isHILevelEC() {
        return HILevelEC;
    }

    public void setHILevelEC(boolean HILevelEC) {
        this.HILevelEC = HILevelEC;
    }

    @Override
    public String toString() {
        // Prints the five fields in declaration order as one braced, comma-separated list.
        return "{" + micName + "," + speakerName + "," + privEC + "," + privAgc + "," + HILevelEC + "}";
    }
}
