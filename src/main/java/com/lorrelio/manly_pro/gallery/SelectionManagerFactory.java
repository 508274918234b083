/*
 * Builds a SelectionManagerImpl bound to the given host.
 */
package com.lorrelio.manly_pro.gallery;

public class SelectionManagerFactory {
    public static SelectionManager create(SelectionHost host){
        return new SelectionManagerImpl(host);
    }
}
