package com.obletec.bplusc.contacts;

/**
 * The contact picker as the oldest systems start it; it picks the same way.
 */
public class PickContactsNew extends PickContactsNew20 {
}
