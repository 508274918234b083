/*
 * Wraps a list of HomeConfigEntity items in config, with a getter, a setter and a toString that
 * prints the list.
 */
package com.lorrelio.manly_pro.entity;

import java.util.List;

public class HomeEntity {

    private List<HomeConfigEntity> config;

    public List<HomeConfigEntity> getConfig() {
        return config;
    }

    public void setConfig(List<HomeConfigEntity> config) {
        this.config = config;
    }

    @Override
    public String toString() {
        return "HomeEntity{" +
                "config=" + config +
                '}';
    }
}
