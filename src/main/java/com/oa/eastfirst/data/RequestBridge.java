/*
 * Adapts callback requests to a blocking call through a one-shot CountDownLatch. await posts
 * start() to a shared looper thread, where the request and its callbacks run, and blocks the
 * caller for up to 30 seconds. Each callback method funnels into finish, which keeps the first
 * outcome and releases the latch. Subclasses supply start and may override errorResult. An
 * instance serves one request, since the latch is never reset.
 */
package com.oa.eastfirst.data;

import android.os.Handler;
import android.os.HandlerThread;

import com.oa.eastfirst.account.request.callback.ResultCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs one of the app's asynchronous requests (TopNewsLoader, NewsSearcher) and waits for its
 * result, so list loaders on worker threads can use them blocking. The request is started on a
 * looper thread of its own, where its handlers deliver the result.
 */
abstract class RequestBridge implements ResultCallback {

    private static final long TIMEOUT_MS = 30000L;
    /**
     * Shared by all instances; handler() creates the thread lazily and again if it has died.
     */
    private static HandlerThread requestThread;
    private static Handler requestHandler;

    private final CountDownLatch done = new CountDownLatch(1);
    /**
     * volatile so the waiting thread sees the value written on the request thread.
     */
    private volatile Object result;
    /** NewsSearcher's error 6: a first page without items; the search's only message. */
    volatile boolean emptyPage;

    /**
     * synchronized so two callers cannot start two threads at once.
     */
    private static synchronized Handler handler() {
        if (requestThread == null || !requestThread.isAlive()) {
            requestThread = new HandlerThread("news-request");
            requestThread.start();
            requestHandler = new Handler(requestThread.getLooper());
        }
        return requestHandler;
    }

    /** Starts the request; this object is its ResultCallback. */
    abstract void start();

    /** The result for an error reply (null = failed). */
    Object errorResult() {
        return null;
    }

    /** Starts the request and waits for it; null on failure, no network or time-out. */
    Object await() {
        handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    start();
                } catch (Exception e) {
                    e.printStackTrace();
                    finish(null);
                }
            }
        });
        try {
            // On time-out result is usually still null and is returned as null; a callback
            // arriving later is never read.
            done.await(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller and returns whatever result was set so
            // far.
            Thread.currentThread().interrupt();
        }
        return result;
    }

    private void finish(Object value) {
        // Only the first call stores a value; later callbacks cannot overwrite it.
        if (done.getCount() > 0) {
            result = value;
            done.countDown();
        }
    }

    @Override
    public boolean OnSucess() {
        // Success without data yields null, which callers treat like a failure.
        finish(null);
        return true;
    }

    @Override
    public boolean OnSucess(Object data) {
        finish(data);
        return true;
    }

    @Override
    public boolean onError() {
        finish(errorResult());
        return true;
    }

    @Override
    public boolean onError(int code) {
        // Set before errorResult is called so an override can see it.
        if (code == 6) {
            emptyPage = true;
        }
        finish(errorResult());
        return true;
    }

    @Override
    public boolean onError(String msg) {
        finish(errorResult());
        return true;
    }

    @Override
    public boolean onError(int code, String msg) {
        finish(errorResult());
        return true;
    }

    @Override
    public boolean onNotWorkError() {
        // No network always gives null; errorResult is not consulted.
        finish(null);
        return true;
    }
}
