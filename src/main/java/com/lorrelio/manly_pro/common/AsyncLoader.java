package com.lorrelio.manly_pro.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each request's load on one worker thread, in the order submitted, and hands the result to
 * onResult on the main thread.
 */
public class AsyncLoader {
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public <I, O> void submit(final LoadRequest<I, O> request) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final O result = request.loader.load(request.input);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        request.loader.onResult(result);
                    }
                });
            }
        });
    }

    public static class LoadRequest<I, O> {
        public I input;
        public Loader<I, O> loader;
    }

    public interface Loader<I, O> {
        /**
         * Runs on the worker thread.
         */
        O load(I input);

        /**
         * Runs on the main thread.
         */
        void onResult(O output);
    }
}
