/*
 * Extends PritatixApplication so that ByteRecHelper is hooked into both application startup
 * stages, each time only after the superclass has handled that stage.
 */
package calsabex.lanriren.com.unityutiljar;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.pritatix.sdk.PritatixApplication;
import com.lanriren.byterechelper.ByteRecHelper;

public class LanriRenApplication extends PritatixApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // MultiDex is installed before ByteRecHelper is first used, so classes packed in secondary
        // dex files can be loaded.
        MultiDex.install(this);

        ByteRecHelper.attachBaseContext(base);
    }


    @Override
    public void onCreate() {
        super.onCreate();

        ByteRecHelper.onApplicationCreate(this);


    }
}
