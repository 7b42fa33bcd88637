/*
 * Robolectric tests that drive the employer and internship lists in MainActivity, their two detail
 * screens and the favourites list, against whatever server the Backend rule reaches. Each test
 * seeds server rows through the JSON builders at the bottom, signs up a new user, starts an
 * activity and waits for the asynchronous loads. It then clicks views and checks started intents,
 * dialogs, TinyDB entries and the rows read back from the server. Seeded names end with the
 * per-instance suffix n, so assertions can pick out this test's rows among rows that other tests
 * left behind.
 */
package com.example.josh.chuangxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.example.josh.chuangxing.EmployerDetail.EmployerDetailActivity;
import com.example.josh.chuangxing.EmployerList.Employer;
import com.example.josh.chuangxing.EmployerList.EmployersListViewAdapter;
import com.example.josh.chuangxing.InternshipDetail.InternshipDetailActivity;
import com.example.josh.chuangxing.Login.LoginActivity;
import com.example.josh.chuangxing.Personal.FavoriteList.FavortieListActivity;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 6-9 and 16: the employer and internship lists, their detail screens and the favourites. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * Used by both the employer and internship builders as their only imageURLs entry; no
     * assertion reads it.
     */
    private static final String IMAGE = "http://127.0.0.1:9/list.png";
    /**
     * Colour of the selected filter button; unselected buttons are compared against Color.LTGRAY.
     */
    private static final int BLUE = Color.parseColor("#35B2FB");
    @Rule
    public final Backend backend = new Backend();
    /**
     * JUnit 4 makes a new instance for each test method, so each test gets its own suffix, taken
     * from nanoTime when the instance is created. It keeps seeded names, countries and the sign-up
     * username apart from other tests' rows.
     */
    private final String n = String.valueOf(System.nanoTime());

    /** Job 6: employers by descending priority, invalid rows skipped; a tap opens the detail and marks it checked. */
    @Test
    public void jobsTabListsEmployersAndOpensDetail() throws Exception {
        // All three share one country; only their priority and the presence of visa differ.
        String low = "低雇主" + n, high = "高雇主" + n, bad = "坏雇主" + n;
        // Priority 5 against high's 9 below, so high must be listed above low.
        String lowId = backend.create("Employers", employer(low, "测试国" + n, 5, false));
        backend.create("Employers", employer(high, "测试国" + n, 9, false));
        JSONObject invalid = employer(bad, "测试国" + n, 7, false);
        // Without visa the employer counts as invalid and must not be listed.
        invalid.remove("visa");
        backend.create("Employers", invalid);
        // The only project linked to low, so PROJECTS_KEY must carry exactly this row.
        String projectId = backend.create("Projects", project(lowId, "酒店", "前台" + n));
        signUp(null, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // jobsTab returns only once low's projects have loaded, so the click below sends a filled
        // PROJECTS_KEY.
        RecyclerView list = jobsTab(main, lowId);
        List<String> titles = texts(list);
        // The first clause also catches a missing high, since indexOf would give -1.
        assertTrue(titles.indexOf(high) >= 0 && titles.indexOf(high) < titles.indexOf(low));
        assertFalse(titles.contains(bad));

        row(list, low).performClick();
        // Robolectric records the intent instead of starting the activity; this pops the newest
        // one.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(EmployerDetailActivity.class.getName(), started.getComponent().getClassName());
        // EMPLOYER_KEY carries the employer as JSON with an "id" field, while PROJECTS_KEY carries
        // raw server rows with their objectId.
        assertEquals(lowId, new JSONObject(started.getStringExtra("EMPLOYER_KEY")).getString("id"));
        JSONArray projects = new JSONArray(started.getStringExtra("PROJECTS_KEY"));
        assertEquals(1, projects.length());
        assertEquals(projectId, projects.getJSONObject(0).getString("objectId"));
        // Opening an employer records its id in TinyDB under checkedEmployers; the red-dot test
        // relies on this.
        assertTrue(new TinyDB(main).getListString("checkedEmployers").contains(lowId));
    }

    /** Job 7: the detail shows the info and project groups; favourite and apply reach the server; one valid application only. */
    @Test
    public void employerDetailFavouritesAndApplies() throws Exception {
        String id = backend.create("Employers", employer("雇主" + n, "测试国" + n, 1, false));
        backend.create("Projects", project(id, "酒店", "前台" + n));
        String cookId = backend.create("Projects", project(id, "厨师", "厨师" + n));
        // The user is kept because its objectId is needed to read back favourites and
        // applications.
        ParseUser user = signUp(null, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(jobsTab(main, id), "雇主" + n).performClick();
        // Built from the intent that main recorded, so the detail screen gets the same extras.
        Activity detail = Robolectric.buildActivity(EmployerDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView groups = detail.findViewById(R.id.employer_detail_recyclerview);
        List<String> shown = texts(groups);
        // The info group header comes first, ahead of the project groups.
        assertEquals("基本信息", shown.get(0));
        assertTrue(shown.containsAll(Arrays.asList("前台" + n, "厨师" + n)));
        // Tapping a project group header expands it, and its field labels and values follow
        // directly after the header text.
        row(groups, "厨师" + n).performClick();
        List<String> expanded = texts(groups);
        assertEquals("职位类型", expanded.get(expanded.indexOf("厨师" + n) + 1));
        assertEquals("厨师", expanded.get(expanded.indexOf("厨师" + n) + 2));

        detail.findViewById(R.id.employer_detail_favorite_button).performClick();
        // Saving the favourite is asynchronous, so the test polls until the favorites array
        // exists. The user started with none, so entry 0 must be this employer.
        Backend.waitFor(() -> backend.get("_User", user.getObjectId()).optJSONArray("favorites") != null);
        assertEquals(id, backend.get("_User", user.getObjectId()).getJSONArray("favorites").getString(0));
        // Null accepts any showing dialog; the returned dialog is passed on later so it is not
        // mistaken for the next one.
        Dialog done = nextDialog(null);
        assertEquals("收藏成功", message(done));

        detail.findViewById(R.id.employer_detail_apply_button).performClick();
        AlertDialog choice = (AlertDialog) nextDialog(done);
        assertTrue(texts(choice.getWindow().getDecorView()).containsAll(Arrays.asList("选择职位", "请选择意向职位")));
        ListView positions = choice.getListView();
        // One item per project; the second item is the cook project.
        assertEquals(2, positions.getAdapter().getCount());
        assertEquals("厨师" + n, positions.getAdapter().getItem(1).toString());
        // Picks position 1, the cook project; the null view is accepted by performItemClick.
        positions.performItemClick(null, 1, 1);
        JSONObject where = new JSONObject().put("userId", user.getObjectId());
        Backend.waitFor(() -> backend.find("Applications", where).length() > 0);
        JSONObject application = backend.find("Applications", where).getJSONObject(0);
        // Handed to backend.forget before the assertions, so a failing assertion cannot skip it.
        backend.forget("Applications", application.getString("objectId"));
        assertEquals(cookId, application.getString("projectId"));
        assertEquals("job", application.getString("projectType"));
        assertEquals("0", application.getString("applicationStage"));
        assertTrue(application.getBoolean("isValid"));

        // A second apply while a valid application exists only shows a message. The count below
        // proves that no second row was saved.
        detail.findViewById(R.id.employer_detail_apply_button).performClick();
        assertTrue(message(nextDialog(choice)).startsWith("已有正在申请的项目"));
        assertEquals(1, backend.find("Applications", where).length());

        ParseUser.logOut();
        // An anonymous user is not a signed-up account; waitForCompletion blocks until the Parse
        // task ends.
        ParseAnonymousUtils.logInInBackground().waitForCompletion();
        // The anonymous user is a server row too, so it is handed to forget like the signed-up
        // one.
        backend.forget("_User", ParseUser.getCurrentUser().getObjectId());
        detail.findViewById(R.id.employer_detail_apply_button).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 8: seeded internships are listed (invalid ones skipped) and a tap opens the detail with INTERNSHIP_KEY. */
    @Test
    public void internshipsTabListsAndOpensDetail() throws Exception {
        String id = backend.create("Internships", internship("实习" + n, "测试国" + n, "专业" + n, "3-6个月"));
        // A project whose employerID matches no seeded employer.
        backend.create("Projects", project("无雇主" + n, "酒店", "前台" + n));
        JSONObject invalid = internship("坏实习" + n, "测试国" + n, "专业" + n, "3-6个月");
        // Without employers the internship counts as invalid and must not be listed.
        invalid.remove("employers");
        backend.create("Internships", invalid);
        signUp(null, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = internshipsTab(main, "实习" + n);
        assertFalse(texts(list).contains("坏实习" + n));
        row(list, "实习" + n).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(InternshipDetailActivity.class.getName(), started.getComponent().getClassName());
        JSONObject sent = new JSONObject(started.getStringExtra("INTERNSHIP_KEY"));
        assertEquals(id, sent.getString("id"));
        // lengthCategory passes through unchanged in the JSON sent to the detail screen.
        assertEquals("3-6个月", sent.getString("lengthCategory"));
    }

    /** Job 9: the internship's fields are shown; favourite adds it to internshipFavorite; apply saves an internship application. */
    @Test
    public void internshipDetailFavouritesAndApplies() throws Exception {
        String id = backend.create("Internships", internship("实习" + n, "测试国" + n, "专业" + n, "3个月以下"));
        backend.create("Projects", project("无雇主" + n, "酒店", "前台" + n));
        ParseUser user = signUp(null, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(internshipsTab(main, "实习" + n), "实习" + n).performClick();
        Activity detail = Robolectric.buildActivity(InternshipDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Each value is shown with its label prefix; the values come from the internship builder,
        // with cost 5000 and live as the stay.
        List<String> shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown.containsAll(Arrays.asList("项目名称：实习" + n, "国家：测试国" + n, "薪资：每月一万",
                "费用：5000", "住宿：宿舍", "项目介绍：介绍实习" + n)));

        detail.findViewById(R.id.internship_detail_favorite_button).performClick();
        // Internship favourites go to their own internshipFavorite array, not to favorites.
        Backend.waitFor(() -> backend.get("_User", user.getObjectId()).optJSONArray("internshipFavorite") != null);
        assertEquals(id, backend.get("_User", user.getObjectId()).getJSONArray("internshipFavorite").getString(0));

        // No choice dialog is handled here; the test waits straight for the application row.
        detail.findViewById(R.id.internship_detail_apply_button).performClick();
        JSONObject where = new JSONObject().put("userId", user.getObjectId());
        Backend.waitFor(() -> backend.find("Applications", where).length() > 0);
        JSONObject application = backend.find("Applications", where).getJSONObject(0);
        backend.forget("Applications", application.getString("objectId"));
        assertEquals(id, application.getString("projectId"));
        assertEquals("internship", application.getString("projectType"));
        assertEquals("0", application.getString("applicationStage"));
        assertTrue(application.getBoolean("isValid"));
    }

    /** Job 16: the user's favourite employers, then internships; each opens its detail. */
    @Test
    public void favouritesListEmployersThenInternships() throws Exception {
        String internshipId = backend.create("Internships", internship("收藏实习" + n, "测试国" + n, "专业" + n, "3个月以下"));
        String employerId = backend.create("Employers", employer("收藏雇主" + n, "测试国" + n, 1, false));
        String projectId = backend.create("Projects", project(employerId, "酒店", "前台" + n));
        // A second project for the same employer, but with employerID removed, so it must not
        // reach PROJECTS_KEY.
        JSONObject noEmployer = project(employerId, "酒店", "门童" + n);
        noEmployer.remove("employerID");
        backend.create("Projects", noEmployer);
        // Exists on the server but is not among the user's favourites, so it must stay off the
        // list.
        backend.create("Employers", employer("未收藏" + n, "测试国" + n, 1, false));
        // Passing both ids fills favorites and internshipFavorite before sign-up.
        signUp(employerId, internshipId);
        Activity favourites = Robolectric.buildActivity(FavortieListActivity.class).setup().get();
        RecyclerView list = favourites.findViewById(R.id.favorite_list_recycler_view);
        // Both kinds load asynchronously; texts lays the list out again on each poll.
        Backend.waitFor(() -> texts(list).contains("收藏雇主" + n) && texts(list).contains("收藏实习" + n));
        List<String> titles = texts(list);
        // Favourite employers are listed before favourite internships.
        assertTrue(titles.indexOf("收藏雇主" + n) < titles.indexOf("收藏实习" + n));
        assertFalse(titles.contains("未收藏" + n));

        row(list, "收藏雇主" + n).performClick();
        Intent started = shadowOf(favourites).getNextStartedActivity();
        assertEquals(EmployerDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(employerId, new JSONObject(started.getStringExtra("EMPLOYER_KEY")).getString("id"));
        JSONArray projects = new JSONArray(started.getStringExtra("PROJECTS_KEY"));
        assertEquals(1, projects.length());
        assertEquals(projectId, projects.getJSONObject(0).getString("objectId"));
        // The second click records another intent, which getNextStartedActivity then returns.
        row(list, "收藏实习" + n).performClick();
        started = shadowOf(favourites).getNextStartedActivity();
        assertEquals(InternshipDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(internshipId, new JSONObject(started.getStringExtra("INTERNSHIP_KEY")).getString("id"));
    }

    /** Jobs filters: country buttons come from the employers, type from their projects, status from full; the choice is highlighted. */
    @Test
    public void jobsFiltersNarrowAndHighlight() throws Exception {
        // Seeded so that each filter separates them: cook (country A, priority 3, open, 厨师),
        // fullHotel (country A, priority 2, full, 酒店) and other (country B, priority 1, open, 厨师).
        String countryA = "甲国" + n, countryB = "乙国" + n;
        String cook = "厨师雇主" + n, fullHotel = "满员酒店" + n, other = "乙国雇主" + n;
        String cookId = backend.create("Employers", employer(cook, countryA, 3, false));
        String hotelId = backend.create("Employers", employer(fullHotel, countryA, 2, true));
        String otherId = backend.create("Employers", employer(other, countryB, 1, false));
        backend.create("Projects", project(cookId, "厨师", "厨师" + n));
        backend.create("Projects", project(hotelId, "酒店", "前台" + n));
        backend.create("Projects", project(otherId, "厨师", "帮厨" + n));
        signUp(null, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation_view)).setCurrentItem(1);
        // The buttons come with the employers, a step before their projects.
        long end = System.currentTimeMillis() + 20000;
        // The main looper is driven by hand, one task at a time, sleeping 10 ms while it is idle.
        // The loop stops as soon as country A's button exists, before the projects arrive, and
        // fails after 20 seconds.
        while (main.findViewById(R.id.employers_list_country_scroll_layout) == null
                || main.findViewById(R.id.employers_list_country_scroll_layout).findViewWithTag("cou" + countryA) == null) {
            assertTrue(System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        LinearLayout countries = main.findViewById(R.id.employers_list_country_scroll_layout);
        LinearLayout types = main.findViewById(R.id.employers_list_type_scroll_layout);
        LinearLayout statuses = main.findViewById(R.id.employers_list_status_scroll_layout);
        // The first country button is 全部 padded with spaces and starts selected.
        assertEquals("    全部    ", ((Button) countries.getChildAt(0)).getText().toString());
        assertEquals(BLUE, color(countries.getChildAt(0)));
        assertEquals(Color.LTGRAY, color(countries.findViewWithTag("cou" + countryA)));
        // Type buttons are a fixed set, unlike the country buttons taken from the employers.
        assertEquals(9, types.getChildCount());
        assertEquals(BLUE, color(types.findViewWithTag("typ全部")));
        assertEquals(Color.LTGRAY, color(types.findViewWithTag("typ厨师")));
        assertEquals(3, statuses.getChildCount());

        // Chosen while the projects are still loading: they give their types to every employer all the same.
        countries.findViewWithTag("cou" + countryA).performClick();
        // The country was chosen before the projects loaded; jobsTab now waits until cook has its
        // position types.
        RecyclerView list = jobsTab(main, cookId);
        assertEquals(BLUE, color(countries.findViewWithTag("cou" + countryA)));
        assertEquals(Color.LTGRAY, color(countries.getChildAt(0)));
        assertEquals(Color.LTGRAY, color(countries.findViewWithTag("cou" + countryB)));
        // Country A keeps cook and fullHotel, in priority order 3 then 2.
        assertEquals(Arrays.asList(cook, fullHotel), mine(list, cook, fullHotel, other));

        types.findViewWithTag("typ厨师").performClick();
        assertEquals(BLUE, color(types.findViewWithTag("typ厨师")));
        assertEquals(Color.LTGRAY, color(types.findViewWithTag("typ全部")));
        // Within country A only cook has a 厨师 project; fullHotel's is 酒店.
        assertEquals(Arrays.asList(cook), mine(list, cook, fullHotel, other));

        types.findViewWithTag("typ全部").performClick();
        statuses.findViewWithTag("sta已报满").performClick();
        assertEquals(BLUE, color(statuses.findViewWithTag("sta已报满")));
        assertEquals(Color.LTGRAY, color(statuses.findViewWithTag("sta未报满")));
        // With the type reset, 已报满 keeps the only full employer, fullHotel.
        assertEquals(Arrays.asList(fullHotel), mine(list, cook, fullHotel, other));

        countries.getChildAt(0).performClick();
        statuses.findViewWithTag("sta未报满").performClick();
        // All countries with 未报满: cook (priority 3) then other (priority 1).
        assertEquals(Arrays.asList(cook, other), mine(list, cook, fullHotel, other));
        types.findViewWithTag("typ酒店").performClick();
        // The only 酒店 employer is full, so 酒店 with 未报满 leaves none of this test's rows.
        assertEquals(new ArrayList<String>(), mine(list, cook, fullHotel, other));
        types.findViewWithTag("typ厨师").performClick();
        assertEquals(Arrays.asList(cook, other), mine(list, cook, fullHotel, other));
    }

    /** Internship filters: country and major buttons come from the rows, length from the fixed categories; they combine. */
    @Test
    public void internshipFiltersNarrowAndHighlight() throws Exception {
        // first is in country A with both majors and under three months; second is in country A
        // with major B and 3-6 months; third is in country B with major A and over six months.
        String countryA = "甲国" + n, countryB = "乙国" + n, majorA = "会计" + n, majorB = "烹饪" + n;
        String first = "短实习" + n, second = "中实习" + n, third = "长实习" + n;
        // put replaces the builder's single-entry majors array, so first matches either major.
        backend.create("Internships", internship(first, countryA, majorA, "3个月以下").put("majors", new JSONArray().put(majorA).put(majorB)));
        backend.create("Internships", internship(second, countryA, majorB, "3-6个月"));
        backend.create("Internships", internship(third, countryB, majorA, "6个月以上"));
        backend.create("Projects", project("无雇主" + n, "酒店", "前台" + n));
        signUp(null, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for third, the last row created.
        RecyclerView list = internshipsTab(main, third);
        LinearLayout countries = main.findViewById(R.id.internships_list_country_scroll_layout);
        LinearLayout majors = main.findViewById(R.id.internships_list_type_scroll_layout);
        LinearLayout lengths = main.findViewById(R.id.internships_list_status_scroll_layout);
        assertEquals(BLUE, color(countries.findViewWithTag("cou全部")));
        assertEquals(Color.LTGRAY, color(majors.findViewWithTag("typ" + majorB)));
        assertEquals(4, lengths.getChildCount());

        countries.findViewWithTag("cou" + countryA).performClick();
        assertEquals(BLUE, color(countries.findViewWithTag("cou" + countryA)));
        assertEquals(Color.LTGRAY, color(countries.findViewWithTag("cou全部")));
        // Country A keeps first and second.
        assertEquals(Arrays.asList(first, second), mine(list, first, second, third));

        majors.findViewWithTag("typ" + majorA).performClick();
        assertEquals(BLUE, color(majors.findViewWithTag("typ" + majorA)));
        assertEquals(Color.LTGRAY, color(majors.findViewWithTag("typ" + majorB)));
        // second lists only major B, so major A leaves first.
        assertEquals(Arrays.asList(first), mine(list, first, second, third));

        majors.findViewWithTag("typ全部").performClick();
        lengths.findViewWithTag("sta3-6个月").performClick();
        assertEquals(BLUE, color(lengths.findViewWithTag("sta3-6个月")));
        assertEquals(Color.LTGRAY, color(lengths.findViewWithTag("sta全部")));
        // With the major reset and country A still chosen, 3-6个月 leaves second.
        assertEquals(Arrays.asList(second), mine(list, first, second, third));

        countries.findViewWithTag("cou全部").performClick();
        lengths.findViewWithTag("sta6个月以上").performClick();
        // All countries with 6个月以上 leaves only third.
        assertEquals(Arrays.asList(third), mine(list, first, second, third));
    }

    /** Red dot on employers not yet opened, and the Jobs tab badge while an unopened employer that is not full exists. */
    @Test
    public void unopenedEmployersShowRedDotAndJobsTabBadge() throws Exception {
        // Runs before this test's employers exist, so it marks every older server employer as
        // opened and only the two below stay unopened.
        markAllChecked(null);
        String open = "未满雇主" + n, full = "已满雇主" + n;
        String openId = backend.create("Employers", employer(open, "测试国" + n, 1, false));
        String fullId = backend.create("Employers", employer(full, "测试国" + n, 1, true));
        backend.create("Projects", project(openId, "酒店", "前台" + n));
        signUp(null, null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TextView badge = ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation_view)).getViewAtPosition(1)
                .findViewById(com.aurelhubert.ahbottomnavigation.R.id.bottom_navigation_notification);
        // The Jobs tab badge shows a single space while an unopened employer that is not full
        // exists.
        Backend.waitFor(() -> badge.getText().toString().equals(" "));

        RecyclerView list = jobsTab(main, openId);
        assertEquals(View.VISIBLE, row(list, open).findViewById(R.id.employers_holder_view_badgeview).getVisibility());
        // The dot depends only on being opened; full still shows it.
        assertEquals(View.VISIBLE, row(list, full).findViewById(R.id.employers_holder_view_badgeview).getVisibility());
        row(list, open).performClick();
        // Opening open already checked it; this also marks any employer created by other tests
        // since, leaving full as the only unopened one.
        markAllChecked(fullId);
        // The restart cycle makes main recount, and the badge clears because an unopened full
        // employer does not count.
        controller.pause().stop().restart().start().resume();
        Backend.waitFor(() -> badge.getText().toString().isEmpty());
        assertEquals(View.GONE, row(list, open).findViewById(R.id.employers_holder_view_badgeview).getVisibility());
        assertEquals(View.VISIBLE, row(list, full).findViewById(R.id.employers_holder_view_badgeview).getVisibility());
    }

    // --- helpers ---

    /** Marks the employers now on the server (other tests' rows) as opened, except one. */
    private void markAllChecked(String except) throws Exception {
        TinyDB db = new TinyDB(RuntimeEnvironment.getApplication());
        ArrayList<String> checked = db.getListString("checkedEmployers");
        JSONArray all = backend.find("Employers", new JSONObject());
        for (int i = 0; i < all.length(); i++) {
            String id = all.getJSONObject(i).getString("objectId");
            if (!id.equals(except) && !checked.contains(id)) {
                checked.add(id);
            }
        }
        db.putListString("checkedEmployers", checked);
    }

    /**
     * Logs out first so the new user becomes the current one. The username carries n so it is
     * unique per test instance. Both favourite arrays are set only when favourite is not null, and
     * signUp blocks until the server answers or throws.
     */
    private ParseUser signUp(String favourite, String internshipFavourite) throws Exception {
        ParseUser.logOut();
        ParseUser user = new ParseUser();
        user.setUsername("lists" + n);
        user.setPassword("secret" + n);
        if (favourite != null) {
            user.put("favorites", Arrays.asList(favourite));
            user.put("internshipFavorite", Arrays.asList(internshipFavourite));
        }
        user.signUp();
        // Handed to backend.forget as soon as the id exists.
        backend.forget("_User", user.getObjectId());
        return user;
    }

    /** Opens the Jobs tab and waits until the employer is listed with its projects loaded. */
    private static RecyclerView jobsTab(MainActivity main, String employerId) throws Exception {
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation_view)).setCurrentItem(1);
        // The list is null until the tab's view is inflated. A non-empty getPositionTypes shows
        // the employer's projects have been merged in, not just the employer row.
        Backend.waitFor(() -> {
            RecyclerView list = main.findViewById(R.id.jobs_list_recyclerview);
            if (list == null) {
                return false;
            }
            for (Employer employer : ((EmployersListViewAdapter) list.getAdapter()).employers) {
                if (employer.getId().equals(employerId) && !employer.getPositionTypes().isEmpty()) {
                    return true;
                }
            }
            return false;
        });
        // Looked up again because the lambda's local does not escape the wait.
        return main.findViewById(R.id.jobs_list_recyclerview);
    }

    /**
     * Tab 2 is the internships list; it waits until a row shows the given name.
     */
    private static RecyclerView internshipsTab(MainActivity main, String name) throws Exception {
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation_view)).setCurrentItem(2);
        Backend.waitFor(() -> main.findViewById(R.id.internships_list_recyclerview) != null
                && texts(main.findViewById(R.id.internships_list_recyclerview)).contains(name));
        return main.findViewById(R.id.internships_list_recyclerview);
    }

    /** The given names in the order the list shows them, leaving out other tests' rows. */
    private static List<String> mine(RecyclerView list, String... names) {
        // Keeps texts in list order; a name shown twice appears twice.
        List<String> shown = new ArrayList<>();
        for (String text : texts(list)) {
            if (Arrays.asList(names).contains(text)) {
                shown.add(text);
            }
        }
        return shown;
    }

    private static int color(View button) {
        // Only ColorDrawable backgrounds are read; any other background type throws
        // ClassCastException.
        return ((ColorDrawable) button.getBackground()).getColor();
    }

    private static Dialog nextDialog(Dialog previous) throws Exception {
        // Skips the previous dialog and any dialog not yet showing, so two dialogs in a row are
        // told apart.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        // AlertDialog shows its message in the platform's android.R.id.message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Lays the list out tall enough for every row, then returns the row showing the text. */
    private static View row(RecyclerView list, String text) {
        // A RecyclerView only creates child views for laid-out rows, so the list is laid out
        // first.
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches a row when any TextView in it shows exactly the text; the first such child
            // wins.
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Depth-first: a view's own text comes before its children's texts. A RecyclerView met
     * anywhere in the tree is laid out first, so its rows exist.
     */
    private static List<String> texts(View view) {
        if (view instanceof RecyclerView) {
            layOut((RecyclerView) view);
        }
        List<String> found = new ArrayList<>();
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    private static void layOut(RecyclerView list) {
        // Exact 1080 by 400000 pixels makes the list tall enough for every row in these tests to
        // be bound at once, instead of only one screen's worth.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400000);
    }

    /**
     * Fills every employer field. Only name, country, priority and full vary; tests remove visa to
     * make a row invalid.
     */
    private static JSONObject employer(String name, String country, int priority, boolean full) throws Exception {
        return new JSONObject().put("name", name).put("description", "介绍" + name)
                .put("imageURLs", new JSONArray().put(IMAGE)).put("country", country).put("promoted", false)
                .put("full", full).put("priority", priority).put("interviewType", "视频面试")
                .put("contractLength", "一年").put("ticket", "报销机票").put("vacation", "十天")
                .put("startTime", "2027年3月").put("visa", "工作签证");
    }

    /**
     * employerID links the project to an employer; type feeds the type filter, and position is the
     * text shown for it.
     */
    private static JSONObject project(String employerId, String type, String position) throws Exception {
        return new JSONObject().put("type", type).put("englishLevel", 1).put("description", "职位介绍")
                .put("salary", 15000).put("specialRequirement", "无").put("position", position)
                .put("availablePositions", 3).put("cost", 8000).put("otherIncome", "小费")
                .put("expectedIncome", "一万五").put("employerID", employerId).put("other", "无")
                .put("requirement", "大专");
    }

    /**
     * lengthCategory must be one of the filter's categories for the length buttons to match.
     * employers is derived from the name, and tests remove it to make a row invalid.
     */
    private static JSONObject internship(String name, String country, String major, String length) throws Exception {
        return new JSONObject().put("name", name).put("contractLength", "半年").put("country", country)
                .put("interviewType", "视频面试").put("positions", "助理").put("salary", "每月一万")
                .put("workLength", "每周五天").put("startTime", "2027年7月").put("live", "宿舍")
                .put("visa", "实习签证").put("ticket", "自理").put("requirement", "在校生")
                .put("specialRequirement", "无").put("cost", 5000).put("imageURLs", new JSONArray().put(IMAGE))
                .put("other", "无").put("description", "介绍" + name).put("lengthCategory", length)
                .put("majors", new JSONArray().put(major)).put("employers", "雇主" + name);
    }
}
