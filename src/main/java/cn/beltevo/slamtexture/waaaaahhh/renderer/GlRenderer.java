package cn.beltevo.slamtexture.waaaaahhh.renderer;

import java.util.Collection;

import cn.beltevo.slamtexture.waaaaahhh.event.GlQueneEvent;

/**
 * What the render thread drives on one surface. updateFrame runs queued GL work; draw follows
 * only while isDirty.
 */
public interface GlRenderer {
    void setSurfaceSize(int width, int height);

    void requestRender();

    void updateFrame();

    boolean isDirty();

    int getWidth();

    int getHeight();

    void resize(int width, int height);

    void draw();

    Collection<? extends GlQueneEvent> getEvents();
}
