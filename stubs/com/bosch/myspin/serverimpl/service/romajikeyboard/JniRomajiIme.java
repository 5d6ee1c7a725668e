package com.bosch.myspin.serverimpl.service.romajikeyboard;

/*
 * Stand-in for the native library libjni_romajiime.so (the OpenWnn JA-JP conversion engine),
 * which cannot be had. It offers the same calls as the library's JNI functions and does the work
 * in plain Java with a small built-in dictionary: romaji is turned into hiragana, clauses are
 * converted to the most frequent dictionary word of their reading, and candidate lists hold the
 * dictionary words, the hiragana and the katakana of a reading.
 */

import com.bosch.myspin.serversdk.uielements.romajikeyboard.StrSegmentClause;
import com.bosch.myspin.serversdk.uielements.romajikeyboard.WnnWord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

final class JniRomajiIme {

    private static final String[][] KANA = {
            {"kya", "きゃ"}, {"kyu", "きゅ"}, {"kyo", "きょ"}, {"sha", "しゃ"}, {"shu", "しゅ"}, {"sho", "しょ"},
            {"chi", "ち"}, {"cha", "ちゃ"}, {"chu", "ちゅ"}, {"cho", "ちょ"}, {"tsu", "つ"}, {"shi", "し"},
            {"nya", "にゃ"}, {"nyu", "にゅ"}, {"nyo", "にょ"}, {"hya", "ひゃ"}, {"hyu", "ひゅ"}, {"hyo", "ひょ"},
            {"rya", "りゃ"}, {"ryu", "りゅ"}, {"ryo", "りょ"}, {"gya", "ぎゃ"}, {"gyu", "ぎゅ"}, {"gyo", "ぎょ"},
            {"ja", "じゃ"}, {"ju", "じゅ"}, {"jo", "じょ"}, {"ji", "じ"}, {"fu", "ふ"},
            {"ka", "か"}, {"ki", "き"}, {"ku", "く"}, {"ke", "け"}, {"ko", "こ"},
            {"sa", "さ"}, {"si", "し"}, {"su", "す"}, {"se", "せ"}, {"so", "そ"},
            {"ta", "た"}, {"ti", "ち"}, {"tu", "つ"}, {"te", "て"}, {"to", "と"},
            {"na", "な"}, {"ni", "に"}, {"nu", "ぬ"}, {"ne", "ね"}, {"no", "の"},
            {"ha", "は"}, {"hi", "ひ"}, {"hu", "ふ"}, {"he", "へ"}, {"ho", "ほ"},
            {"ma", "ま"}, {"mi", "み"}, {"mu", "む"}, {"me", "め"}, {"mo", "も"},
            {"ya", "や"}, {"yu", "ゆ"}, {"yo", "よ"},
            {"ra", "ら"}, {"ri", "り"}, {"ru", "る"}, {"re", "れ"}, {"ro", "ろ"},
            {"wa", "わ"}, {"wo", "を"}, {"nn", "ん"},
            {"ga", "が"}, {"gi", "ぎ"}, {"gu", "ぐ"}, {"ge", "げ"}, {"go", "ご"},
            {"za", "ざ"}, {"zi", "じ"}, {"zu", "ず"}, {"ze", "ぜ"}, {"zo", "ぞ"},
            {"da", "だ"}, {"di", "ぢ"}, {"du", "づ"}, {"de", "で"}, {"do", "ど"},
            {"ba", "ば"}, {"bi", "び"}, {"bu", "ぶ"}, {"be", "べ"}, {"bo", "ぼ"},
            {"pa", "ぱ"}, {"pi", "ぴ"}, {"pu", "ぷ"}, {"pe", "ぺ"}, {"po", "ぽ"},
            {"a", "あ"}, {"i", "い"}, {"u", "う"}, {"e", "え"}, {"o", "お"}, {"n", "ん"}, {"-", "ー"}};

    /** reading -> words, most frequent first */
    private static final String[][] DICTIONARY = {
            {"にほん", "日本"}, {"とうきょう", "東京"}, {"くるま", "車"}, {"でんわ", "電話"},
            {"おんがく", "音楽"}, {"ちず", "地図"}, {"みち", "道", "未知"}, {"えき", "駅"}, {"き", "木", "気"},
            {"ひと", "人"}, {"やま", "山"}, {"かわ", "川"}, {"いえ", "家"}, {"みせ", "店"}};

    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, Engine> engines = new HashMap<>();

    private JniRomajiIme() {
    }

    private static final class Engine {
        int dictionary = -1;
        final List<String> readings = new ArrayList<>();
        final List<WnnWord> candidates = new ArrayList<>();
        Iterator<WnnWord> nextCandidate;
    }

    private static synchronized Engine engine(long handle) {
        Engine engine = engines.get(handle);
        if (engine == null) {
            throw new IllegalStateException("No OpenWnn engine for handle " + handle);
        }
        return engine;
    }

    static synchronized long nativeCreateOpenWnnEngineJAJP() {
        long handle = nextHandle.getAndIncrement();
        engines.put(handle, new Engine());
        return handle;
    }

