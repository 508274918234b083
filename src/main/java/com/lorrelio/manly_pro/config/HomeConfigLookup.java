/*
 * Looks up an integer setting by key in the static entries list. It returns defaultValue for an
 * empty key, a null list, no match, or a value that fails to parse. Null items are skipped, and
 * only the first entry with the key counts.
 */
package com.lorrelio.manly_pro.config;

import android.text.TextUtils;

import com.lorrelio.manly_pro.ManlyApplication;
import com.lorrelio.manly_pro.entity.HomeConfigEntity;
import com.lorrelio.manly_pro.home.HomeConfigParser;

import java.util.List;

/**
 * 首页配置查表
 */
public class HomeConfigLookup {

    /**
     * Null until assigned elsewhere, and every lookup reads it directly.
     */
    public static List<HomeConfigEntity> entries;


    public static int getConfigInt(String key, int defaultValue) {

        if(TextUtils.isEmpty(key)) {
            return defaultValue;
        }

        if(null != entries) {
            for (HomeConfigEntity home : entries) {

                if(null == home) {
                    continue;
                }

                if(key.equals(home.key)) {

                    try {
                        // A parse failure keeps the caller's defaultValue, and the stack trace is
                        // printed only in debug builds.
                        defaultValue = HomeConfigParser.parseInt(home.value);
                    }catch (Exception e){

                        if (ManlyApplication.isDebug()) {
                            e.printStackTrace();
                        }
                    }
                    // Only the first matching entry is used
                    break;
                }
            }
        }

        return defaultValue;
    }

}
