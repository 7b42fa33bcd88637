/*
 * Robolectric tests that drive the app's screens against server rows set up through the Backend
 * rule, covering phone login, the Personal tab and its badges, messages, the language test and
 * customer service. Each test puts its rows on the server with backend.create, builds an activity
 * with Robolectric, then polls with Backend.waitFor until the app's server answers reach the
 * views. The helpers share the mainController field set by startApp and the app's TinyDB
 * preferences, so a preference the app reads on start must be written before startApp.
 */
package com.example.josh.chuangxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.example.josh.chuangxing.InfoList.ListTableActivity;
import com.example.josh.chuangxing.InfoList.WebViewActivity;
import com.example.josh.chuangxing.InternshipDetail.InternshipDetailActivity;
import com.example.josh.chuangxing.InternshipList.Internship;
import com.example.josh.chuangxing.LanguageTest.LanguageTestPrepareActivity;
import com.example.josh.chuangxing.LanguageTest.LanguageTestSelectionActivity;
import com.example.josh.chuangxing.LanguageTest.LanguageTestVideoActivity;
import com.example.josh.chuangxing.Login.LoginActivity;
import com.example.josh.chuangxing.Personal.Application.ApplicationDetailActivity;
import com.example.josh.chuangxing.Personal.Application.CXApplication;
import com.example.josh.chuangxing.Personal.FavoriteList.FavortieListActivity;
import com.example.josh.chuangxing.Personal.Fillin.FillinActivity;
import com.example.josh.chuangxing.Personal.Messages.MessagesActivity;
import com.google.gson.Gson;
import com.jrejaud.onboarder.OnboardingActivity;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Jobs 13-15, 17, 18: login, the Personal tab, messages, the language test, customer service. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {
    /**
     * JUnit applies the rule around each test method; every server row the tests create, find or
     * read goes through this instance or its static waitFor and request.
     */
    @Rule
    public final Backend backend = new Backend();
    /**
     * JUnit makes a fresh instance for each test method, so each test gets its own suffix for
     * usernames, names and message contents, and a find by content or name cannot match another
     * test's rows.
     */
    private final String nonce = String.valueOf(System.nanoTime());
    /**
     * Stays null until startApp sets it; messageToUserRaisesBothBadgesUntilOpened pauses and
     * resumes it, so that only works after a startApp in the same test.
     */
    private ActivityController<MainActivity> mainController;

    /** Job 13: the anonymous user's Personal tab opens the login; the right code signs it up under the phone. */
    @Test
    public void loginSignsAnonymousUserUpUnderPhoneNumber() throws Exception {
        LoginActivity login = openLoginAsAnonymous();
        // Taken before verification so the check on objectId below shows the phone account is the
        // same row as the anonymous user, not a new one.
        String anonymousId = ParseUser.getCurrentUser().getObjectId();
        String phone = freshPhone();
        String code = requestCode(login, phone);
        verify(login, code);
        // Waiting for the login screen to finish orders the server checks after the app's save.
        Backend.waitFor(login::isFinishing);

        JSONArray rows = backend.find("_User", new JSONObject().put("username", phone));
        // Exactly one row has the phone as username, so no second user is made for it.
        assertEquals(1, rows.length());
        JSONObject row = rows.getJSONObject(0);
        assertEquals(anonymousId, row.getString("objectId"));
        // A new phone user carries japaneseLevel -2, fillin1Finished false and no vip field,
        // because this phone is not in VipList.
        assertEquals(-2, row.getInt("japaneseLevel"));
        assertFalse(row.getBoolean("fillin1Finished"));
        assertFalse(row.has("vip"));
        assertFalse(ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()));
        assertEquals(phone, ParseUser.getCurrentUser().getUsername());
    }

    /** Rules of the login: a malformed number and a wrong code are refused, the user stays anonymous. */
    @Test
    public void loginRefusesMalformedPhoneAndWrongCode() throws Exception {
        LoginActivity login = openLoginAsAnonymous();
        Button loginButton = login.findViewById(R.id.login_activity_login_button);
        // Ten digits, one short of the eleven that freshPhone makes, so the number is refused
        // before any code is sent.
        typeAndClick(login, R.id.login_activity_phone_num_textview, "1380013800", R.id.login_activity_get_code_button);
        Backend.waitFor(() -> dialogMessage().equals("手机号错误\n请输入正确的手机号"));
        assertFalse(loginButton.isEnabled());
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);

        String phone = freshPhone();
        String code = requestCode(login, phone);
        // Sends a code that is always different from the real one but still six digits: for
        // "999999" the sum 1000000 modulo 1000000 is 0, formatted as "000000".
        verify(login, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        Backend.waitFor(() -> dialogMessage().equals("验证码错误\n请输入正确的验证码"));
        assertFalse(loginButton.isEnabled());
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        // Dismissing the error re-enables the login button so the user can try again.
        assertTrue(loginButton.isEnabled());
        assertFalse(login.isFinishing());
        assertTrue(ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()));
        // The refused code leaves no row under the phone.
        assertEquals(0, backend.find("_User", new JSONObject().put("username", phone)).length());
    }

    /** Rules of the login: a VipList phone gets vip and the VIP dialog; the same phone later logs in to that user. */
    @Test
    public void vipPhoneGetsDialogAndReturningPhoneLogsIn() throws Exception {
        String phone = freshPhone();
        // The VipList row exists before the login, so the lookup made during verification finds
        // it.
        backend.create("VipList", new JSONObject().put("phoneNum", phone));
        LoginActivity login = openLoginAsAnonymous();
        String firstId = ParseUser.getCurrentUser().getObjectId();
        verify(login, requestCode(login, phone));
        Backend.waitFor(() -> dialogMessage().startsWith("VIP特权\n系统发现您为创行VIP用户"));
        assertTrue(backend.get("_User", firstId).getBoolean("vip"));
        assertEquals(phone, backend.get("_User", firstId).getString("username"));
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        // The screen finishes only once the VIP dialog is dismissed.
        assertTrue(login.isFinishing());

        // Logging out makes the next startApp create a second anonymous user, checked as different
        // just below.
        ParseUser.logOut();
        LoginActivity again = openLoginAsAnonymous();
        String secondAnonymousId = ParseUser.getCurrentUser().getObjectId();
        assertNotEquals(firstId, secondAnonymousId);
        verify(again, requestCode(again, phone));
        Backend.waitFor(again::isFinishing);
        // A phone already used logs in to its first user instead of upgrading the new anonymous
        // one.
        assertEquals(firstId, ParseUser.getCurrentUser().getObjectId());
        assertFalse(ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()));
        assertEquals(1, backend.find("_User", new JSONObject().put("username", phone)).length());
        // dialogMessage gives "" when the latest dialog is not showing, so this passes when no VIP
        // dialog is up.
        assertFalse(dialogMessage().startsWith("VIP特权"));
    }

    /** Job 14: the signed-in user's Personal tab shows the application card and its badge; each row opens its screen. */
    @Test
    public void personalTabShowsApplicationCardAndRowsOpenTheirScreens() throws Exception {
        ParseUser user = signUp(null, 0);
        // Employer, project and application are linked by id; the card joins the employer name and
        // the position, "测试雇主" plus the nonce plus "厨师".
        String employerId = backend.create("Employers", new JSONObject().put("name", "测试雇主" + nonce)
                .put("description", "d").put("imageURLs", new JSONArray()).put("full", true));
        String projectId = backend.create("Projects", new JSONObject().put("type", "job")
                .put("position", "厨师").put("employerID", employerId));
        backend.create("Applications", new JSONObject().put("userId", user.getObjectId()).put("projectId", projectId)
                .put("projectType", "job").put("applicationStage", "3").put("isValid", true));
        MainActivity main = openPersonalTab();
        TextView projectName = main.findViewById(R.id.personal_fragment_application_name_textview);
        Backend.waitFor(() -> projectName.getText().toString().equals("测试雇主" + nonce + "厨师"));
        assertEquals(View.VISIBLE, projectName.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.personal_fragment_my_application_textview).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.go_to_application_detail_badgeview).getVisibility());

        main.findViewById(R.id.go_to_application_detail_image_button).performClick();
        // The detail screen gets the application as Gson JSON under APPLICATION_KEY, so its fields
        // can be read back here.
        Intent detail = started(main, ApplicationDetailActivity.class);
        CXApplication application = new Gson().fromJson(detail.getStringExtra("APPLICATION_KEY"), CXApplication.class);
        assertEquals(projectId, application.getProjectId());
        assertEquals("3", application.getApplicationStage());

        // Positions 0 to 5 of the Personal list in order; position 6 is the customer service row,
        // checked by its title at the end.
        List<Class<?>> screens = Arrays.asList(FillinActivity.class, LanguageTestSelectionActivity.class,
                FavortieListActivity.class, MessagesActivity.class, WebViewActivity.class, ListTableActivity.class);
        RecyclerView rows = main.findViewById(R.id.personal_main_activity_recycler_view);
        assertEquals(7, rows.getAdapter().getItemCount());
        for (int i = 0; i < screens.size(); i++) {
            // Each click's intent is taken with started, which consumes it, so the next pass sees
            // only the next click.
            row(rows, i).performClick();
            Intent intent = started(main, screens.get(i));
            // Row 0 passes the same application as the card; row 4 passes a web address; row 5
            // passes a list type.
            if (i == 0) {
                assertEquals("3", new Gson().fromJson(intent.getStringExtra("APPLICATION_KEY"), CXApplication.class)
                        .getApplicationStage());
            } else if (i == 4) {
                assertTrue(intent.getStringExtra("URL_KEY").startsWith("http"));
            } else if (i == 5) {
                assertEquals("chujingzhinan", intent.getStringExtra("TYPE_KEY"));
            }
        }
        assertEquals("联系客服", ((TextView) row(rows, 6).findViewById(R.id.personal_main_view_holder_title)).getText());
    }

    /** The card of an internship application shows the internship, also one without images. */
    @Test
    public void internshipApplicationCardShowsTheInternship() throws Exception {
        ParseUser user = signUp(null, 0);
        // No employer and empty imageURLs: the card shows the internship name alone.
        String internshipId = backend.create("Internships", new JSONObject().put("name", "测试实习" + nonce)
                .put("cost", 0).put("imageURLs", new JSONArray()).put("majors", new JSONArray()));
        backend.create("Applications", new JSONObject().put("userId", user.getObjectId()).put("projectId", internshipId)
                .put("projectType", "internship").put("applicationStage", "0").put("isValid", true));
        TextView projectName = openPersonalTab().findViewById(R.id.personal_fragment_application_name_textview);
        Backend.waitFor(() -> projectName.getText().toString().equals("测试实习" + nonce));
        assertEquals(View.VISIBLE, projectName.getVisibility());
    }

    /** Job 15: messages to all and to this user are listed with unread dots; a tap marks one read and shows it. */
    @Test
    public void messagesListsOwnAndAllAndTapMarksReadAndOpensInternship() throws Exception {
        ParseUser user = signUp(null, 0);
        String internshipId = backend.create("Internships", new JSONObject().put("name", "测试实习" + nonce)
                .put("country", "日本").put("cost", 0).put("imageURLs", new JSONArray()).put("majors", new JSONArray()));
        // A message to "all" is shown to every user; its objectId is kept to find it in
        // checkedMessages.
        String toAll = backend.create("Messages", new JSONObject().put("toUserId", "all")
                .put("content", "通知" + nonce).put("type", "notice"));
        backend.create("Messages", new JSONObject().put("toUserId", user.getObjectId())
                .put("content", "推荐实习" + nonce).put("type", "#int#" + internshipId));
        // Addressed to another id, so it must not be listed.
        backend.create("Messages", new JSONObject().put("toUserId", "someone-else")
                .put("content", "他人" + nonce).put("type", "notice"));

        // setup runs the create, start and resume steps, which start the asynchronous load of the
        // list.
        MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessagesActivity.class)).setup().get();
        RecyclerView list = messages.findViewById(R.id.messages_recycler_view);
        Backend.waitFor(() -> messageRow(list, "推荐实习" + nonce) != null && messageRow(list, "通知" + nonce) != null);
        assertNull(messageRow(list, "他人" + nonce));
        assertEquals(View.VISIBLE, unreadDot(list, "通知" + nonce));
        assertEquals(View.VISIBLE, unreadDot(list, "推荐实习" + nonce));

        // Tapping a row shows its content in a dialog, adds its objectId to checkedMessages and
        // hides only that row's dot.
        messageRow(list, "通知" + nonce).performClick();
        assertEquals("通知" + nonce, dialogMessage());
        assertTrue(new TinyDB(messages).getListString("checkedMessages").contains(toAll));
        assertEquals(View.GONE, unreadDot(list, "通知" + nonce));
        assertEquals(View.VISIBLE, unreadDot(list, "推荐实习" + nonce));
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);

        messageRow(list, "推荐实习" + nonce).performClick();
        assertEquals("推荐实习" + nonce, dialogMessage());
        // The positive button of a linked message loads the internship and starts its detail
        // screen; the wait covers that load.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Backend.waitFor(() -> shadowOf(messages).peekNextStartedActivity() != null);
        Internship shown = new Gson().fromJson(started(messages, InternshipDetailActivity.class)
                .getStringExtra("INTERNSHIP_KEY"), Internship.class);
        assertEquals(internshipId, shown.getId());
        assertEquals("测试实习" + nonce, shown.getName());
    }

    /**
     * Rule of the badges: a message to this user's objectId raises the Personal-tab badge and the 私信 badge
     * until it is opened, also while the application's stage is the one last seen.
     */
    @Test
    public void messageToUserRaisesBothBadgesUntilOpened() throws Exception {
        ParseUser user = signUp(null, 0);
        // Stage "3" last seen as "3", so the application gives no badge and only the message can
        // raise one.
        applicationSeenAt(user, "3", "3");
        // Only this user's message may be unread.
        seeMessagesToAll();
        backend.create("Messages", new JSONObject().put("toUserId", user.getObjectId())
                .put("content", "私人消息" + nonce).put("type", "notice"));

        MainActivity main = openPersonalTab();
        View messagesBadge = main.findViewById(R.id.private_messages_badgeview);
        Backend.waitFor(() -> tabBadge(main).equals(" ") && messagesBadge.getVisibility() == View.VISIBLE);
        assertTabBadgeStays(main);

        // Position 3 of the Personal list opens the messages screen.
        row(main.findViewById(R.id.personal_main_activity_recycler_view), 3).performClick();
        Intent intent = started(main, MessagesActivity.class);
        // Pausing main as real navigation would lets the resume below run its badge check again.
        mainController.pause();
        MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class, intent).setup().get();
        RecyclerView list = messages.findViewById(R.id.messages_recycler_view);
        Backend.waitFor(() -> messageRow(list, "私人消息" + nonce) != null);
        messageRow(list, "私人消息" + nonce).performClick();
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        messages.finish();
        mainController.resume();
        // After the message is opened, both badges clear on resume.
        Backend.waitFor(() -> tabBadge(main).isEmpty() && messagesBadge.getVisibility() == View.GONE);
    }

    /** Rule of the badges: a new stage of the application raises the Personal-tab badge, also with every message read. */
    @Test
    public void newApplicationStageRaisesTabBadgeWithMessagesRead() throws Exception {
        // Stage "3" against a last seen "2" is a new stage.
        applicationSeenAt(signUp(null, 0), "3", "2");
        seeMessagesToAll();
        // startApp alone: the tab badge is raised without selecting the Personal tab.
        MainActivity main = startApp();
        Backend.waitFor(() -> tabBadge(main).equals(" "));
        assertTabBadgeStays(main);
    }

    /** Job 17: onboarding once; a language opens its test, which loads the questions and starts the video test. */
    @Test
    public void languageTestShowsOnboardingOnceAndStartsWithQuestions() throws Exception {
        // -2 is the value a new user gets in the first test, so the prepare screen offers 开始.
        signUp("japaneseLevel", -2);
        backend.create("EnglishTest", new JSONObject().put("language", "japanese").put("question", "问一" + nonce).put("level", 1));
        backend.create("EnglishTest", new JSONObject().put("language", "japanese").put("question", "问二" + nonce).put("level", 2));
        // A question with no level must be left out of the loaded set.
        backend.create("EnglishTest", new JSONObject().put("language", "japanese").put("question", "无级" + nonce));
        Intent selectionIntent = new Intent(RuntimeEnvironment.getApplication(), LanguageTestSelectionActivity.class);
        LanguageTestSelectionActivity first = Robolectric.buildActivity(LanguageTestSelectionActivity.class, selectionIntent).setup().get();
        // The first selection screen starts the onboarding; a second one built from the same
        // intent starts nothing.
        started(first, OnboardingActivity.class);
        LanguageTestSelectionActivity second = Robolectric.buildActivity(LanguageTestSelectionActivity.class, selectionIntent).setup().get();
        assertNull(shadowOf(second).getNextStartedActivity());

        // The language button is found by its text through the view tree.
        button(second.findViewById(android.R.id.content), "日语测试").performClick();
        Intent prepareIntent = started(second, LanguageTestPrepareActivity.class);
        assertEquals("日语测试", prepareIntent.getStringExtra("LANGUAGE_KEY"));
        LanguageTestPrepareActivity prepare = Robolectric.buildActivity(LanguageTestPrepareActivity.class, prepareIntent).setup().get();
        Button start = prepare.findViewById(R.id.language_test_prepare_start_button);
        // The start button is enabled only once the questions are loaded.
        Backend.waitFor(start::isEnabled);
        assertEquals("开始", start.getText().toString());

        start.performClick();
        Intent video = started(prepare, LanguageTestVideoActivity.class);
        // The video screen gets the server language name, while the prepare screen got the display
        // name.
        assertEquals("japanese", video.getStringExtra("LANGUAGE_KEY"));
        ArrayList<String> questions = video.getStringArrayListExtra("QUESTIONS_KEY");
        assertTrue(questions.containsAll(Arrays.asList("问一" + nonce, "问二" + nonce)));
        assertFalse(questions.contains("无级" + nonce));
        // Starting the test sets the user's level to -1, the state the next tests show as 等待结果.
        assertEquals(-1, ParseUser.getCurrentUser().getInt("japaneseLevel"));
    }

    /** Rule of the English test: two questions a level at most, fewer where fewer exist; a resume loads them afresh. */
    @Test
    public void englishTestTakesUpToTwoQuestionsALevelOnEachLoad() throws Exception {
        signUp("englishLevel", -2);
        backend.create("EnglishTest", new JSONObject().put("language", "english").put("question", "甲" + nonce).put("level", 1));
        // Its id is kept so the row can be deleted before the reload.
        String dropped = backend.create("EnglishTest", new JSONObject().put("language", "english").put("question", "乙" + nonce).put("level", 1));
        ActivityController<LanguageTestPrepareActivity> controller = Robolectric.buildActivity(LanguageTestPrepareActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LanguageTestPrepareActivity.class).putExtra("LANGUAGE_KEY", "英语测试")).setup();
        // Reads the private questions list by reflection; the test holds that same list object, so
        // the waits below see it refilled in place.
        Field field = LanguageTestPrepareActivity.class.getDeclaredField("questions");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<String> questions = (List<String>) field.get(controller.get());
        // Compared as sets because the load order is not fixed.
        Backend.waitFor(() -> new HashSet<>(questions).equals(new HashSet<>(Arrays.asList("甲" + nonce, "乙" + nonce))));

        Backend.request("DELETE", "classes/EnglishTest/" + dropped, null);
        backend.create("EnglishTest", new JSONObject().put("language", "english").put("question", "丙" + nonce).put("level", 1));
        // Pausing and resuming makes the screen load the questions again.
        controller.pause().resume();
        Backend.waitFor(() -> questions.contains("丙" + nonce));
        // Only 甲 and 丙 with size 2: the reload replaces the old list instead of appending to it,
        // otherwise 乙 would remain or the size would be 3.
        assertEquals(new HashSet<>(Arrays.asList("甲" + nonce, "丙" + nonce)), new HashSet<>(questions));
        assertEquals(2, questions.size());
        assertTrue(((Button) controller.get().findViewById(R.id.language_test_prepare_start_button)).isEnabled());
    }

    /** Rule of the language test: -1 waits for the result, 0-3 show their colour; both offer customer service. */
    @Test
    public void languageLevelStatesShowWaitingOrColour() throws Exception {
        ParseUser user = signUp(null, 0);
        // Indexed by level + 1: level -1 gives titles[0] 等待结果, level 2 gives titles[3] 橙色.
        String[] titles = {"等待结果", "白色", "黄色", "橙色", "红色"};
        // colours[0] is never checked, because level -1 has no colour view assertion.
        int[] colours = {0, Color.WHITE, Color.YELLOW, Color.parseColor("#FF9F00"), Color.RED};
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LanguageTestPrepareActivity.class)
                .putExtra("LANGUAGE_KEY", "西班牙语测试");
        for (int level = -1; level <= 3; level++) {
            user.put("spanishLevel", level);
            // Saved before each build so the new prepare screen reads this level.
            user.save();
            LanguageTestPrepareActivity prepare = Robolectric.buildActivity(LanguageTestPrepareActivity.class, intent).setup().get();
            TextView title = prepare.findViewById(R.id.language_test_prepare_title_textview);
            String expected = titles[level + 1];
            Backend.waitFor(() -> title.getText().toString().equals(expected));
            // In every state from -1 to 3 the button offers customer service instead of a start.
            assertEquals("联系客服", ((Button) prepare.findViewById(R.id.language_test_prepare_start_button)).getText());
            TextView text = prepare.findViewById(R.id.language_test_prepare_content_textview);
            if (level == -1) {
                assertTrue(text.getText().toString().contains("正在等待得分"));
            } else {
                assertTrue(text.getText().toString().startsWith("您的西班牙语测试结果为" + expected));
                ColorDrawable colour = (ColorDrawable) prepare.findViewById(R.id.language_test_prepare_activity_color_view).getBackground();
                assertEquals(colours[level + 1], colour.getColor());
            }
        }
    }

    /** Job 18: the 联系客服 row of the Personal tab and the button of a graded language test open the chat. */
    @Test
    public void customerServiceOpensChatFromPersonalTabAndLanguageTest() throws Exception {
        // A graded level of 2, so the prepare screen shows the customer service button.
        signUp("frenchLevel", 2);
        MainActivity main = openPersonalTab();
        row(main.findViewById(R.id.personal_main_activity_recycler_view), 6).performClick();
        // The toast text is the observable effect of opening the chat under Robolectric.
        assertEquals("星途客服", ShadowToast.getTextOfLatestToast());

        LanguageTestPrepareActivity prepare = Robolectric.buildActivity(LanguageTestPrepareActivity.class,
                new Intent(main, LanguageTestPrepareActivity.class).putExtra("LANGUAGE_KEY", "法语测试")).setup().get();
        Button button = prepare.findViewById(R.id.language_test_prepare_start_button);
        Backend.waitFor(() -> button.getText().toString().equals("联系客服"));
        button.performClick();
        assertEquals("示例公司客服", ShadowToast.getTextOfLatestToast());
        // The chat opens without starting any activity.
        assertNull(shadowOf(prepare).getNextStartedActivity());
    }

    // ---- helpers ----

    /** Starts the app as the launcher does and waits until it has its user (anonymous on a first start). */
    private MainActivity startApp() throws Exception {
        // Built like the launcher's intent, so MainActivity takes its launch path.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        mainController = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // The user and its objectId come asynchronously; objectId stays null until the server has
        // saved the user.
        Backend.waitFor(() -> ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getObjectId() != null);
        backend.forget("_User", ParseUser.getCurrentUser().getObjectId());
        return mainController.get();
    }

    /** The signed-in user's Personal tab. */
    private MainActivity openPersonalTab() throws Exception {
        MainActivity main = startApp();
        // Position 3 is the Personal tab, the same position tabBadge reads.
        navigation(main).setCurrentItem(3);
        // Runs the main-thread work that selecting the tab posts, so the fragment's views exist on
        // return.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private LoginActivity openLoginAsAnonymous() throws Exception {
        MainActivity main = startApp();
        // A first start with no signed-in user gives an anonymous one.
        assertTrue(ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()));
        String id = ParseUser.getCurrentUser().getObjectId();
        // Login starts only after the anonymous user's server row has its favorites field.
        Backend.waitFor(() -> backend.get("_User", id).has("favorites"));
        navigation(main).setCurrentItem(3);
        // The anonymous Personal tab starts LoginActivity; the test builds that screen from the
        // captured intent.
        return Robolectric.buildActivity(LoginActivity.class, started(main, LoginActivity.class)).setup().get();
    }

    /** A signed-in (not anonymous) user, made the way the test rules allow. */
    private ParseUser signUp(String field, int value) throws Exception {
        ParseUser user = new ParseUser();
        // The nonce keeps the username unique for each test.
        user.setUsername("personal" + nonce);
        user.setPassword("pw");
        // A null field adds no extra column to the user.
        if (field != null) {
            user.put(field, value);
        }
        // signUp blocks until the server answers and makes this the current user.
        user.signUp();
        backend.forget("_User", user.getObjectId());
        return user;
    }

    /** A valid application of the user at this stage, the app having last seen it at that one. */
    private void applicationSeenAt(ParseUser user, String stage, String lastSeen) throws Exception {
        // No Projects row is created for this id; the tests that use it look only at the badge.
        backend.create("Applications", new JSONObject().put("userId", user.getObjectId()).put("projectId", "p" + nonce)
                .put("projectType", "job").put("applicationStage", stage).put("isValid", true));
        // Written before startApp so the app reads this stage as the last seen one on start.
        new TinyDB(RuntimeEnvironment.getApplication()).putString("lastApplicationStage", lastSeen);
    }

    /** Marks the messages to all on the server as read. */
    private void seeMessagesToAll() throws Exception {
        // Collects the objectIds of every message to all on the server, including other tests'
        // rows.
        ArrayList<String> seen = new ArrayList<>();
        JSONArray toAll = backend.find("Messages", new JSONObject().put("toUserId", "all"));
        for (int i = 0; i < toAll.length(); i++) {
            seen.add(toAll.getJSONObject(i).getString("objectId"));
        }
        // Replaces checkedMessages, so only a message addressed to this user can still be unread.
        new TinyDB(RuntimeEnvironment.getApplication()).putListString("checkedMessages", seen);
    }

    /** The Personal-tab badge is still up once the start's answers have all come, whichever came last. */
    private static void assertTabBadgeStays(MainActivity main) throws Exception {
        // Waits one second past now and checks again, so an answer coming later that cleared the
        // badge would fail the test.
        long answered = System.currentTimeMillis() + 1000;
        Backend.waitFor(() -> System.currentTimeMillis() > answered);
        assertEquals(" ", tabBadge(main));
    }

    private static String freshPhone() {
        // "13" plus nine zero-padded digits from microseconds modulo one billion, eleven digits in
        // all; floorMod keeps the remainder non-negative. For example, 123456789012345 ns gives
        // 123456789012, then 456789012 and "13456789012".
        return String.format("13%09d", Math.floorMod(System.nanoTime() / 1000, 1000000000L));
    }

    private static void typeAndClick(Activity activity, int field, String text, int button) {
        ((TextView) activity.findViewById(field)).setText(text);
        // Idling after the click runs the handlers it posted before the helper returns.
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Requests the code for phone and reads it where the SMS stand-in puts it: the end of its log line. */
    private static String requestCode(LoginActivity login, String phone) throws Exception {
        typeAndClick(login, R.id.login_activity_phone_num_textview, phone, R.id.login_activity_get_code_button);
        // The login button turns on once the code request has been sent.
        Backend.waitFor(() -> login.findViewById(R.id.login_activity_login_button).isEnabled());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        // Only the latest SMSSDK log line is read; the check that it holds the phone makes sure it
        // belongs to this request.
        String message = logs.get(logs.size() - 1).msg;
        assertTrue(message.contains(phone));
        return message.substring(message.length() - 6);
    }

    private static void verify(LoginActivity login, String code) {
        typeAndClick(login, R.id.login_activity_code_textview, code, R.id.login_activity_login_button);
    }

    private static AHBottomNavigation navigation(MainActivity main) {
        return main.findViewById(R.id.bottom_navigation_view);
    }

    /** The text of the Personal tab's notification (" " when raised, "" when not). */
    private static String tabBadge(MainActivity main) {
        // Position 3 of the bottom navigation is the Personal tab item.
        return ((TextView) navigation(main).getViewAtPosition(3).findViewById(R.id.bottom_navigation_notification))
                .getText().toString();
    }

    /** The next started activity of that class, skipping others (the survey of a first start). */
    private static Intent started(Activity activity, Class<?> screen) {
        // Idles first so activity starts posted by a click are recorded.
        shadowOf(Looper.getMainLooper()).idle();
        // Pops started intents in order and drops those of other classes, so a later call cannot
        // find them.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        // Fails the test when no intent of that class was started.
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition finds nothing until the list is laid out, so it lays
        // the list out first.
        layOut(list);
        // Throws if no row exists at that position.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void layOut(RecyclerView list) {
        // Exact 1080 by 20000 sizes make the list tall enough that every row of these short lists
        // is laid out and bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    private static View messageRow(RecyclerView list, String content) {
        layOut(list);
        // Searches only laid-out children and gives null when no row has that text, so waits can
        // poll it.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.message_recycler_view_text_view);
            if (text.getText().toString().equals(content)) {
                return row;
            }
        }
        return null;
    }

    private static int unreadDot(RecyclerView list, String content) {
        // Throws if no row has that text, so callers wait for the row first.
        return messageRow(list, content).findViewById(R.id.message_view_holder_badgeview).getVisibility();
    }

    private static Button button(View view, String text) {
        // Depth-first search in child order; the first matching button wins, null if none.
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // "" for no dialog or a dismissed one, so equality waits keep polling instead of throwing.
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        TextView message = dialog.findViewById(android.R.id.message);
        // A dialog without the standard message view also gives "".
        return message == null ? "" : message.getText().toString();
    }

    private static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
