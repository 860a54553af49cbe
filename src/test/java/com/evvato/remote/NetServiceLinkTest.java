package com.evvato.remote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ServiceConnection;

import com.evvato.netlogic.aidl.NetServiceAidl2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The link to the net service while that program restarts. */
@RunWith(RobolectricTestRunner.class)
public class NetServiceLinkTest {

    @Rule
    public final RemoteFixture remote = new RemoteFixture();

    @Test
    public void requestMadeWhileUnboundIsSentOnceConnectedAgain() throws Exception {
        for (ServiceConnection connection : new ArrayList<>(shadowOf(remote.app).getBoundServiceConnections())) {
            if (connection.getClass().getName().startsWith(NetServiceAidl2.class.getName())) {
                connection.onServiceDisconnected(new ComponentName("com.evvato.netservice", "NetService"));
            }
        }
        byte[] p = "p".getBytes();
        RemoteManager.sendFaceOrWifiInfo(remote.app, Arrays.asList(p, p, p), 0, (short) 0x0135);
        assertEquals(0, remote.net.getSent().size());

        remote.idle();
        assertEquals(0x0135, RemoteFixture.head(remote.reply())[2]);
    }
}
