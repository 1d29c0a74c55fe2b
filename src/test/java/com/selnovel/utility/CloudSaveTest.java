/*
 * Robolectric tests of FirebaseFirestoreHelper against the Natives.Firestore fake. Helper calls
 * complete asynchronously, so each test idles the main looper before it reads the stored document
 * through read or checks the native callbacks recorded in Natives.calls. Input data built with the
 * Add* calls stays in the helper across writes until ResetInputData. CreateNewUserProfile,
 * SaveUserProfile and SaveNoAdInfo send that data. The leaderboard, listener and conversion
 * helpers take their data as arguments instead.
 */
package com.selnovel.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import testing.Natives;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Natives.Firestore.class)
public class CloudSaveTest {
    /**
     * Epoch seconds used for every timestamp. Times 1000 it gives the milliseconds that Date and
     * Timestamp hold.
     */
    private static final long SECONDS = 1700000000L;

    @Before
    public void setUp() {
        Robolectric.buildActivity(AppActivity.class).setup();
        Natives.calls.clear();
    }

    /**
     * Issues a get, idles the looper so the task completes, and returns the document's fields,
     * which is null when the document does not exist (see the "missing" case).
     */
    private static Map<String, Object> read(String collection, String document) {
        Task<DocumentSnapshot> task = FirebaseFirestore.getInstance().collection(collection).document(document).get();
        ShadowLooper.idleMainLooper();
        return task.getResult().getData();
    }

    /**
     * Writes directly through Firestore, bypassing the helper, and idles so the write lands before
     * the helper under test runs.
     */
    private static void store(String collection, String document, Map<String, Object> data) {
        FirebaseFirestore.getInstance().collection(collection).document(document).set(data);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Builds a map from alternating key and value arguments. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    @Test
    public void inputDataIsWhatTheNextWriteSends() throws Exception {
        // Reset first, because input data persists in the helper between calls.
        FirebaseFirestoreHelper.ResetInputData();
        FirebaseFirestoreHelper.AddIntToInputData("level", 3);
        FirebaseFirestoreHelper.AddStringToInputData("name", "Ann");
        // Seconds are stored as a Timestamp: 1700000000 s reads back as 1700000000000 ms.
        FirebaseFirestoreHelper.AddTimeStampToInputData("joined", SECONDS);
        // Stores the server-time placeholder, which the fake resolves to a Timestamp on write.
        FirebaseFirestoreHelper.AddFireStoreServerTimeToInputData("saved");
        FirebaseFirestoreHelper.AddJsonObjectToInputData("stats", "{\"best\":10}");
        // The array is given wrapped in a JSON object, and the stored value under "items" is the
        // bare list [1, 2].
        FirebaseFirestoreHelper.AddJsonArrayToInputData("items", "{\"items\":[1,2]}");
        FirebaseFirestoreHelper.CreateNewUserProfile("input", "u1");
        ShadowLooper.idleMainLooper();

        Map<String, Object> data = read("input", "u1");
        assertEquals(3, data.get("level"));
        assertEquals("Ann", data.get("name"));
        assertEquals(SECONDS * 1000, ((Timestamp) data.get("joined")).toDate().getTime());
        assertTrue(data.get("saved") instanceof Timestamp);
        assertEquals(map("best", 10), data.get("stats"));
        assertEquals(Arrays.asList(1, 2), data.get("items"));
    }

    @Test
    public void createNewUserProfileWritesExactlyTheInputData() {
        // The pre-existing field "old" is gone afterwards, so creating replaces the whole document
        // instead of merging.
        store("create", "u1", map("old", 1));
        FirebaseFirestoreHelper.ResetInputData();
        FirebaseFirestoreHelper.AddIntToInputData("level", 1);
        FirebaseFirestoreHelper.CreateNewUserProfile("create", "u1");
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList(true), Natives.last("onCreateNewProfileCallback"));
        assertEquals(map("level", 1), read("create", "u1"));
    }

    @Test
    public void saveUserProfileUpdatesOrCreatesWhenAllowed() {
        store("save", "u1", map("old", 1));
        FirebaseFirestoreHelper.ResetInputData();
        FirebaseFirestoreHelper.AddIntToInputData("level", 2);
        // With false, an existing document is updated, keeping "old" and adding level 2. A missing
        // document fails with (false, "missing") and is not created.
        FirebaseFirestoreHelper.SaveUserProfile("save", "u1", false);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(true, "u1"), Natives.last("onSaveUserProfileCallback"));
        assertEquals(map("old", 1, "level", 2), read("save", "u1"));

