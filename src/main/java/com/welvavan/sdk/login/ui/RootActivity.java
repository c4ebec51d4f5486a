/*
 * Opens a dialog-sized screen, 80% of the display in each direction, with a close button. On a
 * fresh start it fills the container with a fragment whose class name comes from the "fragment"
 * intent extra. All intent extras become that fragment's arguments.
 */
package com.welvavan.sdk.login.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.log.HLog;

public class RootActivity extends FragmentActivity
{

    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        int activity_rootId = HResources.layout("hlx_activity_root");
        int containerId = HResources.id("container");
        int ivCloseId = HResources.id("iv_close");

        setContentView(activity_rootId);

        findViewById(ivCloseId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick ( View v )
            {
                finish ();
            }
        });

        //设置窗宽
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // For example, a 1080 by 1920 display gives an 864 by 1536 window; the int cast truncates
        // any fraction.
        lp.height = (int) (display.getHeight() * 0.8);
        lp.width = (int) (display.getWidth() * 0.8);
        getWindow().setAttributes(lp);

        // A recreated activity keeps the fragment that the system restored with its state.
        if (savedInstanceState != null)
        {
            return;
        }

        try
        {
            String name = getIntent().getStringExtra("fragment");

            // Reflection needs a public no-argument constructor. A null name, an unknown class or
            // a failed cast all land in the catch below, and the container stays empty.
            fragment = (Fragment) Class.forName(name).newInstance();

            if (null != fragment)
            {
                HLog.info("RootActivity", "Fragment is %s", name);
                // The fragment sees every extra, including the "fragment" class name itself.
                fragment.setArguments(getIntent().getExtras());
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(containerId, fragment);
            transaction.commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