    static synchronized void nativeFreeOpenWnnEngineJAJP(long handle) {
        engines.remove(handle);
    }

    static boolean nativeSetDictionary(long handle, int dict) {
        // Only the JA-JP main dictionary (0) exists.
        if (dict != 0) {
            return false;
        }
        engine(handle).dictionary = dict;
        return true;
    }

    static void nativeInit(long handle) {
        Engine engine = engine(handle);
        engine.readings.clear();
        engine.candidates.clear();
        engine.nextCandidate = null;
    }

    static int nativePredict(long handle, String input, String text, int start, int length) {
        Engine engine = engine(handle);
        String reading = toHiragana(input);
        engine.candidates.clear();
        int frequency = DICTIONARY.length;
        for (String[] entry : DICTIONARY) {
            if (engine.dictionary == 0 && entry[0].startsWith(reading)) {
                for (int i = 1; i < entry.length; i++) {
                    engine.candidates.add(new WnnWord(entry[i], entry[0], frequency--));
                }
            }
        }
        engine.nextCandidate = engine.candidates.iterator();
        return engine.candidates.isEmpty() ? 0 : 1;
    }

    static ArrayList<StrSegmentClause> nativeConvert(long handle, String[] str, String[] lookupRomaji, int loglevel) {
        Engine engine = engine(handle);
        engine.readings.clear();
        ArrayList<StrSegmentClause> clauses = new ArrayList<>();
        int position = 0;
        for (int i = 0; i < str.length; i++) {
            String source = (str[i] == null || str[i].isEmpty()) && i < lookupRomaji.length ? lookupRomaji[i] : str[i];
            String reading = toHiragana(source == null ? "" : source);
            engine.readings.add(reading);
            List<WnnWord> words = candidatesOf(engine, reading);
            clauses.add(new StrSegmentClause(words.get(0), position, position + reading.length() - 1));
            position += reading.length();
        }
        return clauses;
    }

    static WnnWord nativeGetNextCandidate(long handle) {
        Engine engine = engine(handle);
        if (engine.nextCandidate == null || !engine.nextCandidate.hasNext()) {
            return null;
        }
        return engine.nextCandidate.next();
    }

    static int nativeMakeCandidateListOf(long handle, int clausePosition) {
        Engine engine = engine(handle);
        engine.candidates.clear();
        if (clausePosition >= 0 && clausePosition < engine.readings.size()) {
            engine.candidates.addAll(candidatesOf(engine, engine.readings.get(clausePosition)));
        }
        engine.nextCandidate = engine.candidates.iterator();
        return engine.candidates.size();
    }

    /** Dictionary words first, then hiragana and katakana; duplicates removed. */
    private static List<WnnWord> candidatesOf(Engine engine, String reading) {
        Map<String, WnnWord> words = new LinkedHashMap<>();
        int frequency = 100;
        for (String[] entry : DICTIONARY) {
            if (engine.dictionary == 0 && entry[0].equals(reading)) {
                for (int i = 1; i < entry.length; i++) {
                    words.put(entry[i], new WnnWord(entry[i], reading, frequency--));
                }
            }
        }
        if (!words.containsKey(reading)) {
            words.put(reading, new WnnWord(reading, reading, frequency--));
        }
        String katakana = toKatakana(reading);
        if (!words.containsKey(katakana)) {
            words.put(katakana, new WnnWord(katakana, reading, frequency));
        }
        return new ArrayList<>(words.values());
    }

    static String toHiragana(String romaji) {
        StringBuilder out = new StringBuilder();
        String in = romaji.toLowerCase(java.util.Locale.US);
        int i = 0;
        while (i < in.length()) {
            char c = in.charAt(i);
            // A doubled consonant becomes a small tsu: "kk" -> "っk".
            if (i + 1 < in.length() && c == in.charAt(i + 1) && "bcdfghjkmprstwz".indexOf(c) >= 0) {
                out.append('っ');
                i++;
                continue;
            }
            String match = null;
            for (String[] pair : KANA) {
                if (in.startsWith(pair[0], i) && (match == null || pair[0].length() > match.length())) {
                    match = pair[0];
                }
            }
            // A lone "n" before a vowel or "y" starts the next syllable instead.
            if ("n".equals(match) && i + 1 < in.length() && "aiueoy".indexOf(in.charAt(i + 1)) >= 0) {
                match = null;
            }
            if (match == null) {
                out.append(c);
                i++;
            } else {
                for (String[] pair : KANA) {
                    if (pair[0].equals(match)) {
                        out.append(pair[1]);
                        break;
                    }
                }
                i += match.length();
            }
        }
        return out.toString();
    }

    private static String toKatakana(String hiragana) {
        StringBuilder out = new StringBuilder(hiragana.length());
        for (char c : hiragana.toCharArray()) {
            out.append(c >= 'ぁ' && c <= 'ゖ' ? (char) (c + 0x60) : c);
        }
        return out.toString();
    }
}
