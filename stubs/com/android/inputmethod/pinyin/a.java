/*
 * b(int) and a(CharSequence) rebuild allCandidates and consumed in step. loadFirstPage then sets
 * b_3 to their count, records 0 in d as the first page start and copies at most 25 of them into c,
 * and d(int) appends later pages to c. Each consumed entry says how many pinyin letters its
 * candidate covers, so choosing it in b(int) moves fixedLength forward. In STATE_PREDICT, b(int)
 * chooses nothing and lists nothing.
 */
package com.android.inputmethod.pinyin;

/*
 * Stand-in for the Pinyin IME engine library (an AOSP PinyinIME derivative with a native
 * dictionary, shipped obfuscated as com.android.inputmethod.pinyin.a), which cannot be had. It
 * keeps the members the pinyin keyboard uses and does the work in plain Java with a small built-in
 * dictionary: typed pinyin gives hanzi candidates (whole words first, then words that cover the
 * start of the input), a chosen candidate fixes its part of the input, and after a finished word
 * the characters that usually follow it are offered as predictions.
 */

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class a {

    /** Engine state. */
    public enum a_2 {
        STATE_IDLE, STATE_INPUT, STATE_PREDICT
    }

    /** Candidates are handed out in pages of this size. */
    private static final int PAGE_SIZE = 25;

    private static final String[][] DICTIONARY = {
            {"nihao", "你好"}, {"ni", "你", "泥", "尼"}, {"hao", "好", "号"}, {"wo", "我", "握"},
            {"men", "们", "门"}, {"women", "我们"}, {"zhongguo", "中国"}, {"zhong", "中", "钟"},
            {"guo", "国", "过"}, {"beijing", "北京"}, {"bei", "北", "被"}, {"jing", "京", "经"},
            {"shanghai", "上海"}, {"shang", "上", "商"}, {"hai", "海", "还"}, {"qiche", "汽车"},
            {"qi", "汽", "气"}, {"che", "车"}, {"dianhua", "电话"}, {"dian", "电", "点"}, {"hua", "话", "花"},
            {"yinyue", "音乐"}, {"yin", "音"}, {"yue", "乐", "月"}, {"ditu", "地图"}, {"di", "地"}, {"tu", "图"}};

    private static final String[][] FOLLOWERS = {
            {"你", "好", "们"}, {"我", "们"}, {"中", "国"}, {"北", "京"}, {"上", "海"}, {"汽", "车"},
            {"电", "话"}, {"音", "乐"}, {"地", "图"}, {"好", "的"}};

    /** The state the keyboard keeps in the engine. */
    public a_2 h = a_2.STATE_IDLE;

    /** The candidates handed out so far. */
    public final List<String> c = new ArrayList<>();

    /** The start index of each page of candidates. */
    public final List<Integer> d = new ArrayList<>();

    /** The number of candidates of the current input. */
    public int b_3;

    private final List<String> allCandidates = new ArrayList<>();
    private final List<Integer> consumed = new ArrayList<>();
    private String pinyin = "";
    private String fixed = "";
    private int fixedLength;

    public a(Context context) {
    }

    /** Clears the input, the choices and the candidates. */
    public void a() {
        pinyin = "";
        fixed = "";
        fixedLength = 0;
        clearCandidates();
    }

    /** Adds a typed letter; the first letter of a new input drops the old one. */
    public void a(char letter, boolean firstLetter) {
        if (firstLetter) {
            a();
        }
        pinyin = pinyin + letter;
    }

    /** Offers the characters that follow the end of the given text. */
    public void a(CharSequence history) {
        clearCandidates();
        if (history.length() > 0) {
            String last = history.subSequence(history.length() - 1, history.length()).toString();
            for (String[] entry : FOLLOWERS) {
                if (entry[0].equals(last)) {
                    for (int i = 1; i < entry.length; i++) {
                        allCandidates.add(entry[i]);
                        consumed.add(0);
                    }
                }
            }
        }
        loadFirstPage();
    }

    /** Removes the last typed letter, and the choices it was part of. */
    public void b() {
        if (pinyin.length() > 0) {
            pinyin = pinyin.substring(0, pinyin.length() - 1);
        }
        if (fixedLength > pinyin.length()) {
            fixed = "";
            fixedLength = 0;
        }
    }

    /**
     * Chooses the candidate at the position, or with -1 only works out the candidates of the input
     * not yet chosen.
     */
    public void b(int position) {
        if (position >= 0 && position < allCandidates.size() && h != a_2.STATE_PREDICT) {
            fixed = fixed + allCandidates.get(position);
            fixedLength += consumed.get(position);
        }
        clearCandidates();
        if (h == a_2.STATE_PREDICT || fixedLength >= pinyin.length()) {
            return;
        }
        String rest = pinyin.substring(fixedLength);
        Map<String, Integer> found = new LinkedHashMap<>();
        // whole words of the rest, or words the rest is the start of
        for (String[] entry : DICTIONARY) {
            if (entry[0].startsWith(rest)) {
                for (int i = 1; i < entry.length; i++) {
                    putIfAbsent(found, entry[i], rest.length());
                }
            }
        }
        // words that cover the start of the rest, longest first
        for (int length = rest.length() - 1; length > 0; length--) {
            for (String[] entry : DICTIONARY) {
                if (entry[0].length() == length && rest.startsWith(entry[0])) {
                    for (int i = 1; i < entry.length; i++) {
                        putIfAbsent(found, entry[i], length);
                    }
                }
            }
        }
        for (Map.Entry<String, Integer> entry : found.entrySet()) {
            allCandidates.add(entry.getKey());
            consumed.add(entry.getValue());
        }
        loadFirstPage();
    }

    private static void putIfAbsent(Map<String, Integer> map, String key, int value) {
        if (!map.containsKey(key)) {
            map.put(key, value);
        }
    }

    /** The candidate at the position. */
    public String c(int position) {
        return c.get(position);
    }

    /** The text shown for the input: the chosen hanzi followed by the pinyin not yet chosen. */
    public String d() {
        return fixed + pinyin.substring(Math.min(fixedLength, pinyin.length()));
    }

    /** Hands out the candidates of the page. */
    public void d(int page) {
        int start = d.get(page);
        for (int i = c.size(); i < Math.min(start + PAGE_SIZE, allCandidates.size()); i++) {
            c.add(allCandidates.get(i));
        }
    }

    /** The number of typed letters. */
    public int e() {
        return pinyin.length();
    }

    /** The hanzi chosen so far. */
    public String f() {
        return fixed;
    }

    private void clearCandidates() {
        allCandidates.clear();
        consumed.clear();
        c.clear();
        d.clear();
        b_3 = 0;
    }

    private void loadFirstPage() {
        b_3 = allCandidates.size();
        d.add(0);
        d(0);
    }
}
