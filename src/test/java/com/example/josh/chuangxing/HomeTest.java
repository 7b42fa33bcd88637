package com.example.josh.chuangxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Backend backend = new Backend();

    @After
    public void cleanUp() {
        backend.cleanUp();
    }

    /** Job 1: a first start signs in anonymously with the defaults and opens the survey. */
    @Test
    public void firstStartCreatesAnonymousUserAndOpensSurvey() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        Backend.waitFor(() -> shadowOf(activity).getNextStartedActivity() != null || false);
        ParseUser user = ParseUser.getCurrentUser();
        assertNotNull(user);
        backend.forget("_User", user.getObjectId());
        assertEquals(4, ((AHBottomNavigation) activity.findViewById(R.id.bottom_navigation_view)).getItemsCount());
        Backend.waitFor(() -> backend.get("_User", user.getObjectId()).has("JPUSHRegistrationId"));
        JSONObject saved = backend.get("_User", user.getObjectId());
        assertEquals(-2, saved.getInt("englishLevel"));
        assertEquals(0, saved.getJSONArray("favorites").length());
        assertFalse(saved.getString("JPUSHRegistrationId").isEmpty());
    }

    @Test
    public void secondTestStartsAgain() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.waitFor(() -> ParseUser.getCurrentUser() != null);
        backend.forget("_User", ParseUser.getCurrentUser().getObjectId());
    }
}
