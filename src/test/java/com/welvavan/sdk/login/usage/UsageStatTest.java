/*
 * Tests online-time statistics: the timer task that stores one usage row per beat for the
 * logged-in user, the upload of stored rows to the test server, merging, deletion, and the
 * daemon's binding to the service. LogService and its task are reached by reflection through
 * HLXManager's logServiceDaemon field. beat runs that task through onDbThread, which queues the
 * task and then a marker command from inside it, so waiting for the marker also waits for the DB
 * commands the task sent. rows counts table entries by opening the SQLite file read-only, apart
 * from UsageDb.
 */
package com.welvavan.sdk.login.usage;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.welvavan.douyupenghu.GameActivity;
import com.welvavan.douyupenghu.Phone;
import com.welvavan.sdk.HLXManager;
import com.welvavan.sdk.SdkTestBase;
import com.welvavan.sdk.framework.base.db.AbstractBaseDb;
import com.welvavan.sdk.framework.base.db.DbCommand;
import com.welvavan.sdk.framework.base.db.DbError;
import com.welvavan.sdk.login.AccountMgr;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Online-time statistics: LogServiceDaemon, LogService's heartbeat, the usage table and its upload. */
public class UsageStatTest extends SdkTestBase {
    private Activity game;

    /** Runs r on the DB thread that runs UsageDb's commands. */
    private static class DbThread extends AbstractBaseDb {
        void run(final Runnable r) {
            // Results are ignored; callers learn completion through their own flag.
            sendCommand(new DbCommand() {
                public void execute() {
                    r.run();
                }
                public void onSucceed(Object o) {
                }
                public void onFail(DbError e) {
                }
            });
        }
    }

    @Before
    public void startGame() {
        // Launching the game resumes it, which makes the daemon bind LogService before each test.
        game = phone.launch(GameActivity.class);
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    private LogService service() throws Exception {
        return get(get(HLXManager.getInstance(), "logServiceDaemon"), "mLogService");
    }

    /** Runs r on the DB thread and waits until r and the DB commands it sent have run. */
    private void onDbThread(final Runnable r) {
        final DbThread db = new DbThread();
        // An array so the anonymous Runnable can set the flag the waiting Callable reads.
        final boolean[] done = {false};
        db.run(new Runnable() {
            public void run() {
                r.run();
                // Sent from inside r's command, so it is queued behind every command r itself
                // sent.
                db.run(new Runnable() {
                    public void run() {
                        done[0] = true;
                    }
                });
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
    }

    /** One run of LogService's 180 s Timer task, on the DB thread, so its row is stored after its query. */
    private void beat() throws Exception {
        // Runs the service's "task" field once instead of waiting for the 180 s timer.
        onDbThread((Runnable) get(service(), "task"));
    }

    private static long rows() {
        // Opened afresh and closed each time, so each count reflects what UsageDb has committed to
        // the file.
        SQLiteDatabase d = SQLiteDatabase.openDatabase(Phone.app().getDatabasePath("Hlx_1001.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.queryNumEntries(d, UsageDbInfo.TABLE);
        } finally {
            d.close();
        }
    }

    private void waitFor(Callable<Boolean> c) {
        assertTrue(phone.waitFor(c, 10000));
    }

    private void login() {
        // The protocol row is clicked before the login fields are used.
        phone.click("rly_login_protocol");
        phone.click("tv_password_login");
        phone.type("edt_account_number", "adult01");
        phone.type("edt_password", "Adult0001");
        phone.click("tv_login");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !GameActivity.HEARD.isEmpty();
            }
        });
        // Passes HEARD as the message, so a failed login shows what the game heard instead.
        assertTrue(GameActivity.HEARD.toString(), AccountMgr.getInstance().isLogin());
    }

    private static void seed(long uid, long... endtimes) {
        for (long t : endtimes) {
            UsageDbInfo info = new UsageDbInfo();
            info.uid = uid;
            info.endtime = t;
            // Each save is queued on the DB thread; the null callback means nobody waits for it.
            UsageDb.getInstance().saveInfo(info, null);
        }
    }

    private List<String> sentSince(int from, String uidPrefix) {
        List<String> out = new ArrayList<>();
        // Copied before taking the sublist because the server may append rows meanwhile; each row
        // reads "uid,start,end".
        for (String row : new ArrayList<>(server.onlineTimes).subList(from, server.onlineTimes.size())) {
            if (row.startsWith(uidPrefix)) {
                out.add(row);
            }
        }
        return out;
    }

    @Test
    public void heartbeatsOfTheLoggedInPlayerAreStoredSentAtTenAndDeleted() throws Exception {
        login();
        final long uid = AccountMgr.getInstance().getToken().uid;
        assertNotNull("GameActivity resumed: the daemon bound LogService", service());
        final int before = server.onlineTimes.size();
        for (int i = 1; i <= 10; i++) {
            // Each beat of a logged-in user adds one row, so the count climbs from 1 to 10.
            beat();
            assertEquals(i, rows());
        }
        assertTrue(sentSince(before, uid + ",").isEmpty());
        // After the wait the ten old rows are gone and only the eleventh beat's row is left.
        beat(); // finds ten rows stored: sends them and stores its own
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !sentSince(before, uid + ",").isEmpty() && rows() == 1;
            }
        });
        List<String> sent = sentSince(before, uid + ",");
        assertEquals(sent.toString(), 1, sent.size());
        String[] t = sent.get(0).split(",");
        // Fields 1 and 2 are start and end seconds; the merged ten beats span at least one 180 s
        // beat.
        assertTrue(sent.get(0), Long.parseLong(t[2]) - Long.parseLong(t[1]) >= 180);

