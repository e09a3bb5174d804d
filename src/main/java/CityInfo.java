/*
 * Keeps the game's city table as static state. cityRecords holds one nine-slot String array per
 * city, and playerCities holds a chosen subset of those same array objects, so an edit made
 * through either list shows in both. initCities must run before any lookup, because every getter
 * and setter indexes cityRecords by id minus one. Factions are passed as ids 1 to 3, which each
 * method maps to one of three fixed owner strings stored in slot 2. Numbers are kept as strings
 * and parsed on each read, so a setter given non-numeric text makes later reads throw
 * NumberFormatException.
 */
import java.util.Vector;

public final class CityInfo{
    /**
     * Master list with one String[9] per city, in id order. The slots are id, name, owner string,
     * then six numeric fields stored as text (slots 3 to 8).
     */
    static Vector cityRecords=new Vector(); //ALL City Record list
    /**
     * Cities currently selected for the player. Its entries are the same array objects held in
     * cityRecords, not copies, and they keep insertion order.
     */
    static Vector playerCities=new Vector();  //Player user have city

    /**
     * Appends the 70 starting rows in id order 1 to 70 to the list, so the record for id n sits at
     * index n-1, which every id lookup relies on. Nothing clears cityRecords first, so a second
     * call appends another full set of rows after the first.
     */
    public static void initCities(){
        addCity( "1",  "江夏", "曹操", "226000", "4120", "203", "425",  "4", "20000");
        addCity( "2",  "長沙", "孫權", "200000", "3610", "249", "200",  "8", "40000");
        addCity( "3",  "桂陽", "孫權", "161000", "3310", "158", "200",  "3", "15000");
        addCity( "4",  "建業", "孫權", "361000", "6120", "475", "420", "15", "75000");
        addCity( "5",  "吳", "孫權", "327000", "5390", "363", "285",  "2", "10000");
        addCity( "6",  "廬江", "孫權", "392000", "6510", "375", "385",  "5", "25000");
        addCity( "7",  "豫章", "孫權",  "70500", "1880",  "37", "165",  "6", "30000");
        addCity( "8",  "廬陵", "孫權", "134500", "2590",  "88", "235",  "2", "10000");
        addCity( "9",  "鄱陽", "孫權", "141500", "2870", "139", "105",  "1", "5000");
        addCity("10",  "交趾", "孫權",  "93000", "1980",  "65", "100",  "1", "5000");
        addCity("11",  "北平", "曹操", "236000", "4180", "251", "145",  "4", "20000");
        addCity("12",  "代縣", "曹操",  "84500", "2130",  "55", "185",  "2", "10000");
        addCity("13",  "晉陽", "曹操", "105000", "2340", "100", "160",  "1", "5000");
        addCity("14",  "南皮", "曹操", "330000", "5630", "331", "390",  "2", "10000");
        addCity("15",  "平原", "曹操", "167500", "3210", "132", "190",  "3", "15000");
        addCity("16",  "鄴", "曹操", "237000", "4310", "276", "190",  "9", "45000");
        addCity("17",  "北海", "曹操",  "94500", "2310",  "61", "205",  "2", "10000");
        addCity("18",  "濮陽", "曹操", "214000", "4010", "221", "190",  "1", "5000");
        addCity("19",  "陳留", "曹操", "222000", "3930", "207", "340",  "3", "15000");
        addCity("20",  "洛陽", "曹操", "261000", "4270", "308", "295",  "7", "35000");
        addCity("21",  "弘農", "曹操", "199500", "3410", "174", "270",  "1", "5000");
        addCity("22",  "長安", "曹操", "286000", "4940", "271", "315",  "9", "45000");
        addCity("23",  "安定", "曹操",  "90000", "1880", "133", "225",  "1", "5000");
        addCity("24",  "天水", "曹操", "113000", "2190", "135", "175",  "1", "35000");
        addCity("25",  "徐州", "曹操", "221000", "4000", "236", "300",  "4", "20000");
        addCity("26",  "許昌", "曹操", "278500", "4730", "250", "285", "10", "50000");
        addCity("27",  "譙", "曹操", "253000", "4240", "290", "275",  "3", "15000");
        addCity("28",  "汝南", "曹操", "153000", "2750", "154", "260",  "4", "20000");
        addCity("29",  "宛", "曹操", "289000", "4900", "322", "355",  "2", "10000");
        addCity("30",  "新野", "曹操", "162500", "2820", "193", "135",  "7", "35000");
        addCity("31",  "襄陽", "曹操", "358000", "5850", "407", "500",  "8", "40000");
        addCity("32",  "壽春", "曹操", "232000", "4390", "217", "175",  "5", "25000");
        addCity("33",  "上庸", "劉備", "160000", "2900", "222", "280",  "5", "25000");
        addCity("34",  "江陵", "劉備", "239500", "4450", "244", "270", "10", "50000");
        addCity("35",  "武陵", "劉備", "193000", "3760", "102", "295",  "8", "40000");
        addCity("36",  "漢中", "劉備", "356000", "5900", "299", "405", "10", "50000");
        addCity("37",  "梓潼", "劉備", "228500", "3800", "267", "270", "13", "65000");
        addCity("38",  "成都", "劉備", "340000", "5880", "360", "345", "15", "75000");
        addCity("39",  "永安", "劉備", "117000", "2670", "154", "180",  "8", "40000");
        addCity("40",  "江州", "劉備", "210500", "3940", "207", "225",  "3", "15000");
        // An owner of "0" marks a city held by none of the three factions. These rows start with
        // zero in slots 7 and 8, except id 48, whose slot 7 is 12.
        addCity("41",  "襄平", "0", "152000", "3200", "102", "285",  "0", "0");
        addCity("42",  "西涼", "0", "165500", "2950", "174", "275",  "0", "0");
        addCity("43",  "下邳", "0", "169000", "2990", "167", "230",  "0", "0");
        addCity("44",  "零陵", "0", "175500", "3230", "169", "335",  "0", "0");
        addCity("45",  "會稽", "曹操", "287500", "4810", "261", "335",  "2", "15000");
        addCity("46",  "下卞", "0", "128000", "2520", "141",  "85",  "0", "0");
        addCity("47",  "建寧", "0", "197000", "3830", "171", "230",  "0", "0");
        addCity("48",  "雲南", "0", "161500", "3210", "115", "140", "12", "0");
        addCity("49",  "夷州", "0",  "99000", "1930", "120", "165",  "0", "0");
        addCity("50",  "樂浪", "0", "197000", "3350", "227", "205",  "0", "0");
        addCity("51",  "南海", "0", "229500", "4080", "205", "335",  "0", "0");
        addCity("52",  "雁門關", "0",  "68000", "1080", "340",  "50",  "0", "0");
        addCity("53",  "樂陵關", "0", "130000",  "550", "320",  "70",  "0", "0");
        addCity("54",  "界橋", "0",  "86000",  "550", "270",  "70",  "0", "0");
        addCity("55",  "壺關", "0", "143000",  "670", "680", "100",  "0", "0");
        addCity("56",  "定陶", "0", "139000",  "540", "100",  "65",  "0", "0");
        addCity("57",  "都陽關", "0", "120000", "1120", "320",  "80",  "0", "0");
        addCity("58",  "官渡", "0", "150000", "1060", "350",  "45",  "0", "0");
        addCity("59",  "築陽關", "0", "147000",  "600", "280",  "65",  "0", "0");
        addCity("60",  "長板坡", "0",  "58000",  "700", "400",  "65",  "0", "0");
        addCity("61",  "建平關", "0",  "68000", "1270", "150",  "65",  "0", "0");
        addCity("62",  "赤壁", "孫權", "130000", "2300", "200", "280",  "4", "20000");
        addCity("63",  "合肥", "0",  "94000", "1300", "480", "100",  "0", "0");
        addCity("64",  "虎牢關", "0", "136000",  "510", "510", "100",  "0", "0");
        addCity("65",  "街亭", "0",  "86000",  "770", "580",  "50",  "0", "0");
        addCity("66",  "陳倉", "0",  "71000",  "900", "190",  "45",  "0", "0");
        addCity("67",  "陽平關","0",  "78000",  "900", "460",  "50",  "0", "0");
        addCity("68",  "五丈原", "0", "144000",  "520", "650", "100",  "0", "0");
        addCity("69",  "白水關", "0", "131000", "1310", "440",  "95",  "0", "0");
        addCity("70",  "葭萌關", "0", "109000", "1080", "820",  "50",  "0", "0");
    }

