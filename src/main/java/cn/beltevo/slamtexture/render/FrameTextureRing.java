/*
 * Cycles through two same-sized frame textures, so the current one can be drawn into while the
 * previous frame's texture is read. init creates and initializes both, advance moves the current
 * index forward, and releaseAll frees them and empties the list.
 */
package cn.beltevo.slamtexture.render;

import cn.beltevo.slamtexture.waaaaahhh.entity.FrameTexture;

import java.util.ArrayList;
import java.util.List;

public class FrameTextureRing {
    private final List<FrameTexture> textures = new ArrayList<>();
    private int width = -1;
    private int height = -1;
    /**
     * Kept below textures.size() by advance and reset to 0 by releaseAll.
     */
    private int currentIndex = 0;

    /**
     * Throws IndexOutOfBoundsException before init or after releaseAll, since the list is then
     * empty.
     */
    public int getCurrentFrameBufferId() {
        FrameTexture currentTexture = textures.get(currentIndex);
        return currentTexture.getFrameBufferId();
    }

    public List<FrameTexture> getTextures() {
        return textures;
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * Wraps backward from index 0 to the last texture: with two textures, 0 gives 1.
     */
    public int getPreviousTextureId() {
        int previousFrameIndex = currentIndex - 1;
        if (previousFrameIndex < 0) {
            previousFrameIndex += textures.size();
        }
        return textures.get(previousFrameIndex).getTextureId();
    }

    public int getCurrentTextureId() {
        FrameTexture currentTexture = textures.get(currentIndex);
        return currentTexture.getTextureId();
    }

    public int getWidth() {
        return this.width;
    }

    public void releaseAll() {
        for (int i = 0, size = textures.size(); i < size; i++) {
            releaseTexture(textures.get(i));
        }
        currentIndex = 0;
        // width and height keep their old values.
        textures.clear();
    }

    public int advance() {
        if (textures.size() == 0) {
            currentIndex = 0;
            return 0;
        }
        currentIndex++;
        // With two textures the index goes 0, 1, 0, 1.
        currentIndex %= textures.size();
        return currentIndex;
    }

    public void init(int width, int height) {
        releaseAll();
        this.width = width;
        this.height = height;
        for (int index = 0; index < 2; ++index) {
            FrameTexture newTexture = FrameTexture.newInstance(width, height);
            textures.add(newTexture);
            newTexture.glInit();
        }
    }

    private void releaseTexture(FrameTexture currentTexture) {
        if (currentTexture == null) {
            return;
        }
        currentTexture.glRelease();
    }

}
