/*
 * Coordinates a dictionary application's engine and screens. init stores the context and creates
 * the start thread. initialize then loads the dictionary manager, applies registration, creates
 * the sound and image engines, the HTML and wrong-word builders and a "loader" thread, and points
 * both engines' callbacks at the Launcher$MyHandler. Word requests from screens become numbered
 * messages to that handler. It calls back into showWord and processItem, which post the heavy work
 * to the loader thread through postToLoader. applyRegistration blocks on stateLock until a
 * dictionary manager exists. release closes the manager and the loader thread, so the next
 * initialize loads everything again.
 */
package com.evrivo.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.evrivo.core.itemstorage.FavoritesManager;
import com.evrivo.core.itemstorage.HistoryManager;
import com.evrivo.core.loadbase.BaseManager;
import com.evrivo.core.loadbase.CleanManager;
import com.evrivo.core.loadbase.DownloadUtils;
import com.evrivo.core.search.SearchQueryAbstract;
import com.evrivo.engine.sldExceptionInternal;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.guard.Helper;
import com.evrivo.guard.RequestUtils;
import com.evrivo.image.ImageEngine;
import com.evrivo.jni.engine.Native;
import com.evrivo.reg.oald.DownloadSelectedActivity;
import com.evrivo.reg.oald.R;
import com.evrivo.reg.oald.TranslateActivity;
import com.evrivo.reg.oald.TranslateProgressActivity;
import com.evrivo.sound.SoundEngine;
import com.evrivo.sound.slovosound.Request;
import com.evrivo.sound.slovosound.RequestSound;
import com.evrivo.sound.slovosound.SlovoSound;
import com.evrivo.translation.HTMLBuilder;
import com.evrivo.translation.builder.BaseBuilder;
import com.evrivo.translation.builder.WrongBuilder;
import com.evrivo.wrappers.engine.JNIEngine;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Launcher {
    private HistoryManager historyManager;
    private FavoritesManager favoritesManager;


    private String lastQuery;

    /**
     * An activity is replaced only when none is held or the held one is finishing, so a live
     * screen keeps its place. Returns this for chaining.
     */
    public final Launcher attachActivity(Activity activity) {
        if (this.activity == null || this.activity.isFinishing())
            this.activity = activity;
        return this;
    }


    public final BaseBuilder getCurrentBuilder() {
        return currentBuilder;
    }


    /**
     * Queued as message 14, which shows a new starred item at that position.
     */
    public final void showWordAt(int dictIndex, int index) {
        handler.sendMessage(createPositionMessage(dictIndex, index));
    }

    public final void navigate(int dictionaryIndex,
                               int wordIndex,
                               HTMLBuilder.NavigationTypeEnum direction,
                               String translation) {

        // Negative indexes are ignored and nothing is sent.
        if (dictionaryIndex < 0 || wordIndex < 0) {
            return ;
        }

        // For a dictionary the manager has loaded, a word message is queued only when the link
        // lookup does not return -1. Other dictionaries go through checkLocalization and are
        // opened with Utils.openAdditional.
        if (dictManager.getDictionaryLists().contains(dictionaryIndex)) {

            if (getDictionary().getIdByLink(dictionaryIndex, wordIndex, direction.ordinal()) != -1) {
                Message message = createWordMessage(null, dictionaryIndex, wordIndex);
                message.getData().putString("label", translation);
                handler.sendMessage(message);
            }
        } else {
            getDictionary().checkLocalization(ClientState.getLanguage().getCode());

            Utils.openAdditional(progressActivity, translation, dictionaryIndex, wordIndex, translation);
        }

    }

    public final void openWordInDict(int dicIndex, String word) {
        // Looks the word up in the secondary dictionary switched to dicIndex. A result of -1 means
        // it was not found, and nothing is sent.
        int wordIndex = getDictionaryById(dicIndex).findWordIndex(word);
        if (wordIndex != -1)
            handler.sendMessage(createPositionMessage(dicIndex, wordIndex));
    }



    /**
     * Local sound comes first: when the sound engine knows the word (id not -1), playback is
     * posted to the loader thread. Otherwise an online request is sent, and its reply goes to a
     * LauncherMessageHandler bound to the given activity.
     */
    public final void playSound(Activity activity, int directionIndex, int index, String text) {

        LauncherMessageHandler handlerMessage = new LauncherMessageHandler(this, activity);

        boolean offline = false;
        if (soundEngine != null) {
            int id = soundEngine.lookupWord(directionIndex, index, text);
            if (id != -1) {
                offline = true;
                postToLoader(new LauncherCallRunnable(this, directionIndex, index, id));
            }
        }

        if (!offline) {
            SlovoSound soundClient = SlovoSound.getInstance();
            Context context = this.context;

            // A JVM system property can override the sound endpoint. The literal is only the
            // fallback.
            Request request = new Request(System.getProperty("evrivo.sound.url", "http://audio.example/sound"));

            String dictionaryId = Utils.intToString(Utils.reverseBytes(directionIndex));
            String dictionaryVersion = String.valueOf(BaseManager.getInstance(context).findBase(dictionaryId).getStoredVersion(context));
            String imei = RequestUtils.getDeviceUuid(context);

            // The checksum covers the same values sent as parameters, joined by "::" in a fixed
            // order. For example, id "X", version "3", text "cat" and device id "U" give md5Hex of
            // "1::X::3::cat::U". Changing the order or a separator changes the checksum.
            StringBuilder sb = new StringBuilder();
            sb.append("1")
                    .append("::").append(dictionaryId)
                    .append("::").append(dictionaryVersion)
                    .append("::").append(text)
                    .append("::").append(imei)
            ;

            request.addParam("protocol", "1");
            request.addParam("base_id", dictionaryId);
            request.addParam("base_version", dictionaryVersion);
            request.addParam("sound_text", text);
            request.addParam("imei", imei);
            request.addParam("checksum", Request.md5Hex(sb.toString()));

            RequestSound requestSound = new RequestSound(request);
            soundClient.send(requestSound, handlerMessage);

            Log.v("Oald", "play sound with internet");
        } else {
            Log.v("Oald", "play sound with base");
        }
    }

    private void applyRegistration(boolean isRegistered) {

        synchronized (stateLock) {
            // Waits until a dictionary manager is set. initialize sets dictManager before it calls
            // notifyAll on stateLock. An interrupt is only logged, and the loop keeps waiting.
            while (!isDictManagerReady()) {
                try {
                    stateLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (getDictionary() == null || dictManager.getSecondaryDictionary() == null) {
                return;
            }

            // Both dictionaries get regSuper's ordinal (2) when registered and regDemo's ordinal
            // (0) otherwise.
            getDictionary().setPosition(isRegistered ? Launcher$RegMode.regSuper.ordinal() : Launcher$RegMode.regDemo.ordinal());
            dictManager.getSecondaryDictionary().setPosition(isRegistered ? Launcher$RegMode.regSuper.ordinal() : Launcher$RegMode.regDemo.ordinal());

            Context context = this.context;
            // The serial number is given to both dictionaries only while the needRegistration
            // setting is true. The flag is then cleared, so later calls skip this step.
            if (Utils.getSettings(context).getBoolean("needRegistration", false)) {

                String serialNumber = Helper.getSerialNumber(context);
                getDictionary().isEngineReady(serialNumber);
                dictManager.getSecondaryDictionary().isEngineReady(serialNumber);

                Helper.setNeedRegistration(context, false);
            }
        }
    }

    static void updateRegistration(Launcher launcher, boolean isRegistered) {
        launcher.applyRegistration(isRegistered);
    }


    /**
     * Must run before initialize, which uses the context and the StartThread created here. The
     * receiver listens for the download-remove broadcast action.
     */
    public final void init(Context context) {
        this.context = context;
        ClientState.loadPreferences(Utils.getSettings(context));

        this.startThread = new StartThread(context);
        context.registerReceiver(new SoundBaseReceiver(this), new IntentFilter("com.evrivo.reg.oald.ACTION_DOWNLOAD_REMOVE"));
    }


    public final void startLoading(Handler handler, boolean isRegistered) {
        // The check runs as an AsyncTask, which receives the caller's handler as its parameter.
        new LicenseCheckTask(this, isRegistered).execute(handler);
    }


    public final void playAudio(Dictionary dictionary, int entry, int startTime, int endTime, byte[] data) {
        postToLoader(new DictionaryUpdater(this, dictionary, entry, data, startTime, endTime));
    }

    /**
     * Plays from startTime with endTime 0 and no raw data on the current dictionary.
     */
    public final void playEntry(int entry, int startTime) {
        playAudio(getDictionary(), entry, startTime, 0, null);
    }

    private Message createPositionMessage(int dicIndex, int entry) {
        // Message 14 with the entry under "position" and the list under "dictId", read back by the
        // handler.
        Message message = Message.obtain(handler, 14);
        message.getData().putInt("position", entry);
        message.getData().putInt("dictId", dicIndex);
        return message;
    }

    public final void postItem(WordItem item) {
        // Delivered as message 12, so openItem runs on the handler's thread.
        Message.obtain(handler, 12, item).sendToTarget();
    }


    /**
     * The engine's search is reset before the query is queued as message 3.
     */
    public final void search(SearchQueryAbstract searchQuery) {
        getDictionary().resetSearch();
        Message.obtain(handler, 3, searchQuery).sendToTarget();
    }

    // Runs the query in the way its type asks for and returns the engine's result.
    static int runSearch(Dictionary dictionary, SearchQueryAbstract searchQuery) {
        String text = searchQuery.text;
        int entry;
        switch (searchQuery.type) {
            // The engine's own wildcard pattern is preferred. addWildcards is used when the engine
            // returns null or no dictionary is given.
            case WILL_CARD: {
                String pattern;
                if (dictionary != null) {
                    pattern = dictionary.engine.prepareQueryForWildCardSearch(text, searchQuery.listIndex);
                    if (pattern == null) {
                        pattern = addWildcards(text);
                    }
                } else {
                    pattern = addWildcards(text);
                }
                entry = dictionary.doWildCardSearch(pattern);
                break;
            }
            case FUZZY:
                entry = dictionary.doFuzzySearch(text, 100, 0);
                break;
            case ANAGRAM:
                entry = dictionary.doAnagramSearch(text);
                break;
            case SPELLING:
                entry = dictionary.doSpellingSearch(text);
                break;
            case FULL_TEXT:
                entry = dictionary.doFullTextSearch(text);
                break;
            default:
                // Unknown query types give -1, which the handler treats like any other nonzero
                // result.
                entry = -1;
                break;
        }
        return entry;
    }


    public final void setActivity(TranslateProgressActivity activity) {
        progressActivity = activity;
    }

    /**
     * Runs the runnable on the "loader" HandlerThread owned by drawableManager. That object exists
     * only after a successful initialize and is dropped by release.
     */
    public final void postToLoader(Runnable r) {
        drawableManager.post(r);
    }

    public final void lookUpWord(String word) {
        // Highlight, morpho base index and level are cleared so the looked-up word is shown fresh.
        // lookupWord must return an item here.
        Dictionary dictionary = getDictionary();
        WordItem item = dictionary.lookupWord(word, true);
        item.clearHighlight();
        item.setSelected(true);
        item.setVisible(false);
        item.setLevel(-1);
        MorphoState state = item.getMorphoState();
        if (state != null) {
            state.baseIndex = -1;
        }
        item.markNeedsRefresh();
        showWord(item);
    }

    public final void sendWordMessage(String text, int directionIndex, int index, String translaton) {
        Message message = createWordMessage(text, directionIndex, index);
        // Without a translation no "label" is stored, and the handler's getString then gives null
        // for the item's translation.
        if (translaton != null) {
            message.getData().putString("label", translaton);
        }
        handler.sendMessage(message);
    }

    public final void openWordById(String word, String dictId) {
        // Blank or whitespace-only words and a missing id are ignored.
        if (word == null || word.trim().equals("")) {
            return;
        }

        if (dictId == null) {
            return;
        }

        Dictionary dictionary = getDictionary();

        try {

            // dictId must be a decimal integer; for example, "1234" is looked up with
            // getDirectionIndex(1234). A non-numeric id is only logged, and -1 means the manager
            // has no such dictionary.
            int dirIndex = dictManager.getDirectionIndex(Integer.parseInt(dictId));
            if (dirIndex != -1) {

                dictionary.selectDictionary(dirIndex);

                // Index -1 makes the handler look the word up by its text.
                Message message = createWordMessage(word, dirIndex, -1);

                handler.sendMessage(message);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public final boolean hasImage(final int dir) {
        // false until initialize has created the image engine.
        return imageEngine != null ? imageEngine.hasDictionary(dir) : false;
    }

    public final boolean hasSound(final int dir) {
        // false until initialize has created the sound engine.
        return soundEngine != null ? soundEngine.hasDictionary(dir) : false;
    }


    public final boolean initialize(boolean isRegistered, boolean forceReload) {

        boolean result = false;

        // When a manager is already loaded and no reload is forced, only registration and saved
        // state are applied again, and the result is true.
        if (isDictManagerReady() && !forceReload) {

            applyRegistration(isRegistered);

            restoreState();

            result = true;

        } else {

            switch (startThread.start()) {
                // Only an attached screen is sent on; a service starting the engine alone has none.
                case ERROR_COMMON:
                    if (activity != null)
                        openDownloadActivity();
                    break;
                case ERROR_JNI:
                    if (activity != null)
                        activity.runOnUiThread(new LauncherFinishRunnable(this));
                    break;
                case ERROR_NO:
                    // The manager is set before applyRegistration, so that call does not wait.
                    // notifyAll then wakes other threads waiting in applyRegistration.
                    dictManager = startThread.getDictManager();

                    applyRegistration(isRegistered);

                    synchronized (stateLock) {
                        stateLock.notifyAll();
                    }

                    // The engines are built after the manager because both take it. Each call
                    // reloads their data with the handler.
                    initSoundEngine();

                    initImageEngine();

                    // Clearing the cached dictionary makes getDictionary take the first dictionary
                    // of the new manager. restoreState then selects the saved direction on it.
                    dictionary = null;

                    restoreState();

                    PhoneticRenderer.init(context);

                    historyManager = new HistoryManager(context);
                    favoritesManager = new FavoritesManager(context);

                    Context context = this.context;

                    historyManager.migrateHistory();
                    favoritesManager.migrateFavorites();

                    new CleanManager(context).startCleanup();

                    // Engine callbacks are routed to the Launcher$MyHandler, which drives the
                    // builders through messages 1, 2 and 10.
                    dictManager.getPrimaryEngine().setHandler(handler);
                    dictManager.getSecondaryEngine().setHandler(handler);

                    result = true;

                    htmlBuilder = new HTMLBuilder(context);
                    wrongBuilder = new WrongBuilder(context);

                    String separator = context.getString(R.string.ignored_chars_open);
                    String terminator = context.getString(R.string.ignored_chars_close);

                    for (BaseBuilder builder : new BaseBuilder[]{htmlBuilder, wrongBuilder }) {
                        if (builder instanceof BaseBuilder) {
                            builder.setIgnoredChars(separator, terminator);
                        }
                    }

                    // Styles are built before the HTML builder becomes current.
                    refreshBuilder();

                    currentBuilder = htmlBuilder;

                    // The loader thread is created again after release; other reloads only clear its
                    // cache.
                    if (drawableManager == null) {
                        drawableManager = new DrawableManager(this);
                    } else {
                        drawableManager.clearCache();
                    }

                    break;
                default:
                    break;
            }
        }

        return result;
    }


    public final DictManager getDictManager() {
        return dictManager;
    }

    public final ImageEngine getImageEngine() {
        return imageEngine;
    }

    final void openDownloadActivity() {
        Activity activity = this.activity;
        // While a download thread is running, the progress screen replaces the current activity.
        // Otherwise the selection screen is opened for a result with request code 1. A non-null
        // activity is required, which both callers in initialize check.
        if (DownloadUtils.isDownloadThreadAlive()) {
            activity.startActivity(DownloadUtils.createProgressIntent(activity));
            activity.finish();
        } else {
            activity.startActivityForResult(new Intent(activity, DownloadSelectedActivity.class), 1);
        }
    }

    /**
     * The engine is created once; later calls only reload images with the handler.
     */
    private synchronized void initImageEngine() {
        if (imageEngine == null) {
            imageEngine = new ImageEngine(context, dictManager);
        }
        imageEngine.updateImages(handler);
    }

    /**
     * The engine is created once; later calls only reload sounds with the handler.
     */
    public final synchronized void initSoundEngine() {
        if (soundEngine == null) {
            soundEngine = new SoundEngine(context, dictManager);
        }
        soundEngine.loadSounds(handler);
    }

    /**
     * Nothing is shown without a progress screen, or while it is shown or running; the item is
     * built on the loader thread.
     */
    final synchronized void showWord(WordItem word) {
        if (progressActivity == null || progressActivity.isProgressShown() || progressActivity.isProgressRunning()) {
            return;
        }

        word.setVisible(true);
        word.clearHighlight();
        ((HTMLBuilder) htmlBuilder).setWordItem(word);
        // The item is selected only when the progress screen is in additional mode.
        word.setSelected(progressActivity != null && progressActivity.isAdditional());

        Dictionary dictionary = getDictionary();
        dictionary.selectDictionary(word.getPageNumber());

        if (progressActivity.isProgressRunning()) {
            return;
        }

        // Items that fail Utils.isValidItem are returned to the caller through exitWithItem.
        if (!Utils.isValidItem(word)) {
            exitWithItem(word);
        }

        progressActivity.startProgress();

        // The item's page is already selected on the dictionary that the runnable receives.
        postToLoader(new DictionaryItemRunnable(this, dictionary, word));
    }

    public static void showItem(Launcher launcher, WordItem item) {
        // A null item is ignored; otherwise the item becomes the current one before it is shown.
        if (item != null) {
            ClientState.setCurrentWordItem(item);
            launcher.showWord(item);
        }
    }

    private void exitWithItem(WordItem word) {
        Log.d("Dictionary", "Launcher::exit");

        TranslateProgressActivity activity = this.progressActivity;
        if (activity == null || word == null)
            return;

        // The caller receives the word's text and page number with result code 2, and the progress
        // screen finishes.
        Intent data = new Intent()
                .putExtra("word", word.getText())
                .putExtra("listId", word.getPageNumber());

        activity.setResult(2, data);
        activity.finish();
    }

    /**
     * Uses the one shared secondary dictionary, so the selected list stays switched for every
     * later user of it.
     */
    private Dictionary getDictionaryById(int id) {
        Dictionary dictionary = dictManager.getSecondaryDictionary();
        dictionary.selectDictionary(id);
        return dictionary;
    }

    private void processItem(WordItem item) {
        // An item is sent back instead of shown when it is null, or when its count is -1 and it
        // has no morphology state.
        if (item == null || item.getCount() == -1 && item.getMorphoState() == null) {
            exitWithItem(item);
        } else {
            ClientState.setCurrentWordItem(item);
            ClientState.setPageIndex(item.getIndex());

            // Only items from dictionary-type word lists are added to history.
            if (item.getListType() == JNIEngine.eWordListType.eWordListType_Dictionary)
                getHistoryManager().addItem(item);

            showWord(item);
        }
    }

    static void processWordItem(Launcher launcher, WordItem item) {
        launcher.processItem(item);
    }

    public final void openItem(WordItem item) {
        if (item != null) {
            // Locked items are copied before their morpho state is set, so the original is not
            // changed.
            if (item.isLocked()) {
                item = new WordItem(item);
            }
            if (item.getMorphoState() == null) {
                // The morphology state is taken from the item's own page. Engine errors are only
                // logged, and the item is processed without it.
                try {
                    item.setMorphoState(getDictionaryById(item.getPageNumber()).getMorphoState(item.getText()));
                } catch (sldExceptionResource resource) {
                    resource.printStackTrace();
                } catch (sldExceptionInternal internal) {
                    internal.printStackTrace();
                }
            }
            processItem(item);
        }
    }

    static void refreshButtons(Launcher launcher) {
        TranslateProgressActivity activity = launcher.progressActivity;
        // Only a TranslateActivity has buttons to refresh.
        if (activity != null && activity instanceof TranslateActivity) {
            ((TranslateActivity) activity).refreshButtons();
        }
    }

    private void restoreState() {

        SharedPreferences settings = Utils.getSettings(context);

        // The saved active direction, when present, is mapped through the manager to a list index
        // and selected. This needs the manager that initialize has loaded.
        String toLoad = settings.getString("ActiveDirection", null);
        if (toLoad != null) {
            Direction direction = new Direction(toLoad);
            Integer index = dictManager.getDictionaryIndex(direction);
            selectDictionary(index.intValue());
        }


        ClientState.setLanguage(Language.fromIsoCode(context.getString(R.string.ui_lang_code)));

        String word = settings.getString("SearchWord", "");
        ClientState.setSearchWord(word);
        // The state is marked ready after the language and search word are set.
        ClientState.markReady();

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        ClientState.setDictIndex(display.getWidth());

        ClientState.loadFontSize(context);
        // The in-memory navigation history starts empty after each restore.
        history.clear();
    }


    public final void selectDictionary(int index) {
        getDictionary().selectDictionary(index);
    }

    public final void refreshBuilder() {
        // Does nothing before initialize has created the builders.
        if (htmlBuilder == null)
            return;

        if (htmlBuilder instanceof HTMLBuilder) {
            ((HTMLBuilder) htmlBuilder).buildStyles();
        }

    }


    public final TranslateProgressActivity getProgressActivity() {
        return progressActivity;
    }

    public final Handler getHandler() {
        return handler;
    }

    public final boolean isDictManagerReady() {
        // Also the condition that applyRegistration waits on.
        return dictManager != null;
    }

    public final synchronized Dictionary getDictionary() {
        // Picked lazily from the manager's first dictionary and cached until initialize clears it.
        // Returns null while no manager is loaded.
        if (dictionary == null) {
            if (dictManager == null) {
                return null;
            }
            dictionary = dictManager.getFirstDictionary();
        }

        return dictionary;
    }

    public final Dictionary getDefaultDictionary() {
        return dictManager.getSecondaryDictionary();
    }

    /**
     * Nulling dictManager makes the next initialize load fully again, and nulling drawableManager
     * makes it start a new loader thread. The sound and image engines are kept and only released,
     * and are reloaded by the next initialize.
     */
    public final void release() {
        if (dictManager != null) {
            dictManager.close();
            dictManager = null;
        }

        if (drawableManager != null) {
            drawableManager.release();
            drawableManager = null;
        }

        if (soundEngine != null) {
            soundEngine.releaseAll();
        }

        if (imageEngine != null) {
            imageEngine.releaseAll();
        }

        Native.resetInstanceCounter();
    }


    Context context;

    /**
     * A single-thread executor created with the Launcher.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Read and switched by the handler, which locks on the builder object while using it.
     */
    BaseBuilder currentBuilder;
    BaseBuilder htmlBuilder;
    BaseBuilder wrongBuilder;

    private Dictionary dictionary;

    /**
     * Created together with the Launcher, so it runs on the Looper of the thread that constructs
     * the Launcher.
     */
    private Handler handler = new Launcher$MyHandler(this);
    DictManager dictManager;

    Activity activity;

    private History history = new History();
    private ImageEngine imageEngine;
    SoundEngine soundEngine;
    StartThread startThread;

    final Object lock = new Object();
    /**
     * The monitor used to wait for and announce the dictionary manager between applyRegistration
     * and initialize.
     */
    private final Object stateLock = new Object();

    /**
     * The last TranslateTask started by the handler; isLoaderIdle checks its status.
     */
    TranslateTask loadTask;
    TranslateProgressActivity progressActivity;
    private DrawableManager drawableManager;


    private Message createWordMessage(String word, int directionIndex, int index) {
        // Message 13 with the word, its list id and its index. An index of -1 makes the handler
        // look the word up by text.
        Message message = Message.obtain(this.handler, 13);
        message.getData().putString("word", word);
        message.getData().putInt("dictId", directionIndex);
        message.getData().putInt("wordId", index);
        return message;
    }

    public final synchronized History getHistory() {
        return history;
    }


    public final synchronized HistoryManager getHistoryManager() {
        return historyManager;
    }


    public final synchronized FavoritesManager getFavoritesManager() {
        return favoritesManager;
    }

    public final void setLastQuery(String lastQuery) {
        this.lastQuery = lastQuery;
    }

    public final String getLastQuery() {
        return lastQuery;
    }

    /**
     * The launcher opens no popup of its own, so there is none to report.
     */
    public final Dialog getPopup() {
        return null;
    }

    /**
     * Rereads the font size and rebuilds the article styles, whose sizes follow it.
     */
    public final void onFontSizeChanged() {
        ClientState.loadFontSize(context);
        refreshBuilder();
    }

    public final boolean isLoaderIdle() {
        // Idle when no task has started yet, or when the last one is PENDING or FINISHED.
        return loadTask == null
                || loadTask.getStatus() != AsyncTask.Status.RUNNING;
    }

    private static String addWildcards(String text) {

        // A blank query becomes "*", which the next check leaves as it is.
        if (text.trim().equals("")) {
            text = "*";
        }

        // Plain text with no '*', '?', '|' or space is wrapped in stars: "cat" becomes "*cat*".
        // "ca?" and "big cat" stay unchanged.
        if (text.length() > 0 &&
                text.indexOf('*') == -1 &&
                text.indexOf('?') == -1 &&
                text.indexOf('|') == -1 &&
                text.indexOf(' ') == -1) {

            text = "*" + text + "*";
        }

        return text;
    }

    /**
     * Owns the "loader" HandlerThread that runs everything posted through postToLoader, and a map
     * of drawables by id.
     */
    public static class DrawableManager {

        final Launcher launcher;
        final Map cache;
        private Looper looper;
        private DrawableLoadHandler handler;

        public DrawableManager(Launcher launcher) {
            this.launcher = launcher;
            this.cache = new LinkedHashMap();
            HandlerThread thread = new HandlerThread("loader");
            thread.start();

            looper = thread.getLooper();
            handler = new DrawableLoadHandler(this, looper);
        }


        public final BitmapDrawable getDrawable(int id) {
            // On a cache miss the icon comes from the default dictionary and is not stored in this
            // map.
            if (cache.containsKey(id)) {
                return (BitmapDrawable) cache.get(id);
            } else {
                Log.d(this.getClass().getSimpleName(), "load picture:" + id);

                Dictionary dictionary = this.launcher.getDefaultDictionary();
                return dictionary.getIconDrawableSafe(id);
            }
        }


        public final void clearCache() {
            if (cache != null) {
                cache.clear();
            }
        }


        public final void post(Runnable runnable) {
            // Runnables run one at a time on the loader thread, in the order they were posted.
            handler.post(runnable);
        }


        public final void release() {
            clearCache();

            if (looper != null) {
                // Quitting the looper ends the loader thread and discards runnables still queued
                // on it.
                looper.quit();
            }
        }
    }

    /**
     * Plays raw audio data at the given frequency on the loader thread.
     */
    public static class PlayerImpl implements Runnable {
        final Launcher launcher;
        byte[] data;
        int frequency;

        public PlayerImpl(Launcher launcher, byte[] data, int frequency) {
            this.launcher = launcher;
            this.data = data;
            this.frequency = frequency;
        }

        @Override
        public void run() {

            // Any playback exception is logged and caught here, so it does not reach the loader
            // thread.
            try {
                Player.getInstance(launcher.context).play(this.data, this.frequency);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
