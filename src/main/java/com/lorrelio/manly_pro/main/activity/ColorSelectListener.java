/*
 * Callback ColorAdapter uses to report a chosen colour int and row.
 */
package com.lorrelio.manly_pro.main.activity;

interface ColorSelectListener {
    void onColorSelected(int color,int position);
}
