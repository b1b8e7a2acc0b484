/*
 * Holds the database file name and schema version that DBHelper hands to SQLiteOpenHelper; the
 * static setters affect only helpers built afterwards.
 */
package cc.miterio.bywioi.db;

public class DataBase {
    private static String dbName = "bywioi.db";
    private static int dbVersion = 3;

    public static int getDbVersion() {
        return dbVersion;
    }

    public static void setDbVersion(int dbVersion) {
        DataBase.dbVersion = dbVersion;
    }

    public static String getDbName() {
        return dbName;
    }

    public static void setDbName(String dbName) {
        DataBase.dbName = dbName;
    }

}
