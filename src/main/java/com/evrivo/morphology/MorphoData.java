package com.evrivo.morphology;

import com.evrivo.engine.IDictionaryInfo;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldExceptionStr;
import com.evrivo.engine.sldPRC;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Morphology in Java, used when the native morphology library is missing. It reads the same base
 * as the native one, <path>/<name>.prc: a 128-byte header ("SDCT", the text length at offset 24,
 * little-endian), then UTF-8 lines "MORPHO<TAB>1<TAB><English language name>" and
 * "<form><TAB><base form><TAB><form name>"; empty lines and lines starting with '#' are skipped.
 */
public class MorphoData {
    /**
     * Null until open succeeds. getInfo reads it at call time, so info taken before open still
     * sees the name later.
     */
    private String languageName;
    /**
     * Each row has at least two fields: the form, then the base form.
     */
    private final ArrayList<String[]> rows = new ArrayList<String[]>();

    public IDictionaryInfo getInfo() {
        return new IDictionaryInfo() {
            public String getText(int index, int id) {
                return id == 7 ? languageName : null;
            }
        };
    }

    /**
     * The base file is read whole here, so prc is not needed.
     */
    public void open(String path, String fileName, Object unused, sldPRC prc)
            throws sldExceptionResource, sldExceptionStr {
        byte[] body;
        try {
            RandomAccessFile file = new RandomAccessFile(new File(path, fileName + ".prc"), "r");
            try {
                byte[] header = new byte[128];
                file.readFully(header);
                // A wrong magic throws sldExceptionStr, while I/O failures throw
                // sldExceptionResource, both with 516.
                if (header[0] != 'S' || header[1] != 'D' || header[2] != 'C' || header[3] != 'T')
                    throw new sldExceptionStr(516);
                // Little-endian: the bytes 10 27 00 00 (hex) give 10000. A file shorter than that
                // raises EOFException and ends as sldExceptionResource.
                int length = (header[24] & 0xff) | (header[25] & 0xff) << 8
                        | (header[26] & 0xff) << 16 | (header[27] & 0xff) << 24;
                body = new byte[length];
                file.readFully(body);
            } finally {
                // Closed on every path, including a wrong magic.
                file.close();
            }
        } catch (IOException e) {
            throw new sldExceptionResource(516);
        }
        // A file that cannot be read leaves the old rows in place. From here on, a parse error
        // leaves them empty.
        rows.clear();
        languageName = null;
        // Accepts LF and CRLF; split drops trailing empty strings.
        for (String line : new String(body, StandardCharsets.UTF_8).split("\r?\n")) {
            if (line.length() == 0 || line.charAt(0) == '#') continue;
            String[] row = line.split("\t");
            // The first line not skipped must be the MORPHO header with at least three fields; its
            // second field is not checked.
            if (languageName == null) {
                if (row.length < 3 || !"MORPHO".equals(row[0])) throw new sldExceptionStr(516);
                languageName = row[2];
            } else if (row.length >= 2) {
                rows.add(row);
            }
        }
        // A body with no usable lines has no header.
        if (languageName == null) throw new sldExceptionStr(516);
    }

    /**
     * languageName is kept after close.
     */
    public void close() throws sldExceptionResource {
        rows.clear();
    }

    /**
     * One WordForm per base form of the word (matched ignoring case), or null when there is none.
     */
    public WordForm[] getBaseForms(String word) {
        if (word == null) return null;
        // Only the word is trimmed and lower-cased, so " Went " matches the row "went", but a row
        // form with spaces never matches.
        String key = word.trim().toLowerCase(Locale.ROOT);
        // Insertion order keeps base forms in file order. The keys are case-sensitive, so "Go" and
        // "go" stay separate.
        LinkedHashMap<String, ArrayList<String>> bases = new LinkedHashMap<String, ArrayList<String>>();
        for (String[] row : rows) {
            if (!row[0].toLowerCase(Locale.ROOT).equals(key)) continue;
            ArrayList<String> names = bases.get(row[1]);
            if (names == null) bases.put(row[1], names = new ArrayList<String>());
            // A row without a form name counts as "".
            String name = row.length > 2 ? row[2] : "";
            // A form name that repeats for the same base appears only once.
            if (!names.contains(name)) names.add(name);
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
