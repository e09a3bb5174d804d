/*
 * Holds a fixed table of item templates and the player's owned items, both as eight-field String
 * rows (id, name, price, bonus, default level, description, extra, max level). initCatalog fills
 * the table, acquire either copies a template into the owned list or raises that row's level up to
 * its max, and release lowers the level or drops the row. Catalog lookups take a one-based
 * position, owned lookups by id compare the decimal id string, and setLevel alone takes a
 * zero-based position in the owned list.
 */
import java.util.Vector;

public final class ItemCatalog {
    /**
     * Rows are appended in id order, so position index - 1 holds the row whose id is index;
     * acquire and every index-based getter rely on this.
     */
    static Vector catalog = new Vector();
    /**
     * Rows here are copies made by acquire, kept in acquisition order with at most one per id;
     * field 4 holds the current level.
     */
    static Vector owned = new Vector();

    /**
     * Appends rather than replaces, so it must run once; a second call adds another 36 rows after
     * the first set.
     */
    public static void initCatalog() {
        addEntry("1", "兵符", "50", "0", "1", "古書形狀", "", "99");
        addEntry("2", "試練果", "5", "0", "1", "武力，技力各加1點", "", "99");
        addEntry("3", "刀", "50", "2", "1", "武力上升2點", "", "99");
        addEntry("4", "槍", "50", "3", "1", "武力上升3點", "", "99");
        addEntry("5", "鳳嘴刀", "35", "7", "1", "武力上升7點", "", "99");
        addEntry("6", "大斧", "30", "16", "1", "武力上升16點", "", "99");
        addEntry("7", "青釭劍", "20", "23", "1", "武力上升23點", "", "99");
        addEntry("8", "月牙戟", "18", "26", "1", "武力上升26點", "", "99");
        addEntry("9", "倚天劍", "18", "28", "1", "武力上升28點", "", "99");
        addEntry("10", "鐵脊蛇矛", "10", "30", "1", "武力上升30點", "", "99");
        addEntry("11", "青龍偃月刀", "10", "30", "1", "武力上升30點", "", "99");
        addEntry("12", "方天畫戟", "10", "30", "1", "武力上升30點", "", "99");
        addEntry("13", "孫子兵法", "30", "20", "1", "智力上昇20點", "", "20");
        addEntry("14", "兵書24篇", "36", "17", "1", "智力上昇17點", "", "99");
        addEntry("15", "孟德新書", "44", "13", "1", "智力上昇13點", "", "99");
        addEntry("16", "史記", "50", "10", "1", "智力上昇10點", "", "99");
        addEntry("17", "春秋左傳", "56", "7", "1", "智力上昇7點", "", "99");
        addEntry("18", "遁甲天書", "10", "30", "1", "技力上昇30點", "", "20");
        addEntry("19", "青囊書", "20", "25", "1", "體力上昇25點", "", "20");
        addEntry("20", "太平要術", "30", "20", "1", "技力上昇20點", "", "20");
        addEntry("21", "珠寶", "30", "12", "1", "忠誠度上昇12點", "", "99");
        addEntry("22", "黃金", "40", "10", "1", "忠誠度上昇10點", "", "99");
        addEntry("23", "美女", "50", "8", "1", "忠誠度上昇8點", "", "99");
        addEntry("24", "玉器", "60", "6", "1", "忠誠度上昇6點", "", "99");
        addEntry("25", "布匹", "70", "4", "1", "忠誠度上昇4點", "", "99");
        addEntry("26", "什麼都找不到", "60", "0", "1", "什麼都沒有", "", "99");
        addEntry("27", "樸刀兵兵符", "10", "0", "1", "", "", "99");
        addEntry("28", "弓箭兵兵符", "10", "0", "1", "", "", "99");
        addEntry("29", "短槍兵兵符", "10", "0", "1", "", "", "99");
        addEntry("30", "輕騎兵兵符", "10", "0", "1", "", "", "99");
        addEntry("31", "武鬥兵兵符", "10", "0", "1", "", "", "99");
        addEntry("32", "蠻族兵兵符", "10", "0", "1", "", "", "99");
        addEntry("33", "籐甲兵兵符", "10", "0", "1", "", "", "99");
        addEntry("34", "女兵兵符", "10", "0", "1", "", "", "99");
        addEntry("35", "大刀兵兵符", "10", "0", "1", "", "", "99");
        addEntry("36", "強弩兵兵符", "10", "0", "1", "", "", "99");
    }

    /**
     * Every field is kept as a String. Price, bonus, level and maxLevel are parsed with
     * Integer.parseInt when used, so they must be decimal digits.
     */
    private static void addEntry(String id, String name, String price, String bonus,
                                 String defaultLevel, String description, String extra, String maxLevel) {
        String[] entry = new String[8];
        entry[0] = id;
        entry[1] = name;
        entry[2] = price;
        entry[3] = bonus;
        entry[4] = defaultLevel;
        entry[5] = description;
        entry[6] = extra;
        entry[7] = maxLevel;
        catalog.addElement(entry);
    }

