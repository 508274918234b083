package cn.beltevo.slamtexture.waaaaahhh.filter;

import cn.beltevo.slamtexture.waaaaahhh.entity.FrameTexture;

/**
 * A blur at half size built on DirectionalBlurFilter: each round is one horizontal and one
 * vertical pass, and a larger radius runs more rounds. The result stays in the first texture.
 */
public class BlurChain {
    private final DirectionalBlurFilter filter = new DirectionalBlurFilter();
    private FrameTexture first;
    private FrameTexture second;

    public void init(int width, int height) {
        release();
        filter.init();
        first = FrameTexture.newInstance(Math.max(1, width / 2), Math.max(1, height / 2));
        first.glInit();
        second = FrameTexture.newInstance(Math.max(1, width / 2), Math.max(1, height / 2));
        second.glInit();
    }

    /**
     * radius is a fraction of the picture (0..1): 0 gives one round, 0.4 gives nine.
     */
    public void blur(int texture, float radius) {
        int[] size = first.getViewPort();
        int[] texSize = new int[]{size[2], size[3]};
        int rounds = 1 + Math.round(Math.max(0f, radius) * 20f);
        int source = texture;
        for (int i = 0; i < rounds; i++) {
            filter.drawHorizontal(second.getFrameBufferId(), source, texSize, second.getViewPort());
            filter.drawVertical(first.getFrameBufferId(), second.getTextureId(), texSize, first.getViewPort());
            source = first.getTextureId();
        }
    }

    public int getOutputTextureId() {
        return first.getTextureId();
    }

    public int getResultTextureId() {
        return getOutputTextureId();
    }

    public int getBlurredTextureId() {
        return getOutputTextureId();
    }

    public int getSource() {
        return getOutputTextureId();
    }

    public void release() {
        if (first != null) {
            first.glRelease();
            second.glRelease();
        }
        filter.release();
    }
}
