package cn.beltevo.slamtexture.waaaaahhh.event;

/**
 * Runs glDuel with the textures captured when loading began.
 */
class RestoreTask implements Runnable {
    final LoadCallback callback;

    RestoreTask(LoadCallback loadCallback) {
        callback = loadCallback;
    }

    @Override
    public void run() {
        callback.event.glDuel(callback.textures);
    }
}
