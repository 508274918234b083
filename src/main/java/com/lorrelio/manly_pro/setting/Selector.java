/*
 * Declares an empty generic interface; implementers inherit no methods.
 */
package com.lorrelio.manly_pro.setting;

public interface Selector<T> {
}
