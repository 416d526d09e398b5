/*
 * Carries one stage of document-demo creation as an int, one of the four CDS_ codes.
 */
package com.torvodex.coreum.meeting.DocumentDemo;

public class CreateDocDemoStatus {
    public static final int CDS_DOWNLOADING = 0;
    public static final int CDS_UPLOADING = 1;
    public static final int CDS_CONVERTING = 2;
    public static final int CDS_CONVERTSUCCESS = 3;

    public int status;

    @Override
    public String toString() {
        return "status = " + status;
    }
}
