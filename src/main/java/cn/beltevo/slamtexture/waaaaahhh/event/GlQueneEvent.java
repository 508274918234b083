/*
 * Contract for edit steps the renderer can queue, copy, parcel and replay: glDuel draws the step
 * into the double buffer, and restore rebuilds any state the step keeps outside it.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.os.Parcelable;

import cn.beltevo.slamtexture.render.DoubleBufferedTextures;
import cn.beltevo.slamtexture.waaaaahhh.event.model.RedoUndoAnnouncer;
import cn.beltevo.slamtexture.waaaaahhh.render.core.FrameRenderer;

import java.io.Serializable;

/**
 * @Description: 可以被queue的事件,如果在objecr中执行后需要restore,则需要自定义实现
 * @Package: cn.beltevo.slamtexture.waaaaahhh.event
 */
public interface GlQueneEvent extends Serializable, Parcelable {

    public FrameRenderer getFreedomRender();


    public void glDuel(DoubleBufferedTextures doubleBufferedTextures);


    public void restore();

    public RedoUndoAnnouncer getRedoUndoAnnouncer();

    /**
     * The copies made by the implementations here carry no renderer; callers set one with
     * setFreedomRender.
     */
    GlQueneEvent newCopy();

    void setFreedomRender(FrameRenderer freedomRender);


}
