/*
 * Empty class with no fields, methods or behavior of its own.
 */
package com.lorrelio.manly_pro.extras;

public class ExtrasPlaceholder {
}
