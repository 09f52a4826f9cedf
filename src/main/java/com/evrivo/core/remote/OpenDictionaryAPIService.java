package com.evrivo.core.remote;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.evrivo.core.Dictionary;
import com.evrivo.core.Launcher;
import com.evrivo.reg.oald.LaunchApplication;
import com.evrivo.translation.blocks.BaseBlockAbstract;
import com.evrivo.translation.builder.SpannableBuilder;
import com.evrivo.wrappers.engine.IJNICallback;
import com.evrivo.wrappers.engine.JNIEngine;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;

/**
 * Bound service of the Open Dictionary API. A client sends a message with the word under "word"
 * (arg1: picture width in pixels, optional) and a replyTo Messenger. The reply has the same what,
 * arg1 0 with a picture of the word's translation under "picture" (PNG bytes), or arg1 1 with the
 * error text under "error". Requests are served one at a time, in order.
 */
public class OpenDictionaryAPIService extends Service {

    /**
     * Only messages with this what are served; any other what goes to the plain Handler handling,
     * and each reply carries the request's what.
     */
    public static final int MSG_TRANSLATION_PICTURE = 1;

    RequestHandler requestHandler;
    /**
     * Set for every request that gets past the engine start, including ones answered with an
     * error.
     */
    PendingCall pendingCall;
    /**
     * Set before the start thread runs, so the start is tried at most once per service. While it
     * runs, busy stays set and later requests wait in the queue.
     */
    private boolean engineStarted;

    @Override
    public void onCreate() {
        super.onCreate();
        requestHandler = new RequestHandler(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Messenger(requestHandler).getBinder();
    }

    /**
     * Lays out a view with the word's article as the engine renders it; PictureReadyListener then
     * has it drawn and sent by ScreenshotSender, which also starts the next request.
     */
    final void handleRequest(final Message msg) {
        final Launcher launcher = ((LaunchApplication) getApplication()).getLauncher();
        if (launcher != null && !launcher.isDictManagerReady() && !engineStarted) {
            // Nothing has opened the app in this process: the engine is brought up as for the
            // lookup screen, on a thread of its own; this request and the queued ones follow.
            engineStarted = true;
            new Thread("OpenDictionaryAPI start") {
                @Override
                public void run() {
                    launcher.initialize(true, true);
                    // Back on the handler's thread, where the queue and handleRequest are used. If
                    // the engine is still not ready, this second pass replies with an error
                    // instead of starting again.
                    requestHandler.post(new Runnable() {
                        public void run() {
                            handleRequest(msg);
                        }
                    });
                }
            }.start();
            return;
        }
        pendingCall = new PendingCall(this, msg);
        String word = msg.getData().getString("word");
        CharSequence text = null;
        if (word != null && launcher != null && launcher.isDictManagerReady()) {
            Dictionary dictionary = launcher.getDictionary();
            int index = dictionary.findWordIndex(word);
            String headword = index != -1 ? dictionary.getWordText(index) : null;
            // The index is used only when its headword equals the word after normalization, so a
            // near match gives no translation.
            if (headword != null && dictionary.compareNormalized(headword, word) == 0) {
                text = translate(launcher, dictionary, index);
            }
        }
        // A null word, an engine that is not ready, no exact headword and empty text all end here.
        // The next request is started now because no picture will follow.
        if (TextUtils.isEmpty(text)) {
            reportError(this, msg, "No translation for \"" + word + "\"", null);
            requestHandler.dispatchNext();
            return;
        }
        TextView view = new TextView(this);
        view.setBackgroundColor(Color.WHITE);
        view.setTextColor(Color.BLACK);
        view.setPadding(8, 8, 8, 8);
        view.setText(text);
        // Added before layout so that the layout below triggers it.
        view.addOnLayoutChangeListener(new PictureReadyListener(this, view));
        // Zero or negative arg1 falls back to 480 pixels.
        int width = msg.arg1 > 0 ? msg.arg1 : 480;
        // Exact width and unbounded height, so the view grows to fit the whole article.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Going from zero size to the measured size changes the bounds, which calls
        // PictureReadyListener.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * Has the engine render the entry into styled text; an entry that the engine refuses (demo
     * mode) gives no text.
     */
    private static CharSequence translate(Launcher launcher, Dictionary dictionary, int index) {
        SpannableBuilder builder = new SpannableBuilder(dictionary);
        JNIEngine engine = launcher.getDictManager().getPrimaryEngine();
        // The callback is on the shared engine only for this one translate call. The finally block
        // clears it even when translate throws, so later articles never reach this builder.
        engine.setCallback(new ArticleCallback(builder));
        try {
            dictionary.translate(index);
        } finally {
            engine.setCallback(null);
        }
        // Empty when the engine delivered no blocks, which the caller treats as no translation.
        return builder.getText();
    }

    static void sendBitmap(OpenDictionaryAPIService service, Message request, Handler handler, Bitmap bitmap) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Bundle data = new Bundle();
        data.putByteArray("picture", png.toByteArray());
        reply(request, handler, 0, data);
    }

    static void reportError(OpenDictionaryAPIService service, Message request, String text, Throwable t) {
        Log.e("Open Dictionary API", text, t);
        Bundle data = new Bundle();
        data.putString("error", text);
        reply(request, service.requestHandler, 1, data);
    }

    private static void reply(Message request, Handler handler, int result, Bundle data) {
        // A request without replyTo gets no answer, but the caller still moves the queue on.
        if (request.replyTo == null) {
            return;
        }
        Message answer = Message.obtain(handler, request.what, result, 0);
        answer.setData(data);
        try {
            request.replyTo.send(answer);
        } catch (RemoteException e) {
            Log.e("Open Dictionary API", "client is gone", e);
        }
    }

    /** The request being answered and the service that answers it. */
    static final class PendingCall {
        final OpenDictionaryAPIService service;
        final Message message;

        PendingCall(OpenDictionaryAPIService service, Message message) {
            this.service = service;
            this.message = message;
        }
    }

    /** Hands the blocks of one article from the engine to the builder. */
    static final class ArticleCallback implements IJNICallback {
        private final SpannableBuilder builder;

        ArticleCallback(SpannableBuilder builder) {
            this.builder = builder;
        }

        public void onProgress(int percent) {
            if (percent == 0) {
                builder.start();
            } else if (percent == 65535) {
                builder.finish();
            }
        }

        public boolean onBlockReady(BaseBlockAbstract block) {
            builder.process(block);
            return true;
        }

        public void onComplete() {
        }
    }

    /** Queues incoming requests and hands them to the service one at a time. */
    static final class RequestHandler extends Handler {
        private final OpenDictionaryAPIService service;
        private final LinkedList<Message> queue = new LinkedList<Message>();
        private boolean busy;

        RequestHandler(OpenDictionaryAPIService service) {
            this.service = service;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what != MSG_TRANSLATION_PICTURE) {
                super.handleMessage(msg);
                return;
            }
            // the message is recycled after this call, so a copy is queued
            queue.add(Message.obtain(msg));
            // busy stays true until dispatchNext runs again, from the error path or after the
            // picture is sent.
            if (!busy) {
                dispatchNext();
            }
        }

        /** Starts the next queued request, or goes idle when there is none. */
        final void dispatchNext() {
            Message next = queue.poll();
            // busy is cleared only when the queue is empty.
            busy = next != null;
            if (next != null) {
                service.handleRequest(next);
            }
        }
    }
}
