/*
 * Callback through which the type list reports the description string of the row the user tapped.
 */
package com.lorrelio.manly_pro.store;

interface SelectionListener {

    void onTypeSelected(String string);

}
