package com.lorrelio.manly_pro.widget.cropview;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CropViewTest {

    @Test
    public void eachCropModeKeepsItsWidthToHeightRatio() {
        float[] expected = {0, 1, 4f / 5, 4f / 3, 2, 2f / 3, 16f / 9, 9f / 16, 3f / 4};
        CropView.CropMode[] modes = CropView.CropMode.values();
        assertEquals(expected.length, modes.length);
        for (int i = 0; i < modes.length; i++) {
            assertEquals(modes[i].name(), expected[i], modes[i].getRatio(), 1e-6f);
        }
    }
}
