/*
 * Keeps floating-ball state and an auto-login flag in the private SharedPreferences file
 * hlx_prefer_floating, reached through the application context from AppConfig. One shared instance
 * comes from getInstance; each getter reads with a fixed default, and each setter commits its
 * single value at once.
 */
package com.welvavan.sdk.login.ui.floatview;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.welvavan.sdk.framework.AppConfig;

/**
 * 用来保存上次的坐标
 */
public class PreferebceManager {

  public static PreferebceManager getInstance() {
    return SingleTon.instance;
  }

  private static class SingleTon {
    /**
     * Created once, when getInstance first initializes the holder class.
     */
    static PreferebceManager instance = new PreferebceManager();
  }

  private PreferebceManager() {
  }

  private SharedPreferences getSharedPreferences() {
    // Preferences are looked up on every call, so AppConfig must already hold the application
    // context before first use.
    Context appContext = AppConfig.getInstance().getAppContext();
    return appContext.getSharedPreferences("hlx_prefer_floating", Context.MODE_PRIVATE);
  }

  private SharedPreferences.Editor getEditer() {
    SharedPreferences sp = getSharedPreferences();
    return sp.edit();
  }

  public float getFloatX() {
    SharedPreferences sp = getSharedPreferences();
    return sp.getFloat("hlx_float_x", 0);
  }

  public void setFloatX(float x) {
    Editor editor = getEditer();
    editor.putFloat("hlx_float_x", x);
    // commit writes to disk on the calling thread; a drag release in the float view triggers three
    // such writes.
    editor.commit();

  }

  public float getFloatY() {
    SharedPreferences sp = getSharedPreferences();
    return sp.getFloat("hlx_float_y", 0);
  }

  public void setFloatY(float y) {
    Editor editor = getEditer();
    editor.putFloat("hlx_float_y", y);
    editor.commit();

  }

  public boolean isDisplayRight() {
    SharedPreferences sp = getSharedPreferences();
    return sp.getBoolean("hlx_is_right", false);
  }

  public void setDisplayRight(boolean isRight) {
    Editor editor = getEditer();
    editor.putBoolean("hlx_is_right", isRight);
    editor.commit();

  }

  public void setAutoLogin(boolean isAutoLogin) {
    Editor editor = getEditer();
    editor.putBoolean("hlx_auto_login", isAutoLogin);
    editor.commit();
  }

  public Boolean getAutoLogin() {
    SharedPreferences sp = getSharedPreferences();
    return sp.getBoolean("hlx_auto_login", true);
  }

  public void setOriention(String oriention) {
    Editor editor = getEditer();
    editor.putString("hlx_oriention", oriention);
    editor.commit();
  }

  public String getOriention() {
    SharedPreferences sp = getSharedPreferences();
    // The portrait default makes an unset orientation count as portrait.
    return sp.getString("hlx_oriention", "hlx_oriention_portrait");
  }
}
