/*
 * Identifies a demo document by its owner string plus a local int id, with value equality and a
 * matching hash.
 */
package com.torvodex.coreum.meeting.DocumentDemo;

public class DocDemoID {
    public int idLocal;
    public String owner;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DocDemoID)) {
            return false;
        }
        DocDemoID docDemoID = (DocDemoID) obj;
        if (!docDemoID.owner.equals(owner) || docDemoID.idLocal != idLocal) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Example: an owner hashing to 2 with idLocal 5 gives 31*2+5 = 67; a null owner counts as
        // 0.
        return 31 * (owner == null ? 0 : owner.hashCode()) + idLocal;
    }

    @Override
    public String toString() {
        return "{" + owner + "," + idLocal + "}";
    }
}
