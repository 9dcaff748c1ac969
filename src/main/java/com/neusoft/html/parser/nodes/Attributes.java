package com.neusoft.html.parser.nodes;

import java.util.LinkedHashMap;

/**
 * Attribute values by lowercase name, in document order.
 */
public class Attributes extends LinkedHashMap<String, String> {
}
