/*
 * Holds the registered face-frame helpers and, on notifyFocusChanged, calls onFocusChanged on each
 * one in registration order.
 */
package com.lorrelio.manly_pro.common;

import com.lorrelio.manly_pro.widget.focus.FaceViewFocusHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The face frames on screen (registered while attached), told when the editor's focus moves.
 */
public class FocusHelperRegistry {

    private static final FocusHelperRegistry INSTANCE = new FocusHelperRegistry();

    private final List<FaceViewFocusHelper> helpers = new ArrayList<>();

    public static FocusHelperRegistry getInstance() {
        return INSTANCE;
    }

    public void register(FaceViewFocusHelper helper) {
        // A helper registered twice is kept once, so it is told only once.
        if (!helpers.contains(helper)) {
            helpers.add(helper);
        }
    }

    public void unregister(FaceViewFocusHelper helper) {
        helpers.remove(helper);
    }

    public void notifyFocusChanged() {
        // Iterating over a copy lets a helper unregister itself, or another helper, inside its
        // callback.
        for (FaceViewFocusHelper helper : new ArrayList<>(helpers)) {
            helper.onFocusChanged();
        }
    }
}
