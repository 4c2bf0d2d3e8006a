package app.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import com.tormemex.jni.TormemexCodecAPI;
import com.tormemex.reportit.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import accountservice.AccountService;
import app.connection.CallConnectionManager.ConnectionState;
import app.context.AppContext;
import app.ixdetix.service.IxdeTixServiceClient;

@RunWith(RobolectricTestRunner.class)
public class CallConnectionManagerTest {
    private AccountService service;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Application.getInstance();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        service = new AccountService(new File("stubs/accountservice/accounts.json"));
        IxdeTixServiceClient client = new IxdeTixServiceClient("com.tormemex.reportitee", service.start(0), null);
        client.setCredentials("reporter1", "report-pass");
        AppContext.setConfig(client);
        client.login(app, app, event -> { });
        TormemexCodecAPI.getApi().initialize();
        waitFor(() -> TormemexCodecAPI.getApi().isRunning());
    }

    @After
    public void tearDown() {
        service.stop();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void connectReachesConnectedAndHangUpReturnsToIdle() throws Exception {
        CallConnectionManager calls = app.getCallManager();
        List<Object> states = new ArrayList<>();
        calls.addListener("cxnStateUpdate", event -> states.add(event.getNewValue()));

        calls.connect();
        waitFor(calls::isConnected);
        calls.userDisconnect();
        waitFor(() -> calls.getConnectionState() == ConnectionState.IDLE);

        assertEquals(Arrays.asList(ConnectionState.USER_DIALING, ConnectionState.CONNECTING, ConnectionState.CONNECTED,
                ConnectionState.USER_DISCONNECTING, ConnectionState.IDLE), states);
    }
}
