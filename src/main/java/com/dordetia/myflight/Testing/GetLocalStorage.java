/*
 * Reads the lastAppVersion entry that a WebView kept in its local storage SQLite file and writes
 * each matching value to the debug log. The constructor runs the read at once, so creating an
 * instance is enough. The read opens the database read-only, walks every matching row, decodes
 * each blob, and closes the cursor and database in the finally block.
 */
package com.dordetia.myflight.Testing;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dordetia.myflight.Utils.LogUtils;

import java.io.File;
import java.nio.charset.Charset;

public class GetLocalStorage {

    Context context;
    public GetLocalStorage(Context context) {
        this.context = context;
        getLocalStorageData();
    }

    public void getLocalStorageData(){
        ContextWrapper cw = new ContextWrapper(context);
        // The parent of the files directory is the app's data directory, where the app_webview
        // folder sits.
        File dir = new File(cw.getFilesDir().getParent());
        File localStorage = new File(dir,"app_webview/Local Storage/file__0.localstorage");
        // When the file is absent, nothing is opened or logged.
        if(localStorage.exists()){
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try{
                db = SQLiteDatabase.openDatabase(localStorage.getPath(),null,SQLiteDatabase.OPEN_READONLY);
                String SQL = "SELECT value FROM ItemTable where key='lastAppVersion'";
                cursor = db.rawQuery(SQL,new String[]{});
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    LogUtils.debug("GetLocalStorage", "while running!");
                    byte[] byteArrayColumnValue = cursor.getBlob(0);
                    // This logs the array's identity string, not its bytes.
                    LogUtils.debug("GetLocalStorage",byteArrayColumnValue.toString());
                    // WebView local storage values are stored as UTF-16LE blobs
                    String stringColumnValue = new String(byteArrayColumnValue, Charset.forName("UTF-16LE"));
                    Log.d("GetLocalStorage", "Item Value: lastAppVersion ---->" +  stringColumnValue);
                    cursor.moveToNext();
                }
            } catch(Exception e){
                // Any exception, such as a missing ItemTable, is only logged, and the finally
                // block still releases both handles.
                LogUtils.debug("GetLocalStorage","db death: "+e.toString());
            } finally {
                if(cursor!=null){
                    cursor.close();
                }
                if(db!=null){
                    db.close();
                }
            }
        }
    }

}