    private static void addCity(String id,
                                String name,
                                String kingname,
                                String people,
                                String gold,
                                String devolop,
                                String def,
                                String wjnum,
                                String snum)
    {
        // Every accessor in the class reads by these fixed indices, so changing the slot order
        // here would shift every field they read.
        String[] s = new String[9];
        s[0] = id; //生成cityID
        s[1] = name;
        s[2] = kingname;
        s[3] = people;
        s[4] = gold;
        s[5] = devolop;
        s[6] = def;
        s[7] = wjnum;
        s[8] = snum;
        cityRecords.addElement(s);
    }

    //得到指定玩家所有城市士兵总数
    public static int sumFactionTroops(int factionid){
        // Maps faction id 1, 2 or 3 to its owner string and sums slot 8 over every record with
        // that owner. Any other id matches nothing and returns 0. With the starting data, id 3
        // covers ids 33 to 40 and gives 25000+50000+40000+50000+65000+75000+40000+15000 = 360000.
        int total=0;
        if(factionid==1){
            for(int i=0;i<cityRecords.size();i++){
                String[] s=(String[])cityRecords.elementAt(i);
                if(s[2].equals("孫權")){
                    total+=Integer.parseInt(s[8]);
                }
            }
        }else if(factionid==2){
            for(int i=0;i<cityRecords.size();i++){
                String[] s=(String[])cityRecords.elementAt(i);
                if(s[2].equals("曹操")){
                    total+=Integer.parseInt(s[8]);
                }
            }
        }else if(factionid==3){
            for(int i=0;i<cityRecords.size();i++){
                String[] s=(String[])cityRecords.elementAt(i);
                if(s[2].equals("劉備")){
                    total+=Integer.parseInt(s[8]);
                }
            }
        }
        return total;
    }

