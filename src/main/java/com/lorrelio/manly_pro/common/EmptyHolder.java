/*
 * Carries no state or behavior; it only offers a public no-argument constructor.
 */
package com.lorrelio.manly_pro.common;

public class EmptyHolder {


    public EmptyHolder() {

    }
}
