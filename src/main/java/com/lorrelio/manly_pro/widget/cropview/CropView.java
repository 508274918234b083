package com.lorrelio.manly_pro.widget.cropview;

/**
 * Holds the crop modes of the crop tool; the cropping itself is ZoomRelativeLayout's crop mode.
 */
public class CropView {

    public enum CropMode {
        FREE(0, 0), SQUARE(1, 1), RATIO_4_5(4, 5), RATIO_4_3(4, 3), RATIO_2_1(2, 1),
        RATIO_2_3(2, 3), RATIO_16_9(16, 9), RATIO_9_16(9, 16), RATIO_3_4(3, 4);

        private final int width;
        private final int height;

        CropMode(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * Width / height of the crop, or 0 for FREE, which keeps no ratio.
         */
        public float getRatio() {
            return height == 0 ? 0 : (float) width / height;
        }
    }
}
