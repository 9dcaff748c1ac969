/*
 * Declares an empty package-private class with no members.
 */
package com.obletec.bplusc.web;

class WebPageHelper {
}
