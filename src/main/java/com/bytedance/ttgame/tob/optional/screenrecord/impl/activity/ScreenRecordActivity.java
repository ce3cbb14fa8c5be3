/*
 * Hosts the screen-record pages in a full-screen window with no title bar. It sets the
 * orientation, inflates a layout that holds a fragment container, then puts one of three fragments
 * in that container. The choice depends on the open_page_type intent extra and on the alternative
 * page style setting. Each fragment gets an enter_from argument of main. The back key pops the
 * fragment back stack first and only falls back to the default behaviour when the stack is empty.
 */
package com.bytedance.ttgame.tob.optional.screenrecord.impl.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;
import com.bytedance.ttgame.tob.common.host.framework.cache.CachedDataUtils;
import com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import jaldalix.optional.screenrecord.RecordPaths;

public class ScreenRecordActivity extends FragmentActivity {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A non-null result from the patch proxy makes the method return at once, so none of the
        // body below runs.
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, "c585719313602d73ba2bc4c0c50cb81b") != null) {
            return;
        }
        super.onCreate(savedInstanceState);
        // This must run before setContentView further down, since Android rejects window feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        try {
            // On API level 26 only, no orientation is requested. Every other level asks for sensor
            // portrait or sensor landscape.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                // Portrait is chosen only when a core config exists and the record settings say
                // portrait. A null config falls through to landscape.
                if ((ServiceManager.getService(ICoreDataService.class).getConfig() != null) && RecordPaths.INSTANCE.isPortrait()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }
        } catch (Exception e) {
            // A failed service lookup lands here. The requested orientation is then left unchanged
            // and the page still opens.
            e.printStackTrace();
        }

        // The layout must contain the fl_fragment container, because all three transactions below
        // replace into it.
        setContentView(DynamicR.getResId("union_screen_record_activity", "layout"));

        // A missing extra reads as 0, which skips this branch and goes to one of the setting
        // fragments.
        if (getIntent().getIntExtra("open_page_type", 0) == 1) {
            ScreenRecordVideoFragment screenRecordVideoFragment = new ScreenRecordVideoFragment();
            Bundle bundle = new Bundle();
            bundle.putString("enter_from", "main");
            screenRecordVideoFragment.setArguments(bundle);
            if (getSupportFragmentManager() != null) {
                // replace removes any fragment already in the container, such as one restored from
                // saved state. The transaction is not added to the back stack, so onBackPressed
                // never pops this first fragment.
                getSupportFragmentManager().beginTransaction().replace(DynamicR.getResId("fl_fragment", "id"), screenRecordVideoFragment).commit();
            }
            return;
        }

        if (RecordPaths.INSTANCE.isAltPageStyle()) {
            // The cached auto_record_icon_status flag is cleared every time this page opens in the
            // alternative page style.
            CachedDataUtils.putBoolean("auto_record_icon_status", false);

            ScreenRecordSettingFragment screenRecordSettingFragment = new ScreenRecordSettingFragment();
            Bundle bundle = new Bundle();
            bundle.putString("enter_from", "main");
            screenRecordSettingFragment.setArguments(bundle);
            if (getSupportFragmentManager() != null) {
                getSupportFragmentManager().beginTransaction().replace(DynamicR.getResId("fl_fragment", "id"), screenRecordSettingFragment).commit();
            }
        } else {
            // The default style uses this fragment. It gets the same container and the same
            // enter_from value as the other two.
            RecordSettingFragment recordSettingFragment = new RecordSettingFragment();
            Bundle bundle = new Bundle();
            bundle.putString("enter_from", "main");
            recordSettingFragment.setArguments(bundle);
            if (getSupportFragmentManager() != null) {
                getSupportFragmentManager().beginTransaction().replace(DynamicR.getResId("fl_fragment", "id"), recordSettingFragment).commit();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "9e3cdc8d2baf7e6f6d194b262564e2cd") != null) {
            return;
        }
        // Each back press pops one stacked entry. Only once nothing is stacked does the activity
        // handle the press itself.
        if (getSupportFragmentManager() != null && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return;
        }

        super.onBackPressed();
    }
}
