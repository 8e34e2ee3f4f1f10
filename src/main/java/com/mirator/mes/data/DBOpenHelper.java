/*
 * Keeps the app's SQLite store of lectures, lecture groups, words, app groups and applications,
 * and seeds it on first use by copying a prebuilt database file from the app's assets when no
 * openable database exists. The constructor loads each table's name and column list from string
 * resources into ALL_TABLES. The rest of the class picks a table by its position in that list, so
 * the order in onSetCreateQuery must not change. Every public read or write calls getMESDatabase,
 * which ensures the file exists and then opens a separate read-write connection that the method
 * closes before returning. Writes go through replace, and reads map cursor columns back onto model
 * objects, parsing numeric columns from their string form.
 */
package com.mirator.mes.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirator.mes.R;
import com.mirator.mes.common.LOG;
import com.mirator.mes.common.MESUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends SQLiteOpenHelper for its onCreate and onUpgrade callbacks and to create the file on
 * first open. Data access itself goes through openDataBase's own connections, not through the
 * helper's getWritableDatabase.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = "DBOpenHelper";

    @SuppressWarnings("unused")
    public static final boolean _MAKE_DB = false;

    /**
     * Each entry is a map with keys TABLE_NAME and FIELD_NAME. Index 0 is lecture, 1 lecture
     * group, 2 word, 3 app group and 4 application, as filled by onSetCreateQuery. The query
     * methods use these indexes directly, so adding a table anywhere but the end shifts every
     * lookup.
     */
    private List<Map<String, String>> ALL_TABLES = new ArrayList<Map<String, String>>();

    // DB version
    private static final int DATABASE_VERSION = 1;

    // DB PATH
    private static String DB_PATH;
    // DB Name
    private static String DATABASE_NAME;

    /**
     * Kept for asset access and passed to the Application, AppGroup and Lecture constructors.
     */
    private Context mContext;

    /**
     * DB_PATH and DATABASE_NAME are static, so each new instance overwrites the values that every
     * instance reads. onSetCreateQuery must run here, before any open, because the helper's first
     * open triggers onCreate, which builds tables from ALL_TABLES.
     */
    public DBOpenHelper(Context context) {
        super(context, MESUtil.getDBName(context), null, DATABASE_VERSION);
        mContext = context;
        DB_PATH = MESUtil.getDBPath(mContext);
        DATABASE_NAME = MESUtil.getDBName(mContext);
        onSetCreateQuery(context);
    }

    /**
     * Copies the asset only when checkDataBase cannot open a file at DB_PATH + DATABASE_NAME, so
     * any file that opens is left as it is. During the first open onCreate runs on the new empty
     * file, and the copy then overwrites what it built with the asset's contents.
     */
    public void createDataBase() throws IOException {
        boolean dbExist = checkDataBase();
        if (!dbExist) {
            // Opening through the helper first creates the database directory and an empty file,
            // so the FileOutputStream below has a place to write; the helper's connection is closed
            // before the copy replaces that file's contents.
            this.getReadableDatabase();
            this.close();
            try {
                copyDataBase();
            } catch (IOException e) {
                // The IOException becomes an Error, which is unchecked, so callers that catch
                // IOException do not see a copy failure.
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Treats the database as present when a read-only open succeeds. A missing or unreadable file
     * raises SQLiteException, which is swallowed and yields false, and a successful test
     * connection is closed right away.
     */
    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        try {
            String myPath = DB_PATH + DATABASE_NAME;
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;
    }

    /**
     * Streams the asset named DATABASE_NAME into the database path in 1 KB chunks, truncating any
     * file already there.
     */
    private void copyDataBase() throws IOException {
        LOG.d(TAG, "copyDataBase");
        InputStream myInput = mContext.getAssets().open(DATABASE_NAME);
        String outFileName = DB_PATH + DATABASE_NAME;
        OutputStream myOutput = new FileOutputStream(outFileName);
        try {
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop; for example, a 2,500-byte
            // asset is written as 1024, 1024 and 452 bytes.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
        } finally {
            myOutput.close();
            myInput.close();
        }
    }

    /**
     * Opens a fresh read-write connection on each call, which the caller owns and must close.
     * Because it bypasses the helper, onCreate and onUpgrade are not run here.
     */
    public SQLiteDatabase openDataBase() throws SQLiteException {
        String myPath = DB_PATH + DATABASE_NAME;
        return SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * The helper calls this when it opens a newly created database file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        for (int i = 0; i < ALL_TABLES.size(); i++) {
            // Each CREATE is tried on its own, so a bad column list in one resource is printed and
            // the remaining tables are still created.
            try {
                LOG.d(TAG, "create table : " + ALL_TABLES.get(i).get("TABLE_NAME"));
                db.execSQL("CREATE TABLE IF NOT EXISTS " + ALL_TABLES.get(i).get("TABLE_NAME") + " ( " + ALL_TABLES.get(i).get("FIELD_NAME") + " );");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // dual table
        db.execSQL("DROP TABLE IF EXISTS dual;");
        // dual is a fixed table of row numbers: idx runs from 1 to 99, rownum holds that number as
        // a two-character zero-padded string, and idx_rownum keeps rownum unique.
        db.execSQL("CREATE TABLE dual (idx INTEGER PRIMARY KEY, rownum TEXT);");
        db.execSQL("CREATE UNIQUE INDEX idx_rownum ON dual (rownum);");

        // The 99 inserts commit together. If any fails, the method returns without
        // setTransactionSuccessful, and endTransaction rolls all of them back.
        db.beginTransaction();
        try {
            String idxStr;
            for (int i = 1; i < 100; i++) {
                // A zero is prefixed and then dropped again for two-digit numbers: i = 7 gives
                // "07", and i = 42 gives "042" and then "42".
                idxStr = "0" + i;
                if (i > 9) {
                    idxStr = idxStr.substring(1);
                }
                db.execSQL("INSERT INTO dual (idx, rownum) VALUES (" + i + ",'" + idxStr + "');");
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (int i = 0; i < ALL_TABLES.size(); i++) {
            db.execSQL("DROP TABLE IF EXISTS " + ALL_TABLES.get(i).get("TABLE_NAME") + ";");
        }
        onCreate(db);
    }

    /**
     * Reads each table's name and column-definition string from resources. onCreate splices
     * FIELD_NAME as-is between the parentheses of CREATE TABLE.
     */
    private void onSetCreateQuery(Context context) {
        Map<String, String> lecture = new HashMap<String, String>();
        lecture.put("TABLE_NAME", context.getResources().getString(R.string.LECTURE_TBL_NAME));
        lecture.put("FIELD_NAME", context.getResources().getString(R.string.LECTURE_TBL_FIELDS));
        ALL_TABLES.add(lecture);

        Map<String, String> lectureGroup = new HashMap<String, String>();
        lectureGroup.put("TABLE_NAME", context.getResources().getString(R.string.LECTURE_GROUP_TBL_NAME));
        lectureGroup.put("FIELD_NAME", context.getResources().getString(R.string.LECTURE_GROUP_TBL_FIELDS));
        ALL_TABLES.add(lectureGroup);

        Map<String, String> word = new HashMap<String, String>();
        word.put("TABLE_NAME", context.getResources().getString(R.string.WORD_TBL_NAME));
        word.put("FIELD_NAME", context.getResources().getString(R.string.WORD_TBL_FIELDS));
        ALL_TABLES.add(word);

        Map<String, String> appGroup = new HashMap<String, String>();
        appGroup.put("TABLE_NAME", context.getResources().getString(R.string.APP_GROUP_TBL_NAME));
        appGroup.put("FIELD_NAME", context.getResources().getString(R.string.APP_GROUP_TBL_FIELDS));
        ALL_TABLES.add(appGroup);

        Map<String, String> application = new HashMap<String, String>();
        application.put("TABLE_NAME", context.getResources().getString(R.string.APPLICATION_TBL_NAME));
        application.put("FIELD_NAME", context.getResources().getString(R.string.APPLICATION_TBL_FIELDS));
        ALL_TABLES.add(application);
    }

    /**
     * Deletes a single file, or a directory tree depth first. Subdirectories are emptied
     * recursively, each child is deleted, and the given path is deleted last, because File.delete
     * fails on a non-empty directory. The results of delete are not checked.
     */
    public static void removeFile(File dirFile) {
        if (dirFile.isDirectory()) {
            String[] children = dirFile.list();
            for (int i = 0; i < children.length; i++) {
                File childFile = new File(dirFile, children[i]);
                if (childFile.isDirectory()) {
                    removeFile(childFile);
                }
                childFile.delete();
            }
        }
        dirFile.delete();
    }

    /**
     * Each call runs the existence check, and on first use the asset copy, before it opens a new
     * connection.
     */
    private SQLiteDatabase getMESDatabase() throws IOException {
        createDataBase();
        // A failed open reaches the caller as an unchecked SQLException.
        return openDataBase();
    }

    /**
     * Inserts the application, or replaces any row that conflicts with it on a unique or primary
     * key. replace removes the old row first, so no column value is carried over from the previous
     * row.
     */
    public void updateApplication(final Application application) {
        assert application != null : "application is null.";
        SQLiteDatabase mesDB = null;
        try {
            mesDB = getMESDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ContentValues cv = new ContentValues();

            cv.put("appKey", application.appKey);
            cv.put("appDescription", application.appDescription);
            cv.put("appIconUrl", application.appIconUrl);
            cv.put("appName", application.appName);
            // A null appRelease is left out, so the row keeps the column's default of 0.
            if (application.appRelease != null) {
                // Stored as epoch milliseconds so that getApplicationFromCursor can rebuild the
                // Date.
                cv.put("appRelease", application.appRelease.getTime());
            }
            cv.put("appUrl", application.appUrl);
            cv.put("appDescription_ko", application.appDescription_ko);
            cv.put("appDescription_ja", application.appDescription_ja);
            cv.put("appGroup", application.appGroup);

            // Index 4 of ALL_TABLES is the application table.
            mesDB.replace(ALL_TABLES.get(4).get("TABLE_NAME"), null, cv);
            mesDB.close();
        }
    }

    /**
     * Writes the key and group name with replace into the app-group table at index 3.
     */
    public void updateAppGroup(final AppGroup appGroup) {
        assert appGroup != null : "appGroup is null.";
        SQLiteDatabase mesDB = null;
        try {
            mesDB = getMESDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ContentValues cv = new ContentValues();

            cv.put("appGroupKey", appGroup.appGroupKey);
            cv.put("groupName", appGroup.groupName);

            mesDB.replace(ALL_TABLES.get(3).get("TABLE_NAME"), null, cv);
            mesDB.close();
        }
    }

    /**
     * A null actionViewImgGroup or realEnglishFile is not put. Replacing an existing row therefore
     * does not keep its old values for those columns, and the column default is written instead.
     */
    public void updateLectureGroup(final LectureGroup lectureGroup) {
        assert lectureGroup != null : "LectureGroup is null.";
        SQLiteDatabase mesDB = null;
        try {
            mesDB = getMESDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ContentValues cv = new ContentValues();

            cv.put("lectureGroupKey", lectureGroup.lectureGroupKey);
            if (lectureGroup.actionViewImgGroup != null) {
                cv.put("actionViewImgGroup", lectureGroup.actionViewImgGroup);
            }
            cv.put("dataVersion", lectureGroup.dataVersion);
            cv.put("lectureGroupName", lectureGroup.lectureGroupName);
            if (lectureGroup.realEnglishFile != null) {
                cv.put("realEnglishFile", lectureGroup.realEnglishFile);
            }
            mesDB.replace(ALL_TABLES.get(1).get("TABLE_NAME"), null, cv);
            mesDB.close();
        }
    }

    /**
     * Booleans are stored as 1 or 0, and the group is stored only by its key, so
     * lecture.lectureGroup must be non-null. getLectureFromCursor later reloads the group through
     * getLectureGroup.
     */
    public void updateLecture(final Lecture lecture) {
        assert lecture != null : "Lecture is null.";
        SQLiteDatabase mesDB = null;
        try {
            mesDB = getMESDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ContentValues cv = new ContentValues();

            cv.put("lectureKey", lecture.lectureKey);
            cv.put("conjugationCleared", lecture.conjugationCleared);
            cv.put("introCleared", lecture.introCleared);
            cv.put("introStudyTime", lecture.introStudyTime);
            cv.put("lastStudy", lecture.lastStudy);
            cv.put("lectureNumber", lecture.lectureNumber);
            cv.put("lectureSection", lecture.lectureSection);
            cv.put("lectureSubTitle", lecture.lectureSubTitle);
            cv.put("lectureTeacher", lecture.lectureTeacher);
            cv.put("lectureTitle", lecture.lectureTitle);
            cv.put("practiceCleared", lecture.practiceCleared);
            cv.put("testCleared", lecture.testCleared);
            cv.put("vocaCleared", lecture.vocaCleared);
            cv.put("vocaDataVersion", lecture.vocaDataVersion);
            cv.put("vocaTestScore", lecture.vocaTestScore);
            cv.put("workbookTestScore", lecture.workbookTestScore);
            cv.put("canDoVocaTest", lecture.canDoVocaTest ? 1 : 0);
            cv.put("lectureGroupKey", lecture.lectureGroup.lectureGroupKey);
            cv.put("numberOfTasks", lecture.numberOfTasks);

            mesDB.replace(ALL_TABLES.get(0).get("TABLE_NAME"), null, cv);
            mesDB.close();
        }
    }

    /**
     * Optional text fields are put only when non-null, so a replace leaves those columns at their
     * defaults rather than the previous row's values. The three flags are stored as 1 or 0.
     */
    public void updateWord(final Word word) {
        assert word != null : "Word is null.";
        SQLiteDatabase mesDB = null;
        try {
            mesDB = getMESDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ContentValues cv = new ContentValues();

            cv.put("wordKey", word.wordKey);
            // When addedDate is null the column is left out, and replace then stores the column's
            // default of 0.
            if (word.addedDate != null) {
                cv.put("addedDate", word.addedDate.getTime());
            }
            cv.put("addedToWordbook", (word.addedToWordbook ? 1 : 0));
            if (word.hint != null) {
                cv.put("hint", word.hint);
            }
            cv.put("isRealEnglish", word.isRealEnglish ? 1 : 0);
            cv.put("isRealEnglishStudied", word.isRealEnglishStudied ? 1 : 0);
            if (word.memo != null) {
                cv.put("memo", word.memo);
            }
            if (word.sentence1 != null) {
                cv.put("sentence1", word.sentence1);
            }
            if (word.sentence2 != null) {
                cv.put("sentence2", word.sentence2);
            }
            if (word.situation != null) {
                cv.put("situation", word.situation);
            }
            if (word.word != null) {
                cv.put("word", word.word);
            }
            cv.put("wordKind", word.wordKind);
            cv.put("lectureKey", word.lectureKey);

            mesDB.replace(ALL_TABLES.get(2).get("TABLE_NAME"), null, cv);
            mesDB.close();
        }
    }

    /**
     * Returns null when no row has the key. If several rows match, the last row read wins.
     */
    public Application getApplication(String appKey_) {
        assert appKey_ != null : "appKey is null.";
        SQLiteDatabase mesDB = null;
        Application application = null;
        try {
            mesDB = getMESDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Cursor cursor = mesDB.query(ALL_TABLES.get(4).get("TABLE_NAME"), null, "appKey = ?", new String[]{appKey_}, null, null, null);
            while (cursor.moveToNext()) {
                Application app = getApplicationFromCursor(cursor);
                if (app != null) {
                    application = app;
                }
            }
            cursor.close();
            mesDB.close();
        }
        return application;
    }

    /**
     * Reads the cursor's current row. The caller positions the cursor and closes it.
     */
    private Application getApplicationFromCursor(Cursor cursor) {
        String appKey = cursor.getString(cursor.getColumnIndex("appKey"));
        Application application = new Application(appKey, mContext);
        application.appDescription = cursor.getString(cursor.getColumnIndex("appDescription"));
        application.appIconUrl = cursor.getString(cursor.getColumnIndex("appIconUrl"));
        application.appName = cursor.getString(cursor.getColumnIndex("appName"));
        // appRelease is stored as epoch milliseconds by updateApplication; a row written without
        // one reads back 0.
        application.appRelease = new Date(Long.parseLong(cursor.getString(cursor.getColumnIndex("appRelease"))));
        application.appUrl = cursor.getString(cursor.getColumnIndex("appUrl"));
        application.appDescription_ko = cursor.getString(cursor.getColumnIndex("appDescription_ko"));
        application.appDescription_ja = cursor.getString(cursor.getColumnIndex("appDescription_ja"));
        application.appGroup = cursor.getString(cursor.getColumnIndex("appGroup"));
        return application;
    }

    /**
     * Builds an AppGroup from the last matching row, or returns null if no row matches.
     */
    public AppGroup getAppGroup(String appGroupKey_) {
        assert appGroupKey_ != null : "appGroupKey is null.";
        SQLiteDatabase mesDB = null;
        AppGroup appGroup = null;
        try {
            mesDB = getMESDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Cursor cursor = mesDB.query(ALL_TABLES.get(3).get("TABLE_NAME"), null, "appGroupKey = ?", new String[]{appGroupKey_}, null, null, null);
            while (cursor.moveToNext()) {
                String appGroupKey = cursor.getString(cursor.getColumnIndex("appGroupKey"));
                appGroup = new AppGroup(appGroupKey, mContext);
                appGroup.groupName = cursor.getString(cursor.getColumnIndex("groupName"));
            }
            cursor.close();
            mesDB.close();
        }
        return appGroup;
    }

    /**
     * Returns the last matching lecture or null. Loading it also opens a second connection for its
     * lecture group.
     */
    public Lecture getLecture(String lectureKey_) {
        assert lectureKey_ != null : "lectureKey is null.";
        SQLiteDatabase mesDB = null;
        Lecture lecture = null;
        try {
            mesDB = getMESDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Cursor cursor = mesDB.query(ALL_TABLES.get(0).get("TABLE_NAME"), null, "lectureKey = ?", new String[]{lectureKey_}, null, null, null);
            while (cursor.moveToNext()) {
                lecture = getLectureFromCursor(cursor);
            }
            cursor.close();
            mesDB.close();
        }
        return lecture;
    }

    /**
     * Returns the group's applications sorted by appKey, or an empty list. appGroup must be
     * non-null because its key is read for the filter.
     */
    public ArrayList<Application> getAppList(AppGroup appGroup) {
        ArrayList<Application> appList = new ArrayList<Application>();
        SQLiteDatabase mesDB = null;
        try {
            mesDB = getMESDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Cursor cursor = mesDB.query(ALL_TABLES.get(4).get("TABLE_NAME"), null, "appGroup = ?", new String[]{appGroup.appGroupKey}, null, null, "appKey");
            while (cursor.moveToNext()) {
                Application app = getApplicationFromCursor(cursor);
                appList.add(app);
            }
            cursor.close();
            mesDB.close();
        }
        return appList;
    }

    /**
     * Fills the caller's list in place, clearing it first, with every app group sorted by
     * appGroupKey.
     */
    public void getAppGroupList(ArrayList<AppGroup> appGroupList) {
        assert appGroupList != null : "appGroupList is null.";
        appGroupList.clear();
        SQLiteDatabase mesDB = null;
        try {
            mesDB = getMESDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Cursor cursor = mesDB.query(ALL_TABLES.get(3).get("TABLE_NAME"), null, null, new String[]{}, null, null, "appGroupKey");
            while (cursor.moveToNext()) {
                String appGroupKey = cursor.getString(cursor.getColumnIndex("appGroupKey"));
                AppGroup appGroup = new AppGroup(appGroupKey, mContext);
                appGroup.groupName = cursor.getString(cursor.getColumnIndex("groupName"));
                appGroupList.add(appGroup);
            }
            cursor.close();
            mesDB.close();
        }
    }

    /**
     * Returns all lectures ordered by lectureNumber. Each row opens its own connection to load its
     * lecture group, so n lectures cost n + 1 opens.
     */
    public ArrayList<Lecture> getLectureList() {
        ArrayList<Lecture> lectureList = new ArrayList<Lecture>();
        SQLiteDatabase mesDB = null;
        try {
            mesDB = getMESDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Cursor cursor = mesDB.query(ALL_TABLES.get(0).get("TABLE_NAME"), null, null, new String[]{}, null, null, "lectureNumber");
            while (cursor.moveToNext()) {
                Lecture lecture = getLectureFromCursor(cursor);
                lectureList.add(lecture);
            }
            cursor.close();
            mesDB.close();
        }
        return lectureList;
    }

    /**
     * Numeric columns are read as strings and parsed, so a NULL or non-numeric value throws
     * NumberFormatException. canDoVocaTest is true only when the stored value is 1.
     */
    private Lecture getLectureFromCursor(Cursor cursor) {
        String lectureKey = cursor.getString(cursor.getColumnIndex("lectureKey"));
        Lecture lecture = new Lecture(lectureKey, mContext);
        lecture.conjugationCleared = Integer.parseInt(cursor.getString(cursor.getColumnIndex("conjugationCleared")));
        lecture.introCleared = Integer.parseInt(cursor.getString(cursor.getColumnIndex("introCleared")));
        lecture.introStudyTime = Integer.parseInt(cursor.getString(cursor.getColumnIndex("introStudyTime")));
        lecture.lastStudy = Integer.parseInt(cursor.getString(cursor.getColumnIndex("lastStudy")));
        lecture.lectureNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex("lectureNumber")));
        lecture.lectureSection = Integer.parseInt(cursor.getString(cursor.getColumnIndex("lectureSection")));
        lecture.lectureSubTitle = cursor.getString(cursor.getColumnIndex("lectureSubTitle"));
        lecture.lectureTeacher = cursor.getString(cursor.getColumnIndex("lectureTeacher"));
        lecture.lectureTitle = cursor.getString(cursor.getColumnIndex("lectureTitle"));
        lecture.practiceCleared = Integer.parseInt(cursor.getString(cursor.getColumnIndex("practiceCleared")));
        lecture.testCleared = Integer.parseInt(cursor.getString(cursor.getColumnIndex("testCleared")));
        lecture.vocaCleared = Integer.parseInt(cursor.getString(cursor.getColumnIndex("vocaCleared")));
        lecture.vocaDataVersion = Integer.parseInt(cursor.getString(cursor.getColumnIndex("vocaDataVersion")));
        lecture.vocaTestScore = Integer.parseInt(cursor.getString(cursor.getColumnIndex("vocaTestScore")));
        lecture.workbookTestScore = Integer.parseInt(cursor.getString(cursor.getColumnIndex("workbookTestScore")));
        lecture.canDoVocaTest = Integer.parseInt(cursor.getString(cursor.getColumnIndex("canDoVocaTest"))) == 1;
        // Opens a second connection while the caller's cursor stays open on the first. The group
        // is null if no group row has this key.
        lecture.lectureGroup = getLectureGroup(cursor.getString(cursor.getColumnIndex("lectureGroupKey")));
        lecture.numberOfTasks = Integer.parseInt(cursor.getString(cursor.getColumnIndex("numberOfTasks")));
        return lecture;
    }

    /**
     * Returns the last row that matches the key, or null if none does.
     */
    public LectureGroup getLectureGroup(String lectureGroupKey) {
        SQLiteDatabase mesDB = null;
        LectureGroup lectureGroup = null;
        try {
            mesDB = getMESDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Cursor cursor = mesDB.query(ALL_TABLES.get(1).get("TABLE_NAME"), null, "lectureGroupKey = ?", new String[]{lectureGroupKey}, null, null, null);
            while (cursor.moveToNext()) {
                lectureGroupKey = cursor.getString(cursor.getColumnIndex("lectureGroupKey"));
                lectureGroup = new LectureGroup(lectureGroupKey);
                lectureGroup.actionViewImgGroup = cursor.getString(cursor.getColumnIndex("actionViewImgGroup"));
                lectureGroup.dataVersion = Integer.parseInt(cursor.getString(cursor.getColumnIndex("dataVersion")));
                lectureGroup.lectureGroupName = cursor.getString(cursor.getColumnIndex("lectureGroupName"));
                lectureGroup.realEnglishFile = cursor.getString(cursor.getColumnIndex("realEnglishFile"));
            }
            cursor.close();
            mesDB.close();
        }
        return lectureGroup;
    }

    /**
     * Replaces the list's contents with every word row, in whatever order SQLite returns them,
     * because no ORDER BY is given.
     */
    public void getAllWordsList(ArrayList<Word> wordList) {
        assert wordList != null : "List is null.";
        wordList.clear();
        SQLiteDatabase mesDB = null;
        try {
            mesDB = getMESDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Cursor cursor = mesDB.query(ALL_TABLES.get(2).get("TABLE_NAME"), null, null, new String[]{}, null, null, null);
            wordList.addAll(getWordsFromCursor(cursor));
            cursor.close();
            mesDB.close();
        }
    }

    /**
     * Walks the cursor forward from its current position to the end and converts each row. It does
     * not close the cursor, and each row's addedDate must hold a parseable number.
     */
    private ArrayList<Word> getWordsFromCursor(Cursor cursor) {
        ArrayList<Word> words = new ArrayList<Word>();
        while (cursor.moveToNext()) {
            String wordKey = cursor.getString(cursor.getColumnIndex("wordKey"));
            Word word = new Word(wordKey);
            word.addedDate = new Date(Long.parseLong(cursor.getString(cursor.getColumnIndex("addedDate"))));
            word.addedToWordbook = (Integer.parseInt(cursor.getString(cursor.getColumnIndex("addedToWordbook"))) == 1);
            word.hint = cursor.getString(cursor.getColumnIndex("hint"));
            word.isRealEnglish = (Integer.parseInt(cursor.getString(cursor.getColumnIndex("isRealEnglish"))) == 1);
            word.isRealEnglishStudied = (Integer.parseInt(cursor.getString(cursor.getColumnIndex("isRealEnglishStudied"))) == 1);
            word.memo = cursor.getString(cursor.getColumnIndex("memo"));
            word.sentence1 = cursor.getString(cursor.getColumnIndex("sentence1"));
            word.sentence2 = cursor.getString(cursor.getColumnIndex("sentence2"));
            word.situation = cursor.getString(cursor.getColumnIndex("situation"));
            word.word = cursor.getString(cursor.getColumnIndex("word"));
            word.wordKind = Integer.parseInt(cursor.getString(cursor.getColumnIndex("wordKind")));
            word.lectureKey = cursor.getString(cursor.getColumnIndex("lectureKey"));
            words.add(word);
        }
        return words;
    }

    /**
     * With no matching row the list is empty and get(0) throws IndexOutOfBoundsException. With
     * several matching rows, the first one returned is used.
     */
    public Word getWord(String wordKey) {
        SQLiteDatabase mesDB = null;
        Word word = null;
        try {
            mesDB = getMESDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Cursor cursor = mesDB.query(ALL_TABLES.get(2).get("TABLE_NAME"), null, "wordKey = ?", new String[]{wordKey}, null, null, null);
            word = getWordsFromCursor(cursor).get(0);
            cursor.close();
            mesDB.close();
        }
        return word;
    }

    public Word getRandomWord(int wordKind) {
        SQLiteDatabase mesDB = null;
        Word word = null;
        try {
            mesDB = getMESDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // LIMIT 1 is carried in the ORDER BY string because query builds its SQL by appending
            // clauses. SQLite shuffles the rows of that kind and keeps one, and a kind with no
            // rows makes get(0) throw IndexOutOfBoundsException.
            Cursor cursor = mesDB.query(ALL_TABLES.get(2).get("TABLE_NAME"), null, "wordKind = ?", new String[]{String.valueOf(wordKind)}, null, null, "RANDOM() LIMIT 1");
            word = getWordsFromCursor(cursor).get(0);
            cursor.close();
            mesDB.close();
        }
        return word;
    }

    /**
     * Returns the given lecture's words sorted by wordKey, or an empty list when it has none.
     */
    public ArrayList<Word> getLectureWords(Lecture lecture) {
        SQLiteDatabase mesDB = null;
        ArrayList<Word> words = null;
        try {
            mesDB = getMESDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Cursor cursor = mesDB.query(ALL_TABLES.get(2).get("TABLE_NAME"), null, "lectureKey = ?", new String[]{lecture.lectureKey}, null, null, "wordKey ASC");
            words = getWordsFromCursor(cursor);
            cursor.close();
            mesDB.close();
        }
        return words;
    }

    public ArrayList<Word> getWordbookAddedWords() {
        SQLiteDatabase mesDB = null;
        ArrayList<Word> words = null;
        try {
            mesDB = getMESDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The flag is passed as the string "1". Because dates are stored as epoch
            // milliseconds, ordering by addedDate puts the oldest additions first.
            Cursor cursor = mesDB.query(ALL_TABLES.get(2).get("TABLE_NAME"), null, "addedToWordbook = ?", new String[]{String.valueOf(1)}, null, null, "addedDate ASC");
            words = getWordsFromCursor(cursor);
            cursor.close();
            mesDB.close();
        }
        return words;
    }

}
