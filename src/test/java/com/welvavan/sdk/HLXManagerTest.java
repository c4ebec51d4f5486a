/*
 * Checks that starting the game's Application, as SdkTestBase does, sets up the SDK and creates
 * its usage database containing the usage table.
 */
package com.welvavan.sdk;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvavan.douyupenghu.Phone;
import com.welvavan.sdk.framework.AppConfig;
import com.welvavan.sdk.login.usage.UsageDbInfo;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HLXManagerTest extends SdkTestBase {

    @Test
    public void initFromTheGameApplicationCreatesTheUsageDatabase() {
        assertEquals("HLX SDK", AppConfig.getInstance().getAppName());
        File db = Phone.app().getDatabasePath("Hlx_1001.db");
        assertTrue(db.exists());
        SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // sqlite_master lists the file's tables, so exactly one row means the usage table exists;
        // the cursor and database are closed afterwards.
        Cursor c = d.rawQuery("select name from sqlite_master where type='table' and name=?", new String[]{UsageDbInfo.TABLE});
        assertEquals(1, c.getCount());
        c.close();
        d.close();
    }
}
