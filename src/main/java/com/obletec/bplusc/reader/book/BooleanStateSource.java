/*
 * Exposes two yes-or-no states, editable and available, for callers to query.
 */
package com.obletec.bplusc.reader.book;

public interface BooleanStateSource {
    boolean isEditable();

    boolean isAvailable();
}
