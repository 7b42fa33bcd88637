/*
 * Robolectric tests that drive ApplicationDetailActivity and the screens it starts against a live
 * backend, reached through the Backend rule. signIn signs up a fresh user and writes an image file
 * whose Uri stands for a picked image. Each test seeds Employers, Projects and Applications rows,
 * opens the detail screen with the Gson extras that open() builds, clicks buttons, and then waits
 * for server rows, dialogs, toasts or started intents. cleanUp gathers every file referenced from
 * the user row, plus files a test saved itself, and deletes them through the REST file endpoint.
 */
package com.example.josh.chuangxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.example.josh.chuangxing.EmployerList.Employer;
import com.example.josh.chuangxing.InternshipList.Internship;
import com.example.josh.chuangxing.Personal.Application.ApplicationDetailActivity;
import com.example.josh.chuangxing.Personal.Application.CXApplication;
import com.example.josh.chuangxing.Personal.Application.UploadActivity;
import com.example.josh.chuangxing.Personal.Application.VerifyActivity;
import com.example.josh.chuangxing.Personal.Fillin.FillinActivity;
import com.example.josh.chuangxing.Projects.Project;
import com.google.gson.Gson;
import com.parse.ParseFile;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/** Jobs 22-24: the application detail screen, the document uploads and the visa / ticket checks. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
    /**
     * Bytes written to the picked-image file in signIn and saved as Parse files in the verify
     * test.
     */
    private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJ"
            + "AAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    /**
     * Rule giving direct access to server rows; the tests create, read and update rows through it
     * and use its waitFor to poll for asynchronous results.
     */
    @Rule
    public final Backend backend = new Backend();
    /**
     * Names of server files to delete in cleanUp: files saved directly by a test, plus file
     * columns found on the user row.
     */
    private final List<String> files = new ArrayList<>();
    private final Gson gson = new Gson();
    private ParseUser user;
    private Uri png;
    private Employer employer;
    private Project project;
    private Internship internship;

    @Before
    public void signIn() throws Exception {
        user = new ParseUser();
        // The nanoTime suffix gives each run its own username, so signUp does not meet a name left
        // behind by an earlier run.
        user.setUsername("申请测试" + System.nanoTime());
        user.setPassword("secret");
        user.signUp();
        backend.forget("_User", user.getObjectId());
        // The image goes into the app cache and is used as a file Uri, both in the employer's
        // imageURLs and as the data of the picker result in the upload test.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(PNG);
        }
        png = Uri.fromFile(file);
    }

    @After
    public void cleanUp() throws Exception {
        try {
            // Any column whose value is a File pointer ({"__type":"File", "name": ...}) is queued
            // for deletion, for example the eight images the upload test stores.
            JSONObject saved = backend.get("_User", user.getObjectId());
            for (Iterator<String> keys = saved.keys(); keys.hasNext(); ) {
                JSONObject file = saved.optJSONObject(keys.next());
                if (file != null && "File".equals(file.optString("__type"))) {
                    files.add(file.getString("name"));
                }
            }
        } catch (Exception ignored) {
            // no user row
        }
        ParseUser.logOut();
        for (String name : files) {
            try {
                // Failures are ignored one file at a time, so one missing file does not stop the
                // rest from being deleted.
                Backend.request("DELETE", "files/" + name, null);
            } catch (Exception ignored) {
                // already gone
            }
        }
    }

    /** Seeds an employer (with the given interview type) and one of its projects, as the apply flow leaves them. */
    private void seedJob(String interviewType) throws Exception {
        // The suffix keeps employer names distinct between runs; the screens and assertions match
        // on this name followed by 厨师.
        String name = "测试雇主" + System.nanoTime();
        // The same values go into the local Employer and Project below, which open() sends as
        // extras, so the extras and the server rows describe one job.
        String employerId = backend.create("Employers", new JSONObject().put("name", name).put("description", "d")
                .put("imageURLs", new JSONArray().put(png.toString())).put("country", "新西兰")
                .put("promoted", false).put("full", true).put("interviewType", interviewType));
        String projectId = backend.create("Projects", new JSONObject().put("position", "厨师")
                .put("employerID", employerId).put("type", "餐饮").put("cost", 1000));
        // Only the name, description, image list, id, country, flags and interview type are set;
        // the remaining arguments are null or an empty list.
        employer = new Employer(name, "d", new ArrayList<>(Arrays.asList(png.toString())), employerId, "新西兰",
                false, true, new ArrayList<String>(), interviewType, null, null, null, null, null);
        // The position 厨师 is what every project-name assertion appends to the employer name.
        project = new Project("餐饮", 0, null, 0, null, "厨师", 0, 1000, null, null, employerId, null, null, projectId);
    }

    private String seedApplication(String projectId, String type, String stage) throws Exception {
        // Creates a valid Applications row for the signed-in user and returns its objectId; the
        // cancel and 知道了 paths are later checked by isValid turning false.
        return backend.create("Applications", new JSONObject().put("userId", user.getObjectId())
                .put("projectId", projectId).put("projectType", type).put("applicationStage", stage).put("isValid", true));
    }

    /** ApplicationDetailActivity with the extras PersonalFragment's my-application card sends. */
    private ApplicationDetailActivity open(String stage, String type) {
        // A job application sends the seeded project and employer. Any other type sends the
        // internship id, and the employer and project extras become the JSON text null, because
        // Gson serializes null that way.
        boolean job = type.equals("job");
        // The stage here only drives what the screen shows; the server row keeps whatever stage
        // the test seeded.
        CXApplication application = new CXApplication(user.getObjectId(),
                job ? project.getObjectId() : internship.getId(), stage, type, true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplicationDetailActivity.class)
                .putExtra("APPLICATION_KEY", gson.toJson(application))
                .putExtra("EMPLOYER_KEY", gson.toJson(job ? employer : null))
                .putExtra("PROJECT_KEY", gson.toJson(job ? project : null))
                .putExtra("INTERNSHIP_KEY", gson.toJson(job ? null : internship));
        // setup() takes the activity through create, start and resume, so its views are laid out
        // when it is returned.
        return Robolectric.buildActivity(ApplicationDetailActivity.class, intent).setup().get();
    }

    private static TextView text(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly; Button extends
     * TextView, so buttons are found too. Returns null when nothing matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        // Leaf views fail the instanceof test, so the loop body never runs for them.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void click(Activity activity, String buttonText) {
        // If no view has the text, withText returns null and the click throws, which fails the
        // test. Idling the main looper afterwards runs whatever the click posted before the next
        // check.
        withText(activity.getWindow().getDecorView(), buttonText).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a shown dialog other than {@code previous} and returns it. */
    private static AlertDialog dialogAfter(Dialog previous) throws Exception {
        // Identity comparison: only a different dialog that is showing counts. With previous null,
        // the first showing dialog is enough.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static Intent started(Activity activity, Class<?> screen) {
        // The queue of started activities is drained until one targets screen; intents for other
        // screens are consumed on the way, so a later call won't see them.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        return null;
    }

    private String stageOnServer(String applicationId) throws Exception {
        return backend.get("Applications", applicationId).getString("applicationStage");
    }

    /** Job 22: the my-application card opens the detail of the user's application, and 取消申请 ends it on the server. */
    @Test
    public void myApplicationCardOpensDetailAndCancelEndsIt() throws Exception {
        seedJob("视频面试");
        String applicationId = seedApplication(project.getObjectId(), "job", "0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation_view)).setCurrentItem(3);
        // The card fills in asynchronously from the server, so this waits until it shows the
        // employer name followed by 厨师.
        Backend.waitFor(() -> {
            TextView name = main.findViewById(R.id.personal_fragment_application_name_textview);
            return name != null && name.getText().toString().equals(employer.getName() + "厨师");
        });
        main.findViewById(R.id.go_to_application_detail_image_button).performClick();
        // The card's intent is reused unchanged, so the detail screen gets exactly the extras the
        // card sends.
        Intent card = started(main, ApplicationDetailActivity.class);
        ApplicationDetailActivity detail = Robolectric.buildActivity(ApplicationDetailActivity.class, card).setup().get();

        assertEquals(employer.getName() + "厨师", text(detail, R.id.application_detail_activity_project_name_textview).getText().toString());
        assertEquals("已提交初步审核材料，正在进行审核", text(detail, R.id.application_detail_activity_status_textview).getText().toString());
        assertEquals("7%", text(detail, R.id.application_detail_percentage_textview).getText().toString());

        detail.findViewById(R.id.application_detail_activity_cancel_button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要取消申请吗？如果有提交押金可以选择申请其他项目或是联系客服退款", message(confirm));
        // In this dialog the negative button confirms the cancel. Success is proven by isValid
        // turning false on the server, and then by the follow-up dialog.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Backend.waitFor(() -> !backend.get("Applications", applicationId).getBoolean("isValid"));
        assertEquals("取消成功", message(dialogAfter(confirm)));
    }

    /**
     * The stage table: what each stage 0-12 and 999 shows (text, percent, progress, button label, cancel button), the
     * stage-3 interview branches, and where each label's tap leads.
     */
    @Test
    public void eachStageShowsItsStatusAndButtonRoutesByLabel() throws Exception {
        seedJob("视频面试");
        // Exists only locally; the internship row of the table checks the name it shows, and its
        // tap only leads to the toast.
        internship = new Internship("测试实习" + System.nanoTime(), null, null, "视频面试", null, null, null, null, null,
                null, null, null, null, 0, new ArrayList<>(Arrays.asList(png.toString())), "internship1", null, null,
                null, new ArrayList<String>(), null);
        // stage, type, status, percent, label (null: hidden), cancel shown, route (F: FillinActivity, 客服: the chat,
        // U/V: UploadActivity/VerifyActivity with that title, D: a dialog with that button or item count, "": none)
        String[][] table = {
                {"0", "job", "已提交初步审核材料，正在进行审核", "7", null, "y", ""},
                {"1", "job", "已通过初步审核，等待完善简历材料", "14", "点击去完善", "y", "F"},
                {"2", "job", "已完成简历完善，等待缴纳押金", "21", "点击缴纳押金", "y", "D同意"},
                {"3", "job", "已完成押金缴纳，等待面试", "28", "选择面试时间", "y", "D15"},
                {"3", "pref", "等待面试，有问题请联系客服", "28", "联系客服", "y", "客服"},
                {"3", "internship", "已完成押金缴纳，等待面试", "28", "联系客服安排面试", "y", "客服"},
                {"4", "job", "已完成第一次面试，等待复试", "35", "联系客服安排面试", "y", "客服"},
                {"5", "job", "已经通过面试，等待填写补充信息", "42", "点击填写补充信息", "y", "F"},
                {"6", "job", "已经完成信息补充，正在等待签约与尾款", "49", "点击联系客服签约", "y", "客服"},
                {"7", "job", "等待后续材料，点击按钮上传", "56", "点击上传", "y", "U身份证正面"},
                {"8", "job", "正在等待签证申请，有问题请联系客服", "63", "点击联系客服", "n", "客服"},
                {"9", "job", "正在等待验证签证，点击按钮验证", "70", "点击验证", "n", "V请验证签证信息"},
                {"10", "job", "正在等待机票申请，有问题请联系客服", "77", "联系客服", "n", "客服"},
                {"11", "job", "请确认机票及行程单", "91", "点击确认", "n", "V请验证机票信息"},
                {"12", "job", "申请成功，请等待出境！有问题可联系客服", "100", "联系客服", "n", "客服"},
                {"999", "job", "申请失败", "0", "知道了", "n", ""},
        };
        for (String[] row : table) {
            String stage = row[0];
            // A pref row runs stage 3 as a job with interviewPreference set on the current user,
            // which gives 联系客服 instead of the time choice. The preference is removed right after
            // open, so later rows see none.
            boolean pref = row[1].equals("pref");
            if (pref) {
                user.put("interviewPreference", "周日下午2-5点");
            }
            ApplicationDetailActivity detail = open(stage, pref ? "job" : row[1]);
            user.remove("interviewPreference");
            String status = text(detail, R.id.application_detail_activity_status_textview).getText().toString();
            // Only the end is compared, since the status may have text before it.
            assertTrue(stage + ": " + status, status.endsWith(row[2]));
            // For example, stage 11 must show 91% and a progress of 91.
            assertEquals(stage, row[3] + "%", text(detail, R.id.application_detail_percentage_textview).getText().toString());
            assertEquals(stage, Integer.parseInt(row[3]), ((ProgressBar) detail.findViewById(R.id.activity_detail_progress_bar)).getProgress());
            assertEquals(stage, row[5].equals("y"), detail.findViewById(R.id.application_detail_activity_cancel_button).getVisibility() == View.VISIBLE);
            assertEquals(stage, row[1].equals("internship") ? internship.getName() : employer.getName() + "厨师",
                    text(detail, R.id.application_detail_activity_project_name_textview).getText().toString());
            Button button = detail.findViewById(R.id.application_detail_function_button);
            // A null label means the button must be GONE, and nothing is tapped; stage 0 is the
            // one such row.
            if (row[4] == null) {
                assertEquals(View.GONE, button.getVisibility());
                continue;
            }
            assertEquals(stage, row[4], button.getText().toString());
            String route = row[6];
            // Only stage 999 has an empty route; its tap is covered in
            // interviewChoiceDepositAndFailedApplication.
            if (route.isEmpty()) {
                continue;
            }
            // The toast count and the latest dialog are recorded before the tap, so only toasts or
            // dialogs the tap produced are counted.
            int toasts = ShadowToast.shownToastCount();
            Dialog previous = ShadowDialog.getLatestDialog();
            button.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // This is null for the toast and dialog routes; only the F, U and V branches read it.
            Intent next = shadowOf(detail).getNextStartedActivity();
            if (route.equals("F")) {
                assertEquals(FillinActivity.class.getName(), next.getComponent().getClassName());
                assertEquals(stage, gson.fromJson(next.getStringExtra("APPLICATION_KEY"), CXApplication.class).getApplicationStage());
            } else if (route.equals("客服")) {
                // Exactly one new toast must appear, and it must carry the chat's name.
                assertEquals(stage, toasts + 1, ShadowToast.shownToastCount());
                assertEquals("星途客服", ShadowToast.getTextOfLatestToast());
            } else if (route.startsWith("D")) {
                AlertDialog dialog = dialogAfter(previous);
                if (route.equals("D同意")) {
                    assertEquals("同意", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
                } else {
                    // The stage-3 job time choice offers 15 items.
                    assertEquals(15, dialog.getListView().getAdapter().getCount());
                }
                // Dismissing keeps this dialog out of the way of the next row's previous-dialog
                // check.
                dialog.dismiss();
            } else {
                Class<?> screen = route.startsWith("U") ? UploadActivity.class : VerifyActivity.class;
                assertEquals(stage, screen.getName(), next.getComponent().getClassName());
                assertEquals(route.substring(1), next.getStringExtra("TITLE_KEY"));
            }
        }
    }

    /**
     * The actions on the detail screen: the interview time choice is saved on the user; the deposit goes to the
     * payment stand-in, whose unpaid answer shows the failure alert and leaves the stage; 知道了 ends a failed one.
     */
    @Test
    public void interviewChoiceDepositAndFailedApplication() throws Exception {
        seedJob("视频面试");
        ApplicationDetailActivity interview = open("3", "job");
        Button button = interview.findViewById(R.id.application_detail_function_button);
        button.performClick();
        // No dialog is expected before this one, so any showing dialog is accepted.
        AlertDialog choice = dialogAfter(null);
        // Item 4 of the list must store 周一下午5-7点 as interviewPreference on the user row.
        choice.getListView().performItemClick(null, 4, 4);
        Backend.waitFor(() -> backend.get("_User", user.getObjectId()).optString("interviewPreference").equals("周一下午5-7点"));
        assertEquals("填写成功，客服将在近期与你联系确认面试时间", message(dialogAfter(choice)));
        // The button and status switch on the open screen, without reopening it.
        assertEquals("联系客服", button.getText().toString());
        assertEquals("等待面试，有问题请联系客服", text(interview, R.id.application_detail_activity_status_textview).getText().toString());

        String depositId = seedApplication(project.getObjectId(), "job", "2");
        ApplicationDetailActivity deposit = open("2", "job");
        // Recorded so the agreement dialog is told apart from anything that open() already showed.
        Dialog shown = ShadowDialog.getLatestDialog();
        deposit.findViewById(R.id.application_detail_function_button).performClick();
        AlertDialog agreement = dialogAfter(shown);
        assertTrue(message(agreement).contains("面试诚意押金人民币壹仟元整"));
        // Agreeing leads to the payment request, whose failure is shown in the next dialog.
        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String unpaid = message(dialogAfter(agreement));
        // The failure text starts with code -1 and ends with 未支付; the screen stays open and the
        // server stage stays 2.
        assertTrue(unpaid, unpaid.startsWith("支付失败, 原因:-1\n支付服务不可用\n"));
        assertTrue(unpaid, unpaid.endsWith("未支付"));
        assertFalse(deposit.isFinishing());
        assertEquals("2", stageOnServer(depositId));

        // The server row is set to 999 before the screen opens, so the server and the extras agree
        // on the stage.
        Backend.request("PUT", "classes/Applications/" + depositId, "{\"applicationStage\":\"999\"}");
        ApplicationDetailActivity failed = open("999", "job");
        Dialog before = ShadowDialog.getLatestDialog();
        failed.findViewById(R.id.application_detail_function_button).performClick();
        // 知道了 is proven by isValid on the server turning false, then by the closing dialog.
        Backend.waitFor(() -> !backend.get("Applications", depositId).getBoolean("isValid"));
        assertEquals("去看看别的项目吧~", message(dialogAfter(before)));
    }

    /** Job 23: stage 7's 点击上传 leads through the eight uploads; each picked image lands on the user as a file, then the stage is 8. */
    @Test
    public void uploadChainStoresEachImageAndMovesStageTo8() throws Exception {
        seedJob("视频面试");
        String applicationId = seedApplication(project.getObjectId(), "job", "7");
        ApplicationDetailActivity detail = open("7", "job");
        click(detail, "点击上传");
        Intent next = started(detail, UploadActivity.class);
        // One column per upload screen, in the order the chain visits them; each screen stores its
        // image under its key.
        String[] keys = {"IDFrontImage", "IDBackImage", "passportImage", "health1Image", "health2Image",
                "health3Image", "health4Image", "yiganImage"};
        for (int i = 0; i < keys.length; i++) {
            UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, next).setup().get();
            // The first screen also checks the title, the hint shown when 上传 is tapped with no
            // image, and a picker result without data.
            if (i == 0) {
                assertEquals("身份证正面", upload.getTitle().toString());
                click(upload, "上传");
                assertEquals("请选择二寸照片", message((AlertDialog) ShadowDialog.getLatestDialog()));
                // The picker comes back with nothing chosen: the preview stays empty.
                click(upload, "选择图片");
                // RESULT_OK with an Intent that has no data; the preview must stay empty.
                shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent,
                        Activity.RESULT_OK, new Intent());
                assertNull(((ImageView) upload.findViewById(R.id.upload_activity_image_view)).getDrawable());
            }
            click(upload, "选择图片");
            Intent picker = shadowOf(upload).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
            // The picker answers with the cached image's file Uri, which the preview must then
            // show.
            shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(png));
            assertNotNull(((ImageView) upload.findViewById(R.id.upload_activity_image_view)).getDrawable());
            Dialog before = ShadowDialog.getLatestDialog();
            click(upload, "上传");
            // Each upload except the last starts the next UploadActivity, and the loop builds the
            // next screen from that intent; the eighth shows the completion dialog instead.
            if (i < keys.length - 1) {
                Intent[] holder = new Intent[1];
                Backend.waitFor(() -> (holder[0] = started(upload, UploadActivity.class)) != null);
                next = holder[0];
            } else {
                assertEquals("上传完成，将帮您开始签证申请", message(dialogAfter(before)));
            }
        }
        // After all eight uploads the server stage is 8.
        assertEquals("8", stageOnServer(applicationId));
        JSONObject saved = backend.get("_User", user.getObjectId());
        for (String key : keys) {
            JSONObject file = saved.getJSONObject(key);
            assertEquals(key, "File", file.getString("__type"));
        }
        // Reading one byte from the stored URL shows the last file's content reached the server.
        assertTrue(new URL(saved.getJSONObject("yiganImage").getString("url")).openStream().read() >= 0);
    }

    /** Job 24: stage 9 verifies the stored visa image (stage 10); stage 11 verifies the ticket, then the itinerary (stage 12). */
    @Test
    public void verifyShowsStoredImagesAndConfirmMovesStageOn() throws Exception {
        seedJob("视频面试");
        String applicationId = seedApplication(project.getObjectId(), "job", "9");
        // Each image is saved as a Parse file, queued for deletion, and its URL is stored on the
        // user under the key the verify screens show.
        for (String key : new String[]{"visaUrl", "ticketUrl", "itineraryUrl"}) {
            ParseFile file = new ParseFile(key + ".png", PNG);
            file.save();
            files.add(file.getName());
            user.put(key, file.getUrl());
        }
        user.save();

        // Columns: stage to set and open (null continues the chain), button label, expected verify
        // title, server stage after confirming, closing message (null means another screen
        // follows).
        String[][] steps = {
                {"9", "点击验证", "请验证签证信息", "10", "上传完成，将帮您开始机票办理"},
                {"11", "点击确认", "请验证机票信息", "11", null},
                {null, null, "请验证行程单信息", "12", "上传完成，祝您出境愉快！"},
        };
        Intent next = null;
        for (String[] step : steps) {
            if (step[0] != null) {
                Backend.request("PUT", "classes/Applications/" + applicationId, "{\"applicationStage\":\"" + step[0] + "\"}");
                ApplicationDetailActivity detail = open(step[0], "job");
                click(detail, step[1]);
                next = started(detail, VerifyActivity.class);
            }
            assertEquals(step[2], next.getStringExtra("TITLE_KEY"));
            VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, next).setup().get();
            ImageView preview = verify.findViewById(R.id.verify_activity_preview_image_view);
            // The stored image loads asynchronously, so this waits until the preview has a
            // drawable.
            Backend.waitFor(() -> preview.getDrawable() != null);
            click(verify, "信息准确");
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            // The positive button confirms that the information is accurate.
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // After the ticket is confirmed the stage stays 11, and the itinerary screen is
            // started instead of a closing dialog.
            if (step[4] == null) {
                Intent[] holder = new Intent[1];
                Backend.waitFor(() -> (holder[0] = started(verify, VerifyActivity.class)) != null);
                next = holder[0];
                assertEquals(step[3], stageOnServer(applicationId));
                continue;
            }
            AlertDialog done = dialogAfter(confirm);
            assertEquals(step[4], message(done));
            assertEquals(step[3], stageOnServer(applicationId));
            // The neutral button leads home: MainActivity with FLAG_ACTIVITY_CLEAR_TOP set.
            done.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent home = started(verify, MainActivity.class);
            assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }
}
