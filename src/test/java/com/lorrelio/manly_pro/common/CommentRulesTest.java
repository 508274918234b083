package com.lorrelio.manly_pro.common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A rating is asked for from the second launch on, until the user has rated from the feedback dialog. */
@RunWith(RobolectricTestRunner.class)
public class CommentRulesTest {
    @Test
    public void dueFromTheSecondLaunchUntilRated() {
        assertFalse(CommentRules.isCommentZReached());
        ResUtil.getPrefs("launch_count").edit().putInt("launch", 1).commit();
        assertFalse(CommentRules.isCommentZReached());
        ResUtil.getPrefs("launch_count").edit().putInt("launch", 2).commit();
        assertTrue(CommentRules.isCommentZReached());
        ResUtil.getPrefs("setting").edit().putBoolean("key_has_feedback_once", true).commit();
        assertFalse(CommentRules.isCommentZReached());
    }
}