    public static void clearOwned() {
        owned.removeAllElements();
    }

    public static int pickRandomIndex() {
        // -1 means nothing is owned. Otherwise the result is one more than what GameUi.randomInt
        // returns for the range 0..size - 1, a one-based position in owned rather than an item id.
        int itemIndex = -1;
        if (owned.size() != 0) {
            itemIndex = GameUi.randomInt(0, owned.size() - 1) + 1;
        }
        return itemIndex;
    }

    public static void acquire(int index) {
        // Positions outside 1..catalog size are ignored, so no owned row is created or changed.
        if (index <= 0 || index > catalog.size()) {
            return;
        }
        String[] template = (String[]) catalog.elementAt(index - 1);
        for (int i = 0; i < owned.size(); i++) {
            String[] existing = (String[]) owned.elementAt(i);
            if (template[0].equals(existing[0])) {
                // The string compare handles the first upgrade, from 1 to 2, without parsing.
                if (existing[4].equals("1")) {
                    existing[4] = "2";
                } else {
                    int level = Integer.parseInt(existing[4]);
                    int maxLevel = 0;
                    if (index > 0 && index <= catalog.size()) {
                        maxLevel = Integer.parseInt(((String[]) catalog.elementAt(index - 1))[7]);
                    }
                    // Caps at field 7. Id 13 has max 20, so a row at level 20 stays at 20 when
                    // acquired again, while id 3 can climb to 99.
                    if (level < maxLevel) {
                        level++;
                        existing[4] = String.valueOf(level);
                    }
                }
                // Ids are unique in owned, so the first match ends the search.
                return;
            }
        }
        // A copy is stored, so later level writes through owned leave the catalog row as it is.
        String[] entry = new String[8];
        System.arraycopy(template, 0, entry, 0, 8);
        owned.addElement(entry);
    }

    public static void setLevel(int index, int level) {
        // Unlike acquire, index here is a zero-based position in owned, and an index outside it
        // makes Vector.elementAt throw ArrayIndexOutOfBoundsException. No max-level check is made.
        String[] entry = (String[]) owned.elementAt(index);
        entry[4] = String.valueOf(level);
    }

    /**
     * Takes an item id. Level 1 removes the entry and higher levels drop by one. An id that is
     * not owned changes nothing. The return right after removeElementAt keeps the loop from
     * reading past the stale size.
     */
    public static void release(int itemId) {
        int size = owned.size();
        if (size <= 0) {
            return;
        }
        // Matching uses String.valueOf, so the id must equal field 0 exactly; for example 13
        // matches "13".
        String id = String.valueOf(itemId);
        for (int i = 0; i < size; i++) {
            String[] entry = (String[]) owned.elementAt(i);
            if (entry[0].equals(id)) {
                String rawLevel = entry[4];
                if (rawLevel.equals("1")) {
                    owned.removeElementAt(i);
                } else {
                    int level = Integer.parseInt(rawLevel);
                    if (level == 2) {
                        entry[4] = "1";
                    } else {
                        level--;
                        entry[4] = String.valueOf(level);
                    }
                }
                return;
            }
        }
    }

    /**
     * Returns the bonus field, or 0 for an index outside 1..catalog size.
     */
    public static int getBonus(int index) {
        if (index > 0 && index <= catalog.size()) {
            return Integer.parseInt(((String[]) catalog.elementAt(index - 1))[3]);
        }
        return 0;
    }

    public static String getName(int index) {
        if (index > 0 && index <= catalog.size()) {
            return ((String[]) catalog.elementAt(index - 1))[1];
        }
        // Null for any position outside 1..catalog size.
        return null;
    }

    public static String[] getOwnedIds() {
        int size = owned.size();
        if (size > 0) {
            // Ids come back in acquisition order, which matches the zero-based positions that
            // setLevel takes.
            String[] ids = new String[size];
            for (int i = 0; i < owned.size(); i++) {
                ids[i] = ((String[]) owned.elementAt(i))[0];
            }
            return ids;
        }
        // Null rather than an empty array when nothing is owned, so callers must test for it.
        return null;
    }

    public static int getLevel(int itemId) {
        int size = owned.size();
        if (size <= 0) {
            // 0 means not owned, since every owned row starts at level 1.
            return 0;
        }
        String id = String.valueOf(itemId);
        for (int i = 0; i < size; i++) {
            String[] entry = (String[]) owned.elementAt(i);
            if (entry[0].equals(id)) {
                if (entry[4].equals("1")) {
                    return 1;
                }
                return Integer.parseInt(entry[4]);
            }
        }
        return 0;
    }

    public static String getDescription(int index) {
        if (index > 0 && index <= catalog.size()) {
            // Rows 27 to 36 have an empty description, so they return "" rather than null.
            return ((String[]) catalog.elementAt(index - 1))[5];
        }
        return null;
    }
}
