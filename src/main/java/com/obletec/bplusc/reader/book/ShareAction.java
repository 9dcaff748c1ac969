/*
 * Names the two actions a share toolbar can perform.
 */
package com.obletec.bplusc.reader.book;

public enum ShareAction {
    SHARE, NOTE 
}
