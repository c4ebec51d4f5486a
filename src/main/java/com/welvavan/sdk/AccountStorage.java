/*
 * Keeps a list of saved login accounts and one session record as JSON text, in two files under
 * AppConfig's game directory. Each account edit reads the whole list with getDataFromSDcard, drops
 * the malformed entries it passes, changes the list in memory and rewrites the file through
 * saveDataToSDcard. Saved and renamed accounts are put first, so the newest entry comes first.
 * Each entry is a map under keys para1 to para5 holding the account, its length as a string, the
 * password, its length and a game mark, and an entry matches only when both the account and its
 * stored length agree. The session record holds an account and a token with their lengths under
 * para1 to para4.
 */
package com.welvavan.sdk;

import android.os.Environment;

import com.welvavan.sdk.framework.AppConfig;
import com.welvavan.sdk.framework.base.utils.UtilsFile;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountStorage
{
    private static final String PARA_1 = "para1";
    private static final String PARA_2 = "para2";
    private static final String PARA_3 = "para3";
    private static final String PARA_4 = "para4";
    private static final String PARA_5 = "para5";
    private static final int RECORD_LIMIT = 100;

    /**
     * Both paths are worked out once, when the class loads, so AppConfig must already have its
     * game directory and app context by then; for a package named a.b the session file is
     * a.bV2.txt.
     */
    public static final String filePath = AppConfig.getInstance().getGameDir() + File.separator + "zootopiaV2.txt";
    public static final String sessionRecordPath = AppConfig.getInstance().getGameDir() + File.separator
            + AppConfig.getInstance().getAppContext().getPackageName() + "V2.txt";

    /**
     * Created eagerly, so shareInstance always returns this same object.
     */
    private static AccountStorage instance = new AccountStorage();

    public static AccountStorage shareInstance()
    {
        return instance;
    }

    /**
     * Writes the whole list, replacing the file's old contents. It returns false when external
     * storage is not mounted or when the write throws, and an empty list writes "[]".
     */
    @SuppressWarnings("unchecked")
    public boolean saveDataToSDcard(List<Map<String, Object>> list)
    {
        File file = new File(filePath);

        List<String> childlist = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++)
        {
            JSONObject json = new JSONObject(list.get(i));
            childlist.add(json.toString());
        }
        // List.toString joins the elements as "[x, y]"; since each element is already JSON object
        // text, the result is a JSON array that getDataFromSDcard can parse back.
        String strlist = childlist.toString(); // list转换成[]格式的字符串

        // 如果标记SDcard不可用
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            return false;
        }

        FileOutputStream outStream;
        try
        {
            // Opening without append truncates the file, so a failed write can leave it empty or
            // partly written.
            outStream = new FileOutputStream(file);
            outStream.write(strlist.getBytes());
            outStream.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Same write-and-replace steps as saveDataToSDcard, but for one JSON object in the session
     * file.
     */
    @SuppressWarnings("unchecked")
    public boolean saveSessionDataToSDcard(Map<String, Object> map)
    {
        File file = new File(sessionRecordPath);

        JSONObject json = new JSONObject(map);
        String str = json.toString(); // map转换成json格式的字符串
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            FileOutputStream outStream;
            try
            {
                outStream = new FileOutputStream(file);
                outStream.write(str.getBytes());
                outStream.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }

            return true;
        }
        return false;
    }

    /**
     * Never returns null. A missing or unreadable file leaves strlist null, the JSONArray
     * constructor then throws, and the empty list is returned. If an element lacks any of the five
     * keys, json.get throws and the loop stops, so only the entries before it are returned.
     */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> getDataFromSDcard()
    {
        File file = new File(filePath);

        String strlist = null;
        try
        {
            FileInputStream inputStream = new FileInputStream(file);
            byte[] arrayOfByte = new byte[inputStream.available()];
            inputStream.read(arrayOfByte);
            strlist = new String(arrayOfByte);
            inputStream.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("读文件出错");
        }

        List<Map<String, Object>> backnewlist = new ArrayList<Map<String, Object>>();

        try
        {
            JSONArray jsonary = new JSONArray(strlist);

            if (jsonary.length() > 0)
            {
                for (int i = 0; i < jsonary.length(); i++)
                {
                    // Each array element is turned back into text and parsed again as its own
                    // JSONObject.
                    JSONObject json = new JSONObject(jsonary.get(i).toString());
                    Map<String, Object> hashMap = new HashMap<String, Object>();
                    hashMap.put(PARA_1, json.get(PARA_1)); // PARA_1 account
                    hashMap.put(PARA_2, json.get(PARA_2)); // PARA_2 account len
                    hashMap.put(PARA_3, json.get(PARA_3)); // PARA_3 pwd
                    hashMap.put(PARA_4, json.get(PARA_4)); // PARA_4 pwd len
                    hashMap.put(PARA_5, json.get(PARA_5));
                    backnewlist.add(hashMap);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("转化list出错");
        }
        return backnewlist;
    }

    /**
     * Never returns null: with no file it returns an empty map, and if a key is missing the map
     * keeps only the keys put before the failing get.
     */
    public Map<String, Object> getSessionDataFromSDcard()
    {
        HashMap<String, Object> map = new HashMap<String, Object>();
        File file = new File(sessionRecordPath);

        String str = null;
        try
        {
            FileInputStream inputStream = new FileInputStream(file);
            byte[] arrayOfByte = new byte[inputStream.available()];
            inputStream.read(arrayOfByte);
            str = new String(arrayOfByte);
            inputStream.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("读文件出错");
        }

        if (str == null) return map;

        try
        {
            JSONObject json = new JSONObject(str);
            map.put(PARA_1, json.get(PARA_1)); // PARA_1 account
            map.put(PARA_2, json.get(PARA_2)); // PARA_2 account len
            map.put(PARA_3, json.get(PARA_3)); // PARA_3 token
            map.put(PARA_4, json.get(PARA_4)); // PARA_4 token len
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("转化json出错");
        }
        return map;
    }

    /**
     * Does nothing when UtilsFunction.empty reports the account or the password as empty.
     * Otherwise it removes every older entry for this account, plus the malformed ones, and puts
     * the new entry first; a stored list [b, a] becomes [a(new), b] after saving a.
     */
    @SuppressWarnings("unchecked")
    public void saveAccount(String account, String pwd, String game)
    {
        if (UtilsFunction.empty(account) || UtilsFunction.empty(pwd)) return;

        List<Map<String, Object>> tmplist = getDataFromSDcard();

        for (Iterator<Map<String, Object>> iterator = tmplist.iterator(); iterator.hasNext();)
        {
            Map<String, Object> map = iterator.next();
            if (map.containsKey(PARA_1) && map.containsKey(PARA_2) && map.containsKey(PARA_3)
                    && map.containsKey(PARA_4) && map.containsKey(PARA_5))
            {

            }
            else
            {
                iterator.remove();
                continue;
            }

            String name = null;
            String len_name = null;

            try
            {
                // A value that is not a String makes the cast throw, which leaves name or len_name
                // null, and the null check below then removes the entry.
                name = (String) map.get(PARA_1);
                len_name = (String) map.get(PARA_2);
            }
            catch (Exception e)
            {

            }

            if (name == null || len_name == null)
            {
                iterator.remove();
                continue;
            }

            // The stored length string must also equal the account's current length, so "bob"
            // matches only an entry whose length field is "3".
            if (name.equals(account) && len_name.equals(String.valueOf(account.length())))
            {
                // 找到相同的 account_len 和 account ，删除
                iterator.remove();
                // continue rather than break, so every duplicate of the account is removed, not
                // just the first.
                continue;
            }

        }

        List<Map<String, Object>> backnewlist = new ArrayList<Map<String, Object>>();

        // 用HashMap对象存取数据，保存第一个账号
        Map<String, Object> firstMap = new HashMap<String, Object>();
        firstMap.put(PARA_1, account);// PARA_1 account
        firstMap.put(PARA_2, String.valueOf(account.length()));// PARA_2 account len
        firstMap.put(PARA_3, pwd);// PARA_3 pwd
        firstMap.put(PARA_4, String.valueOf(pwd.length()));// PARA_4 pwd len
        firstMap.put(PARA_5, game); // MARK game
        backnewlist.add(firstMap);
        backnewlist.addAll(tmplist);

        // 保存修改后的数据
        saveDataToSDcard(backnewlist);
    }

    /**
     * Moves the first entry for oldAccountName to the front under newAccount, keeping its
     * password, password length and mark, and drops the other entries with that name. Nothing
     * happens if oldAccountName is null or equals newAccount. If no match is found, the list is
     * still rewritten, minus the malformed entries passed over. An entry already named newAccount
     * is left as it is.
     */
    @SuppressWarnings("unchecked")
    public void replaceAccount(String newAccount, String oldAccountName)
    {
        if (oldAccountName == null || oldAccountName.equals(newAccount)) return;

        List<Map<String, Object>> tmplist = getDataFromSDcard();

        Map<String, Object> firstMap = null;

        for (Iterator<Map<String, Object>> iterator = tmplist.iterator(); iterator.hasNext();)
        {
            Map<String, Object> map = iterator.next();
            if (map.containsKey(PARA_1) && map.containsKey(PARA_2) && map.containsKey(PARA_3)
                    && map.containsKey(PARA_4) && map.containsKey(PARA_5))
            {

            }
            else
            {
                iterator.remove();
                continue;
            }

            String name = null;
            String len_name = null;
            String pwd = null;
            String len_pwd = null;
            String markStr = null;
            try
            {
                name = (String) map.get(PARA_1);
                len_name = (String) map.get(PARA_2);
                pwd = (String) map.get(PARA_3);
                len_pwd = (String) map.get(PARA_4);
                markStr = (String) map.get(PARA_5);
            }
            catch (Exception e)
            {

            }

            // Unlike saveAccount, all five values must be non-null Strings here, since they are
            // all copied into the renamed entry.
            if (name == null || len_name == null || pwd == null || len_pwd == null || markStr == null)
            {
                iterator.remove();
                continue;
            }

            if (name.equals(oldAccountName) && len_name.equals(String.valueOf(oldAccountName.length())))
            {
                // 找到相同的 account_len 和 account ，并备份
                firstMap = new HashMap<String, Object>();
                firstMap.put(PARA_1, newAccount);
                firstMap.put(PARA_2, String.valueOf(newAccount.length()));
                firstMap.put(PARA_3, pwd);
                firstMap.put(PARA_4, len_pwd);
                firstMap.put(PARA_5, markStr);
                // Stopping at the first match means entries after it are not checked or cleaned in
                // this loop.
                break;
            }
        }

        List<Map<String, Object>> backnewlist = new ArrayList<Map<String, Object>>();

        if (firstMap != null)
        {
            // 保存第一个账号
            backnewlist.add(firstMap);
        }

        for (int i = 0; i < tmplist.size(); i++)
        {
            Map<String, Object> tmpmap = tmplist.get(i);
            // This removal compares the name only, not the stored length, and happens only when a
            // match was found.
            if (firstMap != null && oldAccountName.equals(tmpmap.get(PARA_1)))
            {
                continue;
            }
            backnewlist.add(tmpmap);
        }
        // 保存修改后的数据
        saveDataToSDcard(backnewlist);
    }

    @SuppressWarnings("unchecked")
    public void replacePwd(String account, String pwd)
    {
        // An empty password is accepted here, unlike in saveAccount.
        if (account == null || account.length() == 0 || pwd == null) return;

        List<Map<String, Object>> tmplist = getDataFromSDcard();

        for (Iterator<Map<String, Object>> iterator = tmplist.iterator(); iterator.hasNext();)
        {
            Map<String, Object> map = iterator.next();
            if (map.containsKey(PARA_1) && map.containsKey(PARA_2) && map.containsKey(PARA_3)
                    && map.containsKey(PARA_4) && map.containsKey(PARA_5))
            {
                // ok
            }
            else
            {
                iterator.remove();
                continue;
            }

            String name = null;
            String len_name = null;
            try
            {
                name = (String) map.get(PARA_1);
                len_name = (String) map.get(PARA_2);
            }
            catch (Exception e)
            {

            }

            if (name == null || len_name == null)
            {
                iterator.remove();
                continue;
            }

            // Only the first matching entry is changed, and it keeps its place in the list.
            if (name.equals(account) && len_name.equals(String.valueOf(account.length())))
            {
                // 找到相同的 account_len 和 account
                map.put(PARA_3, pwd); // 保存新密码和密码长度
                // map is the same object held in tmplist, so this change goes into the list that
                // is written back.
                map.put(PARA_4, String.valueOf(pwd.length()));
                break;
            }
        }

        List<Map<String, Object>> backnewlist = new ArrayList<Map<String, Object>>();
        // The list is rewritten even when no entry matched, which still drops the malformed
        // entries removed above.
        backnewlist.addAll(tmplist);

        // 保存修改后的数据
        saveDataToSDcard(backnewlist);
    }

    @SuppressWarnings("unchecked")
    public void removeAccount(String account)
    {
        // Removes only the first matching entry, because of the break below.
        if (account == null) return;

        List<Map<String, Object>> tmplist = getDataFromSDcard();

        for (Iterator<Map<String, Object>> iterator = tmplist.iterator(); iterator.hasNext();)
        {
            Map<String, Object> map = iterator.next();
            if (map.containsKey(PARA_1) && map.containsKey(PARA_2) && map.containsKey(PARA_3)
                    && map.containsKey(PARA_4) && map.containsKey(PARA_5))
            {

            }
            else
            {
                iterator.remove();
                continue;
            }

            String name = null;
            String len_name = null;

            try
            {
                name = (String) map.get(PARA_1);
                len_name = (String) map.get(PARA_2);
            }
            catch (Exception e)
            {

            }

            if (name == null || len_name == null)
            {
                iterator.remove();
                continue;
            }

            if (name.equals(account) && len_name.equals(String.valueOf(account.length())))
            {
                iterator.remove();
                break;
            }
        }

        List<Map<String, Object>> backnewlist = new ArrayList<Map<String, Object>>();
        backnewlist.addAll(tmplist);

        // 保存修改后的数据
        saveDataToSDcard(backnewlist);
    }

    /**
     * Plain holder for one entry that passed the checks in loadAccount.
     */
    public static class AccountItem
    {
        public String account = null;
        public String pwd = null;
        public String game = null;

        public AccountItem(String account, String pwd, String game)
        {
            this.account = account;
            this.pwd = pwd;
            this.game = game;
        }
    }

    /**
     * Builds items only from entries whose account, password and mark are present, whose two
     * length fields parse as integers, and whose account and password are not empty. Any
     * unexpected exception ends the scan and returns the items collected so far.
     */
    public List<AccountItem> loadAccount()
    {
        List<AccountItem> list = new ArrayList<AccountItem>();
        try
        {
            List<Map<String, Object>> tmplist = getDataFromSDcard();
            for (Map<String, Object> map : tmplist)
            {
                if (map.containsKey(PARA_1) && map.get(PARA_1) != null && String.valueOf(map.get(PARA_1)) != null)
                {

                }
                else
                {
                    continue;
                }

                if (map.containsKey(PARA_3) && map.get(PARA_3) != null && String.valueOf(map.get(PARA_3)) != null)
                {

                }
                else
                {
                    continue;
                }

                if (map.containsKey(PARA_5) && map.get(PARA_5) != null && String.valueOf(map.get(PARA_5)) != null)
                {

                }
                else
                {
                    continue;
                }

                if (map.containsKey(PARA_2) && map.get(PARA_2) != null)
                {
                    // OK
                }
                else
                {
                    continue;
                }

                try
                {
                    // Only checks that the value parses; it is not compared with the real length,
                    // so "7" passes for a three-character account.
                    Integer.parseInt(map.get(PARA_2).toString());
                }
                catch (NumberFormatException e)
                {
                    continue;
                }

                if (map.containsKey(PARA_4) && map.get(PARA_4) != null)
                {
                    // OK
                }
                else
                {
                    continue;
                }

                try
                {
                    Integer.parseInt(map.get(PARA_4).toString());
                }
                catch (NumberFormatException e)
                {
                    continue;
                }

                String account = String.valueOf(map.get(PARA_1));
                String pwd = String.valueOf(map.get(PARA_3));
                if (UtilsFunction.empty(account) || UtilsFunction.empty(pwd))
                    continue;
                AccountItem item = new AccountItem(account, pwd, String.valueOf(map.get(PARA_5)));
                list.add(item);
            }
        }
        catch (Exception e)
        {

        }

        return list;
    }

    /**
     * An inner non-static class, so each instance needs an enclosing AccountStorage;
     * loadSessionData creates it on this instance.
     */
    public class SessionData
    {
        public int tokenlen;
        public String token;
        public String account;
        public int accountlen;
    }

    /**
     * account and token must be non-null, because their lengths are taken here; the save's boolean
     * result is not checked.
     */
    public void saveSessionData(String account, String token)
    {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(PARA_1, account);
        map.put(PARA_2, String.valueOf(account.length()));
        map.put(PARA_3, token);
        map.put(PARA_4, String.valueOf(token.length()));
        saveSessionDataToSDcard(map);
    }

    /**
     * Returns null when any of the four values is missing or a length does not parse as an int;
     * otherwise it copies them into a new SessionData.
     */
    public SessionData loadSessionData()
    {
        Map<String, Object> tmpmap = getSessionDataFromSDcard();

        if (tmpmap == null || tmpmap.get(PARA_1) == null || tmpmap.get(PARA_2) == null || tmpmap.get(PARA_3) == null
                || tmpmap.get(PARA_4) == null) return null;

        String account = (String) tmpmap.get(PARA_1);
        String len_account = (String) tmpmap.get(PARA_2);
        String token = (String) tmpmap.get(PARA_3);
        String len_token = (String) tmpmap.get(PARA_4);

        if (account == null || len_account == null || token == null || len_token == null) return null;

        int account_len;
        int token_len;
        try
        {
            account_len = Integer.parseInt(len_account);
            token_len = Integer.parseInt(len_token);
        }
        catch (NumberFormatException e)
        {
            return null;
        }

        SessionData data = new SessionData();
        data.account = account;
        data.accountlen = account_len;
        data.token = token;
        data.tokenlen = token_len;

        return data;
    }

    /**
     * Deletes only the session file; the saved account list is left as it is.
     */
    public void removeSessionData()
    {
        UtilsFile.deleteFile(sessionRecordPath);
    }
}