        phone.click("注销");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return GameActivity.HEARD.contains("logout");
            }
        });
        // After logout the beat stores nothing, so the count stays at the one row left before.
        beat();
        assertEquals("no row after logout", 1, rows());

        // Stopping the game activity makes the daemon unbind the service.
        ShadowInstrumentation.getInstrumentation().callActivityOnStop(game);
        phone.idle();
        assertFalse("stopping the game unbinds", (Boolean) get(get(HLXManager.getInstance(), "logServiceDaemon"), "mIsBound"));
    }

    @Test
    public void rowsOfOneUserMergeWhileTheGapIsAtMost300Seconds() throws Exception {
        // Each row starts 180 s before its end. For 9001: 1000 gives start 820; gaps 180 and 300
        // merge up to 1480; gap 301 splits, so 1781 starts 1601 and merges with 1900. For 9002
        // every gap is 250, giving one row 820 to 2000.
        seed(9001, 1000, 1180, 1480, 1781, 1900);
        seed(9002, 1000, 1250, 1500, 1750, 2000);
        final int before = server.onlineTimes.size();
        beat();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows() == 0;
            }
        });
        List<String> sent = sentSince(before, "900");
        assertEquals(3, sent.size());
        assertTrue(sent.toString(), sent.containsAll(Arrays.asList("9001,820,1480", "9001,1601,1900", "9002,820,2000")));
    }

    @Test
    public void rowsTheServerRefusesStay() throws Exception {
        // Ten rows, so the beat uploads them; the first row's start is 100 - 180 = -80.
        seed(9003, 100, 110, 120, 130, 140, 150, 160, 170, 180, 190); // starts before 0: refused
        beat();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The upload's answer is detected through the log line written when it arrives.
                for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                    if (item.msg.contains("statOnline response")) {
                        return true;
                    }
                }
                return false;
            }
        });
        onDbThread(new Runnable() { // a delete sent with the answer runs before this
            public void run() {
            }
        });
        // All ten seeded rows remain, since a refused upload deletes nothing.
        assertEquals(10, rows());
    }

    @Test
    public void afterOnTerminateTheDaemonNoLongerHearsLogout() throws Exception {
        login();
        // After onTerminate the daemon no longer hears logout, so the uid it holds remains set.
        Phone.app().onTerminate();
        phone.click("注销");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return GameActivity.HEARD.contains("logout");
            }
        });
        beat();
        assertEquals("the uid stayed: a row is stored", 1, rows());
    }
}
