/*
 * An empty interface: it declares no methods for implementers to provide.
 */
package com.lorrelio.manly_pro.face;

public interface Marker {
}
