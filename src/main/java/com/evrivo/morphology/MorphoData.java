package com.evrivo.morphology;

import com.evrivo.engine.IDictionaryInfo;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldExceptionStr;
import com.evrivo.engine.sldPRC;
import com.evrivo.engine.sldResource;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Morphology in Java, used when the native morphology library is missing. The base is a PRC file
 * whose resource "MRPH" 0 holds a UTF-8 table: a line "MORPHO\t1\t<English language name>", then
 * lines "<form>\t<base>\t<form name>", then "END".
 */
public class MorphoData {
    private String languageName;
    private final ArrayList<String[]> rows = new ArrayList<String[]>();
    private sldPRC prc;

    public IDictionaryInfo getInfo() {
        return new IDictionaryInfo() {
            public String getText(int index, int id) {
                return id == 7 ? languageName : null;
            }
        };
    }

    public void open(String path, String fileName, Object unused, sldPRC prc) throws sldExceptionResource, sldExceptionStr {
        prc.open(path, fileName);
        this.prc = prc;
        sldResource resource = new sldResource();
        prc.getResource(resource, "MRPH", 0);
        String[] lines;
        try {
            lines = new String(resource.data, 0, resource.size, "UTF-8").split("\r?\n");
        } catch (UnsupportedEncodingException e) {
            throw new sldExceptionStr(516);
        }
        String[] head = lines[0].split("\t");
        if (head.length < 3 || !"MORPHO".equals(head[0])) throw new sldExceptionStr(516);
        languageName = head[2];
        rows.clear();
        for (int i = 1; i < lines.length && !"END".equals(lines[i]); i++) {
            String[] row = lines[i].split("\t");
            if (row.length >= 3) rows.add(row);
        }
    }

    public void close() throws sldExceptionResource {
        if (prc != null) prc.close();
        prc = null;
        rows.clear();
    }

    /**
     * One WordForm per base form of the word (matched ignoring case), or null when there is none.
     */
    public WordForm[] getBaseForms(String word) {
        if (word == null) return null;
        String key = word.trim().toLowerCase(Locale.ROOT);
        LinkedHashMap<String, ArrayList<String>> bases = new LinkedHashMap<String, ArrayList<String>>();
        for (String[] row : rows) {
            if (!row[0].toLowerCase(Locale.ROOT).equals(key)) continue;
            ArrayList<String> names = bases.get(row[1]);
            if (names == null) bases.put(row[1], names = new ArrayList<String>());
            if (!names.contains(row[2])) names.add(row[2]);
        }
        if (bases.isEmpty()) return null;
        WordForm[] forms = new WordForm[bases.size()];
        int k = 0;
        for (String base : bases.keySet()) {
            forms[k] = new WordForm();
            forms[k].word = base;
            forms[k].formNames = bases.get(base).toArray(new String[0]);
            k++;
        }
        return forms;
    }
}