        FirebaseFirestoreHelper.SaveUserProfile("save", "missing", false);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(false, "missing"), Natives.last("onSaveUserProfileCallback"));
        assertNull(read("save", "missing"));

        // The input still holds level 2 from before, and this put replaces it. The result for
        // "new" shows the input held only level.
        FirebaseFirestoreHelper.AddIntToInputData("level", 3);
        // With true, the save goes through even for the missing "new" document, which ends up
        // holding just the input data.
        FirebaseFirestoreHelper.SaveUserProfile("save", "u1", true);
        ShadowLooper.idleMainLooper();
        assertEquals(map("old", 1, "level", 3), read("save", "u1"));
        FirebaseFirestoreHelper.SaveUserProfile("save", "new", true);
        ShadowLooper.idleMainLooper();
        assertEquals(map("level", 3), read("save", "new"));
        // Only the two false-flag saves produced onSaveUserProfileCallback. The two true-flag
        // saves sent none.
        assertEquals(2, Natives.all("onSaveUserProfileCallback").size());
    }

    @Test
    public void saveNoAdInfoMergesAndKeepsOtherFields() {
        store("noads", "u1", map("level", 4));
        FirebaseFirestoreHelper.ResetInputData();
        FirebaseFirestoreHelper.AddIntToInputData("noAd", 1);
        // The no-ads save merges, so level 4 survives beside noAd.
        FirebaseFirestoreHelper.SaveNoAdInfo("noads", "u1");
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList(true), Natives.last("onSaveNoAdInfoCallback"));
        assertEquals(map("level", 4, "noAd", 1), read("noads", "u1"));
    }

    @Test
    public void checkUserProfileTellsWhetherItExists() {
        store("check", "u1", map("level", 1));
        FirebaseFirestoreHelper.CheckUserProfile("check", "u1");
        ShadowLooper.idleMainLooper();
        // The first argument is success and the second whether the document exists. A missing
        // document still reports success.
        assertEquals(Arrays.asList(true, true), Natives.last("onCheckUserProfileCallback"));

        FirebaseFirestoreHelper.CheckUserProfile("check", "u2");
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(true, false), Natives.last("onCheckUserProfileCallback"));
    }

    @Test
    public void requestUserProfileGivesTimestampsAsEpochSeconds() throws Exception {
        // The extra 123 ms must vanish, since timestamps reach the game as whole epoch seconds.
        // This holds at top level, inside a nested map and inside a list.
        Date date = new Date(SECONDS * 1000 + 123);
        store("request", "u1", map("joined", date, "stats", map("last", date), "days", Arrays.asList(date)));
        FirebaseFirestoreHelper.RequestUserProfile("request", "u1");
        ShadowLooper.idleMainLooper();

        List<Object> call = Natives.last("onReceivedUserProfileCallback");
        // Arguments are success, the document as JSON, and found.
        assertEquals(Arrays.asList(true, true), Arrays.asList(call.get(0), call.get(2)));
        JSONObject json = new JSONObject((String) call.get(1));
        assertEquals(SECONDS, json.getLong("joined"));
        assertEquals(SECONDS, json.getJSONObject("stats").getLong("last"));
        assertEquals(SECONDS, json.getJSONArray("days").getLong(0));

        FirebaseFirestoreHelper.RequestUserProfile("request", "u2");
        ShadowLooper.idleMainLooper();
        // A missing document gives success with an empty string and found = false.
        assertEquals(Arrays.asList(true, "", false), Natives.last("onReceivedUserProfileCallback"));
    }

    @Test
    public void requestFacebookProfileFindsTheDocumentWithThatId() throws Exception {
        store("facebook", "u1", map("facebookId", "f1", "level", 1));
        store("facebook", "u2", map("facebookId", "f2", "level", 2));
        // Searches the collection for the document whose field, named by the third argument,
        // equals the given id. Here that is u2, whose level is 2.
        FirebaseFirestoreHelper.RequestFacebookProfile("facebook", "f2", "facebookId");
        ShadowLooper.idleMainLooper();
        List<Object> call = Natives.last("onReceivedFacebookProfileCallback");
        assertEquals(2, new JSONObject((String) call.get(1)).getInt("level"));
        assertEquals(true, call.get(2));

        FirebaseFirestoreHelper.RequestFacebookProfile("facebook", "f3", "facebookId");
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(true, "", false), Natives.last("onReceivedFacebookProfileCallback"));
    }

    @Test
    public void listenToUserIdChanges() {
        store("listen", "u1", map("userID", "device-1"));
        FirebaseFirestoreHelper.ListenToUserChange("listen", "u1");
        // The listener reports the current userID right away, then again on each change. Store
        // idles the looper, so no extra idle is needed after it.
        ShadowLooper.idleMainLooper();
        assertTrue(FirebaseFirestoreHelper.CheckOnChangedUserIdListener());
        assertEquals(Arrays.asList(true, "device-1"), Natives.last("onUserIdChangedCallback"));

        store("listen", "u1", map("userID", "device-2"));
        assertEquals(Arrays.asList(true, "device-2"), Natives.last("onUserIdChangedCallback"));

        FirebaseFirestoreHelper.UnListenToUserChange();
        // After unlistening, a further change adds no callback, leaving the count at two.
        assertFalse(FirebaseFirestoreHelper.CheckOnChangedUserIdListener());
        store("listen", "u1", map("userID", "device-3"));
        assertEquals(2, Natives.all("onUserIdChangedCallback").size());
    }

    @Test
    public void serverTimeIsWrittenAndHeard() {
        store("time", "u1", map("level", 1));
        FirebaseFirestoreHelper.ListenToServerTime("time", "u1");
        ShadowLooper.idleMainLooper();
        // The document has no server-time field yet, so the first report is (false, "", 0).
        assertEquals(Arrays.asList(false, "", 0L), Natives.last("onServerTimeReceivedCallback"));

        long before = System.currentTimeMillis() / 1000;
        // Writing the server time with a user id triggers the listener with (true, "user-1",
        // seconds). The seconds must fall between the clock reads taken before and after.
        FirebaseFirestoreHelper.UpdateServerTime("time", "u1", "user-1");
        ShadowLooper.idleMainLooper();
        List<Object> call = Natives.last("onServerTimeReceivedCallback");
        assertEquals(Arrays.asList(true, "user-1"), call.subList(0, 2));
        assertTrue((Long) call.get(2) >= before && (Long) call.get(2) <= System.currentTimeMillis() / 1000);
        // level is still 1, so the server-time write merges into the document.
        assertEquals(1, read("time", "u1").get("level"));

        FirebaseFirestoreHelper.UnListenToServerTime();
        // With the listener removed, this update reports nothing: one callback from the initial
        // read and one from the first update.
        FirebaseFirestoreHelper.UpdateServerTime("time", "u1", "user-2");
        ShadowLooper.idleMainLooper();
        assertEquals(2, Natives.all("onServerTimeReceivedCallback").size());
    }

    @Test
    public void monthlyLeaderboardProfile() throws Exception {
        // localTime 1700000000 becomes a Timestamp of those seconds, while serverTime and
        // _lastModifiedDate become server timestamps whatever number is given.
        FirebaseFirestoreHelper.CreateMonthlyLeaderboardProfile("monthly", "u1",
                "{\"classic\":5,\"localTime\":" + SECONDS + ",\"serverTime\":0,\"_lastModifiedDate\":0}");
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(true), Natives.last("onCreateNewLeaderboardProfileCallback"));
        Map<String, Object> data = read("monthly", "u1");
        assertEquals(SECONDS * 1000, ((Timestamp) data.get("localTime")).toDate().getTime());
        assertTrue(data.get("serverTime") instanceof Timestamp);
        assertTrue(data.get("_lastModifiedDate") instanceof Timestamp);

        FirebaseFirestoreHelper.SaveMonthlyLeaderboardProfile("monthly", "u1", "{\"classic\":9}");
        FirebaseFirestoreHelper.SaveMonthlyLeaderboardProfile("monthly", "u2", "{\"classic\":9}");
        ShadowLooper.idleMainLooper();
        // Saving into the missing u2 fails. Callbacks arrive in call order: true for u1, false for
        // u2.
        assertEquals(Arrays.asList(Arrays.asList(true), Arrays.asList(false)), Natives.all("onSaveLeaderboardProfileCallback"));

        FirebaseFirestoreHelper.RequestMonthlyLeadeboardProfile("monthly", "u1");
        ShadowLooper.idleMainLooper();
        List<Object> call = Natives.last("onReceivedLeaderboardProfileCallback");
        assertEquals(9, new JSONObject((String) call.get(1)).getInt("classic"));
        assertEquals(true, call.get(2));
    }

    @Test
    public void monthlyLeaderboardsByMode() throws Exception {
        String[] modes = {"classic", "time", "bomb", "plus"};
        for (String mode : modes) {
            // Three documents per mode, scored 10, 30 and 20 and stored out of order, so the query
            // must do the sorting.
            store("board", "low-" + mode, map(mode, 10));
            store("board", "high-" + mode, map(mode, 30));
            store("board", "middle-" + mode, map(mode, 20));
        }
        for (String mode : modes) {
            FirebaseFirestoreHelper.QueryMonthlyLeaderboardByMode("board", mode, 2);
            // Each mode is queried twice, yet the expected calls hold one reset and one result set
            // per mode. The "unknown" mode adds no calls at all.
            FirebaseFirestoreHelper.QueryMonthlyLeaderboardByMode("board", mode, 2);
        }
        FirebaseFirestoreHelper.QueryMonthlyLeaderboardByMode("board", "unknown", 2);
        ShadowLooper.idleMainLooper();

        List<List<Object>> expected = new ArrayList<>();
        for (String mode : modes) {
            // All four resets come before any push in the expected order. After those, each mode
            // gets its two best documents, highest first, followed by a success callback.
            expected.add(Arrays.<Object>asList("resetLeaderboardData", mode));
        }
        for (String mode : modes) {
            // With a limit of 2, scores 30 and 20 are pushed as document JSON and 10 is left out.
            expected.add(Arrays.<Object>asList("pushLeaderboardData", mode, new JSONObject().put(mode, 30).toString()));
            expected.add(Arrays.<Object>asList("pushLeaderboardData", mode, new JSONObject().put(mode, 20).toString()));
            expected.add(Arrays.<Object>asList("onReceivedLeaderboardCallback", mode, true));
        }
        assertEquals(expected, Natives.calls);
    }

    @Test
    public void jsonBecomesFirestoreDataAndTimestampsBecomeSeconds() throws Exception {
        // Key matching is exact and case-sensitive: 1 for localTime, 2 for serverTime and
        // _lastModifiedDate, and 0 otherwise, so "LocalTime" gets 0.
        assertEquals(1, FirebaseFirestoreHelper.getKeySpecialType("localTime"));
        assertEquals(2, FirebaseFirestoreHelper.getKeySpecialType("serverTime"));
        assertEquals(2, FirebaseFirestoreHelper.getKeySpecialType("_lastModifiedDate"));
        assertEquals(0, FirebaseFirestoreHelper.getKeySpecialType("LocalTime"));

        // toMap converts recursively. A nested localTime number becomes a Date. A serverTime key
        // holding an object stays a plain map. Inside the list, the inner list is kept as a list
        // and a map with a numeric serverTime gets a FieldValue.
        Map<String, Object> map = FirebaseFirestoreHelper.toMap(new JSONObject(
                "{\"nested\":{\"localTime\":" + SECONDS + "},\"serverTime\":{\"a\":1},\"list\":[[1],{\"serverTime\":1},2]}"));
        assertEquals(new Date(SECONDS * 1000), ((Map<?, ?>) map.get("nested")).get("localTime"));
        assertEquals(map("a", 1), map.get("serverTime"));
        List<?> list = (List<?>) map.get("list");
        assertEquals(Arrays.asList(1), list.get(0));
        assertTrue(((Map<?, ?>) list.get(1)).get("serverTime") instanceof com.google.firebase.firestore.FieldValue);
        assertEquals(2, list.get(2));
        assertEquals(Arrays.asList(1, "a"), FirebaseFirestoreHelper.toList(new JSONArray("[1,\"a\"]")));

        // A Timestamp 999 ms past SECONDS is expected to come back as SECONDS: the fraction is
        // dropped.
        Timestamp timestamp = new Timestamp(new Date(SECONDS * 1000 + 999));
        // Mutable containers are passed because verifyDataMap rewrites the data in place, and the
        // assertion inspects the same object afterwards. It reaches Timestamps in nested maps and
        // lists while leaving "x" alone.
        Map<String, Object> data = map("t", timestamp, "m", new HashMap<>(map("t", timestamp)),
                "l", new ArrayList<>(Arrays.asList(timestamp, new ArrayList<>(Arrays.asList(timestamp)), "x")));
        FirebaseFirestoreHelper.verifyDataMap(data);
        assertEquals(map("t", SECONDS, "m", map("t", SECONDS), "l", Arrays.asList(SECONDS, Arrays.asList(SECONDS), "x")), data);
    }
}