    /**
     * Rebuilds playerCities from scratch with the cities of one faction, in record order. The list
     * is emptied before the switch, so an id other than 1 to 3 leaves the player with no cities
     * rather than keeping the old selection.
     */
    static void selectFactionCities(int kingID){
        int kCount=cityRecords.size();
        playerCities.removeAllElements();
        switch(kingID){
                case 1:
                    for(int i=0;i<kCount;i++){
                        String[] s=(String[])cityRecords.elementAt(i);
                        if(s[2].equals("孫權")){
                            playerCities.addElement(s);
                        }
                    }
                    break;
                case 2:
                    for(int i=0;i<kCount;i++){
                        String[] s=(String[])cityRecords.elementAt(i);
                        if(s[2].equals("曹操")){
                            playerCities.addElement(s);
                        }
                    }
                    break;
                case 3:
                    for(int i=0;i<kCount;i++){
                        String[] s=(String[])cityRecords.elementAt(i);
                        if(s[2].equals("劉備")){
                            playerCities.addElement(s);
                        }
                    }
                    break;
                default:
                    break;
        }
    }

    /**
     * Sets the owner string of one city. kingid 0 writes "0" (unowned), and any other id outside 0
     * to 3 prints a message and changes nothing.
     */
    public static void setCityKing(int cityid,int kingid){
        String st=null;
        if(kingid==0){
            st="0";
        }else if(kingid==1){
            st="孫權";
        }else if(kingid==2){
            st="曹操";
        }else if(kingid==3){
            st="劉備";
        }else{
            System.out.println("err: pdateCityKingName(int cityID , int kingID)");
            return ;
        }
        // An out-of-range cityid skips the master record but still goes on to scan playerCities
        // below.
        if(cityid>0&&cityid<=cityRecords.size()){
            String[] s=(String[]) cityRecords.elementAt(cityid-1);
            s[2]=st;
        }

        // Entries are matched by comparing slot 0 with the decimal text of cityid, so id 7 matches
        // "7". Only the first match is updated.
        if(!playerCities.isEmpty()){
            for(int i=0;i<playerCities.size();i++){
                String[] s=(String[])playerCities.elementAt(i);
                if(s[0].equals(String.valueOf(cityid))){
                    s[2]=st;
                    playerCities.setElementAt(s,i);
                    break;
                }
            }
        }
    }

    /**
     * Gives a city to faction 1, 2 or 3 and appends it to playerCities. Unlike setCityKing, kingid
     * 0 is rejected here with a printed message.
     */
    public static void addToPlayerCities(int cityid,int kingid){
        String st=null;
        if(kingid==1) st="孫權";
        else if(kingid==2) st="曹操";
        else if(kingid==3) st="劉備";
        else{
            System.out.println("err: addCityToPlayerCity(int cityID, int kingName)");
            return ;
        }
        if(cityid>0&&cityid<=cityRecords.size()){
            // The duplicate check runs before the owner is written, so a city already in the list
            // keeps its current owner string.
            for(int i=0;i<playerCities.size();i++){
                String[] s=(String[])playerCities.elementAt(i);
                if(s[0].equals(String.valueOf(cityid))){
                    return ;       //city is already in the list
                }
            }
            // Writing slot 2 here changes the master record itself, and that same array object is
            // then added to playerCities.
            String[] s=(String[]) cityRecords.elementAt(cityid-1);
            s[2]=st;
            playerCities.addElement(s);
        }
    }

