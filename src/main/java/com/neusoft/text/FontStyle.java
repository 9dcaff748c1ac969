/*
 * Only one font style value, COMMON, is defined here.
 */
package com.neusoft.text;

public enum FontStyle {
    COMMON
}
