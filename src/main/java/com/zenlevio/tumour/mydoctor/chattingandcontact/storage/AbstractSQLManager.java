/*
 * Keeps one lazily opened, writable SQLite connection per manager instance and defines the app
 * database's schema, its upgrade path, its triggers and its column-name constants. Subclasses
 * reach the database through sqliteDB(). That call builds the helper and opens the connection the
 * first time, and again after destroy(). The nested DatabaseHelper builds the full schema on a
 * fresh file. On an older file it runs a fall-through switch, so each old version applies every
 * later step in order. SQL triggers keep the im_thread summary columns in step with rows in
 * im_message and system_notice. A per-instance message observable lets subclasses register
 * listeners and broadcast change notices.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenlevio.tumour.MainActivity;
import com.zenlevio.tumour.MyApp;
import com.zenlevio.tumour.db.CopywritingTable;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.LogUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.manager.CCPAppManager;
import com.yuntongxun.ecsdk.ECMessage;

/**
 * Base for the storage managers. The two private fields belong to each instance, so every subclass
 * object owns its own helper and connection. The constructor and every sqliteDB() call route
 * through openDB(), so a connection is always open before it is returned.
 */
public abstract class AbstractSQLManager {

    /**
     * Cached connection for this instance. It stays null until openDatabase() first runs and goes
     * back to null in destroy(), which makes the next sqliteDB() reopen the database.
     */
    private SQLiteDatabase sqliteDB;

    /**
     * Created in openDB() only when it is null. Its version number decides whether
     * SQLiteOpenHelper runs onCreate, onUpgrade or neither when the database is first opened.
     */
    private DatabaseHelper databaseHelper;


    /**
     * Synchronized so that two threads calling sqliteDB() on the same instance cannot both see a
     * null helper and each build one. It is cheap once both fields are set, because each null
     * check then short-circuits.
     */
    protected synchronized void openDB() {
        if (databaseHelper == null) {
            Context context = MyApp.getInstance();
            // The app's version code doubles as the schema version. Each release with a higher
            // code therefore reaches onUpgrade, with the previous code as oldVersion.
            // SQLiteOpenHelper rejects a version below 1. Because onDowngrade is not overridden, a
            // lower code than the one stored in the file makes the open fail.
            int databaseVersion = CCPAppManager.getVersionCode();
            databaseHelper = new DatabaseHelper(context, databaseVersion);
        }

        // Called on every openDB(), not only after the helper is first created. This reopens the
        // connection when destroy() has cleared sqliteDB but a helper has since been rebuilt.
        openDatabase();

    }

    /**
     * Requires databaseHelper to be non-null, which openDB() guarantees before it calls this
     * method. This method is public but not synchronized on its own, so callers outside openDB()
     * must make sure the helper already exists.
     */
    public void openDatabase() {
        if (sqliteDB == null) {
            // The first getWritableDatabase() on a helper is where SQLiteOpenHelper compares
            // versions and runs onCreate or onUpgrade inside a transaction. A failure there
            // propagates out of sqliteDB() and the constructor.
            sqliteDB = databaseHelper.getWritableDatabase();
        }

    }

    /**
     * Tears down the connection and then the helper. Each close sits in its own try block, so an
     * exception while closing the connection is logged and the helper is still closed.
     */
    public synchronized void destroy() {

        try {
            if (sqliteDB != null) {
                sqliteDB.close();
            }
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }

        try {
            if (databaseHelper != null) {
                databaseHelper.close();
            }
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }

        // Both references are cleared after the two try blocks, even if a close threw. The next
        // openDB() then builds a fresh helper instead of reusing a half-closed one.
        sqliteDB = null;
        databaseHelper = null;
    }

    /**
     * Every caller passes through the synchronized openDB(), so the connection is reopened
     * transparently after destroy() or release(). All callers on one instance get the same
     * SQLiteDatabase object.
     */
    public final SQLiteDatabase sqliteDB() {
        openDB();
        return sqliteDB;
    }

    /**
     * Opens the database eagerly. Constructing any subclass therefore runs pending create or
     * upgrade work on the constructing thread, before the subclass constructor body runs.
     */
    public AbstractSQLManager() {
        openDB();
    }

    /**
     * Owns the schema. It builds every table and trigger on a fresh file and migrates older files
     * step by step. Its static members are the table names that the CREATE statements and the
     * upgrade steps share.
     */
    static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * File name that the helper opens in the app's database directory. Every manager instance
         * opens this same file through its own helper.
         */
        static final String DATABASE_NAME = "tumorP.db";

        static final String TABLES_NAME_IM_SESSION = "im_thread";
        static final String TABLES_NAME_IM_MESSAGE = "im_message";
        static final String TABLES_NAME_GROUPS = "groups";
        static final String TABLES_NAME_GROUP_MEMBERS = "group_members";
        static final String TABLES_NAME_DOCTOR_WORK_GROUPS = "doctorWorkgroups";
        static final String TABLES_NAME_SYSTEM_NOTICE = "system_notice";
        static final String TABLES_NAME_CONTACT = "contacts";
        static final String TABLES_NAME_DOCTOR_CONTACT = "doctorContacts";
        static final String TABLES_REQUST_ADD_BUDDY = "requstaddbuddy";
        /**
         * Name of the table that createColumnId builds, holding cSort, cId and cName rows.
         */
        static final String COLUMNID = "Column_Ids";
        static final String TABLE_HOMEPAGE_ARTICLE_INFO = "homepage_article_info";  //首页列表文章表
        static final String BENNER = "benner";  //首页方位图图片表
        static final String CANCER = "cancer";  //癌症表
        static final String DIAGNOSIS_SESSION = "diagnosis_session";  //癌症诊断表
        static final String TABLES_ORDER = "orders";  //订单表
        static final String DRAFTBOX = "draftbox";  //草稿箱表
        static final String TABLE_COLLECTION_ARTICLE_INFO = "collection_article_info";  //用户收藏文章表
        static final String START_IMAGE = "start_image";  //启动页图片表
        /**
         * Table name for the key/value rows described by TableIncrementLoadInfo. It is created on
         * a fresh install and by the upgrade step for versions 18 to 20.
         */
        static final String TABLE_INCREMENT_LOAD_INFO = "table_increment_load_info";
        static final String TABLE_DIAGNOSIS_ARTICLE_INFO = "diagnosis_article_info";  //诊断文章表
        /**
         * Both collection table names are created only by createCollectionArticleTables on a fresh
         * install. The upgrade step for version 21 drops tables with these names, because SQLite
         * compares table names without regard to case, and no later step recreates them.
         */
        static final String TABLE_COLLECTION_ARTICLE = "collectionarticle";  //收藏文章表（首页/诊断）
        static final String TABLE_COLLECTION_ARTICLE_TOW = "collectionarticleTow";  //用户收藏文章表

        /**
         * Doctor-info table built from DoctorInfoSql columns. It is added to older files by the
         * step that handles versions 27 and 28.
         */
        static final String TABLE_MINGYI = "mingyi_table";
        /**
         * Announcement table built from AnnouncementInfoSql columns. It is added by the same step
         * as the doctor-info table.
         */
        static final String TABLE_NOTICE = "notice_table";

        /**
         * Sort-direction keywords for ORDER BY clauses built elsewhere.
         */
        static final String DESC = "DESC";
        static final String ASC = "ASC";

