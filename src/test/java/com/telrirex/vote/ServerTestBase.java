/*
 * Base for the app's Robolectric tests. Before each test it starts a stub API server on a free
 * port and points Constant's URLs at it; after the test it stops the server. Setup calls go
 * straight to the server through a separate OkHttp client with the app's headers, and return
 * parsed JSON. signIn also stores the user in the app's session, so activities built afterwards
 * act as that user. waitFor and waitForAnswers run the main looper until asynchronous answers have
 * arrived.
 */
package com.telrirex.vote;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.telrirex.vote.objects.UserObject;
import com.telrirex.vote.utils.Constant;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiServer;

/**
 * Starts the stub API server on a free port for each test and points Constant at it. Other users'
 * actions are made straight on the server; the tests' own user acts through the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    /**
     * A new server for each test, so no test sees another's data.
     */
    ApiServer server;
    /**
     * Used only for setup and checks; the app sends its own requests through AndroidNetworking's
     * client.
     */
    final OkHttpClient http = new OkHttpClient();

    @Before
    public void startServer() {
        server = new ApiServer(0);
        server.start();
        // Constant's fields are static and read by the app, so they are set here before any
        // activity is built. Port 0 lets the server pick a free port, and getPort reports the one
        // chosen.
        String base = "http://localhost:" + server.getPort() + "/";
        Constant.main = base + "api/";
        Constant.imagepath = base + "uploads/polls/";
        Constant.user_imagepath = base + "uploads/users/";
        Constant.share = base + "share/";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (answers arrive on other threads). */
    static void waitFor(BooleanSupplier condition) {
        // Ten-second deadline. Each pass idles the main looper, then sleeps 10 ms so network
        // threads can post their answers; past the deadline the test fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One last idle runs whatever became due between the last check and its success.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until every request the app started has been answered. */
    static void waitForAnswers() {
        // Waits until the app's networking client reports no running calls.
        waitFor(() -> AndroidNetworking.getClient().dispatcher().runningCallsCount() == 0);
    }

    /**
     * Every direct request carries the app's Client-Service and Auth-Key headers, and the body is
     * parsed as JSON. Any failure, including a body that is not JSON, becomes a RuntimeException
     * and fails the test.
     */
    JSONObject post(Request.Builder request) {
        try (Response response = http.newCall(request
                .header("Client-Service", Constant.ClientService)
                .header("Auth-Key", Constant.AuthKey).build()).execute()) {
            return new JSONObject(response.body().string());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Signs a user in on the server and returns its user_data. */
    JSONObject login(String name, String gender) {
        // The e-mail is derived from the name. The returned user_data holds the user_pk and token
        // that call and addPoll send as headers.
        return post(new Request.Builder().url(Constant.main + "login").post(new FormBody.Builder()
                .add("username", name).add("email", name + "@example.com").add("gender", gender).build()))
                .optJSONObject("user_data");
    }

    /** One API call as the given user, fields given as name, value pairs. */
    JSONObject call(JSONObject user, String name, String... fields) {
        FormBody.Builder form = new FormBody.Builder();
        // Fields come as name, value pairs, so ("choice", "1") adds one field. An odd count throws
        // on fields[i + 1].
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        // The user's user_pk and token go in the User-Id and Auth-Code headers.
        return post(new Request.Builder().url(Constant.main + name).post(form.build())
                .header("User-Id", user.optString("user_pk"))
                .header("Auth-Code", user.optString("token")));
    }

    /**
     * A 40 x 30 PNG of one colour; the share test expects two of these joined as 80 x 30.
     */
    static byte[] png(Color color) {
        try {
            BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = image.getGraphics();
            g.setColor(color);
            g.fillRect(0, 0, 40, 30);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Adds a poll as the given user and returns its poll_pk. */
    String addPoll(JSONObject user, String title, String feedType, String... tags) {
        JSONArray tagArray = new JSONArray();
        // Each tag becomes {"tag": tag}; with no tags the field is "[]".
        for (String tag : tags) {
            tagArray.put(new JSONObject(java.util.Collections.singletonMap("tag", tag)));
        }
        MediaType type = MediaType.parse("image/png");
        // The first image is always red and the second always blue, so tests can tell them apart
        // by pixel.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("img1", "a.png", RequestBody.create(type, png(Color.RED)))
                .addFormDataPart("img2", "b.png", RequestBody.create(type, png(Color.BLUE)))
                .addFormDataPart("title", title)
                .addFormDataPart("user_fk", user.optString("user_pk"))
                .addFormDataPart("tags", tagArray.toString())
                .addFormDataPart("feed_type", feedType)
                .build();
        // Returns an empty string if the answer has no poll_pk.
        return post(new Request.Builder().url(Constant.main + "add_poll").post(body)
                .header("User-Id", user.optString("user_pk"))
                .header("Auth-Code", user.optString("token"))).optString("poll_pk");
    }

    /** Stores the user in the app's session, as the sign-in does. */
    JSONObject signIn(String name, String gender) {
        // Signs in on the server, then writes the user and token into SessionManager and
        // TokenSession. Must run before the activity is built so the app starts as that user.
        JSONObject user = login(name, gender);
        UserObject UO = new UserObject();
        UO.setUser_pk(user.optString("user_pk"));
        UO.setUsername(user.optString("username"));
        UO.setEmail(user.optString("email"));
        UO.setGender(user.optString("gender"));
        UO.setProfile_pic(user.optString("profile_pic"));
        UO.setToken(user.optString("token"));
        new SessionManager(context()).setUser(UO);
        new TokenSession(context()).setToken(UO.getToken());
        return user;
    }

    static String text(View parent, int id) {
        // Throws if the id is not found under parent or is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of every TextView below the view, joined, to look for what a screen shows. */
    static String allText(View view) {
        // Depth-first walk: each TextView's text followed by a newline, in child order.
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(allText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
