/*
 * Maps dictionary section keys to boolean hide preferences and answers which sections may be
 * shown. One shared instance is built on the first getInstance call and reads the default shared
 * preferences of the context given then; contexts passed later are ignored. Main section keys go
 * through hideMap, where a true or unset preference means hidden; skeleton keys go through
 * skeletonMap, where isHidden reads the same preference inverted. Several section keys share one
 * preference, so one switch covers all of them.
 */
package com.evrivo.reg.oald.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HideHelper {
    private static HideHelper instance = null;
    Map hideMap = new HashMap();
    Map skeletonMap;
    private SharedPreferences prefs;

    private HideHelper(Context context) {
        this.hideMap.put("phonetics", "key_hide_pron");
        this.hideMap.put("pictures", "key_hide_pictures");
        this.hideMap.put("image", "key_hide_pictures");
        this.hideMap.put("synonyms", "key_hide_synonim");
        this.hideMap.put("antonyms", "key_hide_synonim");
        this.hideMap.put("nsyn", "key_hide_synonim");
        this.hideMap.put("example", "key_hide_examples");
        this.hideMap.put("examples", "key_hide_examples");
        this.hideMap.put("see also", "key_hide_referens");
        this.hideMap.put("compare", "key_hide_referens");
        this.hideMap.put("help", "key_hide_help");
        this.hideMap.put("origin", "key_hide_orogin");
        this.hideMap.put("id", "key_hide_idioms");
        this.hideMap.put("pv", "key_hide_verbs");
        this.skeletonMap = new HashMap();
        this.skeletonMap.put("pron_skeleton", "key_hide_pron");
        this.skeletonMap.put("id_skeleton", "key_hide_idioms");
        this.skeletonMap.put("pv_skeleton", "key_hide_verbs");
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static HideHelper getInstance(Context context) {
        if (instance == null) {
            instance = new HideHelper(context);
        }
        return instance;
    }

    /**
     * Gathers keys whose preference is true or unset; for hideMap these are exactly the keys
     * isHidden reports as hidden. HashMap iteration makes the list order unspecified.
     */
    private List collectEnabled(Map keyMap) {
        ArrayList enabled = new ArrayList();
        Iterator iterator = keyMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            String prefKey = (String) keyMap.get(key);
            if (this.prefs.getBoolean(prefKey, true)) {
                enabled.add(key);
            }
        }
        return enabled;
    }

    public final List getEnabledKeys() {
        return collectEnabled(this.hideMap);
    }

    public final boolean isSkeleton(String key) {
        return this.skeletonMap.containsKey(key);
    }

    /**
     * Returns false for null or empty keys. With includeSkeletons set it rejects only skeleton
     * keys and reads no preferences; otherwise it rejects keys isHidden reports, so an unknown key
     * such as "title" passes.
     */
    public final boolean isAllowed(String key, boolean includeSkeletons) {
        boolean handled = true;
        if (TextUtils.isEmpty(key)) {
            handled = false;
        } else if (includeSkeletons) {
            if (isSkeleton(key)) {
                handled = false;
            }
        } else if (isHidden(key)) {
            handled = false;
        }
        return handled;
    }

    public final List getEnabledSkeletons() {
        return collectEnabled(this.skeletonMap);
    }

    /**
     * For "image" with key_hide_pictures unset this returns true; for "pron_skeleton" with
     * key_hide_pron set to false it also returns true; keys found in neither map return false.
     */
    public final boolean isHidden(String key) {
        String hidePrefKey = (String) this.hideMap.get(key);
        if (hidePrefKey != null) {
            return this.prefs.getBoolean(hidePrefKey, true);
        }
        // skeleton entries use the inverted preference value
        String skeletonPrefKey = (String) this.skeletonMap.get(key);
        if (skeletonPrefKey != null) {
            return !this.prefs.getBoolean(skeletonPrefKey, true);
        }
        return false;
    }

    public final Set getMainKeys() {
        // Returns the map's key set view rather than a copy.
        return this.hideMap.keySet();
    }

    public final Set getSkeletonKeys() {
        return this.skeletonMap.keySet();
    }
}
