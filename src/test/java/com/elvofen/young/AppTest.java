package com.elvofen.young;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** WeChat starts the activity by its fixed name from outside the app; it takes the result and closes. */
    private Activity startFromWeChat(String name) throws Exception {
        Intent intent = new Intent().setClassName("com.elvofen.young", name);
        ActivityInfo info = context.getPackageManager().resolveActivity(intent, 0).activityInfo;
        assertEquals(name, info.name);
        assertTrue(info.exported);
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void weChatSignInCallbackIsReachableAndCloses() throws Exception {
        startFromWeChat("com.elvofen.young.wxapi.WXEntryActivity");
    }

    @Test
    public void weChatPayCallbackIsReachableAndAnswersUnpaid() throws Exception {
        Activity activity = startFromWeChat("com.elvofen.young.wxapi.WXPayEntryActivity");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void eachNumberOfRNamesItsResource() {
        assertEquals("young", context.getString(R.string.app_name));
        int[] ids = {R.drawable.icon, R.drawable.splash, R.drawable.splash_for_android11, R.style.DCloudActivityTheme,
                R.style.DCloudActivityWithSPlashTheme, R.style.DCloudSplashTheme, R.style.DCloudTranslucentTheme};
        String[] names = {"icon", "splash", "splash_for_android11", "DCloudActivityTheme",
                "DCloudActivityWithSPlashTheme", "DCloudSplashTheme", "DCloudTranslucentTheme"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(names[i], context.getResources().getResourceEntryName(ids[i]));
        }
    }
}
