package com.bravavo.mercury.external.wfm.ui;

import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bravavo.mercury.R;
import com.bravavo.mercury.external.wfm.service.WebService;
import com.bravavo.mercury.external.wfm.util.CommonUtil;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WFMActivityTest {

    @Test
    public void screenStartsTheServerAndShowsItsAddress() throws Exception {
        String ip = CommonUtil.getSingleton().getLocalIpAddress(true);
        Assume.assumeNotNull(ip);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ServiceController<WebService> service = Robolectric.buildService(WebService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), WebService.class), service.get().onBind(null));

        ActivityController<WFMActivity> controller = Robolectric.buildActivity(WFMActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        TextView url = (TextView) controller.get().findViewById(R.id.tv_url_content);
        assertEquals("http://" + ip + ":8888/", url.getText().toString());
        assertEquals(View.VISIBLE, url.getVisibility());
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8888/").openConnection();
        assertEquals(200, connection.getResponseCode());

        controller.pause().stop().destroy();
        service.destroy();
        assertFalse(service.get().isRunning());
    }
}
