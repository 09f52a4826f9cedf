/*
 * Binds OpenDictionaryAPIService in a process where no activity has run. It sends one picture
 * request per word at once and gathers the replies on a main-looper handler. In a reply, arg1 0
 * carries PNG bytes under "picture" and arg1 1 carries an "error" text that names the word. With
 * bases installed, one word gets a drawn article and two get errors. With no bases installed,
 * every request gets an error, no thread throws and no activity is started.
 */
package com.evrivo.core.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.evrivo.host.AppHost;
import com.evrivo.host.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenDictionaryAPIServiceTest {

    @Test
    public void aClientBoundBeforeTheAppIsOpenedGetsThePictureOfAnArticleAndAnErrorForWordsItCannotHave() throws Exception {
        // Copies every base into the storage folder before the service is bound.
        AppHost.installBases();
        // a free entry, a locked one (demo mode) and a word the dictionary lacks, asked at once
        List<Message> replies = ask("apple", "zebra", "qxzqv");
        assertEquals(3, replies.size());
        assertEquals(0, replies.get(0).arg1);
        byte[] png = replies.get(0).getData().getByteArray("picture");
        Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The picture's width is the 320 sent as arg1 of the request.
        assertEquals(320, picture.getWidth());
        assertTrue("the whole article is drawn", picture.getHeight() > 100);
        // Walks down from the top to the first row that holds a dark pixel.
        int top = 0;
        while (!inkIn(picture, top)) {
            top++;
        }
        // Over the rows of that first band of ink, keeps the rightmost dark x. Between 10 and 160,
        // under half of 320, means the headword does not run across the full width.
        int right = 0;
        for (int y = top; inkIn(picture, y); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                right = Color.red(picture.getPixel(x, y)) < 128 ? x : right;
            }
        }
        assertTrue("the headword stands on a line of its own", right > 10 && right < 160);
        // Replies 1 and 2 answer the second and third words, in the order they were sent.
        for (int i = 1; i < 3; i++) {
            assertEquals(1, replies.get(i).arg1);
            assertTrue(replies.get(i).getData().getString("error").contains(i == 1 ? "zebra" : "qxzqv"));
        }
    }

    @Test
    public void aClientBoundBeforeAnyBaseIsInstalledGetsAnErrorForEachRequestAndNoScreenOpens() throws Exception {
        // Exceptions from any thread are collected instead of printed, and the finally block
        // restores the previous handler even if ask throws.
        List<Throwable> uncaught = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        List<Message> replies;
        try {
            replies = ask("kettle", "lamp");
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        // Comparing with an empty list makes a failure print the exceptions that were caught.
        assertEquals(new ArrayList<Throwable>(), uncaught);
        assertEquals(2, replies.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(1, replies.get(i).arg1);
            assertTrue(replies.get(i).getData().getString("error").contains(i == 0 ? "kettle" : "lamp"));
        }
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
    }

    /** Binds the service in a process where no activity has started, sends the words at once and collects the replies. */
    private static List<Message> ask(String... words) throws Exception {
        // Explicit intent by class name, as a client outside the app would bind.
        Intent bind = new Intent().setClassName(AppHost.app(), OpenDictionaryAPIService.class.getName());
        // The service is only created, then bound; onBind's binder becomes the Messenger that
        // requests go to.
        Messenger service = new Messenger(Robolectric.buildService(OpenDictionaryAPIService.class, bind)
                .create().get().onBind(bind));
        List<Message> replies = new ArrayList<>();
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The copy is needed because the looper recycles msg once handleMessage returns.
                replies.add(Message.obtain(msg));
            }
        });
        for (String word : words) {
            // arg1 carries the width of the picture, here 320.
            Message ask = Message.obtain(null, OpenDictionaryAPIService.MSG_TRANSLATION_PICTURE, 320, 0);
            ask.getData().putString("word", word);
            ask.replyTo = client;
            service.send(ask);
        }
        // At most 20 idle rounds, each about half a second of sleeping; it stops early once every
        // word has a reply. Whatever arrived is returned, so the size asserts catch a missing
        // reply.
        for (int i = 0; i < 20 && replies.size() < words.length; i++) {
            AppHost.idle();
        }
        return replies;
    }

    /**
     * Ink is any pixel in row y whose red channel is below 128, which is dark on a light page.
     */
    private static boolean inkIn(Bitmap picture, int y) {
        for (int x = 0; x < picture.getWidth(); x++) {
            if (Color.red(picture.getPixel(x, y)) < 128) {
                return true;
            }
        }
        return false;
    }
}