    public static int getCityWJNum(int cityid){
        // An out-of-range id returns 1 here, while getWuJiangNum returns 0 for the same input.
        int num=1;
        if(cityid>0&&cityid<=cityRecords.size()){
            String[] s=(String[]) cityRecords.elementAt(cityid-1);
            num= Integer.parseInt(s[7]);
        }else{
            System.out.println("CityInfo,getCityWJNum,cityID err!");
        }
        return num;
    }

    /**
     * Each setter below stores its string unchecked into one slot of the record for cityid, and
     * silently ignores ids outside 1 to the record count. Entries in playerCities share these
     * arrays, so they see the change too.
     */
    public static void setPeople(int cityid, String s){
        if(cityid>0&&cityid<=cityRecords.size()){
            String[] ss=(String[]) cityRecords.elementAt(cityid -1);
            ss[3] = s;
        }
    }
    public static void setGold(int cityid, String s){
        if(cityid>0&&cityid<=cityRecords.size()){
            String[] ss=(String[]) cityRecords.elementAt(cityid-1);
            ss[4] = s;
        }
    }
    public static void setDevelop(int cityid, String s){
        if(cityid>0&&cityid<=cityRecords.size()){
            String[] ss=(String[]) cityRecords.elementAt(cityid-1);
            ss[5] = s;
        }
    }
    public static void setDefense(int cityid, String s){
        if(cityid>0&&cityid<=cityRecords.size()){
            String[] ss=(String[]) cityRecords.elementAt(cityid-1);
            ss[6] = s;
        }
    }
    public static void setWuJiangNum(int cityid, String s){
        if(cityid>0&&cityid<=cityRecords.size()){
            String[] ss=(String[]) cityRecords.elementAt(cityid-1);
            ss[7] = s;
        }
    }
    /**
     * setShiBingNum and setSoldierNum both write slot 8, the slot read by getShiBingNum and by the
     * troop totals.
     */
    public static void setShiBingNum(int cityid, String s){
        if(cityid>0&&cityid<=cityRecords.size()){
            String[] ss=(String[]) cityRecords.elementAt(cityid-1);
            ss[8] = s;
        }
    }
    public static void setSoldierNum(int cityid, String s){
        if(cityid>0&&cityid<=cityRecords.size()){
            String[] ss=(String[]) cityRecords.elementAt(cityid-1);
            ss[8] = s;
        }
    }

    public static int getPlayerCityCount(){
        return playerCities.size();
    }

    /**
     * Counts the records whose slot 2 equals kingname exactly. With the starting data, "0" gives
     * 28 (ids 41 to 44, 46 to 61 and 63 to 70), and the four owner values together cover all 70
     * rows.
     */
    public static int countCitiesOfKing(String kingname){
        int count = 0;
        for( int i=0; i<CityInfo.cityRecords.size(); i++ ){
            String[] ss = (String[])cityRecords.elementAt(i);
            if(ss[2].equals(kingname))
            {
                count++;
            }
        }
        return count;
    }

    /**
     * This total and the two after it sum one slot over playerCities only, so they reflect the
     * last selectFactionCities or addToPlayerCities calls. An empty list gives 0.
     */
    public static int getPlayerShiBingTotal(){
        int ret=0;
        int size = playerCities.size();
        for(int i = 0; i < size; i++)
        {
            String s[]=(String[])playerCities.elementAt(i);
            ret += Integer.parseInt(s[8]);
        }
        return ret;
    }

    public static int getPlayerGoldTotal(){
        int ret=0;
        int size = playerCities.size();
        for(int i = 0; i < size; i++)
        {
            String s[]=(String[])playerCities.elementAt(i);
            ret += Integer.parseInt(s[4]);
        }
        return ret;
    }

    public static int getPlayerPeopleTotal(){
        int ret=0;
        int size = playerCities.size();
        for(int i = 0; i < size; i++){
            String s[]=(String[])playerCities.elementAt(i);
            ret += Integer.parseInt(s[3]);
        }
        return ret;
    }

    /**
     * Returns the slot-2 string, or null after a printed message for an id outside 1 to the record
     * count, so callers must handle null.
     */
    public static String getKingName( int cityID ){  //索引从1开始
        if(cityID>0&&cityID<=cityRecords.size()){
            return  ((String[])cityRecords.elementAt(cityID-1))[2];
        }else{
            System.out.println("err: getKingName(int cityID)");
            return null;
        }
    }

