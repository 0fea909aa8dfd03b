package com.lorviria.loco.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorviria.loco.api.datas.Photo;
import com.lorviria.loco.api.datas.Token;
import com.lorviria.loco.api.datas.User;
import com.lorviria.loco.server.LocoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UserApiTest {

    private final LocoServer server = LocoServer.shared();

    @Test
    public void logsInAndReadsTheProfile() {
        Answer<Token> login = new Answer<>();
        // Logging in through the API creates the user. Its name defaults to the phone number and
        // its photo to "".
        LocoApiManager.getInstance().createUser("+905550000101", "key", login);
        Token token = login.ok();
        Answer<User> profile = new Answer<>();
        LocoApiManager.getInstance().getUserInfo(token, profile);
        assertEquals("+905550000101", profile.ok().getPhoneNumber());
        assertEquals("+905550000101", profile.data.getName());
        assertEquals("", profile.data.getProfilePhoto());

        Answer<User> stranger = new Answer<>();
        LocoApiManager.getInstance().getUserInfo(new Token("unknown"), stranger);
        // An unknown token comes back as an error carrying this message.
        assertEquals("Unknown token", stranger.await().error.getMessage());
    }

    @Test
    public void changesNameAndPhoto() throws Exception {
        // The user is created with a null name, so changeName sets the first name.
        Token token = new Token(server.createUser("+905550000102", null));
        Answer<Boolean> named = new Answer<>();
        LocoApiManager.getInstance().changeName(token, "Ayla", named);
        assertTrue(named.ok());

        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
        File file = File.createTempFile("photo", ".png");
        Files.write(file.toPath(), png);
        Answer<Photo> photo = new Answer<>();
        LocoApiManager.getInstance().loadPhoto(token, "Ayla", file, photo);
        String url = photo.ok().getPhotoUrl();
        // The URL is served by the same test server, so the bytes can be fetched and compared with
        // what was uploaded.
        assertTrue(url.startsWith(server.apiUrl()));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(png, in.readAllBytes());
        }

        Answer<User> profile = new Answer<>();
        LocoApiManager.getInstance().getUserInfo(token, profile);
        assertEquals("Ayla", profile.ok().getName());
        // The profile keeps the exact URL that loadPhoto returned.
        assertEquals(url, profile.data.getProfilePhoto());
    }

    @Test
    public void deletedAccountLogsInAgainAsANewUser() {
        Token token = new Token(server.createUser("+905550000103", "Cem"));
        Object oldId = server.user(token.getToken()).get("user_id");
        Answer<Boolean> deleted = new Answer<>();
        LocoApiManager.getInstance().selfDelete(token, deleted);
        assertTrue(deleted.ok());
        // Deleting removes the record behind the token.
        assertNull(server.user(token.getToken()));

        Answer<Token> login = new Answer<>();
        LocoApiManager.getInstance().createUser("+905550000103", "key", login);
        Map<String, Object> again = server.user(login.ok().getToken());
        // The same number logs in as a new user with a new id and no name carried over.
        assertNotEquals(oldId, again.get("user_id"));
        assertNull(again.get("fullname"));
    }

    @Test
    public void reportsPushIdPermissionsAndGpsState() {
        Token token = new Token(server.createUser("+905550000104", "Deniz"));
        Answer<Boolean> push = new Answer<>(), permissions = new Answer<>(), gps = new Answer<>();
        // All three calls are sent before any of them is awaited, and each is checked afterwards.
        LocoApiManager.getInstance().saveNotificationToken(token, "player-1", "push-1", push);
        LocoApiManager.getInstance().notifyPermissionsStatusToServer(token, true, false, permissions);
        LocoApiManager.getInstance().sendLocationAlert(token, false, gps);
        push.ok();
        permissions.ok();
        gps.ok();
        Map<String, Object> user = server.user(token.getToken());
        assertEquals("player-1", user.get("player_id"));
        assertEquals("push-1", user.get("device_token"));
        // true is stored as 1 and false as 0. GPS off is stored as 2, and BackgroundJobsTest shows
        // GPS on stored as 1.
        assertEquals(1, user.get("contact_status"));
        assertEquals(0, user.get("location_permission"));
        assertEquals(2, user.get("location_status"));
    }
}
