package com.selvirex.selvirex;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import com.firebase.client.Firebase;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.commons.ReqConst;
import com.selvirex.selvirex.models.User;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import stub.server.StubServer;

/** Base of the app's tests: a fresh stand-in server per test, the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    protected StubServer server;
    private final java.util.Set<Object> requests = java.util.concurrent.ConcurrentHashMap.newKeySet();

    @Before
    public void startServer() throws Exception {
        File dir = Files.createTempDirectory("selvirex-test").toFile();
        server = StubServer.start(0, dir);
        ReqConst.SERVER_URL = server.url();
        Firebase.setServerUrl(server.url());
        Commons.thisUser = new User();
        Commons.user = new User();
        SelvirexApp.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_QUEUED) requests.add(request);
            if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_FINISHED) requests.remove(request);
        });
    }

    /** Waits until every request the screens sent has been answered and delivered. */
    protected void waitForRequests() {
        waitFor(requests::isEmpty);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper (and so Volley, uploads and Picasso) until the condition holds. */
    protected void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Calls an endpoint on the server as another member would; answers its JSON. */
    protected JSONObject call(String endpoint, String... keyValues) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) params.put(keyValues[i], keyValues[i + 1]);
        return new JSONObject(server.call(endpoint, params));
    }

    /** Signs a member in on the server (creating it) and makes it the app's member. */
    protected User signIn(String email) throws Exception {
        JSONObject data = call("login", "email", email, "password", "pw").getJSONObject("data");
        User user = new User();
        user.set_idx(data.getInt("id"));
        user.set_name(data.getString("name"));
        user.set_email(email);
        user.set_registered_time(data.getString("registered_time"));
        Commons.thisUser = user;
        return user;
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(screen)
                : Robolectric.buildActivity(screen, intent);
        return controller.setup().get();
    }

    protected static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /** A picture file as a user would pick it from the device. */
    protected static File pictureFile(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 60; x++) for (int y = 0; y < 40; y++) image.setRGB(x, y, rgb);
        File file = File.createTempFile("picked", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Answers the crop screen the caller opened with the picked file, as the device would. */
    protected void pickAndCrop(Activity caller, File picture) {
        ShadowActivity.IntentForResult crop = shadowOf(caller).getNextStartedActivityForResult();
        Activity cropper = Robolectric.buildActivity(classOf(crop.intent), crop.intent).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(cropper).getNextStartedActivityForResult();
        shadowOf(cropper).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(caller).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
