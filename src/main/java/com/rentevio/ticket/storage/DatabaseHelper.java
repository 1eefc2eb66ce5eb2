/*
 * Creates and seeds the local SQLite database "ticket" through the platform's SQLiteOpenHelper
 * callbacks. When the file has no schema yet, onCreate makes four tables: subscriptions, found
 * tickets tied to a subscription, and two tables mapping a city name to a code. It then fills both
 * lookup tables from hard-coded maps through initGanJi and initTongcheng. onUpgrade drops every
 * table and reruns onCreate, which rebuilds the seed rows but leaves subscribes and tickets empty.
 * The seed methods run only from onCreate, so the lookup tables are filled once per new or rebuilt
 * database and not on an ordinary open.
 */
package com.rentevio.ticket.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Abstract, so it is used through a subclass. It fixes the file name and schema version handed to
 * the base helper and defines no query methods of its own; reads and writes go through the
 * inherited getReadableDatabase or getWritableDatabase.
 */
public abstract class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * File name passed to SQLiteOpenHelper. Changing it makes the helper open a different, empty
     * database and run onCreate there, while the old file stays on disk untouched.
     */
    private static final String DATABASE_NAME = "ticket";
    /**
     * The base helper compares this number with the version stored in the file. Raising it, for
     * example from 1 to 2, makes the next open call onUpgrade(db, 1, 2), which here wipes and
     * recreates every table.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Passes a null CursorFactory, so default cursors are used. Nothing is opened here; the file
     * is opened or created on the first call to getReadableDatabase or getWritableDatabase.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The base helper calls this only when the file has no schema version. Every CREATE uses IF
     * NOT EXISTS, so rerunning it after the drops in onUpgrade does not fail, though a table that
     * already exists keeps its old columns. tickets is keyed on (_id, _subscribe_id), so one
     * ticket id can appear once under each subscription, and inserting the same pair twice
     * conflicts. Both lookup tables are keyed on _city alone, so each table holds at most one code
     * per city name.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 火车订阅
        db.execSQL("CREATE TABLE IF NOT EXISTS subscribes (_id VARCHAR," +
                "_date VARCHAR," +
                "_from VARCHAR," +
                "_to VARCHAR," +
                "_interval INTEGER," +
                "_unread_count INTEGER," +
                "_enable INTEGER," +
                "_expire INTEGER," +
                "PRIMARY KEY (_id))");
        // 检索到的车次
        db.execSQL("CREATE TABLE IF NOT EXISTS tickets (_id VARCHAR," +
                "_subscribe_id VARCHAR," +
                "_title VARCHAR," +
                "_subtitle VARCHAR," +
                "_come_from VARCHAR," +
                "_detail_link VARCHAR," +
                "_readed INTEGER," +
                "PRIMARY KEY (_id,_subscribe_id))");
        // 赶集城市缩写
        db.execSQL("CREATE TABLE IF NOT EXISTS ganji (_city VARCHAR," +
                "_station VARCHAR," +
                "PRIMARY KEY (_city))");
        // 同程城市缩写
        db.execSQL("CREATE TABLE IF NOT EXISTS tongcheng (_city VARCHAR," +
                "_station VARCHAR," +
                "PRIMARY KEY (_city))");
        // Seeding comes after the CREATE statements because the inserts need the ganji and
        // tongcheng tables to exist. Neither seed call reads the other's table, so their relative
        // order does not matter.
        initGanJi(db);
        // Fills tongcheng with its own code set. The same city name often maps to different values
        // in the two tables: 鞍山 is "anshan" in ganji but "as" in tongcheng. A lookup must
        // therefore read the table that matches the code set it needs.
        initTongcheng(db);
    }

    /**
     * The base helper calls this when the stored version is lower than DATABASE_VERSION.
     * Downgrades go to onDowngrade, which this class leaves to the base helper.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // When called by the base helper, this guard holds, so the drops below run on every
        // upgrade whatever the old and new numbers are.
        if (oldVersion < newVersion) {
            // Drops all four tables, including user-entered subscriptions and their found tickets.
            // After any version bump the app starts with no subscriptions, and onCreate restores
            // only the two lookup tables.
            db.execSQL("DROP TABLE IF EXISTS subscribes");
            db.execSQL("DROP TABLE IF EXISTS tickets");
            db.execSQL("DROP TABLE IF EXISTS ganji");
            db.execSQL("DROP TABLE IF EXISTS tongcheng");
            // Recreates the schema and reseeds. Since the tables were just dropped, the inserts
            // start from empty tables, so no primary-key conflicts arise on _city.
            onCreate(db);
        }
    }

    /**
     * Builds an in-memory map from city name to code and writes it into ganji in one transaction.
     * synchronized locks this helper instance, so two calls on the same instance cannot
     * interleave; the only caller shown is onCreate.
     */
    private synchronized void initGanJi(SQLiteDatabase db) {
        // Keyed by city name, which becomes the primary key _city. A HashMap keeps one value per
        // key, so if a name were put twice the later code would replace the earlier one and only
        // one row would be written.
        HashMap<String, String> citys = new HashMap<String, String>();
        // Each put becomes one row: this line gives _city = 鞍山 and _station = anshan.
        citys.put("鞍山", "anshan");
        citys.put("安阳", "anyang");
        citys.put("安庆", "anqing");
        citys.put("安康", "ankang");
        citys.put("阿克苏", "akesu");
        citys.put("安顺", "anshun");
        citys.put("阿勒泰", "aletai");
        citys.put("阿拉善", "alashan");
        citys.put("阿坝", "aba");
        citys.put("阿里", "ali");
        citys.put("阿拉尔", "alaer");
        // Codes are not of one form. 北京 has the short "bj", while 保定 next to it has the full
        // "baoding". Callers must use the stored value as it is rather than derive a code from the
        // name.
        citys.put("北京", "bj");
        citys.put("保定", "baoding");
        citys.put("滨州", "binzhou");
        citys.put("包头", "baotou");
        citys.put("宝鸡", "baoji");
        citys.put("本溪", "benxi");
        citys.put("蚌埠", "bengbu");
        citys.put("北海", "beihai");
        citys.put("巴彦淖尔", "bayannaoer");
        citys.put("白城", "baicheng");
        citys.put("白山", "baishan");
        citys.put("亳州", "bozhou");
        citys.put("巴中", "bazhong");
        citys.put("白银", "baiyin");
        citys.put("百色", "baise");
        citys.put("毕节", "bijie");
        citys.put("巴音郭楞", "bayinguoleng");
        citys.put("保山", "baoshan");
        citys.put("博尔塔拉", "boertala");
        citys.put("成都", "cd");
        citys.put("重庆", "cq");
        citys.put("长沙", "cs");
        citys.put("长春", "cc");
        citys.put("常州", "changzhou");
        citys.put("沧州", "cangzhou");
        citys.put("赤峰", "chifeng");
        citys.put("承德", "chengde");
        citys.put("常德", "changde");
        citys.put("长治", "changzhi");
        citys.put("郴州", "chenzhou");
        citys.put("滁州", "chuzhou");
        citys.put("巢湖", "chaohu");
        citys.put("潮州", "chaozhou");
        citys.put("昌吉", "changji");
        citys.put("池州", "chizhou");
        citys.put("楚雄", "chuxiong");
        citys.put("崇左", "chongzuo");
        citys.put("昌都", "changdu");
        citys.put("大连", "dl");
        citys.put("东莞", "dg");
        citys.put("德州", "dezhou");
        citys.put("东营", "dongying");
        citys.put("大庆", "daqing");
        citys.put("大同", "datong");
        citys.put("丹东", "dandong");
        citys.put("德阳", "deyang");
        citys.put("达州", "dazhou");
        citys.put("大理", "dali");
        citys.put("大兴安岭", "daxinganling");
        citys.put("定西", "dingxi");
        citys.put("德宏", "dehong");
        citys.put("迪庆", "diqing");
        citys.put("鄂尔多斯", "eerduosi");
        citys.put("恩施", "enshi");
        citys.put("鄂州", "ezhou");
        citys.put("福州", "fz");
        citys.put("佛山", "foshan");
        citys.put("抚顺", "fushun");
        citys.put("阜阳", "fuyang");
        citys.put("阜新", "fuxin");
        // 抚州 is stored as "jxfuzhou", distinct from 福州 "fz" above. In tongcheng, 抚州 is the plain
        // "fuzhou".
        citys.put("抚州", "jxfuzhou");
        citys.put("防城港", "fangchenggang");
        citys.put("广州", "gz");
        citys.put("贵阳", "gy");
        citys.put("桂林", "gl");
        citys.put("赣州", "ganzhou");
        citys.put("广元", "guangyuan");
        citys.put("广安", "guangan");
        citys.put("贵港", "guigang");
        citys.put("固原", "guyuan");
        citys.put("甘南", "gannan");
        citys.put("甘孜", "ganzi");
        citys.put("果洛", "guoluo");
        citys.put("杭州", "hz");
        citys.put("哈尔滨", "hrb");
        citys.put("合肥", "hf");
        citys.put("呼和浩特", "nmg");
        citys.put("海口", "hn");
        citys.put("邯郸", "handan");
        citys.put("惠州", "huizhou");
        citys.put("菏泽", "heze");
        citys.put("衡水", "hengshui");
        citys.put("淮安", "huaian");
        citys.put("衡阳", "hengyang");
        citys.put("葫芦岛", "huludao");
        citys.put("淮南", "huainan");
        citys.put("汉中", "hanzhong");
        citys.put("怀化", "huaihua");
        citys.put("淮北", "huaibei");
        citys.put("黄冈", "huanggang");
        citys.put("湖州", "huzhou");
        citys.put("黄石", "huangshi");
        citys.put("呼伦贝尔", "hulunbeier");
        citys.put("河源", "heyuan");
        citys.put("鹤壁", "hebi");
        citys.put("鹤岗", "hegang");
        citys.put("黄山", "huangshan");
        citys.put("红河", "honghe");
        citys.put("河池", "hechi");
        citys.put("哈密", "hami");
        citys.put("黑河", "heihe");
        citys.put("贺州", "hezhou");
        citys.put("海西", "haixi");
        citys.put("和田", "hetian");
        citys.put("海北", "haibei");
        citys.put("海东", "haidong");
        citys.put("黄南", "huangnan");
        citys.put("济南", "jn");
        citys.put("济宁", "jining");
        citys.put("吉林", "jilin");
        citys.put("锦州", "jinzhou");
        citys.put("金华", "jinhua");
        citys.put("嘉兴", "jiaxing");
        citys.put("江门", "jiangmen");
        citys.put("荆州", "jingzhou");
        citys.put("焦作", "jiaozuo");
        citys.put("晋中", "jinzhong");
        citys.put("佳木斯", "jiamusi");
        citys.put("九江", "jiujiang");
        citys.put("晋城", "jincheng");
        citys.put("荆门", "jingmen");
        citys.put("鸡西", "jixi");
        citys.put("吉安", "jian");
        citys.put("揭阳", "jieyang");
        citys.put("景德镇", "jingdezhen");
        citys.put("济源", "jiyuan");
        citys.put("酒泉", "jiuquan");
        citys.put("金昌", "jinchang");
        citys.put("嘉峪关", "jiayuguan");
        citys.put("昆明", "km");
        citys.put("开封", "kaifeng");
        citys.put("喀什", "kashi");
        citys.put("克拉玛依", "kelamayi");
        citys.put("库尔勒", "kuerle");
        citys.put("克孜勒苏", "kezilesu");
        citys.put("兰州", "lz");
        // 拉萨 maps to "xz" in this table, while tongcheng gives "xz" to 徐州. _station has no
        // uniqueness rule, and the same code can name different cities depending on the table, so
        // a reverse lookup by code must name its table.
        citys.put("拉萨", "xz");
        citys.put("廊坊", "langfang");
        citys.put("临沂", "linyi");
        citys.put("洛阳", "luoyang");
        citys.put("聊城", "liaocheng");
        citys.put("柳州", "liuzhou");
        citys.put("连云港", "lianyungang");
        citys.put("临汾", "linfen");
        citys.put("漯河", "luohe");
        citys.put("辽阳", "liaoyang");
        citys.put("乐山", "leshan");
        citys.put("泸州", "luzhou");
        citys.put("六安", "luan");
        citys.put("娄底", "loudi");
        citys.put("莱芜", "laiwu");
        citys.put("龙岩", "longyan");
        citys.put("吕梁", "lvliang");
        citys.put("丽水", "lishui");
        citys.put("凉山", "liangshan");
        citys.put("丽江", "lijiang");
        citys.put("六盘水", "liupanshui");
        citys.put("辽源", "liaoyuan");
        citys.put("来宾", "laibin");
        citys.put("临沧", "lincang");
        citys.put("陇南", "longnan");
        citys.put("临夏", "linxia");
        citys.put("林芝", "linzhi");
        citys.put("绵阳", "mianyang");
        citys.put("牡丹江", "mudanjiang");
        citys.put("茂名", "maoming");
        citys.put("梅州", "meizhou");
        citys.put("马鞍山", "maanshan");
        citys.put("眉山", "meishan");
        citys.put("南京", "nj");
        citys.put("宁波", "nb");
        citys.put("南宁", "nn");
        citys.put("南昌", "nc");
        citys.put("南通", "nantong");
        citys.put("南阳", "nanyang");
        citys.put("南充", "nanchong");
        citys.put("内江", "neijiang");
        citys.put("南平", "nanping");
        citys.put("宁德", "ningde");
        citys.put("怒江", "nujiang");
        citys.put("那曲", "naqu");
        citys.put("平顶山", "pingdingshan");
        citys.put("濮阳", "puyang");
        citys.put("盘锦", "panjin");
        citys.put("莆田", "putian");
        citys.put("攀枝花", "panzhihua");
        citys.put("萍乡", "pingxiang");
        citys.put("平凉", "pingliang");
        citys.put("普洱", "puer");
        citys.put("青岛", "qd");
        citys.put("秦皇岛", "qinhuangdao");
        citys.put("泉州", "quanzhou");
        citys.put("齐齐哈尔", "qiqihaer");
        citys.put("清远", "qingyuan");
        citys.put("曲靖", "qujing");
        citys.put("衢州", "quzhou");
        citys.put("庆阳", "qingyang");
        citys.put("七台河", "qitaihe");
        citys.put("钦州", "qinzhou");
        citys.put("潜江", "qianjiang");
        citys.put("黔东南", "qiandongnan");
        citys.put("黔南", "qiannan");
        citys.put("黔西南", "qianxinan");
        citys.put("日照", "rizhao");
        citys.put("日喀则", "rikaze");
        citys.put("上海", "sh");
        citys.put("深圳", "sz");
        citys.put("沈阳", "sy");
        citys.put("石家庄", "sjz");
        citys.put("苏州", "su");
        citys.put("汕头", "shantou");
        citys.put("商丘", "shangqiu");
        citys.put("三亚", "sanya");
        citys.put("宿迁", "suqian");
        citys.put("绍兴", "shaoxing");
        citys.put("十堰", "shiyan");
        citys.put("四平", "siping");
        citys.put("三门峡", "sanmenxia");
        citys.put("邵阳", "shaoyang");
        citys.put("上饶", "shangrao");
        citys.put("遂宁", "suining");
        citys.put("三明", "sanming");
        citys.put("绥化", "suihua");
        citys.put("石河子", "shihezi");
        // 宿州 is "ahsuzhou" here, while 苏州 above is "su". tongcheng stores 宿州 as the plain
        // "suzhou", so one name yields different values per table.
        citys.put("宿州", "ahsuzhou");
        citys.put("韶关", "shaoguan");
        citys.put("松原", "songyuan");
        citys.put("随州", "suizhou");
        citys.put("汕尾", "shanwei");
        citys.put("双鸭山", "shuangyashan");
        citys.put("朔州", "shuozhou");
        citys.put("石嘴山", "shizuishan");
        citys.put("商洛", "shangluo");
        citys.put("神农架", "shennongjia");
        citys.put("山南", "shannan");
        citys.put("天津", "tj");
        citys.put("太原", "ty");
        citys.put("唐山", "tangshan");
        citys.put("泰安", "taian");
        // 台州 and 泰州 get distinct values, "zjtaizhou" and "jstaizhou". In tongcheng the same two
        // names become "tz" and "taizhou".
        citys.put("台州", "zjtaizhou");
        citys.put("泰州", "jstaizhou");
        citys.put("铁岭", "tieling");
        citys.put("通辽", "tongliao");
        citys.put("通化", "tonghua");
        citys.put("天水", "tianshui");
        citys.put("铜陵", "tongling");
        citys.put("铜川", "tongchuan");
        citys.put("铜仁", "tongren");
        citys.put("天门", "tianmen");
        citys.put("塔城", "tacheng");
        citys.put("吐鲁番", "tulufan");
        citys.put("图木舒克", "tumushuke");
        citys.put("武汉", "wh");
        citys.put("无锡", "wx");
        citys.put("乌鲁木齐", "xj");
        citys.put("威海", "wei");
        citys.put("潍坊", "weifang");
        citys.put("温州", "wenzhou");
        citys.put("芜湖", "wuhu");
        citys.put("渭南", "weinan");
        citys.put("乌海", "wuhai");
        citys.put("梧州", "wuzhou");
        citys.put("乌兰察布", "wulanchabu");
        citys.put("武威", "wuwei");
        citys.put("文山", "wenshan");
        citys.put("吴忠", "wuzhong");
        citys.put("五家渠", "wujiaqu");
        citys.put("五指山", "wuzhishan");
        citys.put("西安", "xa");
        citys.put("厦门", "xm");
        citys.put("西宁", "xn");
        citys.put("徐州", "xuzhou");
        citys.put("咸阳", "xianyang");
        citys.put("邢台", "xingtai");
        citys.put("襄阳", "xiangyang");
        citys.put("新乡", "xinxiang");
        citys.put("湘潭", "xiangtan");
        citys.put("许昌", "xuchang");
        citys.put("信阳", "xinyang");
        citys.put("孝感", "xiaogan");
        citys.put("忻州", "xinzhou");
        citys.put("咸宁", "xianning");
        citys.put("新余", "xinyu");
        citys.put("宣城", "xuancheng");
        citys.put("仙桃", "xiantao");
        citys.put("锡林郭勒", "xilinguole");
        citys.put("湘西", "xiangxi");
        citys.put("兴安", "xingan");
        citys.put("西双版纳", "xishuangbanna");
        citys.put("银川", "yc");
        citys.put("宜昌", "yichang");
        citys.put("烟台", "yantai");
        citys.put("扬州", "yangzhou");
        citys.put("盐城", "yancheng");
        citys.put("营口", "yingkou");
        citys.put("岳阳", "yueyang");
        citys.put("运城", "yuncheng");
        // 榆林 and 玉林 are kept apart as "sxyulin" and "gxyulin". 宜春 and 伊春 below are likewise kept
        // apart as "jxyichun" and "hljyichun", while tongcheng uses "yichun" and "yich".
        citys.put("榆林", "sxyulin");
        citys.put("宜宾", "yibin");
        citys.put("阳泉", "yangquan");
        citys.put("延安", "yanan");
        citys.put("益阳", "yiyang");
        citys.put("永州", "yongzhou");
        citys.put("玉林", "gxyulin");
        citys.put("宜春", "jxyichun");
        citys.put("阳江", "yangjiang");
        citys.put("延边", "yanbian");
        citys.put("玉溪", "yuxi");
        citys.put("伊犁", "yili");
        citys.put("云浮", "yunfu");
        citys.put("伊春", "hljyichun");
        citys.put("雅安", "yaan");
        citys.put("鹰潭", "yingtan");
        citys.put("玉树", "yushu");
        citys.put("郑州", "zz");
        citys.put("珠海", "zhuhai");
        citys.put("淄博", "zibo");
        citys.put("中山", "zhongshan");
        citys.put("枣庄", "zaozhuang");
        citys.put("张家口", "zhangjiakou");
        citys.put("株洲", "zhuzhou");
        citys.put("镇江", "zhenjiang");
        citys.put("周口", "zhoukou");
        citys.put("湛江", "zhanjiang");
        citys.put("驻马店", "zhumadian");
        citys.put("肇庆", "zhaoqing");
        citys.put("自贡", "zigong");
        citys.put("遵义", "zunyi");
        citys.put("漳州", "zhangzhou");
        citys.put("舟山", "zhoushan");
        citys.put("张掖", "zhangye");
        citys.put("资阳", "ziyang");
        citys.put("张家界", "zhangjiajie");
        citys.put("昭通", "zhaotong");
        citys.put("中卫", "zhongwei");
        // All inserts share one transaction, so the table is filled in a single commit rather than
        // one commit per row. When reached from onCreate through the base helper, this nests
        // inside the transaction that helper already holds. The rows become permanent only when
        // that outer transaction commits.
        db.beginTransaction();
        // HashMap iteration order is unspecified, so rows go in in no particular order. Nothing
        // depends on that order, because each row is found by its _city key.
        Set<Map.Entry<String, String>> entryset = citys.entrySet();
        for (Map.Entry<String, String> entry : entryset) {
            // A fresh ContentValues per row, keyed by the column names _city and _station.
            ContentValues values = new ContentValues();
            values.put("_city", entry.getKey());
            values.put("_station", entry.getValue());
            // insert returns the new row id, or -1 when the row cannot be written, for example on
            // a _city conflict. The result is ignored, so a failed row is skipped and the loop
            // goes on.
            db.insert("ganji", null, values);
        }
        // Marks the transaction for commit. Without this call, endTransaction would roll back
        // every insert made since beginTransaction, and in the nested case the outer transaction
        // would fail too.
        db.setTransactionSuccessful();
        // Ends the transaction: it commits the inserts or, when nested, passes the outcome on to
        // the outer transaction.
        db.endTransaction();
        // Empties the local map once its rows are written; the map is not read afterwards.
        citys.clear();
    }

    /**
     * Same procedure as initGanJi, but for the tongcheng table and its own code set. That set
     * covers some names absent from ganji, such as 澳门 and 香港, and spells many shared names
     * differently.
     */
    private synchronized void initTongcheng(SQLiteDatabase db) {
        // Local map keyed by city name. As in initGanJi, a repeated put would keep only its last
        // value and write a single row.
        HashMap<String, String> citys = new HashMap<String, String>();
        // Codes here are often short initials, such as 鞍山 "as" and 安阳 "ay", where ganji stores
        // "anshan" and "anyang". Values from the two tables are not interchangeable.
        citys.put("鞍山", "as");
        citys.put("安阳", "ay");
        citys.put("安庆", "anqing");
        citys.put("安康", "ankang");
        // 澳门 appears only in this table; looking it up in ganji finds no row.
        citys.put("澳门", "am");
        citys.put("阿克苏", "aks");
        citys.put("阿拉尔", "ale");
        citys.put("阿里", "al");
        citys.put("阿坝", "ab");
        // The key is 阿拉善盟, not 阿拉善 as in ganji, so a lookup using the ganji name finds no row
        // here. 巴彦淖尔盟, 锡林郭勒盟 and 兴安盟 below differ from ganji in the same way.
        citys.put("阿拉善盟", "alsm");
        citys.put("安顺", "anshun");
        citys.put("北京", "bj");
        citys.put("保定", "bd");
        citys.put("包头", "bt");
        citys.put("滨州", "bz");
        citys.put("宝鸡", "baoji");
        citys.put("蚌埠", "bengbu");
        citys.put("本溪", "benxi");
        citys.put("白城", "bc");
        citys.put("亳州", "bozhou");
        citys.put("保山", "bs");
        citys.put("巴音郭楞", "bygl");
        citys.put("博尔塔拉", "betl");
        citys.put("巴中", "bazhong");
        citys.put("巴彦淖尔盟", "bycem");
        citys.put("白山", "baishan");
        citys.put("白银", "by");
        citys.put("百色", "baise");
        citys.put("北海", "bh");
        citys.put("毕节", "bijie");
        citys.put("成都", "cd");
        citys.put("长沙", "cs");
        citys.put("重庆", "cq");
        citys.put("长春", "cc");
        citys.put("常州", "cz");
        citys.put("沧州", "cangzhou");
        citys.put("常德", "changde");
        citys.put("郴州", "chenzhou");
        citys.put("赤峰", "chifeng");
        citys.put("承德", "chengde");
        citys.put("长治", "changzhi");
        citys.put("楚雄", "cx");
        citys.put("昌吉", "changji");
        citys.put("长葛", "changge");
        citys.put("昌都", "changdu");
        citys.put("朝阳", "cy");
        citys.put("巢湖", "ch");
        citys.put("池州", "chizhou");
        citys.put("滁州", "chuzhou");
        citys.put("潮州", "chaozhou");
        citys.put("崇左", "chongzuo");
        citys.put("东莞", "dg");
        citys.put("大连", "dl");
        citys.put("德州", "dz");
        citys.put("东营", "dy");
        citys.put("大庆", "dq");
        citys.put("丹东", "dandong");
        citys.put("大同", "dt");
        citys.put("大理", "dali");
        citys.put("定州", "dingzhou");
        citys.put("德阳", "deyang");
        citys.put("迪庆", "diqing");
        citys.put("德宏", "dh");
        citys.put("达州", "dazhou");
        citys.put("定西", "dx");
        citys.put("大兴安岭", "dxal");
        citys.put("大丰", "dafeng");
        citys.put("鄂尔多斯", "erds");
        citys.put("恩施", "es");
        citys.put("鄂州", "ez");
        citys.put("福州", "fz");
        citys.put("佛山", "fs");
        citys.put("抚顺", "fushun");
        citys.put("阜阳", "fy");
        citys.put("阜新", "fx");
        // 抚州 is "fuzhou" while 福州 above is "fz", so the two stay distinct by value.
        citys.put("抚州", "fuzhou");
        citys.put("防城港", "fcg");
        citys.put("广州", "gz");
        citys.put("贵阳", "gy");
        citys.put("桂林", "gl");
        citys.put("贵港", "gg");
        citys.put("固原", "guyuan");
        citys.put("赣州", "ganzhou");
        citys.put("馆陶", "gt");
        citys.put("广安", "ga");
        citys.put("广元", "guangyuan");
        citys.put("甘孜", "ganzi");
        citys.put("果洛", "guoluo");
        citys.put("甘南", "gn");
        citys.put("杭州", "hz");
        citys.put("哈尔滨", "hrb");
        citys.put("海口", "haikou");
        citys.put("合肥", "hf");
        citys.put("呼和浩特", "hu");
        citys.put("惠州", "huizhou");
        citys.put("衡阳", "hy");
        citys.put("邯郸", "hd");
        citys.put("湖州", "huzhou");
        citys.put("衡水", "hs");
        citys.put("汉中", "hanzhong");
        citys.put("淮安", "ha");
        citys.put("黄石", "hshi");
        citys.put("海拉尔", "hlr");
        citys.put("菏泽", "heze");
        citys.put("怀化", "hh");
        citys.put("黄冈", "hg");
        citys.put("河池", "hc");
        citys.put("哈密", "hami");
        citys.put("红河", "honghe");
        citys.put("鹤岗", "hegang");
        citys.put("鹤壁", "hb");
        citys.put("淮南", "hn");
        citys.put("淮北", "huaibei");
        citys.put("黄山", "huangshan");
        citys.put("和田", "ht");
        citys.put("黄南", "huangnan");
        citys.put("海西", "hx");
        citys.put("海南", "hainan");
        citys.put("海东", "haidong");
        citys.put("海北", "haibei");
        citys.put("呼伦贝尔", "hlbe");
        citys.put("葫芦岛", "hld");
        citys.put("河源", "heyuan");
        citys.put("贺州", "hezhou");
        citys.put("黑河", "heihe");
        citys.put("和县", "hexian");
        citys.put("霍邱", "hq");
        citys.put("济南", "jn");
        citys.put("济宁", "jining");
        citys.put("嘉兴", "jx");
        citys.put("江门", "jm");
        citys.put("金华", "jh");
        citys.put("吉林", "jl");
        citys.put("揭阳", "jy");
        citys.put("九江", "jj");
        citys.put("焦作", "jiaozuo");
        citys.put("晋城", "jincheng");
        citys.put("荆州", "jingzhou");
        citys.put("佳木斯", "jms");
        citys.put("鸡西", "jixi");
        citys.put("吉安", "ja");
        citys.put("金昌", "jinchang");
        citys.put("晋中", "jz");
        citys.put("锦州", "jinzhou");
        citys.put("景德镇", "jdz");
        citys.put("荆门", "jingmen");
        citys.put("嘉峪关", "jyg");
        citys.put("酒泉", "jq");
        citys.put("济源", "jiyuan");
        citys.put("昆明", "km");
        citys.put("克拉玛依", "klmy");
        citys.put("库尔勒", "kel");
        citys.put("开封", "kaifeng");
        citys.put("喀什", "ks");
        citys.put("克孜勒苏", "kzls");
        citys.put("垦利", "kl");
        citys.put("兰州", "lz");
        citys.put("洛阳", "luoyang");
        citys.put("廊坊", "lf");
        citys.put("临沂", "linyi");
        citys.put("聊城", "lc");
        citys.put("连云港", "lyg");
        citys.put("吕梁", "lvliang");
        citys.put("乐山", "ls");
        citys.put("辽阳", "liaoyang");
        citys.put("辽源", "liaoyuan");
        citys.put("拉萨", "lasa");
        citys.put("临汾", "linfen");
        citys.put("龙岩", "ly");
        citys.put("临夏", "linxia");
        citys.put("柳州", "liuzhou");
        citys.put("漯河", "luohe");
        citys.put("泸州", "luzhou");
        citys.put("丽水", "lishui");
        citys.put("丽江", "lj");
        citys.put("六安", "la");
        citys.put("莱芜", "lw");
        citys.put("临猗", "linyixian");
        citys.put("临沧", "lincang");
        citys.put("林芝", "linzhi");
        citys.put("凉山", "liangshan");
        citys.put("娄底", "ld");
        citys.put("陇南", "ln");
        citys.put("来宾", "lb");
        citys.put("六盘水", "lps");
        citys.put("绵阳", "mianyang");
        citys.put("茂名", "mm");
        citys.put("马鞍山", "mas");
        citys.put("牡丹江", "mdj");
        citys.put("明港", "mg");
        citys.put("梅州", "mz");
        citys.put("眉山", "ms");
        citys.put("南京", "nj");
        citys.put("南昌", "nc");
        citys.put("宁波", "nb");
        citys.put("南宁", "nn");
        citys.put("南阳", "ny");
        citys.put("南通", "nt");
        citys.put("内江", "scnj");
        citys.put("宁德", "nd");
        citys.put("南充", "nanchong");
        citys.put("怒江", "nujiang");
        citys.put("那曲", "nq");
        citys.put("南平", "np");
        citys.put("平顶山", "pds");
        citys.put("盘锦", "pj");
        citys.put("萍乡", "px");
        citys.put("平凉", "pl");
        citys.put("濮阳", "puyang");
        citys.put("攀枝花", "panzhihua");
        citys.put("莆田", "pt");
        citys.put("普洱", "pe");
        citys.put("青岛", "qd");
        citys.put("泉州", "qz");
        citys.put("秦皇岛", "qhd");
        // 其他 maps to "cn" and has no counterpart in ganji. It is an ordinary row, so callers reach
        // it only by matching that exact name.
        citys.put("其他", "cn");
        citys.put("齐齐哈尔", "qqhr");
        citys.put("衢州", "quzhou");
        citys.put("清远", "qingyuan");
        citys.put("钦州", "qinzhou");
        citys.put("曲靖", "qj");
        citys.put("黔东南", "qdn");
        citys.put("庆阳", "qingyang");
        citys.put("黔南", "qn");
        citys.put("黔西南", "qxn");
        citys.put("七台河", "qth");
        citys.put("潜江", "qianjiang");
        citys.put("清徐", "qingxu");
        citys.put("日照", "rizhao");
        citys.put("日喀则", "rkz");
        citys.put("上海", "sh");
        citys.put("深圳", "sz");
        citys.put("苏州", "su");
        citys.put("沈阳", "sy");
        citys.put("石家庄", "sjz");
        citys.put("汕头", "st");
        citys.put("宿州", "suzhou");
        citys.put("绍兴", "sx");
        citys.put("十堰", "shiyan");
        citys.put("三明", "sm");
        citys.put("韶关", "sg");
        citys.put("商丘", "sq");
        citys.put("沭阳", "shuyang");
        citys.put("宿迁", "suqian");
        citys.put("绥化", "suihua");
        citys.put("邵阳", "shaoyang");
        citys.put("三亚", "sanya");
        citys.put("顺德", "sd");
        citys.put("松原", "songyuan");
        citys.put("三门峡", "smx");
        citys.put("汕尾", "sw");
        citys.put("随州", "suizhou");
        citys.put("石河子", "shz");
        citys.put("山南", "sn");
        citys.put("遂宁", "suining");
        citys.put("商洛", "sl");
        citys.put("朔州", "shuozhou");
        citys.put("石嘴山", "szs");
        citys.put("上饶", "sr");
        citys.put("四平", "sp");
        citys.put("双鸭山", "sys");
        citys.put("神农架", "snj");
        citys.put("天津", "tj");
        citys.put("太原", "ty");
        citys.put("唐山", "ts");
        citys.put("泰安", "ta");
        // 台州 is "tz" and 泰州 "taizhou" here, unlike the prefixed values both get in ganji.
        citys.put("台州", "tz");
        citys.put("泰州", "taizhou");
        citys.put("台湾", "tw");
        citys.put("铁岭", "tl");
        citys.put("天水", "tianshui");
        citys.put("吐鲁番", "tlf");
        citys.put("图木舒克", "tmsk");
        citys.put("铜川", "tc");
        citys.put("通辽", "tongliao");
        citys.put("通化", "th");
        citys.put("铜陵", "tongling");
        citys.put("铜仁", "tr");
        citys.put("天门", "tm");
        citys.put("台山", "taishan");
        citys.put("桐城", "tongcheng");
        citys.put("武汉", "wh");
        citys.put("无锡", "wx");
        citys.put("潍坊", "wf");
        citys.put("乌鲁木齐", "xj");
        citys.put("温州", "wz");
        citys.put("威海", "weihai");
        citys.put("芜湖", "wuhu");
        citys.put("梧州", "wuzhou");
        citys.put("瓦房店", "wfd");
        citys.put("渭南", "wn");
        citys.put("文山", "ws");
        citys.put("乌海", "wuhai");
        citys.put("五家渠", "wjq");
        citys.put("吴忠", "wuzhong");
        citys.put("乌兰察布", "wlcb");
        citys.put("武威", "wuwei");
        citys.put("五指山", "wzs");
        citys.put("武夷山", "wuyishan");
        citys.put("西安", "xa");
        citys.put("厦门", "xm");
        // 徐州 takes "xz" here, the value ganji gives to 拉萨; 拉萨 itself is "lasa" in this table.
        citys.put("徐州", "xz");
        citys.put("湘潭", "xiangtan");
        citys.put("襄阳", "xf");
        citys.put("新乡", "xx");
        citys.put("邢台", "xt");
        citys.put("孝感", "xiaogan");
        citys.put("西宁", "xn");
        citys.put("许昌", "xc");
        citys.put("香港", "hk");
        citys.put("忻州", "xinzhou");
        citys.put("宣城", "xuancheng");
        citys.put("西双版纳", "bn");
        citys.put("锡林郭勒盟", "xl");
        citys.put("咸阳", "xianyang");
        citys.put("信阳", "xy");
        citys.put("兴安盟", "xam");
        citys.put("新余", "xinyu");
        citys.put("湘西", "xiangxi");
        citys.put("仙桃", "xiantao");
        citys.put("咸宁", "xianning");
        citys.put("烟台", "yt");
        citys.put("延安", "yanan");
        citys.put("扬州", "yz");
        citys.put("宜昌", "yc");
        citys.put("盐城", "yancheng");
        citys.put("岳阳", "yy");
        citys.put("银川", "yinchuan");
        citys.put("延边", "yanbian");
        citys.put("鹰潭", "yingtan");
        citys.put("玉溪", "yx");
        citys.put("运城", "yuncheng");
        citys.put("宜春", "yichun");
        citys.put("营口", "yk");
        citys.put("榆林", "yl");
        citys.put("宜宾", "yb");
        citys.put("永州", "yongzhou");
        citys.put("阳江", "yj");
        citys.put("阳春", "yangchun");
        citys.put("阳泉", "yq");
        citys.put("禹州", "yuzhou");
        citys.put("鄢陵", "yanling");
        citys.put("玉林", "yulin");
        citys.put("伊犁", "yili");
        citys.put("雅安", "ya");
        citys.put("玉树", "ys");
        citys.put("益阳", "yiyang");
        citys.put("云浮", "yf");
        citys.put("伊春", "yich");
        citys.put("永新", "yxx");
        citys.put("义乌", "yiwu");
        citys.put("郑州", "zz");
        citys.put("珠海", "zh");
        citys.put("张家口", "zjk");
        citys.put("中山", "zs");
        citys.put("淄博", "zb");
        citys.put("株洲", "zhuzhou");
        citys.put("漳州", "zhangzhou");
        citys.put("湛江", "zhanjiang");
        citys.put("肇庆", "zq");
        citys.put("枣庄", "zaozhuang");
        citys.put("镇江", "zj");
        citys.put("周口", "zk");
        citys.put("正定", "zd");
        citys.put("驻马店", "zmd");
        citys.put("自贡", "zg");
        citys.put("张家界", "zjj");
        citys.put("资阳", "zy");
        citys.put("遵义", "zunyi");
        citys.put("舟山", "zhoushan");
        citys.put("章丘", "zhangqiu");
        citys.put("赵县", "zx");
        citys.put("诸城", "zc");
        citys.put("昭通", "zt");
        citys.put("中卫", "zw");
        citys.put("张掖", "zhangye");
        citys.put("张北", "zhangbei");
        citys.put("庄河", "pld");
        // As in initGanJi, one transaction covers every insert and nests inside the one the base
        // helper holds during onCreate.
        db.beginTransaction();
        Set<Map.Entry<String, String>> entryset = citys.entrySet();
        // Each entry yields one row, so the number of rows equals the number of distinct names put
        // above. Iteration order is unspecified and does not matter for lookups by _city.
        for (Map.Entry<String, String> entry : entryset) {
            ContentValues values = new ContentValues();
            values.put("_city", entry.getKey());
            values.put("_station", entry.getValue());
            // A failed insert returns -1 and is skipped without stopping the loop or preventing
            // the commit.
            db.insert("tongcheng", null, values);
        }
        // Required for the inserts to survive endTransaction; without it they are rolled back.
        db.setTransactionSuccessful();
        // Closes the transaction begun above, committing or handing the outcome to the outer
        // transaction.
        db.endTransaction();
        // Clears the local map after its rows are written; nothing reads it afterwards.
        citys.clear();
    }

}
