package com.evrivo.core.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        AppHost.installBases();
        Intent bind = new Intent().setClassName(AppHost.app(), OpenDictionaryAPIService.class.getName());
        Messenger service = new Messenger(Robolectric.buildService(OpenDictionaryAPIService.class, bind)
                .create().get().onBind(bind));
        List<Message> replies = new ArrayList<>();
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(Message.obtain(msg));
            }
        });
        // a free entry, a locked one (demo mode) and a word the dictionary lacks, asked at once
        for (String word : new String[]{"apple", "zebra", "qxzqv"}) {
            Message ask = Message.obtain(null, OpenDictionaryAPIService.MSG_TRANSLATION_PICTURE, 320, 0);
            ask.getData().putString("word", word);
            ask.replyTo = client;
            service.send(ask);
        }
        for (int i = 0; i < 20 && replies.size() < 3; i++) {
            AppHost.idle();
        }
        assertEquals(3, replies.size());
        assertEquals(0, replies.get(0).arg1);
        byte[] png = replies.get(0).getData().getByteArray("picture");
        Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(320, picture.getWidth());
        assertTrue("the whole article is drawn", picture.getHeight() > 100);
        int top = 0;
        while (!inkIn(picture, top)) {
            top++;
        }
        int right = 0;
        for (int y = top; inkIn(picture, y); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                right = Color.red(picture.getPixel(x, y)) < 128 ? x : right;
            }
        }
        assertTrue("the headword stands on a line of its own", right > 10 && right < 160);
        for (int i = 1; i < 3; i++) {
            assertEquals(1, replies.get(i).arg1);
            assertTrue(replies.get(i).getData().getString("error").contains(i == 1 ? "zebra" : "qxzqv"));
        }
    }

    private static boolean inkIn(Bitmap picture, int y) {
        for (int x = 0; x < picture.getWidth(); x++) {
            if (Color.red(picture.getPixel(x, y)) < 128) {
                return true;
            }
        }
        return false;
    }
}
