/*
 * Robolectric tests that drive the app's screens: first start, the Home slider, the Home buttons,
 * the survey, the update check, the info lists, about us and the web page. Each test first writes
 * rows through the `backend` rule with the `employer`, `project` and `info` helpers, then builds
 * an activity and waits for the fetched data to reach its views. The tests then find views by
 * their text, click them and check the intent that was started. `launch` stores the survey intent
 * in `surveyIntent`, and the survey tests reuse it, so they must call `launch` first. A
 * `System.nanoTime()` tag keeps each test's rows apart from rows left by other tests.
 */
package com.example.josh.chuangxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.example.josh.chuangxing.EmployerDetail.EmployerDetailActivity;
import com.example.josh.chuangxing.InfoList.AboutUs.AboutUsActivity;
import com.example.josh.chuangxing.InfoList.ListTableActivity;
import com.example.josh.chuangxing.InfoList.WebViewActivity;
import com.parse.ParseUser;
import com.smarteist.autoimageslider.SliderLayout;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lzh.framework.updatepluginlib.UpdateBuilder;
import org.lzh.framework.updatepluginlib.UpdateConfig;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Robolectric runner supplies the shadows that `shadowOf`, `ShadowDialog` and `ShadowLog` read
 * throughout.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * JUnit creates this rule for each test, and every helper that writes or reads rows goes
     * through it.
     */
    @Rule
    public final Backend backend = new Backend();
    /**
     * Set by `launch` and by the leave-Home test; the survey tests build `SurveyActivity` from it
     * so it opens as the app opened it.
     */
    private Intent surveyIntent;

    /** Job 1: a first start signs in anonymously with the defaults and opens the survey. */
    @Test
    public void firstStartCreatesAnonymousUserAndOpensSurvey() throws Exception {
        // This is the intent the launcher sends, so `MainActivity` runs its first-start path.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // The first start signs in and then opens the survey, so a started activity shows that
        // sign-in has finished and `getCurrentUser` is set.
        Backend.waitFor(() -> shadowOf(activity).getNextStartedActivity() != null || false);
        ParseUser user = ParseUser.getCurrentUser();
        assertNotNull(user);
        // Gives the new `_User` id to the rule under its class name, the same step `launch` takes
        // after each first start.
        backend.forget("_User", user.getObjectId());
        assertEquals(4, ((AHBottomNavigation) activity.findViewById(R.id.bottom_navigation_view)).getItemsCount());
        // The registration id reaches the saved row after the user itself, so this waits for that
        // key before the fields are read.
        Backend.waitFor(() -> backend.get("_User", user.getObjectId()).has("JPUSHRegistrationId"));
        JSONObject saved = backend.get("_User", user.getObjectId());
        // These are the defaults a first start saves: `englishLevel` -2 and an empty `favorites`
        // array.
        assertEquals(-2, saved.getInt("englishLevel"));
        assertEquals(0, saved.getJSONArray("favorites").length());
        assertFalse(saved.getString("JPUSHRegistrationId").isEmpty());
    }

    /** Job 2: one slide per promoted employer; the shown slide opens that employer with only its projects. */
    @Test
    public void homeSliderOpensTheShownEmployerWithItsProjects() throws Exception {
        // The nanosecond suffix makes these names unique, so captures match only this test's
        // slides.
        String tag = "测试雇主" + System.nanoTime();
        // "长介绍" plus 97 copies of 文 makes exactly 100 characters, so `substring(0, 100)` below is
        // the whole visible part and "不显示的尾巴" must be cut off.
        String longText = "长介绍" + new String(new char[97]).replace('\0', '文') + "不显示的尾巴";
        String first = employer(tag + "甲", longText, true);
        String second = employer(tag + "乙", "短介绍", true);
        String firstProject = project(first, "前台");
        String secondProject = project(second, "厨师");
        MainActivity activity = launchWithSlides();
        // A slide's caption is the name, a blank line and the description cut to 100 characters.
        // Each slide must carry only its own employer's project, never the other employer's.
        assertOpens(tapSlide(activity, tag + "甲\n\n" + longText.substring(0, 100)), first, firstProject);
        assertOpens(tapSlide(activity, tag + "乙\n\n短介绍"), second, secondProject);
    }

    /** Slider rules: unpromoted or incomplete employers get no slide; incomplete projects are left out; no image still gives a slide. */
    @Test
    public void sliderSkipsUnpromotedAndIncompleteEmployersAndProjects() throws Exception {
        String tag = "测试雇主" + System.nanoTime();
        String noImage = employer(tag + "无图", "介绍", true);
        // Clears the image list after creating the row, so this employer is complete except for
        // having no image.
        Backend.request("PUT", "classes/Employers/" + noImage, "{\"imageURLs\":[]}");
        String complete = employer(tag + "全", "介绍", true);
        // Dropping `visa` makes this employer incomplete even though it is promoted.
        employer(tag + "缺签证", "介绍", true, "visa");
        // Complete but not promoted, so only the `promoted` flag decides that it gets no slide.
        employer(tag + "未推广", "介绍", false);
        String good = project(complete, "前台");
        // This project lacks `requirement`, so the single `good` id checked below is the only
        // project the slide may pass on.
        project(complete, "缺要求", "requirement");
        MainActivity activity = launchWithSlides();
        assertOpens(tapSlide(activity, tag + "全\n\n介绍"), complete, good);
        // No varargs are passed, so `PROJECTS_KEY` must be an empty array for an employer without
        // projects.
        assertOpens(tapSlide(activity, tag + "无图\n\n介绍"), noImage);
        // `tapSlide` returns null when no page in the pager shows the caption, so these employers
        // have no slide.
        assertNull(tapSlide(activity, tag + "缺签证\n\n介绍"));
        assertNull(tapSlide(activity, tag + "未推广\n\n介绍"));
    }

    /**
     * Leaving Home on a first start, before its sign-in and answers arrive: the survey still opens, the old
     * fragment's slides are built harmlessly; Home shows them again.
     */
    @Test
    public void leavingHomeBeforeItLoadsDoesNotCrash() throws Exception {
        String tag = "测试雇主" + System.nanoTime();
        String id = employer(tag, "介绍", true);
        String project = project(id, "前台");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Only `create` and `start` are run, so Home exists but its loads have not come back;
        // `left` keeps a reference to that first slider.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).create().start();
        SliderLayout left = controller.get().findViewById(R.id.main_fragment_slider_layout);
        AHBottomNavigation navigation = controller.get().findViewById(R.id.bottom_navigation_view);
        // Switching to tab 1 before `resume` takes Home out of the activity, as the null lookup
        // after `resume` confirms.
        navigation.setCurrentItem(1);
        MainActivity activity = controller.resume().visible().get();
        assertNull(activity.findViewById(R.id.main_fragment_slider_layout));
        // Even after leaving Home, the first start must still open the survey.
        Backend.waitFor(() -> (surveyIntent = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(SurveyActivity.class.getName(), surveyIntent.getComponent().getClassName());
        backend.forget("_User", ParseUser.getCurrentUser().getObjectId());
        // The detached slider `left` still fills its adapter when the data arrives; the test
        // passes only if that late callback does not throw.
        Backend.waitFor(() -> ((ViewPager) left.getChildAt(0)).getAdapter().getCount() > 0);
        // Returning to tab 0 builds a new slider, which must load its slides again before it can
        // be tapped.
        navigation.setCurrentItem(0);
        Backend.waitFor(() -> activity.findViewById(R.id.main_fragment_slider_layout) != null
                && ((ViewPager) ((SliderLayout) activity.findViewById(R.id.main_fragment_slider_layout)).getChildAt(0))
                .getAdapter().getCount() > 0);
        assertOpens(tapSlide(activity, tag + "\n\n介绍"), id, project);
    }

    /** Job 3: home buttons 5, 6, 8 open the info lists by type, button 7 opens about us. */
    @Test
    public void homeButtonsOpenInfoListsAndAboutUs() throws Exception {
        MainActivity activity = launch();
        // `buttons` and `types` are parallel arrays: button5 goes with guobiegaikuang, button6
        // with jingwaihuaxu and button8 with waiyujiqiao.
        int[] buttons = {R.id.main_button5, R.id.main_button6, R.id.main_button8};
        String[] types = {"guobiegaikuang", "jingwaihuaxu", "waiyujiqiao"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // `getNextStartedActivity` takes the intent off the queue, so each pass of the loop
            // sees only the intent its own click started.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(ListTableActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(types[i], next.getStringExtra("TYPE_KEY"));
        }
        activity.findViewById(R.id.main_button7).performClick();
        assertEquals(AboutUsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 4: the survey's 8 questions are answered in dialogs and saved on the user; skip closes. */
    @Test
    public void surveyAnswersAreSavedOnTheUserAndSkipCloses() throws Exception {
        launch();
        String userId = ParseUser.getCurrentUser().getObjectId();
        // Uses the intent captured by `launch`, so the survey runs under the user that the first
        // start signed in.
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, surveyIntent).setup().get();
        // 法语 (3) is ticked and unticked again in question 2.
        answerSurvey(survey, new int[][] {{1}, {1, 2, 3, 3}, {2}, {2}, {6}, {0}, {1}, {0, 2}});
        // Saving is asynchronous, so this waits until the latest dialog shows the success text.
        Backend.waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("提交成功！"));
        // Each question's answer is saved as an array of the chosen item texts in list order. For
        // example, question 2's picks {1, 2, 3, 3} give 英语 and 日语, because 法语 is ticked and then
        // unticked.
        assertEquals(new JSONArray("[[\"尚未毕业\"],[\"英语\",\"日语\"],[\"沟通能力（外语）\"],[\"新加坡\"],[\"厨师\"],"
                        + "[\"支持\"],[\"未来发展前景优越的工作\"],[\"赚钱\",\"积累工作经验\"]]").toString(),
                backend.get("_User", userId).getJSONArray("surveyAnswers").toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the queued main-thread work so that closing the dialog has finished the activity
        // before it is checked.
        idle();
        assertTrue(survey.isFinishing());

        SurveyActivity skipped = Robolectric.buildActivity(SurveyActivity.class, surveyIntent).setup().get();
        // 跳过 finishes the survey without opening any question.
        find(skipped.getWindow().getDecorView(), "跳过").performClick();
        assertTrue(skipped.isFinishing());
    }

    /** A survey whose save fails says so, and 开始 starts it again from the first question. */
    @Test
    public void surveyStartsAgainAfterAFailedSave() throws Exception {
        launch();
        // Ends the user's sessions before the survey, so the save at the end fails and the error
        // dialog is expected instead of the success dialog.
        backend.endSessions(ParseUser.getCurrentUser().getObjectId());
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, surveyIntent).setup().get();
        answerSurvey(survey, new int[][] {{0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}});
        Backend.waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("出现错误，请稍后再试"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After the error is closed, 开始 is tapped again on the same activity; the first question's
        // dialog must appear, not the point where the survey stopped.
        find(survey.getWindow().getDecorView(), "开始").performClick();
        idle();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("1. 您是否已毕业？"));
    }

    /** Taps 开始 and answers the eight questions with these items, each confirmed with its button. */
    private static void answerSurvey(SurveyActivity survey, int[][] picks) {
        find(survey.getWindow().getDecorView(), "开始").performClick();
        // Holds the dialog answered last, so the check below proves that each confirm opened a new
        // dialog.
        Dialog previous = null;
        for (int q = 0; q < picks.length; q++) {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog != previous && dialog.isShowing());
            ListView list = dialog.getListView();
            // Questions 1, 6 and 7 (indices 0, 5 and 6) allow one choice and all the others allow
            // several; the check fails if a dialog uses the wrong mode.
            boolean single = q == 0 || q == 5 || q == 6;
            assertEquals(single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE, list.getChoiceMode());
            for (int item : picks[q]) {
                // The position and id are both the item index. In multiple mode a second click on
                // the same item unticks it.
                list.performItemClick(null, item, item);
            }
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The next dialog is posted to the main looper, so it must run before
            // `getLatestDialog` is read on the next pass.
            idle();
            previous = dialog;
        }
    }

    /** Job 5: the start's check finds the app's own version on this machine; a failed fetch changes nothing; a newer version prompts a forced update. */
    @Test
    public void updateCheckPromptsForcedUpdateOnlyForANewerVersion() throws Exception {
        MainActivity activity = launch();
        // The check made at start with the app's own settings must log "已是最新版本" and show no
        // dialog.
        Backend.waitFor(() -> updateLogged("已是最新版本"));
        assertNull(ShadowDialog.getLatestDialog());

        // Port 0 makes the system pick a free port, which is read back below to build the address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/version.json", exchange -> {
            // Version 2 must count as newer than the app, since the test expects this answer to
            // raise the update dialog.
            byte[] bytes = "{\"version\":2,\"name\":\"2.0\",\"info\":\"修复了已知问题\",\"apk\":\"http://127.0.0.1/a.apk\"}"
                    .getBytes(StandardCharsets.UTF_8);
            // The length is the count of UTF-8 bytes, not characters: each Chinese character in
            // `info` takes three bytes.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        try {
            String address = "http://127.0.0.1:" + server.getAddress().getPort();
            // No context is registered for this path, so the server answers 404 and the check must
            // log "检查更新失败" without a dialog.
            UpdateConfig.getConfig().setUrl(address + "/missing.json");
            UpdateBuilder.create().check();
            Backend.waitFor(() -> updateLogged("检查更新失败"));
            assertNull(ShadowDialog.getLatestDialog());

            UpdateConfig.getConfig().setUrl(address + "/version.json");
            UpdateBuilder.create().check();
            Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        } finally {
            // Stopped in `finally`, so the server is closed even when a wait or an assertion
            // throws.
            server.stop(0);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = texts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("发现新版本 2.0") && texts.contains("修复了已知问题"));
        // A back press must not close a forced-update dialog, and it must not finish the activity
        // behind it either.
        dialog.onBackPressed();
        idle();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    /** Job 10: an info list shows its rows (guobiegaikuang titles split on ##); a tap opens content[1]. */
    @Test
    public void infoListSplitsTitlesAndOpensTheContentPage() throws Exception {
        String tag = "测试攻略" + System.nanoTime();
        // The title "日本概况##tag" is split on ##: the tag becomes the row's title and 日本概况 its
        // description. The second content entry is the URL that a tap opens.
        info("guobiegaikuang", "日本概况##" + tag, "cover", "$%txt*#说明", "https://example.org/" + tag);
        ListTableActivity list = Robolectric.buildActivity(ListTableActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ListTableActivity.class)
                        .putExtra("TYPE_KEY", "guobiegaikuang")).setup().get();
        // Rows come from a fetch, so the list is laid out and searched again until a row shows the
        // tag.
        View row = waitForRow(list.findViewById(R.id.list_recyclerview), tag);
        assertEquals("出境攻略", list.getTitle().toString());
        assertEquals(tag, ((TextView) row.findViewById(R.id.title_textview)).getText().toString());
        assertEquals("日本概况", ((TextView) row.findViewById(R.id.description_textview)).getText().toString());
        row.performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // The URL passed on is `content[1]`, not the first "$%txt*#" entry.
        assertEquals("https://example.org/" + tag, next.getStringExtra("URL_KEY"));
    }

    /** Info list rules: other types show the whole title; rows missing a field are skipped. */
    @Test
    public void infoListShowsWholeTitlesOfOtherTypesAndSkipsIncompleteRows() throws Exception {
        String tag = "测试记事" + System.nanoTime();
        // For jingwaihuaxu the ## is kept, so the whole title appears as the description.
        info("jingwaihuaxu", tag + "##整句", "cover", "a", "https://example.org/a");
        // `JSONObject.put` with a null value removes the key, so this row has no `coverURL` and
        // must be skipped.
        info("jingwaihuaxu", tag + "缺封面", null, "a", "https://example.org/b");
        ListTableActivity list = Robolectric.buildActivity(ListTableActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ListTableActivity.class)
                        .putExtra("TYPE_KEY", "jingwaihuaxu")).setup().get();
        RecyclerView rows = list.findViewById(R.id.list_recyclerview);
        View row = waitForRow(rows, tag + "##整句");
        assertEquals("海外记事", list.getTitle().toString());
        assertEquals(tag + "##整句", ((TextView) row.findViewById(R.id.description_textview)).getText().toString());
        // `waitForRow` has already laid out the list, so a null here means the incomplete row was
        // never bound.
        assertNull(row(rows, tag + "缺封面"));
    }

    /** Job 11: about us lists the guanyuwomen Infos as groups; a tap expands the text and image entries. */
    @Test
    public void aboutUsGroupExpandsToItsTextAndImages() throws Exception {
        String tag = "测试关于" + System.nanoTime();
        // One text entry, one image entry and one entry without a marker; the check on two
        // children below shows the unmarked entry gets no view.
        info("guanyuwomen", tag, "cover", "$%txt*#我们是谁", "$%img*#http://127.0.0.1:1/logo.png", "无标记");
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AboutUsActivity.class)).setup().get();
        RecyclerView rows = about.findViewById(R.id.about_us_recyclerview);
        View group = waitForRow(rows, tag);
        // The group's adapter position is taken before the click, because the expanded entries are
        // inserted right after it.
        int position = rows.getChildAdapterPosition(group);
        int collapsed = rows.getAdapter().getItemCount();
        group.performClick();
        // Expanding adds exactly one adapter item, which holds all of the group's entries.
        assertEquals(collapsed + 1, rows.getAdapter().getItemCount());
        // The inserted item has no view until the list is laid out again.
        layout(rows);
        LinearLayout entries = rows.findViewHolderForAdapterPosition(position + 1).itemView
                .findViewById(R.id.about_us_vertical_layout);
        assertEquals(2, entries.getChildCount());
        assertEquals("我们是谁", ((TextView) entries.getChildAt(0)).getText().toString());
        assertTrue(entries.getChildAt(1) instanceof ImageView);
    }

    /** Job 12: the web page screen loads URL_KEY with JavaScript on. */
    @Test
    public void webPageLoadsTheUrlWithJavaScript() {
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                        .putExtra("URL_KEY", "https://example.org/guide")).setup().get();
        WebView web = page.findViewById(R.id.my_web_view);
        // The shadow records the last URL passed to `loadUrl`, so this checks that `URL_KEY` was
        // loaded as given.
        assertEquals("https://example.org/guide", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    /** Starts the app as the launcher does and waits for the first start's anonymous user and survey. */
    private MainActivity launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Stores the survey intent in the field for the survey tests, which rely on `launch`
        // having run first.
        Backend.waitFor(() -> (surveyIntent = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(SurveyActivity.class.getName(), surveyIntent.getComponent().getClassName());
        // Gives the rule the new user's id under `_User`, as the first-start test does.
        backend.forget("_User", ParseUser.getCurrentUser().getObjectId());
        return activity;
    }

    /**
     * Launches the app and returns once the Home slider holds its slides.
     */
    private MainActivity launchWithSlides() throws Exception {
        MainActivity activity = launch();
        // The slider's first child is its `ViewPager`, whose adapter count tells whether the
        // slides have arrived.
        ViewPager pager = (ViewPager) ((SliderLayout) activity.findViewById(R.id.main_fragment_slider_layout)).getChildAt(0);
        // All slides are added in one callback.
        Backend.waitFor(() -> pager.getAdapter().getCount() > 0);
        return activity;
    }

    /** Swipes the slider page by page until the shown page has this caption, taps it, returns what it started. */
    private static Intent tapSlide(MainActivity activity, String caption) {
        SliderLayout slider = activity.findViewById(R.id.main_fragment_slider_layout);
        ViewPager pager = (ViewPager) slider.getChildAt(0);
        // Tries each page index in turn; `false` turns off smooth scrolling, so the pager jumps
        // straight to the page.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            // Layout sets each page's left edge and the pager's scroll position, which the match
            // below compares.
            layout(activity.getWindow().getDecorView());
            for (int c = 0; c < pager.getChildCount(); c++) {
                View page = pager.getChildAt(c);
                // The pager keeps neighbouring pages as children too, so only the page whose left
                // edge equals `getScrollX()` is the one on screen.
                if (page.getLeft() == pager.getScrollX() && texts(page).contains(caption)) {
                    // The slider's own position must agree with the pager's index, so a tap opens
                    // the slide the user sees.
                    assertEquals(i, slider.getCurrentPagePosition());
                    page.performClick();
                    return shadowOf(activity).getNextStartedActivity();
                }
            }
        }
        // Null means no page showed the caption, and the callers take this as proof that a slide
        // does not exist.
        return null;
    }

    /**
     * Checks the employer's `id` inside `EMPLOYER_KEY`, then checks that `PROJECTS_KEY` holds
     * exactly these project `objectId`s in this order.
     */
    private static void assertOpens(Intent intent, String employerId, String... projectIds) throws Exception {
        assertEquals(EmployerDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(employerId, new JSONObject(intent.getStringExtra("EMPLOYER_KEY")).getString("id"));
        JSONArray projects = new JSONArray(intent.getStringExtra("PROJECTS_KEY"));
        // The message is the whole array, so a failure shows which extra or missing projects were
        // passed on.
        assertEquals(projects.toString(), projectIds.length, projects.length());
        for (int i = 0; i < projectIds.length; i++) {
            assertEquals(projectIds[i], projects.getJSONObject(i).getString("objectId"));
        }
    }

    /** A row with every field MainFragment.checkEmployerObject requires, minus the dropped ones. */
    private String employer(String name, String description, boolean promoted, String... drop) throws Exception {
        // Every field starts filled in; `promoted` is the only one the caller sets directly.
        JSONObject row = new JSONObject().put("name", name).put("description", description)
                .put("imageURLs", new JSONArray().put("http://127.0.0.1:1/employer.png")).put("country", "日本")
                .put("promoted", promoted).put("full", false).put("priority", 0).put("interviewType", "视频面试")
                .put("contractLength", "一年").put("ticket", "报销").put("vacation", "十天")
                .put("startTime", "2027年3月").put("visa", "工作签证");
        // Each name in `drop` removes that key, so one call can make the row incomplete in just
        // that field.
        for (String field : drop) {
            row.remove(field);
        }
        // Returns the id from `backend.create`, which `assertOpens` compares with the `id` in the
        // intent.
        return backend.create("Employers", row);
    }

    /**
     * Builds a complete project row tied to its employer through `employerID`; `drop` removes the
     * named keys, as in `employer`.
     */
    private String project(String employerId, String position, String... drop) throws Exception {
        JSONObject row = new JSONObject().put("type", "酒店").put("englishLevel", 1).put("description", "接待")
                .put("salary", 15000).put("specialRequirement", "无").put("position", position)
                .put("availablePositions", 2).put("cost", 8000).put("otherIncome", "小费")
                .put("expectedIncome", "一万").put("employerID", employerId).put("other", "无").put("requirement", "大专");
        for (String field : drop) {
            row.remove(field);
        }
        return backend.create("Projects", row);
    }

    /**
     * Writes an `Infos` row with the given content entries in order; a null `cover` leaves out
     * `coverURL`.
     */
    private void info(String type, String title, String cover, String... content) throws Exception {
        backend.create("Infos", new JSONObject().put("type", type).put("title", title).put("coverURL", cover)
                .put("content", new JSONArray(Arrays.asList(content))));
    }

    /**
     * Searches the log lines that Robolectric captured for the `UpdateBuilder` tag and returns
     * whether any of them contains the text.
     */
    private static boolean updateLogged(String text) {
        return ShadowLog.getLogsForTag("UpdateBuilder").stream().anyMatch(item -> item.msg.contains(text));
    }

    /**
     * Layout runs inside the condition, so rows bound after the data arrives are measured before
     * they are searched.
     */
    private static View waitForRow(RecyclerView rows, String text) throws Exception {
        Backend.waitFor(() -> {
            layout(rows);
            return row(rows, text) != null;
        });
        // The search is repeated so the matching row view itself is returned to the caller.
        return row(rows, text);
    }

    /**
     * Looks only at children attached to the list, so an unlaid or collapsed list finds nothing.
     */
    private static View row(RecyclerView rows, String text) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(text)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /** Lays a view out tall enough that every list row gets a view. */
    private static void layout(View view) {
        // Exact specs of 720 by 40000 pixels make the view tall enough that every row is given a
        // view.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        // Uses the measured size, so the view's bounds match the size the specs fixed.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * Runs every task queued on the main looper, such as a posted dialog or a finish, before the
     * next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A depth-first search that returns the first `TextView`, buttons included, whose text exactly
     * equals `text`, or null if none matches.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        // A view that is not a `ViewGroup` fails the loop condition, so the search stops at leaf
        // views.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Gathers the text of every `TextView` under `view`, depth first, so callers can check for a
     * caption with `contains`.
     */
    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }
}
