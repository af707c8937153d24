package com.b.a.e.pending;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.b.a.video.MediaRegistry;
import com.b.a.video.PlaybackControl;
import com.b.a.video.RequestOptions;
import com.b.a.video.ResolveResult;
import com.b.a.video.ResultCallback;

import java.util.concurrent.CountDownLatch;

/**
 * Resolves a source while blocking the current thread.
 */
public class BlockingResolver {

    private static class ResultBox {
        ResolveResult result;
    }

    /**
     * Resolves the source and blocks the current thread until the result
     * arrives. Must not be called from the UI thread.
     * @param resolver The resolver to use for the source.
     * @param source the url or identifier of the multimedia source
     * @param options options passed to the resolver
     * @return the result delivered by the resolver, or null if the wait was
     *         interrupted before a result arrived
     */
    public static ResolveResult resolve(MediaRegistry.MediaResolver resolver, Uri source,
                                                 RequestOptions options) {
        // Blocking the UI thread would stop the posted pause() from running, so the result would
        // never arrive.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new RuntimeException("this blocking method should not be invoked in the UI thread");
        }
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        final ResultBox box = new ResultBox();
        final PlaybackControl control = resolver.resolveAsync(source, options, new ResultCallback() {
            @Override
            public void onResult(ResolveResult resolveResult) {
                box.result = resolveResult;
                countDownLatch.countDown();
            }
        });
        // For a DeferredTask, pause() is what starts the work. It is posted to the main thread,
        // and it may only run once.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                control.pause();
            }
        });
        try {
            // No timeout here: this waits until the resolver delivers a result.
            countDownLatch.await();
        } catch (InterruptedException e) {
        }
        // Null if the thread was interrupted before a result arrived.
        return box.result;
    }
}
