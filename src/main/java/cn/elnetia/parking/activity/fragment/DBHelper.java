/*
 * Opens the local SQLite database arrive_db at schema version 1. The first time it is opened, it
 * creates the bluetoothh_device table, which holds one row per device record: owner, plate, phone,
 * MAC, key, record type, start and end times and device type. The public constants give callers
 * the table and column names to use in their queries.
 */
package cn.elnetia.parking.activity.fragment;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper{
    private Context mContext;
    private static final String DB_name="arrive_db";
    private static final int VERSION=1;

    //蓝牙设备表
    public static final String REGISTER_TABLE_bluetoothh="bluetoothh_device";
    /*记录主键ID   1、车主姓名string  2、车牌号string  3、车主手机号string
        4、设备mac地址:
        5、预留联系号码：
          6、通讯密钥：
         7、类型：为0：正常进来的订单            为1：离位
         8、开始使用时间
         9、结束使用时间
         10、设备类型     为0：单车锁             为1：限位器*/


    public static final String REGISTER_bluetoothh_devicetype="devicetype";//设备类型     0：单车锁             1：限位器
    public static final String REGISTER_bluetoothh_key="key";//通讯密钥
    public static final String REGISTER_bluetoothh_endtime="endtime";//end时间
    public static final String REGISTER_bluetoothh_starttime="starttime";//开始时间
    public static final String REGISTER_bluetoothh_type="type";//类型  0：正常进来的订单  1：离位
    public static final String REGISTER_bluetoothh_otherphone="otherphone";//预留联系电话
    public static final String REGISTER_bluetoothh_mac="mac";//mac地址
    public static final String REGISTER_bluetoothh_phone="phone";//车主手机号
    public static final String REGISTER_bluetoothh_name="name";//车主姓名
    public static final String REGISTER_bluetoothh_address="address";//车牌号
    public static final String REGISTER_ID="id";//主键
    public static final String REGISTER_number="number";//序列号

    public static final String REGISTER_bluetoothh_ordernumber = "orderNumber";
    public static final String REGISTER_bluetoothh_orderId = "orderId";

   //车牌表
    public static final String REGISTER_TABLE_platenumber="plate_number";





    /**
     * Whatever name, factory and version are passed, the superclass always receives arrive_db, no
     * cursor factory and VERSION, so every constructor opens the same database at version 1; the
     * context is kept in mContext.
     */
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,int version){
        super(context,DB_name,null,VERSION);
        mContext=context;
        Log.e("asd","创建一个数据库db");

    }                           //创建,如果没有这个数据库
    public DBHelper(Context context){
        this(context,DB_name,null,VERSION);
    }
    /**
     * The version argument reaches the constructor above, which passes VERSION instead, so it does
     * not change the schema version.
     */
    public DBHelper(Context context,int version){
        this(context,DB_name,null,version);
    }


    /**
     * Runs only when arrive_db does not yet exist on the device, so changing this statement does
     * not alter the table on installs that already have the database.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //第一个表
        //1、车主姓名string  2、车牌号string  3、车主手机号string  4、设备mac地址: 5、预留联系号码：  6、通讯密钥： 7、类型：为0：正常进来的订单               数据插入类型：为1：离位记录  8、开始使用时间
         //9、结束使用时间  10、设备类型  为0：单车锁             为1：限位器

        String sql_bluetoothh="create table bluetoothh_device(id integer primary key autoincrement,name varchar(20),address varchar(1000),phone varchar(20)," +
                "mac varchar(40),otherphone varchar(20),type varchar(1000),starttime varchar(1000)," +
                "endtime varchar(1000),key varchar(1000),devicetype varchar(1000))";

        // Every column except the autoincrement id is varchar, so type and devicetype values such
        // as 0 or 1 are stored as text, and SQLite does not enforce the declared lengths.
        db.execSQL(sql_bluetoothh);
        Log.e("asd", "创建一个数据库表" + sql_bluetoothh);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
