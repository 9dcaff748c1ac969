/*
 * Holds an element's name and whether it lays out as a block; both are fixed once built.
 */
package com.neusoft.html.parser.tree;

public class Tag {
    private final String name;
    private final boolean block;

    public Tag(String name, boolean block) {
        this.name = name;
        this.block = block;
    }

    public String getName() {
        return name;
    }

    public boolean isBlock() {
        return block;
    }
}
