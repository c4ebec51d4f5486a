/*
 * Holds state for the find-password flow in one shared instance and forwards each step to
 * AccountMgr along with the stored process id. Call setProcid before the steps, because each step
 * passes whatever proc_id holds at that moment, and that is null at first. phone and account are
 * only stored and read back here so other code can share them.
 */
package com.welvavan.sdk.login.utils;

import com.welvavan.sdk.login.AccountMgr;

public class FindPwdHelper {

    private static final String TAG = "FindPwdHelper";

    public static FindPwdHelper getInstance() {
        return Singleton.SINGLETON;
    }

    private static class Singleton {
        public static FindPwdHelper SINGLETON = new FindPwdHelper();
    }

    private String proc_id = null;

    private String phone = null;

    private String account = null;

    public void findPwdPatcha(boolean refresh) {
        AccountMgr.getInstance().findPwdPatcha(proc_id, refresh);
    }

    /**
     * The account argument goes straight to AccountMgr; the stored account field is not used by
     * this call.
     */
    public void findPwd(String account, String patcha) {
        AccountMgr.getInstance().findPwd(proc_id, account, patcha);
    }

    public void getVcode() {
        AccountMgr.getInstance().findPwdSendPhone(proc_id);
    }

    public void verify(String vcode) {
        AccountMgr.getInstance().findPwdVerifyPhone(proc_id, vcode);
    }

    public void reset(String pwd) {
        AccountMgr.getInstance().findPwdReset(proc_id, pwd);
    }

    public void setProcid(String proc_id) {
        this.proc_id = proc_id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
