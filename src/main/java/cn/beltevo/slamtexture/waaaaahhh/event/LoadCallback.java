/*
 * Handler callback for a SaveEvent load: when the message's what is -1, it posts a RestoreTask to
 * the event's renderer, which replays the event onto the stored textures.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.os.Handler;
import android.os.Message;

import cn.beltevo.slamtexture.render.DoubleBufferedTextures;

class LoadCallback implements Handler.Callback {
    final SaveEvent event;
    final DoubleBufferedTextures textures;

    LoadCallback(SaveEvent event, DoubleBufferedTextures textures) {
        this.event = event;
        this.textures = textures;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == -1) {
            event.getFreedomRender().postTask(
                    new RestoreTask(LoadCallback.this));
        }
        return false;
    }
}
