/*
 * Handles the launcher's numbered messages on the thread whose Looper created it. It feeds
 * translation blocks into the current builder, switches builders and starts the translate task,
 * runs searches and delivers their results, opens word items, and hands sound data to the loader
 * thread. Searches keep state across messages: 3 stores the query and resets the count, 4 counts
 * results, and 5 gives the chosen index to that query. The active flag is set false by 6 and true
 * by 3, and is read by other threads through the synchronized isActive.
 */
package com.evrivo.core;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evrivo.core.search.SearchQueryAbstract;
import com.evrivo.reg.oald.TranslateProgressActivity;
import com.evrivo.translation.blocks.BaseBlockAbstract;
import com.evrivo.translation.builder.BaseBuilder;

public class Launcher$MyHandler extends Handler {
        /**
         * Guarded by this handler's monitor so that isActive gives other threads a consistent
         * view.
         */
        private boolean active = true;
        /**
         * The query from the last message 3; messages 4 and 5 act on it and skip their work while
         * it is still null.
         */
        private SearchQueryAbstract searchQuery;
        /**
         * Reset to zero by each new search (message 3) and raised by one for each message 4.
         */
        private int resultCount;
        final Launcher launcher;

        public Launcher$MyHandler(Launcher launcher) {
            this.launcher = launcher;
        }

        private synchronized void setActive(boolean active) {
            this.active = active;
        }

        /**
         * Playback runs as a PlayerImpl on the launcher's loader thread, so this handler's thread
         * is not held up while audio plays.
         */
        public final synchronized void playData(byte[] data, int frequency) {
            Log.d("dataSize = ", data.length + " - " + frequency);
            launcher.postToLoader(new Launcher.PlayerImpl(launcher, data, frequency));
        }



        public final synchronized boolean isActive() {
            return active;
        }

        @Override
        public void handleMessage(Message message)  {
            // getData creates an empty Bundle when the message has none, so messages without these
            // keys read null and 0 here.
            String word = message.getData().getString("word");
            int position = message.getData().getInt("position");
            switch (message.what)  {
                case 1:
                    BaseBlockAbstract abstractBlock = (BaseBlockAbstract) message.obj;

                    // Locked on the builder itself, the same monitor case 2 takes before starting
                    // it, so blocks are never processed while the builder is being started.
                    synchronized (launcher.currentBuilder)  {
                         launcher.currentBuilder.process(abstractBlock);
                    }
                    break;
                case 6:
                    setActive(false);
                    break;
                case 7:
                    break;
                case 2:
                    switch (message.arg1) {
                        case 0:
                            // arg1 0 makes the HTML builder current and starts it unless it is
                            // already wrapping.
                            launcher.currentBuilder = launcher.htmlBuilder;
                            synchronized (launcher.currentBuilder)  {
                                if (!launcher.currentBuilder.isWrapping()) {
                                    launcher.currentBuilder.start();
                                }
                            }
                            break;
                        case 65535:
                            TranslateProgressActivity activity = launcher.getProgressActivity();
                            if (activity != null && !activity.isFinishing()) {
                                // A new TranslateTask starts only for a live progress screen and
                                // when no earlier task is still RUNNING, so at most one runs at a
                                // time.
                                if (launcher.isLoaderIdle()) {
                                    launcher.loadTask = new TranslateTask(launcher);
                                    launcher.loadTask.execute(new BaseBuilder[]{ launcher.currentBuilder });
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 3: {
                    searchQuery = (SearchQueryAbstract) message.obj;
                    setActive(true);
                    resultCount = 0;
                    Dictionary dictionary = launcher.dictManager.getPrimaryDictionary();
                    // The query's listIndex chooses the word list on the primary dictionary before
                    // runSearch runs the search on it.
                    dictionary.selectDictionary(searchQuery.listIndex);

                    int entry = Launcher.runSearch(dictionary, searchQuery);

                    // Any nonzero result is sent as message 5 with the entry in arg2. For example,
                    // runSearch returning 42 produces message 5 with arg2 42, and setResult(42) is
                    // called. The -1 from an unknown query type is forwarded the same way.
                    if (entry != 0) {
                        message = Message.obtain(this, 5, 0, entry);
                        sendMessage(message);
                    }

                    break;
                }
                case 4:
                    resultCount++;
                    if (searchQuery != null) {
                    }
                    break;
                case 5:
                    // Pending 5s and 4s are dropped first, so a stale result or count queued
                    // before this one is not applied after it.
                    removeMessages(5);
                    removeMessages(4);
                    int index = message.arg2;
                    if (searchQuery != null) {
                        searchQuery.reset();
                        searchQuery.setResult(index);
                    }
                    break;
                // Sent by createPositionMessage: dictId becomes the item's page number and
                // position its count, and the item is shown starred with level -1.
                case 14: {
                    int directionIndex = message.getData().getInt("dictId");
                    WordItem item = new WordItem();
                    item.setPageNumber(directionIndex);
                    item.setCount(position);
                    item.setLevel(-1);
                    item.setStarred(true);
                    Launcher.showItem(launcher, item);
                    break;
                }
                case 13: {
                    Dictionary dictionary = launcher.getDictionary();
                    int directionIndex = message.getData().getInt("dictId");
                    dictionary.selectDictionary(directionIndex);
                    // createWordMessage stores -1 as wordId when no index is known, so the lookup
                    // then goes by the word text. The "label" extra becomes the item's
                    // translation.
                    WordItem item = dictionary.lookupWordItem(word, message.getData().getInt("wordId", -1), true);
                    if (item != null) {
                        item.setTranslation(message.getData().getString("label"));
                        // An item whose count is -1 is not opened; only the translate screen's
                        // buttons are refreshed.
                        if (item.getCount() != -1) {
                            Launcher.processWordItem(launcher, item);
                            break;
                        } else {
                            Launcher.refreshButtons(launcher);
                            break;
                        }
                    } else {
                        Launcher.refreshButtons(launcher);
                        break;
                    }
                }
                case 10:
                    // Later blocks from message 1 now go to the wrong-word builder until message 2
                    // with arg1 0 switches back.
                    launcher.currentBuilder = launcher.wrongBuilder;
                    break;

                case 11:
                    playData(message.getData().getByteArray("data"), message.getData().getInt("freq"));
                    break;
                case 12: {
                    // Sent by postItem, which puts the WordItem in obj.
                    WordItem item = (WordItem) message.obj;
                    launcher.openItem(item);
                    break;
                }
                default:
                    super.handleMessage(message);
                    break;
            }
        }
    }
