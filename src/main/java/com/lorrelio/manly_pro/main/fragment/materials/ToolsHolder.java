/*
 * Declares an empty public class with no fields or methods.
 */
package com.lorrelio.manly_pro.main.fragment.materials;

public class ToolsHolder {
}