    /**
     * For a bad id this returns null without printing anything, unlike getKingName.
     */
    public static String getCityName(int cityID){
        String cityName=null;
        if(cityID>0 && cityID<=cityRecords.size()){
            cityName=((String[])cityRecords.elementAt(cityID-1))[1];
        }
        return cityName;
    }

    /**
     * Each getter from here on parses its slot on every call. For an out-of-range id it prints a
     * message and returns 0; getPeopleNum prints to System.err, the others to System.out.
     */
    public static int getGoldNum( int cityID ){
        if(cityID>0 && cityID<=cityRecords.size()){
            return Integer.parseInt( ( (String[])cityRecords.elementAt(cityID-1) )[4] );
        }else{
            System.out.println("err: getGoldNum(int cityID)");
            return 0 ;
        }

    }

    public static int getPeopleNum( int cityID ){
        if(cityID>0 && cityID<=cityRecords.size()){
            return Integer.parseInt(((String[]) cityRecords.elementAt(cityID - 1))[3]);
        }else{
            System.err.println("err: getPeopleNum(int cityID)");
            return 0;
        }
    }

    public static int getDevelopNum( int cityID ){
        if(cityID>0&&cityID<=cityRecords.size()){
            return Integer.parseInt(  ((String[])(cityRecords.elementAt(cityID-1)))[5] );
        }else{
            System.out.println("err: getDevelopNum(int cityID)");
            return 0;
        }
    }

    public static int getDefenseNum( int cityID ){  //cityDefense
        if(cityID>0&&cityID<=cityRecords.size()){
            return Integer.parseInt(  ((String[])(cityRecords.elementAt(cityID-1)))[6] );
        }else{
            System.out.println("err: getDevelopNum(int cityID)");
            return 0;
        }
    }

    public static int getWuJiangNum( int cityID ){
        if(cityID>0&&cityID<=cityRecords.size()){
            return Integer.parseInt( ( (String[])cityRecords.elementAt(cityID-1) )[7] );
        }else{
            System.out.println("err: getWuJiangNum(int cityID)");
            return 0;
        }
    }

    public static int getShiBingNum( int cityID ){
        if(cityID>0&&cityID<=cityRecords.size()){
            return Integer.parseInt(   ( (String[])cityRecords.elementAt(cityID-1) )[8]  );
        }else{
            System.out.println("err:getShiBingNum(int cityID)");
            return 0;
        }
    }

    //得到玩家所有城市的ID
    public static String[] getPlayerCityIds(){
        // Returns the id strings of playerCities in list order. When the list is empty it prints a
        // message and returns null, never a zero-length array.
        int len=playerCities.size();
        if(len==0){
            System.out.println("CityInfo.java,getCityArrayID(),err:playerCity.size()");
            return null;
        }
        String[] s=new String[len];
        for(int i=0;i<len;i++){
            s[i]=((String[]) playerCities.elementAt(i))[0];
        }
        return s;
    }

    //得到指定君主所有城市的ID
    public static String[] getCityIdsByKing(String kingname){
        // Makes two passes over cityRecords: the first counts matches to size the array exactly,
        // and the second fills it in record order. No match returns null rather than an empty
        // array.
        int count=0;
        for(int i=0;i<cityRecords.size();i++){
            String[] s=(String[])cityRecords.elementAt(i);
            if(s[2].equals(kingname)){
                count++;
            }
        }
        if(count==0){
              return null;
        }
        String[] cityPos=new String[count];
        int pos=0;
        for(int i=0;i<cityRecords.size();i++){
            String[] s=(String[])cityRecords.elementAt(i);
            if(s[2].equals(kingname)){
                cityPos[pos++]=s[0];
            }
        }
        return cityPos;
    }

    /**
     * The argument is compared with the parsed city id in slot 0; it is not used as a list index.
     */
    public static void removePlayerCity(int cityFromPos){
        int len=playerCities.size();
        if(len==0) return ;
        int dlt_pos=-1;
        // The loop does not stop at a match, so if an id appears more than once, the last
        // occurrence is the one removed, and only that one entry goes.
        for(int i=0;i<len;i++){
            String[] s=(String[]) playerCities.elementAt(i);
            int cid=Integer.parseInt(s[0]);
            if(cid==cityFromPos){
                dlt_pos=i;
            }
        }
        // If nothing matched, the list is left unchanged.
        if(dlt_pos!=-1){
            playerCities.removeElementAt(dlt_pos);
        }
    }

}
