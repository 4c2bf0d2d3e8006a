/*
 * Sort key for a mixed contact list. Depending on the constructor used, it wraps either a
 * SipContact or an IxdeTixContact plus an index, and it orders keys by display name ignoring case.
 */
package app.config;

import sip.config.SipContact;

public class SortKey implements Comparable<SortKey> {
    private SipContact entry;
    private IxdeTixContact source;
    private Integer sourceIndex;

    public SortKey(SipContact entry) {
        this.entry = entry;
    }

    /**
     * A wrapped SipContact's name is used first, otherwise the source's display name at
     * sourceIndex. A key with neither compares as an empty name and sorts before any non-empty
     * one. Both names are lowercased, so "alice" sorts before "Bob".
     */
    @Override
    public int compareTo(SortKey other) {
        String ourName = "";
        if (this.entry != null)
            ourName = this.entry.getContactName();
        else if ((this.source != null) && (this.sourceIndex != null))
            ourName = this.source.getDisplayName(this.sourceIndex);
        String theirName = "";
        if (other.entry != null)
            theirName = other.entry.getContactName();
        else if ((other.source != null) && (other.sourceIndex != null))
            theirName = other.source.getDisplayName(other.sourceIndex);
        return ourName.toLowerCase().compareTo(theirName.toLowerCase());
    }

    public SortKey(IxdeTixContact source, Integer sourceIndex) {
        this.source = source;
        this.sourceIndex = sourceIndex;
    }

    public IxdeTixContact getSource() {
        return source;
    }

    public Integer getSourceIndex() {
        return sourceIndex;
    }

    public SipContact getEntry() {
        return entry;
    }

}
