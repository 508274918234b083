/*
 * Event posted when a setting changes; it exposes no fields.
 */
package com.lorrelio.manly_pro.setting;

public class SettingChangeEvent {

    public SettingChangeEvent(String key, String value) {
    }
}