        /**
         * Uses the fixed file name and a null cursor factory, which makes SQLite use its default
         * cursor type.
         */
        public DatabaseHelper(Context context, int version) {
            this(context, DATABASE_NAME, null, version);
        }

        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * SQLiteOpenHelper calls this only when the file has no schema version yet. A fresh
         * install therefore gets the whole current layout at once and never passes through the
         * upgrade steps.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        /**
         * Each case below is one migration step. The switch deliberately has no break statements,
         * so control enters at the label for oldVersion and falls through every later step down to
         * default. For example, oldVersion 17 runs createStartImage, then the steps for 18-20, 21,
         * 23-26 and 27-28. An oldVersion of 29 or higher reaches default and changes nothing, so
         * any new schema change needs a new case placed above default. SQLiteOpenHelper wraps this
         * call in a transaction, so a throwing SQL statement rolls back every step and leaves the
         * stored version unchanged.
         */
        @Override
        public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
            switch (oldVersion) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    // A plain ALTER with no existence check. It fails if the column already
                    // exists, and the whole upgrade then rolls back. Only files from versions 1 to
                    // 7 reach this line.
                    db.execSQL("ALTER TABLE " + TABLES_NAME_CONTACT + " ADD COLUMN " + ContactsColumn.UPDATETIME + " integer;");
                case 8:
                case 9:
                    // Adds two columns to groups and one to contacts for files from version 9 or
                    // older. The statements are unguarded, so each column must not exist yet.
                    db.execSQL("ALTER TABLE " + TABLES_NAME_GROUPS + " ADD COLUMN " + GroupColumn.GROUP_PATIENTSID + " integer;");
                    db.execSQL("ALTER TABLE " + TABLES_NAME_GROUPS + " ADD COLUMN " + GroupColumn.GROUP_DELETEFLAG + " TEXT;");
                    db.execSQL("ALTER TABLE " + TABLES_NAME_CONTACT + " ADD COLUMN " + ContactsColumn.GROUP_DELETEFLAG + " TEXT;");
                case 10:
                case 11:
                case 12:
                    // Every create helper uses IF NOT EXISTS, so running these for files that
                    // already have some of the tables is harmless. These tables come with their
                    // current columns, which is why later steps add columns to them only through
                    // addColumnIfMissing.
                    createBenner(db);
                    createColumnId(db);
                    createDiagnosisSession(db);
                    createCancer(db);
                case 13:
                    createOrder(db);
                    // Adds doctorId to both chat tables. After these statements the chat data is
                    // cleared through the connection that is being upgraded.
                    db.execSQL("ALTER TABLE " + TABLES_NAME_IM_SESSION + " ADD COLUMN " + IThreadColumn.DOCTORID + " TEXT;");
                    db.execSQL("ALTER TABLE " + TABLES_NAME_IM_MESSAGE + " ADD COLUMN " + IThreadColumn.DOCTORID + " TEXT;");
                    //清理所有聊天数据
                    MainActivity.delSQLData(db);
                case 14:
                case 15:
                case 16:
                    // Rebuilds the cancer table. Files from version 12 or older reach this line
                    // after createCancer, so the rename in updateCancerTable always finds a table.
                    updateCancerTable(db);
                    // Guarded because files that fell through createDiagnosisSession above already
                    // got these columns, and a plain ALTER would fail on a duplicate. Files at
                    // versions 14 to 16 had an older table and do gain them here.
                    addColumnIfMissing(db, "diagnosis_session", "extra", "text");
                    addColumnIfMissing(db, "diagnosis_session", "orderNum", "int");
                    addColumnIfMissing(db, "diagnosis_session", "deleteFlag", "int");
                    addColumnIfMissing(db, "diagnosis_session", "updateTime", "text");
                    createDRAFTBOX(db);
                    CopywritingTable.create(db);
                    //删除jd.db
                    MyApp.getInstance().deleteDatabase("jd.db");
                    // These calls receive db directly because getWritableDatabase() has not
                    // returned yet. Calling sqliteDB() from inside onUpgrade would reach
                    // getWritableDatabase() recursively, which SQLiteOpenHelper rejects with an
                    // IllegalStateException.
                    DiagnosisSessionSqlManager.deleteAll(db);
                    CancerSqlManager.deleteAll(db);
                case 17:
                    // Adds the start-image table for files from version 17 or older.
                    createStartImage(db);
                case 18:
                case 19:
                case 20:
                    // The group_members table exists in every older file because onCreate has
                    // always built it. This unguarded ALTER therefore only requires that userId is
                    // not present yet.
                    db.execSQL("alter table " + TABLES_NAME_GROUP_MEMBERS + " add column " + GroupMembersColumn.USERID + " text;");
                    // Creates the doctor contact and doctor work-group tables with their current
                    // columns, including headImgFlag. The guarded adds in the 23-26 step skip
                    // those columns for files that passed through here.
                    createTableForDoctorContacts(db);
                    createTaleForDoctorWorkGroups(db);
                    createTableIncrementLoadInfo(db);
                    // From here on, upgraded files have no groups table, and doctor work groups
                    // live in doctorWorkgroups.
                    db.execSQL("DROP TABLE groups");
                case 21:
                    // Every drop uses IF EXISTS, so files that never had one of these tables pass
                    // through. The three create calls that follow build the *_info replacement
                    // tables.
                    db.execSQL("DROP TABLE IF EXISTS collectionArticleTow");
                    db.execSQL("DROP TABLE IF EXISTS collectionarticle");
                    db.execSQL("DROP TABLE IF EXISTS table_diagnosis_article");
                    createCollectionArticleInfoTable(db);
                    createHomepageArticleInfoTable(db);
                    createDiagnosisArticleInfoTable(db);
                case 23:
                case 24:
                case 25:
                case 26:
                    // Guarded because files that came through the 18-20 step already have
                    // headImgFlag from the create statements there. Files at versions 23 to 26 had
                    // tables without it.
                    addColumnIfMissing(db, TABLES_NAME_DOCTOR_WORK_GROUPS, "headImgFlag", "int");
                    addColumnIfMissing(db, TABLES_NAME_DOCTOR_CONTACT, "headImgFlag", "int");
                case 27:
                case 28:
                    createTableMingyi(db);
                    createTableNotice(db);
                    // Guarded because createBenner in the 10-12 step already includes relationId
                    // for files that fell through it.
                    addColumnIfMissing(db, "benner", "relationId", "text");
                // Reached directly when oldVersion matches no case, for example any version above
                // 28. In that case no migration runs.
                default:
                    break;
            }
        }


        private void addColumnIfMissing(SQLiteDatabase db, String table, String column, String type) {
            Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            try {
                while (cursor.moveToNext()) {
                    if (column.equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("name")))) {
                        return;
                    }
                }
            } finally {
                cursor.close();
            }
            db.execSQL("alter table " + table + " add column " + column + " " + type + ";");
        }

        /**
         * Builds the full current schema for a fresh file. Each table is created before the
         * triggers that are attached to it, because CREATE TRIGGER needs its target table to
         * exist. Unlike upgraded files, a fresh file also gets the groups table and both
         * collectionarticle tables.
         */
        private void createTables(SQLiteDatabase db) {
            createTableForIMessage(db);
            createTableForISession(db);
            createTriggerForIMessage(db);
            createTableGroupMembers(db);
            createTableSystemNotice(db);
            createTriggerForSystemNotice(db);
            createRequestAddBuddy(db);
            createImgInfoTable(db);
            createBenner(db);
            createHomepageArticleInfoTable(db); //首页列表表
            createColumnId(db);
            createDiagnosisSession(db);
            createCancer(db);
            createOrder(db);
            createDRAFTBOX(db);
            createCollectionArticleInfoTable(db);
            CopywritingTable.create(db);
            createStartImage(db);
            createTableIncrementLoadInfo(db);
            createDiagnosisArticleInfoTable(db);
            createTableForDoctorContacts(db);
            createTaleForDoctorWorkGroups(db);
            createTableMingyi(db);
            createTableNotice(db);
            createTableForContacts(db);
            createTaleForIMGroups(db);
            createCollectionArticleTables(db);
        }

        /**
         * 创建联系人请求添加好友表
         *
         * @param db
         */
        private void createRequestAddBuddy(SQLiteDatabase db) {

            // Column names here differ from the contacts table (requestname, request_id, picurl).
            // Rows must be read with RequestAddBuddyColumn, not ContactsColumn.
            final String CREATE_CONTACTS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLES_REQUST_ADD_BUDDY +
                    " ("
                    + RequestAddBuddyColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + RequestAddBuddyColumn.CONTACT_ID + " TEXT, "
                    + RequestAddBuddyColumn.TYPE + " INTEGER, "
                    + RequestAddBuddyColumn.USERNAME + " TEXT, "
                    + RequestAddBuddyColumn.HEADURL + " TEXT,"
                    + RequestAddBuddyColumn.PHONE + " TEXT, "
                    + RequestAddBuddyColumn.USERID + " TEXT, "
                    + RequestAddBuddyColumn.HOSPITALNAME + " TEXT, "
                    + RequestAddBuddyColumn.DEPARTMENTNAME + " TEXT, "
                    + RequestAddBuddyColumn.TITLENNAME + " TEXT, "
                    + RequestAddBuddyColumn.WORKTIME + " TEXT, "
                    + RequestAddBuddyColumn.GOODATFIELD + " TEXT, "
                    + RequestAddBuddyColumn.DOCTORNUM + " TEXT "
                    + ")";

            // Logs the full statement at verbose level, with the manager's class name as a prefix.
            LogUtil.v(AbstractSQLManager.TAG + ":" + CREATE_CONTACTS_TABLE);
            db.execSQL(CREATE_CONTACTS_TABLE);
        }

        /**
         * 好友信息表
         *
         * @param db
         */
        void createTableForContacts(SQLiteDatabase db) {

            // Fresh files get updateTime and deleteflag here directly. Older files gain the same
            // columns through the unguarded ALTERs in the steps for versions 1-7 and 8-9.
            final String CREATE_CONTACTS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLES_NAME_CONTACT +
                    " ("
                    + ContactsColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + ContactsColumn.CONTACT_ID + " TEXT, "
                    + ContactsColumn.TYPE + " INTEGER, "
                    + ContactsColumn.USERNAME + " TEXT, "
                    + ContactsColumn.SUBACCOUNT + " TEXT, "
                    + ContactsColumn.TOKEN + " TEXT, "
                    + ContactsColumn.SUBTOKEN + " TEXT, "
                    + ContactsColumn.HEADURL + " TEXT, "
                    + ContactsColumn.PHONE + " TEXT, "
                    + ContactsColumn.DOCTORID + " TEXT, "
                    + ContactsColumn.HOSPITALNAME + " TEXT, "
                    + ContactsColumn.DEPARTMENTNAME + " TEXT, "
                    + ContactsColumn.TITLENNAME + " TEXT, "
                    + ContactsColumn.WORKTIME + " TEXT, "
                    + ContactsColumn.GOODATFIELD + " TEXT, "
                    + ContactsColumn.DOCTORNUM + " TEXT, "
                    + ContactsColumn.USERID + " TEXT,  "
                    + ContactsColumn.UPDATETIME + " INTEGER,  "
                    + ContactsColumn.GROUP_DELETEFLAG + " TEXT,  "
                    + ContactsColumn.GROUP_HEAD_IMG_FLAG + " INTEGER  "
                    + ")";

            LogUtil.v(AbstractSQLManager.TAG + ":" + CREATE_CONTACTS_TABLE);
            db.execSQL(CREATE_CONTACTS_TABLE);
        }

        /**
         * 好友信息表
         *
         * @param db
         */
        void createTableForDoctorContacts(SQLiteDatabase db) {

            // Same column list as the contacts table, stored in doctorContacts. Fresh installs and
            // the upgrade step for versions 18 to 20 create it with headImgFlag included.
            final String CREATE_CONTACTS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLES_NAME_DOCTOR_CONTACT +
                    " ("
                    + ContactsColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + ContactsColumn.CONTACT_ID + " TEXT, "
                    + ContactsColumn.TYPE + " INTEGER, "
                    + ContactsColumn.USERNAME + " TEXT, "
                    + ContactsColumn.SUBACCOUNT + " TEXT, "
                    + ContactsColumn.TOKEN + " TEXT, "
                    + ContactsColumn.SUBTOKEN + " TEXT, "
                    + ContactsColumn.HEADURL + " TEXT, "
                    + ContactsColumn.PHONE + " TEXT, "
                    + ContactsColumn.DOCTORID + " TEXT, "
                    + ContactsColumn.HOSPITALNAME + " TEXT, "
                    + ContactsColumn.DEPARTMENTNAME + " TEXT, "
                    + ContactsColumn.TITLENNAME + " TEXT, "
                    + ContactsColumn.WORKTIME + " TEXT, "
                    + ContactsColumn.GOODATFIELD + " TEXT, "
                    + ContactsColumn.DOCTORNUM + " TEXT, "
                    + ContactsColumn.USERID + " TEXT,  "
                    + ContactsColumn.UPDATETIME + " INTEGER,  "
                    + ContactsColumn.GROUP_DELETEFLAG + " TEXT,  "
                    + ContactsColumn.GROUP_HEAD_IMG_FLAG + " INTEGER  "
                    + ")";

            LogUtil.v(AbstractSQLManager.TAG + ":" + CREATE_CONTACTS_TABLE);
            db.execSQL(CREATE_CONTACTS_TABLE);
        }

        /**
         * 聊天消息表
         *
         * @param db
         */
        void createTableForIMessage(SQLiteDatabase db) {
            // msgid is UNIQUE ON CONFLICT ABORT, so inserting a second row with the same msgid
            // fails that statement with a constraint error and leaves the first row intact. sid
            // holds the ID of the owning im_thread row, which the triggers use to keep that
            // thread's summary current.
            final String CREATE_TABLE_FOR_IMESSAGE = "CREATE TABLE IF NOT EXISTS " + TABLES_NAME_IM_MESSAGE +
                    " ("
                    + IMessageColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + IMessageColumn.MESSAGE_ID + " TEXT UNIQUE ON CONFLICT ABORT, "
                    + IMessageColumn.OWN_THREAD_ID + " INTEGER, "
                    + IMessageColumn.CREATE_DATE + " TEXT, "
                    + IMessageColumn.RECEIVE_DATE + " TEXT, "
                    + IMessageColumn.sender + " TEXT, "      /* 发信人消息 */
                    + IMessageColumn.BODY + " TEXT, "
                    + IMessageColumn.USER_DATA + " TEXT, "
                    + IMessageColumn.FILE_URL + " TEXT, "
                    + IMessageColumn.FILE_PATH + " TEXT, "
                    + IMessageColumn.BOX_TYPE + " INTEGER DEFAULT 0, "
                    + IMessageColumn.SEND_STATUS + " INTEGER DEFAULT 0, "
                    + IMessageColumn.MESSAGE_TYPE + " INTEGER DEFAULT 0, "
                    + IMessageColumn.READ_STATUS + "  INTEGER DEFAULT 0, "
                    + IMessageColumn.DURATION + "  INTEGER DEFAULT 0, "
                    + IMessageColumn.DOCTORID + " TEXT "
                    + ")";
            LogUtil.v(AbstractSQLManager.TAG + ":" + CREATE_TABLE_FOR_IMESSAGE);
            db.execSQL(CREATE_TABLE_FOR_IMESSAGE);
        }

        /**
         * 聊天会话
         *
         * @param db
         */
        void createTableForISession(SQLiteDatabase db) {
            // Apart from identity fields, the summary columns (SumCount, unreadCount, text,
            // dateTime, boxType, sendStatus, type) are rewritten by the triggers on im_message and
            // system_notice. A thread row must exist before rows that point at it are inserted, or
            // the insert triggers update nothing. contactid is NOT NULL, so an insert without it
            // fails.
            final String CREATE_TABLE_FOR_IMESSAGE = "CREATE TABLE IF NOT EXISTS " + TABLES_NAME_IM_SESSION +
                    " ("
                    + IThreadColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + IThreadColumn.THREAD_ID + " INTEGER, "
                    + IThreadColumn.CONTACT_ID + " TEXT NOT NULL, "
                    + IThreadColumn.UNREAD_COUNT + "  INTEGER, "
                    + IThreadColumn.SNIPPET + "  TEXT, "
                    + IThreadColumn.DATE + "  TEXT, "
                    + IThreadColumn.BOX_TYPE + " INTEGER DEFAULT 0, "
                    + IThreadColumn.SEND_STATUS + " INTEGER DEFAULT 0, "
                    + IThreadColumn.MESSAGE_TYPE + " INTEGER DEFAULT 0, "
                    + IThreadColumn.MESSAGE_COUNT + " INTEGER DEFAULT 0, "
                    + IThreadColumn.DOCTORID + "  TEXT "
                    + ")";
            LogUtil.v(AbstractSQLManager.TAG + ":" + CREATE_TABLE_FOR_IMESSAGE);
            db.execSQL(CREATE_TABLE_FOR_IMESSAGE);
        }

        /**
         * 群组表
         *
         * @param db
         */
        void createTaleForIMGroups(SQLiteDatabase db) {
            // Created only on fresh installs. The upgrade step for versions 18 to 20 drops this
            // table from older files.
            final String CREATE_TABEL_FOR_IM_GROUPS = "CREATE TABLE IF NOT EXISTS " + TABLES_NAME_GROUPS +
                    " ("
                    + GroupColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + GroupColumn.GROUP_ID + " TEXT , "
                    + GroupColumn.GROUP_NAME + " TEXT, "
                    + GroupColumn.GROUP_OWNER + " TEXT, "
                    + GroupColumn.GROUP_DECLARED + "  TEXT, "
                    + GroupColumn.GROUP_TYPE + " INTEGER DEFAULT 0, "
                    + GroupColumn.GROUP_PERMISSION + " INTEGER DEFAULT 0, "
                    + GroupColumn.GROUP_MEMBER_COUNTS + " INTEGER DEFAULT 0, "
                    + GroupColumn.GROUP_JOINED + " INTEGER DEFAULT 0, "
                    + GroupColumn.GROUP_DATE_CREATED + "  TEXT, "
                    + GroupColumn.GROUP_PATIENTSID + "  TEXT, "
                    + GroupColumn.GROUP_DELETEFLAG + "  TEXT,"
                    + GroupColumn.GROUP_DEPARTMENT + "  TEXT,"
                    + GroupColumn.GROUPID_SER + "  TEXT,"
                    + GroupColumn.GROUPID_HOSPITALNAME + "  TEXT,"
                    + GroupColumn.GROUP_CHATTING + "  TEXT, "
                    + GroupColumn.GROUPSCHATID + "  TEXT"
                    + ")";
            LogUtil.v(AbstractSQLManager.TAG + ":" + CREATE_TABEL_FOR_IM_GROUPS);
            db.execSQL(CREATE_TABEL_FOR_IM_GROUPS);
        }

        /**
         * 医生工作群组表
         *
         * @param db
         */
        void createTaleForDoctorWorkGroups(SQLiteDatabase db) {
            // Same columns as the groups table plus rlGroupIdOld and headImgFlag.
            final String CREATE_TABEL_FOR_IM_GROUPS = "CREATE TABLE IF NOT EXISTS " + TABLES_NAME_DOCTOR_WORK_GROUPS +
                    " ("
                    + GroupColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + GroupColumn.GROUP_ID + " TEXT , "
                    + GroupColumn.GROUP_NAME + " TEXT, "
                    + GroupColumn.GROUP_OWNER + " TEXT, "
                    + GroupColumn.GROUP_DECLARED + "  TEXT, "
                    + GroupColumn.GROUP_TYPE + " INTEGER DEFAULT 0, "
                    + GroupColumn.GROUP_PERMISSION + " INTEGER DEFAULT 0, "
                    + GroupColumn.GROUP_MEMBER_COUNTS + " INTEGER DEFAULT 0, "
                    + GroupColumn.GROUP_JOINED + " INTEGER DEFAULT 0, "
                    + GroupColumn.GROUP_DATE_CREATED + "  TEXT, "
                    + GroupColumn.GROUP_PATIENTSID + "  TEXT, "
                    + GroupColumn.GROUP_DELETEFLAG + "  TEXT,"
                    + GroupColumn.GROUP_DEPARTMENT + "  TEXT,"
                    + GroupColumn.GROUPID_SER + "  TEXT,"
                    + GroupColumn.GROUPID_HOSPITALNAME + "  TEXT,"
                    + GroupColumn.GROUP_CHATTING + "  TEXT, "
                    + GroupColumn.GROUPSCHATID + "  TEXT,"
                    + GroupColumn.RLGROUPIDOLD + "  TEXT, "
                    + GroupColumn.GROUP_HEAD_IMG_FLAG + "  INTEGER"
                    + ")";
            LogUtil.v(AbstractSQLManager.TAG + ":" + CREATE_TABEL_FOR_IM_GROUPS);
            db.execSQL(CREATE_TABEL_FOR_IM_GROUPS);
        }

        /**
         * 群成员表
         *
         * @param db
         */
        void createTableGroupMembers(SQLiteDatabase db) {
            // userId is the last column here. Older files gain it through the ALTER in the 18-20
            // step.
            final String CREATE_TABEL_FOR_GROUP_MEMBERS = "CREATE TABLE IF NOT EXISTS " + TABLES_NAME_GROUP_MEMBERS +
                    " ("
                    + GroupMembersColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + GroupMembersColumn.OWN_GROUP_ID + " TEXT, "
                    + GroupMembersColumn.BIRTH + " TEXT, "
                    + GroupMembersColumn.MAIL + " TEXT, "
                    + GroupMembersColumn.REMARK + " TEXT, "
                    + GroupMembersColumn.TEL + " TEXT, "
                    + GroupMembersColumn.SIGN + " TEXT, "
                    + GroupMembersColumn.ISBAN + "  INTEGER DEFAULT 0, "
                    + GroupMembersColumn.RULE + "  INTEGER DEFAULT 0, "
                    + GroupMembersColumn.SEX + "  INTEGER DEFAULT 0, "
                    + GroupMembersColumn.VOIPACCOUNT + " TEXT, "
                    + GroupMembersColumn.DOCTORNAME + " TEXT, "
                    + GroupMembersColumn.DOCTORID + " TEXT, "
                    + GroupMembersColumn.HEADIMAGE + " TEXT, "
                    + GroupMembersColumn.USERID + " TEXT "
                    + ")";
            LogUtil.v(AbstractSQLManager.TAG + ":" + CREATE_TABEL_FOR_GROUP_MEMBERS);
            db.execSQL(CREATE_TABEL_FOR_GROUP_MEMBERS);

        }

        /**
         * 联系人通知消息表
         *
         * @param db
         */
        void createTableSystemNotice(SQLiteDatabase db) {
            // notice_id is unique with ABORT on conflict, like msgid in im_message. sid points at
            // the owning im_thread row, so notices and chat messages can feed the same thread
            // summary.
            final String CREATE_TABLES_SYSTEM_NOTICE = "CREATE TABLE IF NOT EXISTS " + TABLES_NAME_SYSTEM_NOTICE +
                    " ("
                    + SystemNoticeColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + SystemNoticeColumn.NOTICE_ID + " TEXT UNIQUE ON CONFLICT ABORT, "
                    + SystemNoticeColumn.OWN_THREAD_ID + " INTEGER, "
                    + SystemNoticeColumn.ADMIN + " TEXT, "
                    + SystemNoticeColumn.NOTICE_VERIFYMSG + " TEXT, "
                    + SystemNoticeColumn.NOTICE_GROUPID + " TEXT, "
                    + SystemNoticeColumn.NOTICE_OPERATION_STATE + "  INTEGER, "
                    + SystemNoticeColumn.NOTICE_READ_STATUS + "  INTEGER, "
                    + SystemNoticeColumn.NOTICE_TYPE + "  INTEGER, "
                    + SystemNoticeColumn.NOTICE_DATECREATED + " TEXT, "
                    + SystemNoticeColumn.NOTICE_WHO + " TEXT "
                    + ")";
            LogUtil.v(AbstractSQLManager.TAG + ":" + CREATE_TABLES_SYSTEM_NOTICE);
            db.execSQL(CREATE_TABLES_SYSTEM_NOTICE);
        }


        /**
         * 当删除一条会话的时候，同时删除数据中该会话所有的消息
         *
         * @param db
         */
        void createTriggerForIMessage(SQLiteDatabase db) {

            // Deletes a thread once its last message is gone. For example, if thread 5 holds two
            // messages, deleting one leaves 5 in the SELECT sid list and the thread stays;
            // deleting the second removes the thread. Removing the thread then fires the
            // thread-delete triggers below, which also delete any system_notice rows with that
            // sid.
            final String TRIGGER_THREAD_UPDATE_FOR_DELETE = "CREATE TRIGGER IF NOT EXISTS delete_obsolete_threads_im" +
                    " AFTER DELETE ON " + TABLES_NAME_IM_MESSAGE +
                    " BEGIN " +
                    "   DELETE FROM " + TABLES_NAME_IM_SESSION +
                    " WHERE id = old.sid AND id NOT IN" +
                    " ( SELECT sid FROM " + TABLES_NAME_IM_MESSAGE + ");" +
                    " END;";
            LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), TRIGGER_THREAD_UPDATE_FOR_DELETE);
            db.execSQL(TRIGGER_THREAD_UPDATE_FOR_DELETE);

            // Recomputes the thread summary after a message is deleted. SumCount counts the
            // thread's remaining messages whose box_type is not 3. unreadCount counts rows with
            // isRead 0 and box_type 1. text, dateTime, boxType, sendStatus and type come from the
            // newest remaining row by createdTime, and become NULL when none is left. createdTime
            // is TEXT, so the order is by string: "900" sorts after "1000".
            final String TRIGGER_THREAD_UPDATE_FOR_DELETE_MESSAGE = "CREATE TRIGGER IF NOT EXISTS im_update_thread_on_delete" +
                    " AFTER DELETE ON " + TABLES_NAME_IM_MESSAGE +
                    " BEGIN " +
                    "  UPDATE " + TABLES_NAME_IM_SESSION + " SET " + IThreadColumn.MESSAGE_COUNT + " = (SELECT COUNT(im_message.id) FROM "
                    + TABLES_NAME_IM_MESSAGE + " LEFT JOIN im_thread ON im_thread.id = sid" +
                    " WHERE sid = old.sid AND im_message."
                    + IMessageColumn.BOX_TYPE + " != 3"
                    + " )" +
                    "   WHERE im_thread.id = old.sid;" +
                    "   UPDATE " + TABLES_NAME_IM_SESSION + " SET " + IThreadColumn.UNREAD_COUNT + " =(SELECT COUNT(*) FROM "
                    + TABLES_NAME_IM_MESSAGE + " WHERE " + IMessageColumn.READ_STATUS + " = 0 AND " +
                    IMessageColumn.BOX_TYPE + " = 1 AND " + IMessageColumn.OWN_THREAD_ID + " = old.sid)" +
                    "  WHERE im_thread.id = old.sid;" +
                    "   UPDATE " + TABLES_NAME_IM_SESSION + " SET " + IThreadColumn.SNIPPET + " = (SELECT " + IMessageColumn.BODY
                    + " FROM" +
                    " (SELECT " + IMessageColumn.RECEIVE_DATE + ", " + IMessageColumn.BODY + " AS " + IThreadColumn.SNIPPET + ", " + IMessageColumn.OWN_THREAD_ID
                    + " FROM " + TABLES_NAME_IM_MESSAGE + ")" +
                    "    WHERE " + IMessageColumn.OWN_THREAD_ID + " = old.sid ORDER BY " + IMessageColumn.RECEIVE_DATE + " DESC LIMIT 1)" +
                    "   WHERE im_thread.id = old.sid;" +
                    "   UPDATE " + TABLES_NAME_IM_SESSION + " SET " + IThreadColumn.DATE + " = " +
                    "   (SELECT " + IMessageColumn.RECEIVE_DATE + " FROM" +
                    " (SELECT " + IMessageColumn.RECEIVE_DATE + ", " + IMessageColumn.OWN_THREAD_ID
                    + " FROM " + TABLES_NAME_IM_MESSAGE + ")" +
                    "    WHERE " + IMessageColumn.OWN_THREAD_ID + " = old.sid ORDER BY " + IMessageColumn.RECEIVE_DATE + " DESC LIMIT 1)" +
                    "   WHERE im_thread.id = old.sid;" +

                    "   UPDATE " + TABLES_NAME_IM_SESSION + " SET " + IThreadColumn.BOX_TYPE + " = " +
                    "(SELECT " + IMessageColumn.BOX_TYPE + " FROM" +
                    " (SELECT " + IMessageColumn.RECEIVE_DATE + ", " + IMessageColumn.BOX_TYPE + ", " + IMessageColumn.OWN_THREAD_ID
                    + " FROM " + TABLES_NAME_IM_MESSAGE + ")" +
                    "    WHERE " + IMessageColumn.OWN_THREAD_ID + " = old.sid ORDER BY " + IMessageColumn.RECEIVE_DATE + " DESC LIMIT 1)" +
                    "   WHERE im_thread.id = old.sid;" +
                    "   UPDATE " + TABLES_NAME_IM_SESSION + " SET " + IThreadColumn.SEND_STATUS + " = " +
                    "(SELECT " + IMessageColumn.SEND_STATUS + " FROM" +
                    " (SELECT " + IMessageColumn.RECEIVE_DATE + ", " + IMessageColumn.SEND_STATUS + ", " + IMessageColumn.OWN_THREAD_ID
                    + " FROM " + TABLES_NAME_IM_MESSAGE + ")" +
                    "    WHERE " + IMessageColumn.OWN_THREAD_ID + " = old.sid ORDER BY " + IMessageColumn.RECEIVE_DATE + " DESC LIMIT 1)" +
                    "   WHERE im_thread.id = old.sid;" +
                    "   UPDATE " + TABLES_NAME_IM_SESSION + " SET " + IThreadColumn.MESSAGE_TYPE + " = " +
                    "(SELECT " + IMessageColumn.MESSAGE_TYPE + " FROM" +
                    " (SELECT " + IMessageColumn.RECEIVE_DATE + ", " + IMessageColumn.MESSAGE_TYPE + ", " + IMessageColumn.OWN_THREAD_ID
                    + " FROM " + TABLES_NAME_IM_MESSAGE + ")" +
                    "    WHERE " + IMessageColumn.OWN_THREAD_ID + " = old.sid ORDER BY " + IMessageColumn.RECEIVE_DATE + " DESC LIMIT 1)" +
                    "   WHERE im_thread.id = old.sid;" +
                    "   END;";
            LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), TRIGGER_THREAD_UPDATE_FOR_DELETE_MESSAGE);
            db.execSQL(TRIGGER_THREAD_UPDATE_FOR_DELETE_MESSAGE);

            // For an insert, the new row's date, body, box, state and msgType are copied straight
            // into the thread. The most recently inserted message wins even if its createdTime is
            // older. The counts are then recomputed. For example, an incoming row with box_type 1
            // and isRead 0, added to thread 7 which already holds two counted messages, sets
            // SumCount to 3 and raises unreadCount by one.
            final String TRIGGER_THREAD_UPDATE_FOR_INSERT_MESSAGE = "CREATE TRIGGER IF NOT EXISTS im_update_thread_on_insert" +
                    " AFTER INSERT ON " + TABLES_NAME_IM_MESSAGE +
                    " BEGIN " +

                    " UPDATE " + TABLES_NAME_IM_SESSION + " SET " + IThreadColumn.DATE + " = new." + IMessageColumn.RECEIVE_DATE +
                    "," + IThreadColumn.SNIPPET + " = new." + IMessageColumn.BODY + ", "
                    + IThreadColumn.BOX_TYPE + "=new." + IMessageColumn.BOX_TYPE + ","
                    + IThreadColumn.SEND_STATUS + "=new." + IMessageColumn.SEND_STATUS + ","
                    + IThreadColumn.MESSAGE_TYPE + "=new." + IMessageColumn.MESSAGE_TYPE
                    + " WHERE im_thread.id = new." + IMessageColumn.OWN_THREAD_ID + ";"
                    + " UPDATE " + TABLES_NAME_IM_SESSION + " SET " + IThreadColumn.MESSAGE_COUNT + " = (SELECT COUNT(im_message.id) FROM "
                    + TABLES_NAME_IM_MESSAGE + " LEFT JOIN im_thread ON im_thread.id = sid" +
                    " WHERE sid = new." + IMessageColumn.OWN_THREAD_ID + " AND im_message."
                    + IMessageColumn.BOX_TYPE + " != 3"
                    + " )" +
                    "   WHERE im_thread.id = new." + IMessageColumn.OWN_THREAD_ID + ";" +
                    "   UPDATE " + TABLES_NAME_IM_SESSION + " SET " + IThreadColumn.UNREAD_COUNT + " =(SELECT COUNT(*) FROM "
                    + TABLES_NAME_IM_MESSAGE + " WHERE " + IMessageColumn.READ_STATUS + " = 0 AND " +
                    IMessageColumn.BOX_TYPE + " = 1 AND " + IMessageColumn.OWN_THREAD_ID + " = new." + IMessageColumn.OWN_THREAD_ID + ")" +
                    "  WHERE im_thread.id = new." + IMessageColumn.OWN_THREAD_ID + ";"
                    + "  END;";
            LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), TRIGGER_THREAD_UPDATE_FOR_INSERT_MESSAGE);
            db.execSQL(TRIGGER_THREAD_UPDATE_FOR_INSERT_MESSAGE);


            // Fires only when isRead is assigned. It recounts unread rows for the thread, using
            // the same isRead 0 and box_type 1 rule as the insert trigger.
            final String TRIGGER_THREAD_UPDATE_FOR_IS_READ = "CREATE TRIGGER IF NOT EXISTS im_update_thread_read_on_update" +
                    " AFTER  UPDATE OF " + IMessageColumn.READ_STATUS + "  ON " + TABLES_NAME_IM_MESSAGE +
                    " BEGIN " +
                    "  UPDATE " + TABLES_NAME_IM_SESSION + " SET " + IThreadColumn.UNREAD_COUNT + " =(SELECT COUNT(*) FROM " + TABLES_NAME_IM_MESSAGE
                    + " WHERE " + IMessageColumn.READ_STATUS + " = 0 AND " +
                    IMessageColumn.BOX_TYPE + " = 1 AND " + IMessageColumn.OWN_THREAD_ID + " = old." + IMessageColumn.OWN_THREAD_ID + ")" +
                    "  WHERE im_thread.id = old." + IMessageColumn.OWN_THREAD_ID + ";"
                    + " END;";
            LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), TRIGGER_THREAD_UPDATE_FOR_IS_READ);
            db.execSQL(TRIGGER_THREAD_UPDATE_FOR_IS_READ);


            // Fires on any update of a message, including an isRead change, which also triggers
            // the read trigger above. It refreshes dateTime, text, boxType and sendStatus from the
            // newest row by createdTime. It leaves type and both counts as they were.
            final String TRIGGER_THREAD_UPDATE_FOR_UPDATE = "CREATE TRIGGER IF NOT EXISTS im_update_thread_on_update" +
                    " AFTER  UPDATE ON " + TABLES_NAME_IM_MESSAGE +
                    " BEGIN " +

                    "  UPDATE " + TABLES_NAME_IM_SESSION + " SET " + IThreadColumn.DATE + " = " +
                    "(SELECT " + IMessageColumn.RECEIVE_DATE + " FROM"
                    +
                    " (SELECT " + IMessageColumn.RECEIVE_DATE + ", " + IMessageColumn.OWN_THREAD_ID
                    + " FROM " + TABLES_NAME_IM_MESSAGE + ")" +
                    " WHERE " + IMessageColumn.OWN_THREAD_ID + " = old.sid ORDER BY " + IMessageColumn.RECEIVE_DATE + " DESC LIMIT 1)" +
                    "   WHERE im_thread.id = old.sid;" +
                    "   UPDATE " + TABLES_NAME_IM_SESSION + " SET " + IThreadColumn.SNIPPET + " = " +
                    "(SELECT " + IMessageColumn.BODY + " FROM" +
                    " (SELECT " + IMessageColumn.RECEIVE_DATE + ", " + IMessageColumn.BODY + " AS " + IThreadColumn.SNIPPET + ", " + IMessageColumn.OWN_THREAD_ID
                    + " FROM " + TABLES_NAME_IM_MESSAGE + ")" +
                    " WHERE " + IMessageColumn.OWN_THREAD_ID + " = old.sid ORDER BY " + IMessageColumn.RECEIVE_DATE + " DESC LIMIT 1)" +
                    "   WHERE im_thread.id = old.sid;" +

                    "   UPDATE " + TABLES_NAME_IM_SESSION + " SET " + IThreadColumn.BOX_TYPE + " = " +
                    "(SELECT " + IMessageColumn.BOX_TYPE + " FROM" +
                    " (SELECT " + IMessageColumn.RECEIVE_DATE + ", " + IMessageColumn.BOX_TYPE + ", " + IMessageColumn.OWN_THREAD_ID
                    + " FROM " + TABLES_NAME_IM_MESSAGE + ")" +
                    " WHERE " + IMessageColumn.OWN_THREAD_ID + " = old.sid ORDER BY " + IMessageColumn.RECEIVE_DATE + " DESC LIMIT 1)" +
                    "   WHERE im_thread.id = old.sid;" +
                    "   UPDATE " + TABLES_NAME_IM_SESSION + " SET " + IThreadColumn.SEND_STATUS + " = " +
                    "(SELECT " + IMessageColumn.SEND_STATUS + " FROM" +
                    " (SELECT " + IMessageColumn.RECEIVE_DATE + ", " + IMessageColumn.SEND_STATUS + ", " + IMessageColumn.OWN_THREAD_ID
                    + " FROM " + TABLES_NAME_IM_MESSAGE + ")" +
                    " WHERE " + IMessageColumn.OWN_THREAD_ID + " = old.sid ORDER BY " + IMessageColumn.RECEIVE_DATE + " DESC LIMIT 1)" +
                    "   WHERE im_thread.id = old.sid;" +
                    "   END;";
            LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), TRIGGER_THREAD_UPDATE_FOR_UPDATE);
            db.execSQL(TRIGGER_THREAD_UPDATE_FOR_UPDATE);


            // Cascades a thread deletion to its messages. Each deleted message fires the
            // message-delete triggers, whose UPDATE and DELETE on the already-removed thread match
            // no row.
            final String TRIGGER_THREADS_DELETE = "CREATE TRIGGER IF NOT EXISTS thread_update_im_on_delete" +
                    " AFTER DELETE ON " + TABLES_NAME_IM_SESSION +
                    " BEGIN " +
                    "DELETE FROM " + TABLES_NAME_IM_MESSAGE
                    + " WHERE " + IMessageColumn.OWN_THREAD_ID + " = old.ID" + ";" +
                    "END;";
            LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), TRIGGER_THREADS_DELETE);
            db.execSQL(TRIGGER_THREADS_DELETE);


        }

        /**
         * 产生新通知消息的时候，更新im_threads数据数据
         *
         * @param db
         */
        void createTriggerForSystemNotice(SQLiteDatabase db) {

            // Mirrors the message-delete trigger for notices, with three differences: every notice
            // in the thread counts toward SumCount, there is no box filter on unread, and the
            // snippet is the newest notice's declared text by dateCreated. boxType, sendStatus and
            // type are then fixed to the SDK's RECEIVE and SUCCESS ordinals and to 1000. Those
            // ordinals are written into the trigger text when it is first created. Because of IF
            // NOT EXISTS, a later change in the enum order does not reach existing files.
            final String TRIGGER_THREAD_UPDATE_FOR_DELETE_MESSAGE =
                    "CREATE TRIGGER IF NOT EXISTS system_update_thread_on_delete" +
                            " AFTER DELETE ON " + TABLES_NAME_SYSTEM_NOTICE +
                            " BEGIN " +
                            "  UPDATE " + TABLES_NAME_IM_SESSION + " SET " + IThreadColumn.MESSAGE_COUNT + " " +
                            "= (SELECT COUNT(" + TABLES_NAME_SYSTEM_NOTICE + ".id) FROM " + TABLES_NAME_SYSTEM_NOTICE
                            + " LEFT JOIN im_thread ON im_thread.id = sid" +
                            " WHERE sid = old.sid)" +
                            "  WHERE im_thread.id = old.sid;" +
                            "   UPDATE " + TABLES_NAME_IM_SESSION + " SET " + IThreadColumn.UNREAD_COUNT + " =(SELECT COUNT(*) FROM " + TABLES_NAME_SYSTEM_NOTICE
                            + " WHERE " + SystemNoticeColumn.NOTICE_READ_STATUS + " = 0 AND " + SystemNoticeColumn.OWN_THREAD_ID + " = old.sid)" +
                            "  WHERE im_thread.id = old.sid;" +
                            "   UPDATE " + TABLES_NAME_IM_SESSION + " SET " + IThreadColumn.SNIPPET + " = (SELECT " + IThreadColumn.SNIPPET
                            + " FROM" +
                            " (SELECT " + SystemNoticeColumn.NOTICE_DATECREATED + ", " + SystemNoticeColumn.NOTICE_VERIFYMSG + " AS " + IThreadColumn.SNIPPET + ", " + SystemNoticeColumn.OWN_THREAD_ID
                            + " FROM " + TABLES_NAME_SYSTEM_NOTICE + ")" +
                            "    WHERE " + SystemNoticeColumn.OWN_THREAD_ID + " = old.sid ORDER BY " + SystemNoticeColumn.NOTICE_DATECREATED + " DESC LIMIT 1)" +
                            "   WHERE im_thread.id = old.sid;" +
                            "   UPDATE " + TABLES_NAME_IM_SESSION + " SET " + IThreadColumn.DATE + " = " +
                            "   (SELECT " + SystemNoticeColumn.NOTICE_DATECREATED + " FROM" +
                            " (SELECT " + SystemNoticeColumn.NOTICE_DATECREATED + ", " + SystemNoticeColumn.OWN_THREAD_ID
                            + " FROM " + TABLES_NAME_SYSTEM_NOTICE + ")" +
                            "    WHERE " + SystemNoticeColumn.OWN_THREAD_ID + " = old.sid ORDER BY " + SystemNoticeColumn.NOTICE_DATECREATED + " DESC LIMIT 1)" +
                            "   WHERE im_thread.id = old.sid;" +

                            "   UPDATE " + TABLES_NAME_IM_SESSION + " SET " + IThreadColumn.BOX_TYPE + " = " + ECMessage.Direction.RECEIVE.ordinal() + " WHERE im_thread.id = old.sid;" +
                            " UPDATE " + TABLES_NAME_IM_SESSION + " SET " + IThreadColumn.SEND_STATUS + " = " + ECMessage.MessageStatus.SUCCESS.ordinal() + " WHERE im_thread.id = old.sid;" +
                            "   UPDATE " + TABLES_NAME_IM_SESSION + " SET " + IThreadColumn.MESSAGE_TYPE + " = 1000 WHERE im_thread.id = old.sid;" +
                            "   END;";
            LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), TRIGGER_THREAD_UPDATE_FOR_DELETE_MESSAGE);
            db.execSQL(TRIGGER_THREAD_UPDATE_FOR_DELETE_MESSAGE);

            // IMessageColumn.OWN_THREAD_ID and SystemNoticeColumn.OWN_THREAD_ID are both "sid", so
            // mixing them here addresses the same column. As with messages, the inserted notice
            // overwrites the thread's date and snippet regardless of its dateCreated, and both
            // counts are then recomputed.
            final String TRIGGER_THREAD_UPDATE_FOR_INSERT_MESSAGE = "CREATE TRIGGER IF NOT EXISTS system_update_thread_on_insert" +
                    " AFTER INSERT ON " + TABLES_NAME_SYSTEM_NOTICE +
                    " BEGIN " +

                    " UPDATE " + TABLES_NAME_IM_SESSION + " SET " + IThreadColumn.DATE + " = new." + SystemNoticeColumn.NOTICE_DATECREATED +
                    "," + IThreadColumn.SNIPPET + " = new." + SystemNoticeColumn.NOTICE_VERIFYMSG + ","
                    + IThreadColumn.BOX_TYPE + "=" + ECMessage.Direction.RECEIVE.ordinal() + ","
                    + IThreadColumn.SEND_STATUS + "=" + ECMessage.MessageStatus.SUCCESS.ordinal() + ","
                    + IThreadColumn.MESSAGE_TYPE + "=1000"

                    + " WHERE im_thread.id = new." + IMessageColumn.OWN_THREAD_ID + ";"
                    + " UPDATE " + TABLES_NAME_IM_SESSION + " SET " + IThreadColumn.MESSAGE_COUNT + " = (SELECT COUNT(" + TABLES_NAME_SYSTEM_NOTICE + ".id) FROM "
                    + TABLES_NAME_SYSTEM_NOTICE + " LEFT JOIN im_thread ON im_thread.id = sid" +
                    " WHERE sid = new." + IMessageColumn.OWN_THREAD_ID + "  )" +
                    "   WHERE im_thread.id = new." + IMessageColumn.OWN_THREAD_ID + ";" +
                    "   UPDATE " + TABLES_NAME_IM_SESSION + " SET " + IThreadColumn.UNREAD_COUNT + " =(SELECT COUNT(*) FROM "
                    + TABLES_NAME_SYSTEM_NOTICE + " WHERE " + SystemNoticeColumn.NOTICE_READ_STATUS + " = 0 " + " AND " + SystemNoticeColumn.OWN_THREAD_ID + " = new." + SystemNoticeColumn.OWN_THREAD_ID + ")" +
                    "  WHERE im_thread.id = new." + SystemNoticeColumn.OWN_THREAD_ID + ";"
                    + "  END;";

            LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), TRIGGER_THREAD_UPDATE_FOR_INSERT_MESSAGE);
            db.execSQL(TRIGGER_THREAD_UPDATE_FOR_INSERT_MESSAGE);


            // Recounts unread notices for the thread when isRead is assigned. Every notice with
            // isRead 0 counts, with no box filter.
            final String TRIGGER_THREAD_UPDATE_FOR_IS_READ = "CREATE TRIGGER IF NOT EXISTS system_update_thread_read_on_update" +
                    " AFTER  UPDATE OF " + SystemNoticeColumn.NOTICE_READ_STATUS + "  ON " + TABLES_NAME_SYSTEM_NOTICE +
                    " BEGIN " +
                    "  UPDATE " + TABLES_NAME_IM_SESSION + " SET " + IThreadColumn.UNREAD_COUNT + " =(SELECT COUNT(*) FROM " + TABLES_NAME_SYSTEM_NOTICE
                    + " WHERE " + SystemNoticeColumn.NOTICE_READ_STATUS + " = 0 AND " + SystemNoticeColumn.OWN_THREAD_ID + " = old." + SystemNoticeColumn.OWN_THREAD_ID + ")" +
                    "  WHERE im_thread.id = old." + IMessageColumn.OWN_THREAD_ID + ";"
                    + " END;";
            LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), TRIGGER_THREAD_UPDATE_FOR_IS_READ);
            db.execSQL(TRIGGER_THREAD_UPDATE_FOR_IS_READ);


            // Refreshes dateTime and snippet from the newest notice by dateCreated, and resets
            // boxType and sendStatus to the fixed ordinals. type and the counts are left
            // unchanged.
            final String TRIGGER_THREAD_UPDATE_FOR_UPDATE = "CREATE TRIGGER IF NOT EXISTS system_update_thread_on_update" +
                    " AFTER  UPDATE ON " + TABLES_NAME_SYSTEM_NOTICE +
                    " BEGIN " +

                    "  UPDATE " + TABLES_NAME_IM_SESSION + " SET " + IThreadColumn.DATE + " = " +
                    "(SELECT " + SystemNoticeColumn.NOTICE_DATECREATED + " FROM"
                    +
                    " (SELECT " + SystemNoticeColumn.NOTICE_DATECREATED + ", " + SystemNoticeColumn.OWN_THREAD_ID
                    + " FROM " + TABLES_NAME_SYSTEM_NOTICE + ")" +
                    " WHERE " + SystemNoticeColumn.OWN_THREAD_ID + " = old.sid ORDER BY " + SystemNoticeColumn.NOTICE_DATECREATED + " DESC LIMIT 1)" +
                    "   WHERE im_thread.id = old.sid;" +
                    "   UPDATE " + TABLES_NAME_IM_SESSION + " SET " + IThreadColumn.SNIPPET + " = " +
                    "(SELECT " + IThreadColumn.SNIPPET + " FROM" +
                    " (SELECT " + SystemNoticeColumn.NOTICE_DATECREATED + ", " + SystemNoticeColumn.NOTICE_VERIFYMSG + " AS " + IThreadColumn.SNIPPET + ", " + SystemNoticeColumn.OWN_THREAD_ID
                    + " FROM " + TABLES_NAME_SYSTEM_NOTICE + ")" +
                    " WHERE " + SystemNoticeColumn.OWN_THREAD_ID + " = old.sid ORDER BY " + SystemNoticeColumn.NOTICE_DATECREATED + " DESC LIMIT 1)" +
                    "   WHERE im_thread.id = old.sid;" +
                    "   UPDATE " + TABLES_NAME_IM_SESSION + " SET " + IThreadColumn.BOX_TYPE + " = " + ECMessage.Direction.RECEIVE.ordinal() + " WHERE im_thread.id = old.sid;" +
                    " UPDATE " + TABLES_NAME_IM_SESSION + " SET " + IThreadColumn.SEND_STATUS + " = " + ECMessage.MessageStatus.SUCCESS.ordinal() + " WHERE im_thread.id = old.sid;" +
                    "   END;";
            LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), TRIGGER_THREAD_UPDATE_FOR_UPDATE);
            db.execSQL(TRIGGER_THREAD_UPDATE_FOR_UPDATE);


            // Second cascade on thread deletion. Together with thread_update_im_on_delete,
            // deleting one im_thread row removes both its messages and its notices.
            final String TRIGGER_THREADS_DELETE = "CREATE TRIGGER IF NOT EXISTS thread_update_system_on_delete" +
                    " AFTER DELETE ON " + TABLES_NAME_IM_SESSION +
                    " BEGIN " +
                    "DELETE FROM " + TABLES_NAME_SYSTEM_NOTICE
                    + " WHERE " + IMessageColumn.OWN_THREAD_ID + " = old.ID" + ";" +
                    "END;";
            LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), TRIGGER_THREADS_DELETE);
            db.execSQL(TRIGGER_THREADS_DELETE);
        }


        /**
         * Unlike the other builders this one is public static, and its table name is written
         * inline rather than taken from a constant. Only onCreate calls it, so the table exists
         * only in files created from scratch.
         */
        public static void createImgInfoTable(SQLiteDatabase db) {
            String sql = "CREATE TABLE IF NOT EXISTS imginfo ( "
                    + "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "msgSvrId TEXT, "
                    + "offset INTEGER, "
                    + "totalLen INTEGER, "
                    + "bigImgPath TEXT, "
                    + "thumbImgPath TEXT, "
                    + "createtime TEXT, "
                    + "msglocalid TEXT, "
                    + "status INTEGER, "
                    + "nettimes TEXT "
                    + ")";
            LogUtil.v(AbstractSQLManager.TAG + ":" + sql);
            db.execSQL(sql);
        }

        /**
         * 创建专栏栏目Lid的表
         *
         * @param db
         */
        private void createColumnId(SQLiteDatabase db) {
            // Table for column entries with sort, id and name fields. It is created on fresh
            // installs and by the 10-12 upgrade step.
            String sql = "CREATE TABLE IF NOT EXISTS " + COLUMNID + "(" + "id integer primary key autoincrement, cSort text, " + "cId text, cName text " + ")";
            LogUtil.v(AbstractSQLManager.TAG + ":" + sql);
            db.execSQL(sql);
        }

        /**
         * 创建首页banner的表
         *
         * @param db
         */
        private void createBenner(SQLiteDatabase db) {
            // relationId is part of the fresh layout. Older files that had benner without it gain
            // it through the guarded add in the 27-28 step.
            String sql = "CREATE TABLE IF NOT EXISTS " + BENNER + "(" +
                    "id integer primary key autoincrement, relationId text, name text, imageUrl text, " + "targetUrl text, jumpType text " + ")";
            LogUtil.v(AbstractSQLManager.TAG + ":" + sql);
            db.execSQL(sql);
        }

        /**
         * 创建首页文章表
         *
         * @param db
         */
        private void createHomepageArticleInfoTable(SQLiteDatabase db) {
            // Column names come from ArticleInfoSql through HomepageArticleInfoSql, so readers
            // must use those constants, for example articleUrl rather than url.
            final String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_HOMEPAGE_ARTICLE_INFO
                    + " ("
                    + HomepageArticleInfoSql.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + HomepageArticleInfoSql.ARTICLE_ID + " TEXT, "
                    + HomepageArticleInfoSql.ARTICLE_TITLE + " TEXT, "
                    + HomepageArticleInfoSql.ARTICLE_SUMMARY + " TEXT, "
                    + HomepageArticleInfoSql.ARTICLE_READCOUNT + " TEXT,"
                    + HomepageArticleInfoSql.ARTICLE_TYPE + " TEXT, "
                    + HomepageArticleInfoSql.ARTICLE_URL + " TEXT, "
                    + HomepageArticleInfoSql.ARTICLE_MODIFY_DATE + " TEXT, "
                    + HomepageArticleInfoSql.ARTICLE_PREVIEW_IMG + " TEXT "
                    + ")";

            LogUtil.v(AbstractSQLManager.TAG + ":" + sql);
            db.execSQL(sql);
        }

        /**
         * 创建用户收藏文章表
         *
         * @param db
         */
        private void createCollectionArticleInfoTable(SQLiteDatabase db) {
            // Adds userId, delete_flag and update_time to the shared article columns, so one table
            // can hold several users' saved articles.
            final String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_COLLECTION_ARTICLE_INFO
                    + " ("
                    + CollectionArticleInfoSql.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + CollectionArticleInfoSql.ARTICLE_ID + " TEXT, "
                    + CollectionArticleInfoSql.USER_ID + " TEXT, "
                    + CollectionArticleInfoSql.ARTICLE_TITLE + " TEXT, "
                    + CollectionArticleInfoSql.ARTICLE_SUMMARY + " TEXT, "
                    + CollectionArticleInfoSql.ARTICLE_READCOUNT + " TEXT,"
                    + CollectionArticleInfoSql.ARTICLE_TYPE + " TEXT, "
                    + CollectionArticleInfoSql.DELETE_FLAG + " INTEGER, "
                    + CollectionArticleInfoSql.ARTICLE_URL + " TEXT, "
                    + CollectionArticleInfoSql.UPDATE_TIME + " TEXT, "
                    + CollectionArticleInfoSql.ARTICLE_MODIFY_DATE + " TEXT, "
                    + CollectionArticleInfoSql.ARTICLE_PREVIEW_IMG + " TEXT "
                    + ")";

            LogUtil.v(AbstractSQLManager.TAG + ":" + sql);
            db.execSQL(sql);
        }

        /**
         * 创建癌症诊断表
         *
         * @param db
         */
        private void createDiagnosisSession(SQLiteDatabase db) {
            // Uses _id as its key. It already contains extra, orderNum, deleteFlag and updateTime,
            // which the 14-16 upgrade step adds to older files only when they are missing.
            String sql = "CREATE TABLE IF NOT EXISTS " + DIAGNOSIS_SESSION +
                    "(" +
                    "_id integer primary key autoincrement, " +
                    "columnId text, " +
                    "columnName text, " +
                    "show_type int, " +
                    "columnSort int, " +
                    "extra text, " +
                    "orderNum int, " +
                    "deleteFlag int, " +
                    "updateTime text" +
                    ")";
            LogUtil.v(AbstractSQLManager.TAG + ":" + sql);
            db.execSQL(sql);
        }

        /**
         * 创建癌症表
         *
         * @param db
         */
        private void createCancer(SQLiteDatabase db) {
            // Fresh files get this layout with an _id key. Upgraded files get the layout from
            // updateCancerTable instead, which has the same columns except _id.
            String sql = "CREATE TABLE IF NOT EXISTS " + CANCER + "(" +
                    "_id integer primary key autoincrement, " +
                    "id int, " +
                    "name text, " +
                    "ordernum int, " +
                    "deleteFlag int, " +
                    "updateTime text" +
                    ")";
            LogUtil.v(AbstractSQLManager.TAG + ":" + sql);
            db.execSQL(sql);
        }

        /**
         * ordertime is declared LONG, which SQLite maps to NUMERIC affinity. The log line comes
         * after execSQL, so it appears only when the table statement succeeds.
         */
        private void createTableNotice(SQLiteDatabase db) {
            StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NOTICE).append(" ( ");
            builder.append(AnnouncementInfoSql.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
            builder.append(AnnouncementInfoSql.PATIENTNAME).append(" TEXT, ");
            builder.append(AnnouncementInfoSql.DOCTORNAME).append(" TEXT, ");
            builder.append(AnnouncementInfoSql.APPOINTMENTTYPE).append(" TEXT, ");
            builder.append(AnnouncementInfoSql.CONTENT).append(" TEXT, ");
            builder.append(AnnouncementInfoSql.ORDERTIME).append(" LONG, ");
            builder.append(AnnouncementInfoSql.EXP1).append(" TEXT, ");
            builder.append(AnnouncementInfoSql.EXP2).append(" TEXT, ");
            builder.append(AnnouncementInfoSql.EXP3).append(" TEXT );");
            db.execSQL(builder.toString());
            LogUtil.i(AbstractSQLManager.TAG, " db execSQL create createTableNotice");
        }


        /**
         * Built with a StringBuilder from DoctorInfoSql names. It is created on fresh installs and
         * by the 27-28 upgrade step.
         */
        private void createTableMingyi(SQLiteDatabase db) {
            StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_MINGYI).append(" ( ");
            builder.append(DoctorInfoSql.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
            builder.append(DoctorInfoSql.DOCTOR_ID).append(" TEXT, ");
            builder.append(DoctorInfoSql.DOCTOR_NAME).append(" TEXT, ");
            builder.append(DoctorInfoSql.DOCTOR_AVATAR).append(" TEXT, ");
            builder.append(DoctorInfoSql.HOSPITAL).append(" TEXT, ");
            builder.append(DoctorInfoSql.DOCTOR_TITLE).append(" TEXT, ");
            builder.append(DoctorInfoSql.CONSULTATION).append(" INTEGER, ");
            builder.append(DoctorInfoSql.OPKNIFE).append(" INTEGER, ");
            builder.append(DoctorInfoSql.SKILLDESC).append(" TEXT, ");
            builder.append(DoctorInfoSql.EXP1).append(" TEXT, ");
            builder.append(DoctorInfoSql.EXP2).append(" TEXT, ");
            builder.append(DoctorInfoSql.EXP3).append(" TEXT );");
            db.execSQL(builder.toString());
            LogUtil.i(AbstractSQLManager.TAG, " db execSQL create createTableMingyi");
        }

        /**
         * 更新数据表（解决新老字段冲突问题）
         * @param db
         */
        private void updateCancerTable(SQLiteDatabase db) {
            // Rebuilds the table by rename, create, copy and drop, because older SQLite cannot
            // change column definitions in place. Only id, name and ordernum are copied, so
            // deleteFlag and updateTime become NULL on every kept row. For example, a row with id
            // 3 and ordernum 2 becomes (3, name, 2, NULL, NULL). The rename fails if cancer does
            // not exist, which would roll back the whole upgrade.
            String sql1 = "alter table cancer rename to cancer_temp;";
            String sql2 = "create table cancer (id int, name text, ordernum int, deleteFlag int, updateTime text)";
            String sql3 = "insert into cancer (id,name,ordernum) select id,name,ordernum from cancer_temp;";
            String sql4 = "drop table cancer_temp";

            db.execSQL(sql1);
            db.execSQL(sql2);
            db.execSQL(sql3);
            db.execSQL(sql4);
        }

        /**
         * 创建订单表
         *
         * @param db
         */
        private void createOrder(SQLiteDatabase db) {
            // Orders keyed by the shared ID column. It is created on fresh installs and by the
            // upgrade step that handles version 13 and below.
            String sql = "CREATE TABLE IF NOT EXISTS " + TABLES_ORDER + " ( "
                    + OrderColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + OrderColumn.RECIPIENTS + " TEXT, "
                    + OrderColumn.STATE + " TEXT, "
                    + OrderColumn.ORDER_ID + " TEXT, "
                    + OrderColumn.USER_ID + " TEXT "
                    + ")";
            LogUtil.v(AbstractSQLManager.TAG + ":" + sql);
            db.execSQL(sql);
        }

        /**
         * 创建草稿箱表
         *
         * @param db
         */
        private void createDRAFTBOX(SQLiteDatabase db) {
            // Column names match the BannerDRAFTBOX constants. The table has both an _id key and a
            // separate plain id column.
            String sql = "CREATE TABLE IF NOT EXISTS " + DRAFTBOX + "(" +
                    "_id integer primary key autoincrement, " +
                    "id int, " +
                    "mRecipients text, " +
                    "voipAccount text, " +
                    "content text, " +
                    "doctorid text, " +
                    "state text" +
                    ")";
            LogUtil.v(AbstractSQLManager.TAG + ":" + sql);
            db.execSQL(sql);
        }

        private void createStartImage(SQLiteDatabase db) {
            // No primary key is declared, so the id column accepts duplicates. Rows are told apart
            // only by SQLite's implicit rowid.
            String sql = "create table if not exists " + START_IMAGE + "(" +
                    StartImageSql.ID + " integer, " +
                    StartImageSql.URL + " text, " +
                    StartImageSql.CREATE_TIME + " text, " +
                    StartImageSql.BEGIN_TIME + " text, " +
                    StartImageSql.END_TIME + " text, " +
                    StartImageSql.MODIFY_TIME + " text, " +
                    StartImageSql.LOCAL_PATH + " text, " +
                    StartImageSql.IS_EXSIT + " integer, " +
                    StartImageSql.VISIBLE + " integer" +
                    ")";
            LogUtil.v(AbstractSQLManager.TAG + ":" + sql);
            db.execSQL(sql);
        }

        private void createTableIncrementLoadInfo(SQLiteDatabase db) {
            // Holds key/value pairs per userId under an auto_id key. Unlike most builders it
            // writes no log line.
            final String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_INCREMENT_LOAD_INFO
                    + "("
                    + TableIncrementLoadInfo.AUTO_ID + " integer primary key autoincrement, "
                    + TableIncrementLoadInfo.KEY + " text, "
                    + TableIncrementLoadInfo.VALUE + " text,"
                    + TableIncrementLoadInfo.USERID + " text "
                    + ")";
            db.execSQL(sql);
        }

        /**
         * 创建诊断文章表
         *
         * @param db
         */
        private void createDiagnosisArticleInfoTable(SQLiteDatabase db) {
            // ARTICLE_URL is taken through HomepageArticleInfoSql. It is the same inherited
            // ArticleInfoSql constant, so the column is still articleUrl.
            final String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_DIAGNOSIS_ARTICLE_INFO
                    + " ("
                    + DiagnosisArticleInfoSql.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + DiagnosisArticleInfoSql.ARTICLE_ID + " TEXT, "
                    + DiagnosisArticleInfoSql.ARTICLE_TITLE + " TEXT, "
                    + DiagnosisArticleInfoSql.ARTICLE_SUMMARY + " TEXT, "
                    + DiagnosisArticleInfoSql.ARTICLE_READCOUNT + " TEXT,"
                    + DiagnosisArticleInfoSql.ARTICLE_TYPE + " TEXT, "
                    + HomepageArticleInfoSql.ARTICLE_URL + " TEXT, "
                    + DiagnosisArticleInfoSql.ARTICLE_MODIFY_DATE + " TEXT, "
                    + DiagnosisArticleInfoSql.ARTICLE_PREVIEW_IMG + " TEXT, "
                    + DiagnosisArticleInfoSql.CANCER_ID + " text, "
                    + DiagnosisArticleInfoSql.DIAGNOSIS_ID + " text"
                    + ")";

            LogUtil.v(AbstractSQLManager.TAG + ":" + sql);
            db.execSQL(sql);
        }

        /**
         * 创建收藏文章表：collectionarticle（flag 0 首页，1 诊断）和用户的 collectionarticleTow
         *
         * @param db
         */
        private void createCollectionArticleTables(SQLiteDatabase db) {
            // The columns are the keys of homepage.bean.ArticleInfo.buildContentValues.
            String columns = "ID integer primary key autoincrement, articleid text, userId text, favorite int, "
                    + "readCount int, summary text, time text, title text, typeNum text, url text, "
                    + "modifyDate text, articlemodule text, previewImg text";
            // Both tables share the column list, and only collectionarticle adds flag. Per the
            // existing comment, 0 marks homepage and 1 marks diagnosis. Both names are dropped
            // again by the version-21 upgrade step, so this pair exists only in freshly created
            // files.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_COLLECTION_ARTICLE + "(" + columns + ", flag int)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_COLLECTION_ARTICLE_TOW + "(" + columns + ")");
        }
    }


    /**
     * One observable per manager instance. Listeners registered on one instance hear only
     * notifyChanged calls made on that same instance.
     */
    private final MessageObservable mMsgObservable = new MessageObservable();

    /**
     * Forwards to the instance's observable. Subclasses use this to add listeners for change
     * notices.
     */
    protected void registerObserver(OnMessageChange observer) {
        mMsgObservable.registerObserver(observer);
    }

    /**
     * Removes a listener from this instance's observable.
     */
    protected void unregisterObserver(OnMessageChange observer) {
        mMsgObservable.unregisterObserver(observer);
    }

    /**
     * Passes the given string to every listener registered on this instance.
     */
    public void notifyChanged(String send) {
        mMsgObservable.notifyChanged(send);
    }

    /**
     * Same effect as destroy(): the connection and helper are closed, and a later sqliteDB() call
     * reopens them.
     */
    protected void release() {
        destroy();
    }

    /**
     * Fully qualified class name, used as the log prefix by the schema builders.
     */
    public final static String TAG = AbstractSQLManager.class.getName();

    /**
     * Column names of im_thread. SNIPPET and IMessageColumn.BODY are both "text". The message
     * triggers select BODY from a subquery that aliases the body as SNIPPET, which resolves only
     * because the two names are equal.
     */
    public class IThreadColumn extends BaseColumn {
        /**
         * 会话id
         */
        public static final String THREAD_ID = "sessionId";
        /**
         * 人id（给我发消息的人Voip）
         */
        public static final String CONTACT_ID = "contactid";
        /**
         * 消息内容
         */
        public static final String SNIPPET = "text";
        /**
         * 最后一条消息的时间
         */
        public static final String DATE = "dateTime";
        /**
         * 消息盒子
         */
        public static final String BOX_TYPE = "boxType";
        /**
         * 未读消息条数
         */
        public static final String UNREAD_COUNT = "unreadCount";
        /**
         * 发送状态
         */
        public static final String SEND_STATUS = "sendStatus";

        /**
         * 类型：0 文本 1 语音 2视频 3图片 4文件
         */
        public static final String MESSAGE_TYPE = "type";
        /**
         * 消息总数
         */
        public static final String MESSAGE_COUNT = "SumCount";

        /**
         * 医生id
         */
        public static final String DOCTORID = "doctorId";

    }

    /**
     * Column names of im_message. CREATE_DATE maps to serverTime and RECEIVE_DATE to createdTime.
     * The triggers order by createdTime to find a thread's newest message.
     */
    public class IMessageColumn extends BaseColumn {
        /**
         * 消息Id
         */
        public static final String MESSAGE_ID = "msgid";
        /**
         * 消息所属会话
         */
        public static final String OWN_THREAD_ID = "sid";  //关联一对一会话表或群组表
        /**
         * 创建时间
         */
        public static final String CREATE_DATE = "serverTime";
        /**
         * 收到消息时间
         */
        public static final String RECEIVE_DATE = "createdTime";
        /**
         * 发信人消息
         */
        public static final String sender = "sender";
        /**
         * 消息体
         */
        public static final String BODY = "text";

        /**
         * Column for free-form user data attached to a message.
         */
        public static final String USER_DATA = "userData";

        /**
         * 附件的url
         */
        public static final String FILE_URL = "url";

        /**
         * 本地存储文件的路径
         */
        public static final String FILE_PATH = "localPath";
        /**
         * 消息盒子
         */
        public static final String BOX_TYPE = "box_type";

        /**
         * 发送状态
         */
        public static final String SEND_STATUS = "state";
        /**
         * 消息类型
         */
        public final static String MESSAGE_TYPE = "msgType";

        /**
         * The triggers count a message as unread when this column is 0 and box_type is 1.
         */
        public final static String READ_STATUS = "isRead";
        /**
         * 语音消息的时长
         */
        public final static String DURATION = "duration";


        public final static String REMARK = "remark";

        /**
         * Column added to existing files by the upgrade step for version 13 and below, and present
         * in fresh im_message tables.
         */
        public static final String DOCTORID = "doctorId";
    }

    /**
     * 群组表格
     */
    class GroupColumn extends BaseColumn {
        /**
         * 群组id
         */
        public static final String GROUP_ID = "groupid";
        /**
         * 群组名称 如果组信息中的群名称为空， 就按照讨论组格式由服务器自动生成：讨论组（3）
         */
        public static final String GROUP_NAME = "name";

        /**
         * 群主账号昵称 (一般是userdata)
         */
        public static final String GROUP_OWNER = "owner";

        /**
         * 群组描述
         */
        public static final String GROUP_DECLARED = "declared";
        /**
         * 群(组)类型 默认是讨论组（1：讨论组 2：群组）
         */
        public static final String GROUP_TYPE = "type";

        /**
         * 群组权限（0：任何人可加入   1：需要验证  2：私有组）
         */
        public static final String GROUP_PERMISSION = "permission";
        /**
         * 群成员 人数
         */
        public static final String GROUP_MEMBER_COUNTS = "count";

        /**
         * 自己是否加入该群 （0：未加入  1：已加入）
         */
        public static final String GROUP_JOINED = "joined";

        /**
         * 获取创建时间
         */
        public static final String GROUP_DATE_CREATED = "create_date";


        /**
         * Added to older groups tables by the step for versions 8 and 9.
         */
        public static final String GROUP_PATIENTSID = "patientsid";


        /**
         * Added to older groups tables by the step for versions 8 and 9. It shares its name with
         * ContactsColumn.GROUP_DELETEFLAG.
         */
        public static final String GROUP_DELETEFLAG = "deleteflag";

        public static final String GROUP_DEPARTMENT = "groupDepartment";  //科

        public static final String GROUPID_SER = "groupIdSer";  //医生id

        public static final String GROUPID_HOSPITALNAME = "hospitalName";  //医院

        public static final String GROUP_CHATTING = "groupChatting";  //视频语音

        public static final String GROUPSCHATID = "groupsChatId";  //群组聊天 ID

        /**
         * Present only in the doctorWorkgroups table, not in groups.
         */
        public static final String RLGROUPIDOLD = "rlGroupIdOld";

        /**
         * 群头像更新flag
         */
        static final String GROUP_HEAD_IMG_FLAG = "headImgFlag";
    }


    /**
     * 群组成员表列名
     */
    public class GroupMembersColumn extends BaseColumn {
        /**
         * 用户所属群的id
         */
        public static final String OWN_GROUP_ID = "group_id";

        /**
         * 生日（yyyy-MM-dd）
         */
        public static final String BIRTH = "birth";
        /**
         * 邮箱
         */
        public static final String MAIL = "mail";
        /**
         * 备注名
         */
        public static final String REMARK = "remark";
        /**
         * 电话
         */
        public static final String TEL = "tel";
        /**
         * 用户签名地址
         */
        public static final String SIGN = "sign";
        /**
         * 是否禁言 0：允许发言 1：禁言
         */
        public static final String ISBAN = "isban";
        /**
         * 用户权限
         */
        public static final String RULE = "rule";
        /**
         * 性别 0：女 1：男 默认值是男）
         */
        public static final String SEX = "sex";
        /**
         * 用户账号
         */
        public static final String VOIPACCOUNT = "voipaccount";

        /**
         * Name of the doctor shown for the member.
         */
        public static final String DOCTORNAME = "doctorName";

        public static final String DOCTORID = "doctorid";

        public static final String HEADIMAGE = "headimage";

        /**
         * Added to older group_members tables by the unguarded ALTER in the 18-20 step.
         */
        public static final String USERID = "userId";
    }

    /**
     * 通知消息
     */
    class SystemNoticeColumn extends BaseColumn {
        /**
         * 通知消息Id
         */
        public static final String NOTICE_ID = "notice_id";
        /**
         * 消息所属会话
         */
        public static final String OWN_THREAD_ID = "sid";
        /**
         * 申请管理员
         */
        public static final String ADMIN = "admin";
        /**
         * 验证信息
         */
        public static final String NOTICE_VERIFYMSG = "declared";
        /**
         * 群组id
         */
        public static final String NOTICE_GROUPID = "groupId";
        /**
         * 服务器时间
         */
        public static final String NOTICE_DATECREATED = "dateCreated";
        /**
         * 未读状态
         */
        public static final String NOTICE_READ_STATUS = "isRead";
        /**
         * 操作状态
         */
        public static final String NOTICE_OPERATION_STATE = "confirm";
        /**
         * 通知类型：0 加入群组发起验证通知  1 审核群成员入群请求通知 2 添加好友验证请求通知 3 被拉入群
         */
        public static final String NOTICE_TYPE = "type";
        /**
         * 谁拉我
         */
        public static final String NOTICE_WHO = "member";

    }


    /**
     * 用户联系人表
     */
    public class ContactsColumn extends BaseColumn {
        /**
         * 联系人账号昵称
         */
        public static final String USERNAME = "username";

        /**
         * 类型 0：个人 1：群组
         */
        public static final String TYPE = "type";
        /**
         * 群或个人Id
         */
        public static final String CONTACT_ID = "contact_id";

        /**
         * 子账号
         */
        public static final String SUBACCOUNT = "subAccount";
        /**
         * 主账号凭证
         */
        public static final String TOKEN = "token";
        /**
         * 子账号凭证
         */
        public static final String SUBTOKEN = "subToken";
        /**
         * 头像
         */
        public static final String HEADURL = "headurl";
        /**
         * 医生ID
         */
        public static final String DOCTORID = "doctorId";
        /**
         * 手机号码
         */
        public static final String PHONE = "phone";
        /**
         * 所属医院
         */
        public static final String HOSPITALNAME = "hospitalName";
        /**
         * 所属科室
         */
        public static final String DEPARTMENTNAME = "departmentName";
        /**
         * 所属职称
         */
        public static final String TITLENNAME = "titlenName";
        /**
         * 医生出诊时间
         */
        public static final String WORKTIME = "workTime";
        /**
         * 医生擅长领域
         */
        public static final String GOODATFIELD = "goodAtField";
        /**
         * 工号
         */
        public static final String DOCTORNUM = "doctorNum";

        /**
         * 医生id
         */
        public static final String USERID = "userid";

        /**
         * Added to older contacts tables by the unguarded ALTER in the step for versions 1 to 7.
         */
        public static final String UPDATETIME = "updateTime";

        /**
         * Added to older contacts tables in the step for versions 8 and 9.
         */
        public static final String GROUP_DELETEFLAG = "deleteflag";


        /**
         * Same name as GroupColumn.GROUP_HEAD_IMG_FLAG. The guarded add in the 23-26 step adds it
         * to doctorContacts on older files.
         */
        static final String GROUP_HEAD_IMG_FLAG = "headImgFlag";
    }

    /**
     * 请求加好友表
     */
    public class RequestAddBuddyColumn extends BaseColumn {
        /**
         * 联系人账号昵称
         */
        public static final String USERNAME = "requestname";

        /**
         * 类型 0：个人 1：群组
         */
        public static final String TYPE = "type";
        /**
         * 群或个人Id
         */
        public static final String CONTACT_ID = "request_id";
        /**
         * 头像
         */
        public static final String HEADURL = "picurl";
        /**
         * 手机号码
         */
        public static final String PHONE = "phone";
        /**
         * 所属医院
         */
        public static final String HOSPITALNAME = "hospitalName";
        /**
         * 所属科室
         */
        public static final String DEPARTMENTNAME = "departmentName";
        /**
         * 所属职称
         */
        public static final String TITLENNAME = "titlenName";
        /**
         * 医生出诊时间
         */
        public static final String WORKTIME = "workTime";
        /**
         * 医生擅长领域
         */
        public static final String GOODATFIELD = "goodAtField";
        /**
         * 工号
         */
        public static final String DOCTORNUM = "doctorNum";

        /**
         * 医生id
         */
        public static final String USERID = "userid";
    }


    /**
     * Shared column names inherited by most column holders. ID is the autoincrement primary key in
     * those tables, and UNREAD_NUM is the same string as IThreadColumn.UNREAD_COUNT.
     */
    class BaseColumn {
        public static final String ID = "ID";

        public static final String UNREAD_NUM = "unreadCount";
    }


    /**
     * Column names of start_image. Its id is a plain integer, not a key.
     */
    class StartImageSql {
        public static final String ID = "id";
        public static final String URL = "url";
        public static final String CREATE_TIME = "createTime";
        public static final String BEGIN_TIME = "beginTime";
        public static final String END_TIME = "endTime";
        public static final String MODIFY_TIME = "modifyTime";
        public static final String LOCAL_PATH = "localPath";
        public static final String IS_EXSIT = "isExsit";
        public static final String VISIBLE = "visible";
    }

    /**
     * Adds nothing to ArticleInfoSql. It exists so the homepage table code can name its columns
     * through its own type.
     */
    public class HomepageArticleInfoSql extends ArticleInfoSql {

    }

    /**
     * Extra columns that only the collection_article_info table has.
     */
    public class CollectionArticleInfoSql extends ArticleInfoSql {
        /**
         * 用户ID
         */
        public static final String USER_ID = "userId";
        /**
         * Declared INTEGER in the table, while update_time is TEXT.
         */
        public static final String DELETE_FLAG = "delete_flag";
        public static final String UPDATE_TIME = "update_time";
    }

    /**
     * Column names that match the draftbox table built by createDRAFTBOX.
     */
    public class BannerDRAFTBOX extends BaseColumn {

        /**
         * mRecipients
         */
        public static final String MRECIPIENTS = "mRecipients";
        /**
         * voipAccount
         */
        public static final String VOIPACCOUNT = "voipAccount";

        /**
         * content
         */
        public static final String CONTENTEXT = "content";

        /**
         * Stored lowercase in draftbox, while IMessageColumn.DOCTORID is "doctorId". SQLite column
         * lookup ignores case, so either spelling resolves.
         */
        public static final String DOCTORID = "doctorid";
        /**
         * state
         */
        public static final String STATE = "state";

    }

    /**
     * Column names of the orders table. Every column except ID is declared TEXT.
     */
    public class OrderColumn extends BaseColumn {
        /**
         * 接收人
         */
        public static final String RECIPIENTS = "recipients";
        /**
         * 签约结果
         */
        public static final String STATE = "state";
        /**
         * 订单ID
         */
        public static final String ORDER_ID = "orderId";
        /**
         * 用户ID
         */
        public static final String USER_ID = "userId";

    }

    /**
     * Does not extend BaseColumn. Its key column is auto_id rather than ID.
     */
    public class TableIncrementLoadInfo {
        public static final String AUTO_ID = "auto_id";
        public static final String KEY = "key";
        public static final String VALUE = "value";
        public static final String USERID = "userId";
    }

    /**
     * Article columns shared by the homepage, collection and diagnosis article tables. It is never
     * instantiated and only supplies inherited constants.
     */
    public abstract class ArticleInfoSql extends BaseColumn {

        public static final String ARTICLE_ID = "articleId";
        public static final String ARTICLE_TITLE = "title";
        public static final String ARTICLE_SUMMARY = "summary";
        public static final String ARTICLE_READCOUNT = "readCount";
        public static final String ARTICLE_TYPE = "type";
        public static final String ARTICLE_URL = "articleUrl";
        public static final String ARTICLE_MODIFY_DATE = "modifyDate";
        public static final String ARTICLE_PREVIEW_IMG = "previewImg";
    }

    /**
     * Adds cancerId and diagnosisId, which link each article to a cancer and a diagnosis entry.
     */
    public class DiagnosisArticleInfoSql extends ArticleInfoSql {
        public static final String CANCER_ID = "cancerId";
        public static final String DIAGNOSIS_ID = "diagnosisId";
    }

    /**
     * Abstract holder of constants for mingyi_table. consultation and opknife are INTEGER columns,
     * and all the others are TEXT.
     */
    public abstract class DoctorInfoSql extends BaseColumn {
        /**
         * 医生ID
         */
        public static final String DOCTOR_ID = "doctorid";

        /**
         * 医生名字
         */
        public static final String DOCTOR_NAME = "name";

        /**
         * 医生头像
         */
        public static final String DOCTOR_AVATAR = "avatar";

        /**
         * 医院
         */
        public static final String HOSPITAL = "hospital";

        /**
         * 医生职称
         */
        public static final String DOCTOR_TITLE = "title";

        /**
         * 会诊数
         */
        public static final String CONSULTATION = "consultation";

        /**
         * 手术数
         */
        public static final String OPKNIFE = "opknife";

        /**
         * 擅长
         */
        public static final String SKILLDESC = "skillDesc";

        /**
         * 预留1
         */
        public static final String EXP1 = "exp1";

        /**
         * 预留2
         */
        public static final String EXP2 = "exp2";

        /**
         * 预留3
         */
        public static final String EXP3 = "exp3";
    }

    /**
     * Abstract holder of constants for notice_table. ordertime is the only non-TEXT column.
     */
    public abstract class AnnouncementInfoSql extends BaseColumn {
        /**
         * 患者名字
         */
        public static final String PATIENTNAME = "patientname";
        /**
         * 医生名字
         */
        public static final String DOCTORNAME = "doctorname";
        /**
         * 预约类型
         */
        public static final String APPOINTMENTTYPE = "appointmenttype";
        /**
         * 有偿会诊信息
         */
        public static final String CONTENT = "content";
        /**
         * 预约时间
         */
        public static final String ORDERTIME = "ordertime";
        /**
         * 预留1
         */
        public static final String EXP1 = "exp1";
        /**
         * 预留2
         */
        public static final String EXP2 = "exp2";
        /**
         * 预留3
         */
        public static final String EXP3 = "exp3";
    }

}
