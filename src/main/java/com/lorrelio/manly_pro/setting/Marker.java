/*
 * Declares an empty interface with no methods or constants.
 */
package com.lorrelio.manly_pro.setting;

public interface Marker {
}
