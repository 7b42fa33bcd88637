/*
 * Drives the app's fill-in screens under Robolectric against the running Parse Server, then checks
 * what the server stored. Each test starts from the Backend rule's fresh install, signs up a new
 * user in signUp, seeds rows through Backend, and opens a first screen. It then walks forward by
 * taking each Intent the current screen started and building the next screen from it. Views are
 * found by label or id, and Parse's replies are awaited with Backend.waitFor. The
 * MediaStoreStandIn provider reads the static picture file, so that file must be written before
 * the provider is registered and before any photo or image is picked.
 */
package com.example.josh.chuangxing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.josh.chuangxing.Personal.Application.CXApplication;
import com.example.josh.chuangxing.Personal.EmploymentList.EmploymentDetailActivity;
import com.example.josh.chuangxing.Personal.EmploymentList.EmploymentDetailEnglishActivity;
import com.example.josh.chuangxing.Personal.EmploymentList.EmploymentListActivity;
import com.example.josh.chuangxing.Personal.Fillin.Fillin1.Fillin1Activity;
import com.example.josh.chuangxing.Personal.Fillin.Fillin1.Fillin2Activity;
import com.example.josh.chuangxing.Personal.Fillin.Fillin1.Fillin2EnglishActivity;
import com.example.josh.chuangxing.Personal.Fillin.Fillin2.Fillin21Activity;
import com.example.josh.chuangxing.Personal.Fillin.Fillin2.Fillin22Activity;
import com.example.josh.chuangxing.Personal.Fillin.Fillin2.Fillin23Activity;
import com.example.josh.chuangxing.Personal.Fillin.Fillin2.Fillin24EngActivity;
import com.example.josh.chuangxing.Personal.Fillin.Fillin2.Fillin25Activity;
import com.example.josh.chuangxing.Personal.Fillin.Fillin2.Fillin26Activity;
import com.example.josh.chuangxing.Personal.Fillin.Fillin2.Fillin27Activity;
import com.example.josh.chuangxing.Personal.Fillin.Fillin2.Fillin28Activity;
import com.example.josh.chuangxing.Personal.Fillin.Fillin3.Fillin34.Fillin34Activity;
import com.example.josh.chuangxing.Personal.Fillin.FillinActivity;
import com.google.gson.Gson;
import com.example.josh.chuangxing.Translate.TransApi;
import com.parse.ParseUser;
import com.sun.net.httpserver.HttpServer;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Jobs 19-21: the basic info form, the resume completion and the supplementary info. */
@RunWith(RobolectricTestRunner.class)
public class FillinTest {
    /**
     * The alert text that both stage-moving submissions show; tests wait for it before reading the
     * server, because the saves finish on other threads.
     */
    private static final String DONE = "提交成功！现在可以到我的申请页面了提交押金继续申请了！";
    @Rule
    public final Backend backend = new Backend();
    /**
     * A per-run suffix that keeps usernames and company titles distinct from rows earlier runs may
     * have left on the shared server.
     */
    private final String n = String.valueOf(System.nanoTime());
    private ParseUser user;

    @Before
    public void signUp() throws Exception {
        user = new ParseUser();
        user.setUsername("fillin" + n);
        user.setPassword("secret" + n);
        // A blocking sign-up; it also makes this user Parse's current user, which the screens then
        // read.
        user.signUp();
        // Registers the user row for deletion through the users endpoint at the end of the test.
        backend.forget("_User", user.getObjectId());
    }

    /** Job 19: basic info, school, English version and work history (add, edit, delete), then submit. */
    @Test
    public void basicInfoFormSavesAnswersAndEmployments() throws Exception {
        String uid = user.getObjectId();
        // A seeded employment the list should show before any row the test adds; its dates are
        // stored in the same text form the app writes.
        backend.create("Employments", new JSONObject().put("userId", uid).put("companyName", "旧公司" + n)
                .put("position", "店员").put("description", "收银").put("startTime", "Jan 1,2015").put("endTime", "Jan 1,2016"));
        // Gson writes a null object as the text null, so the hub gets an application key that
        // holds no application.
        FillinActivity hub = open(FillinActivity.class,
                new Intent().putExtra("APPLICATION_KEY", new Gson().toJson(null, CXApplication.class)));

        Fillin1Activity f1 = next(hub, Fillin1Activity.class);
        type(f1, R.id.fillin1_chinese_name_textview, "张三");
        type(f1, R.id.fillin1_english_name_textview, "San Zhang");
        // The pickers are tapped only after the form's readiness toast, so the dialogs they open
        // have their rows loaded.
        Backend.waitFor(() -> "数据准备完成".equals(ShadowToast.getTextOfLatestToast()));
        // The city dialog holds two lists; the first pick goes to the first list, the second to
        // the second, and press confirms both.
        Dialog city = tap(f1, R.id.fillin1_city_selection_button);
        pickRow(city, 0, 4);
        pickRow(city, 1, 1);
        press(city);
        // Only the number is set here; the saved answers carry the units the form adds, for
        // example 175 becomes 175cm.
        pickNumber(f1, R.id.fillin1_height_selection_button, 175);
        pickNumber(f1, R.id.fillin1_age_selection_button, 22);
        pickNumber(f1, R.id.fillin1_weight_selection_button, 60);
        pickRow(tap(f1, R.id.fillin1_gender_selection_button), 0, 1);
        pickRow(tap(f1, R.id.fillin1_get_country_button), 0, 6);
        // DatePicker months start at zero, so month 2 is March and the answer is saved as Mar
        // 5,1998.
        pickDate(f1, R.id.fillin1_birthday_selection_button, 1998, 2, 5);
        click(f1, "下一步");

        Fillin2Activity f2 = next(f1, Fillin2Activity.class);
        type(f2, R.id.fillin2_school_name_textview, "北京大学");
        type(f2, R.id.fillin2_major_textview, "计算机");
        type(f2, R.id.fillin2_criminal_record_textview, "无");
        type(f2, R.id.fillin2_disease_textview, "没有");
        type(f2, R.id.fillin2_language_textview, "英语");
        // Month 8 is September, month 5 is June and month 0 is January, matching the saved dates
        // below.
        pickDate(f2, R.id.fillin2_school_start_date_selection_button, 2014, 8, 1);
        pickDate(f2, R.id.fillin2_school_end_date_selection_button, 2018, 5, 30);
        pickDate(f2, R.id.fillin2_earliest_leave_selection_button, 2019, 0, 15);
        click(f2, "下一步");

        // The translation stand-in gives the text back: each field shows its Chinese answer until corrected.
        Fillin2EnglishActivity english = next(f2, Fillin2EnglishActivity.class);
        // Waits until every named field has received its translation before any field is read or
        // overwritten.
        translated(english, R.id.fillin2_english_school_name_textview, R.id.fillin2_english_major_textview,
                R.id.fillin2_english_criminal_record_textview, R.id.fillin2_english_disease_textview,
                R.id.fillin2_english_language_textview);
        assertEquals("北京大学", text(english, R.id.fillin2_english_school_name_textview));
        assertEquals("英语", text(english, R.id.fillin2_english_language_textview));
        // Only the major is corrected, so the saved English answers keep the other fields' Chinese
        // text.
        type(english, R.id.fillin2_english_major_textview, "Computer Science");
        click(english, "下一步");

        EmploymentListActivity list = next(english, EmploymentListActivity.class);
        RecyclerView rows = list.findViewById(R.id.employment_list_recycler_view);
        // The list loads its rows from the server asynchronously; titles lays the list out again
        // on each poll.
        Backend.waitFor(() -> titles(rows).equals(Arrays.asList("旧公司" + n)));
        click(list, "添加工作经历");
        EmploymentDetailActivity add = next(list, EmploymentDetailActivity.class);
        // The description and both dates are set here, while confirm types the company and
        // position and walks the English screen.
        type(add, R.id.employment_detail_description_textview, "负责开发");
        pickDate(add, R.id.employment_detail_start_time_button, 2016, 6, 1);
        pickDate(add, R.id.employment_detail_end_time_button, 2018, 5, 30);
        confirm(list, add, "新公司" + n, "工程师");
        // The added row comes after the seeded one.
        assertEquals(Arrays.asList("旧公司" + n, "新公司" + n), titles(rows));

        // Tapping a row opens the same detail screen in edit mode, prefilled with that row's
        // answers.
        tapRow(rows, "新公司" + n);
        EmploymentDetailActivity edit = next(list, EmploymentDetailActivity.class);
        assertEquals("工程师", text(edit, R.id.employment_detail_position_textview));
        confirm(list, edit, "新公司乙" + n, "高级工程师");
        tapRow(rows, "旧公司" + n);
        EmploymentDetailActivity delete = next(list, EmploymentDetailActivity.class);
        // Deleting finishes the detail screen; handBack delivers its result, and the list then
        // drops the seeded row.
        click(delete, "删除");
        handBack(delete, list);
        assertEquals(Arrays.asList("新公司乙" + n), titles(rows));

        click(list, "提交");
        // message returns null until an alert with a message view exists, so the wait keeps
        // polling until then.
        Backend.waitFor(() -> "提交成功！".equals(message(ShadowDialog.getLatestDialog())));
        // Every saved row is registered for deletion before the assertions, so a failing assertion
        // still leaves nothing behind.
        JSONArray saved = backend.find("Employments", new JSONObject().put("userId", uid));
        for (int i = 0; i < saved.length(); i++) {
            backend.forget("Employments", saved.getJSONObject(i).getString("objectId"));
        }
        // One row means the submission also deleted the seeded employment on the server, not only
        // in the list.
        assertEquals(1, saved.length());
        // Jul 1,2016 comes from month 6 and Jun 30,2018 from month 5 in the zero-based picks
        // above.
        assertFields(saved.getJSONObject(0), "companyName", "新公司乙" + n, "position", "高级工程师",
                "description", "负责开发", "startTime", "Jul 1,2016", "endTime", "Jun 30,2018");
        // The user's answers may reach the server after the alert, so the test waits for the
        // finished flag before reading them.
        Backend.waitFor(() -> backend.get("_User", uid).optBoolean("fillin1Finished"));
        JSONObject saver = backend.get("_User", uid);
        // The stored keys are the form's own Chinese labels; the city, gender and country values
        // come from the rows picked above.
        assertFields(saver.getJSONObject("fillinInfo11"), "中文姓名", "张三", "英文姓名", "San Zhang",
                "现居地", "广东深圳市", "身高", "175cm", "年龄", "22", "性别", "女", "国籍", "日本",
                "体重", "60kg", "出生日期", "Mar 5,1998");
        assertFields(saver.getJSONObject("fillinInfo12"), "学校名称", "北京大学", "入学日期", "Sep 1,2014",
                "毕业日期", "Jun 30,2018", "专业", "计算机", "最早出境", "Jan 15,2019", "犯罪记录", "无",
                "传染病史", "没有", "擅长语言", "英语");
        assertFields(saver.getJSONObject("fillinInfo12eng"), "School", "北京大学", "Major", "Computer Science",
                "Criminal Record", "无", "History of infectious diseases", "没有", "Languages", "英语");
    }

    /** Job 20: stage 1 completes the resume (photos, English, images, video) and moves the application on. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // ImageView.setImageURI decodes the cropped photo
    public void resumeCompletionMovesApplicationToStage2() throws Exception {
        String uid = user.getObjectId();
        // An application at stage 1 sends the hub to the resume completion path.
        String appId = backend.create("Applications", new JSONObject().put("userId", uid).put("projectId", "p" + n)
                .put("projectType", "job").put("applicationStage", "1").put("isValid", true));
        // The picture must exist before the provider is registered and before any photo or image
        // is picked, because the provider serves this file.
        MediaStoreStandIn.picture = file("photo.png", Base64.getDecoder().decode(PNG));
        // Registers MediaStoreStandIn under the media authority that MediaStore's content URIs
        // use, so the app's image lookups reach it.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        FillinActivity hub = open(FillinActivity.class, new Intent().putExtra("APPLICATION_KEY",
                new Gson().toJson(new CXApplication(uid, "p" + n, "1", "job", true), CXApplication.class)));

        // Both photo screens pick a cropped photo and go on; crop returns the screen each one
        // opens.
        Fillin22Activity f22 = crop(next(hub, Fillin21Activity.class), Fillin22Activity.class);
        Fillin23Activity f23 = crop(f22, Fillin23Activity.class);
        type(f23, R.id.fillin23_professional_training_text_field, "厨师培训");
        type(f23, R.id.fillin23_hobby_text_field, "舞蹈");
        type(f23, R.id.fillin23_specialty_text_field, "唱歌");
        click(f23, "下一步");
        Fillin24EngActivity f24 = next(f23, Fillin24EngActivity.class);
        translated(f24, R.id.fillin24_english_professional_training_text_field, R.id.fillin24_english_hobby_text_field,
                R.id.fillin24_english_specialty_text_field);
        assertEquals("舞蹈", text(f24, R.id.fillin24_english_hobby_text_field));
        type(f24, R.id.fillin24_english_hobby_text_field, "Dancing");
        click(f24, "下一步");

        Fillin25Activity f25 = next(f24, Fillin25Activity.class);
        // The first image grid on the screen must hold the picked image before the screen moves
        // on.
        pickImage(f25);
        click(f25, "下一步");
        Fillin26Activity f26 = next(f25, Fillin26Activity.class);
        click(f26, "选择视频");
        byte[] video = "not really a video".getBytes("UTF-8");
        // The picker's result carries a file URI to some bytes; the screen only has to copy them,
        // not play them.
        shadowOf(f26).receiveResult(started(f26), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file("clip.mp4", video))));
        assertEquals(View.VISIBLE, f26.findViewById(R.id.fillin26_showed_video_textview).getVisibility());
        click(f26, "下一步");
        Fillin27Activity f27 = next(f26, Fillin27Activity.class);
        // The video is expected as a file under the app's files directory, named after the
        // username; its bytes must equal those picked.
        File uploaded = new File(f26.getFilesDir(), "cos/chuangxing/" + user.getUsername() + "-zuopinVideo.mp4");
        assertArrayEquals(video, Files.readAllBytes(uploaded.toPath()));
        pickImage(f27);
        click(f27, "下一步");
        Fillin28Activity f28 = next(f27, Fillin28Activity.class);
        pickImage(f28);
        click(f28, "提交");

        Backend.waitFor(() -> DONE.equals(message(ShadowDialog.getLatestDialog())));
        // A completed resume moves the application from stage 1 to stage 2.
        assertEquals("2", backend.get("Applications", appId).getString("applicationStage"));
        JSONObject saved = backend.get("_User", uid);
        // The Chinese answers are stored in order: training, hobby, specialty; the English array
        // differs only in the hobby corrected above.
        assertEquals("[\"厨师培训\",\"舞蹈\",\"唱歌\"]", saved.getJSONArray("fillinInfo23").toString());
        assertEquals("[\"厨师培训\",\"Dancing\",\"唱歌\"]", saved.getJSONArray("fillinInfo24Eng").toString());
        // Collects the five stored file entries so their uploads can be deleted, since Backend's
        // cleanup tracks rows and not files.
        List<JSONObject> files = new ArrayList<>(Arrays.asList(saved.getJSONObject("twoCunImage"),
                saved.getJSONObject("fullBodyImage"), saved.getJSONArray("zuoPinImages").getJSONObject(0),
                saved.getJSONArray("zhengShuImages").getJSONObject(0), saved.getJSONArray("zhengShuImages").getJSONObject(1)));
        assertEquals(1, saved.getJSONArray("zuoPinImages").length());
        // The certificates of both steps are kept.
        assertEquals(2, saved.getJSONArray("zhengShuImages").length());
        for (JSONObject stored : files) {
            // Deletes each uploaded file by its stored name with the master key.
            Backend.request("DELETE", "files/" + stored.getString("name"), null);
        }
    }

    /** Job 21: stage 5 shows one section per employment; the typed contacts are saved and the stage becomes 6. */
    @Test
    public void supplementaryInfoSavedOnEachEmployment() throws Exception {
        String uid = user.getObjectId();
        // Stage 5 sends the hub to the supplementary info screen.
        String appId = backend.create("Applications", new JSONObject().put("userId", uid).put("projectId", "p" + n)
                .put("projectType", "job").put("applicationStage", "5").put("isValid", true));
        List<String> companies = Arrays.asList("甲公司" + n, "乙公司" + n);
        List<String> ids = new ArrayList<>();
        for (String company : companies) {
            // Each employment is created with only a company name; the test fills in the three
            // contact fields.
            ids.add(backend.create("Employments", new JSONObject().put("userId", uid).put("companyName", company)));
        }
        FillinActivity hub = open(FillinActivity.class, new Intent().putExtra("APPLICATION_KEY",
                new Gson().toJson(new CXApplication(uid, "p" + n, "5", "job", true), CXApplication.class)));
        Fillin34Activity f34 = next(hub, Fillin34Activity.class);
        RecyclerView rv = f34.findViewById(R.id.fillin34_recycler_view);
        // The adapter is set only after the employments arrive from the server.
        Backend.waitFor(() -> rv.getAdapter() != null);
        // A 4000-pixel-tall layout binds all eight rows at once, so row can look up each position.
        layout(rv);
        HashSet<String> headers = new HashSet<>();
        // Each employment takes four rows: a header at 4s and three inputs at 4s+1 to 4s+3; for s
        // = 1 the header is row 4 and the inputs are rows 5 to 7.
        for (int s = 0; s < 2; s++) {
            // The section order is not assumed; the headers are compared as a set, and each
            // input's text names its own header.
            String company = ((TextView) row(rv, 4 * s).findViewById(R.id.fillin34_header_textview)).getText().toString();
            headers.add(company);
            for (int f = 1; f <= 3; f++) {
                ((TextView) row(rv, 4 * s + f).findViewById(R.id.fillin34_input_textfield)).setText(company + f);
            }
        }
        assertEquals(new HashSet<>(companies), headers);
        click(f34, "提交");

        Backend.waitFor(() -> DONE.equals(message(ShadowDialog.getLatestDialog())));
        // Saving the contacts moves the application from stage 5 to stage 6.
        assertEquals("6", backend.get("Applications", appId).getString("applicationStage"));
        for (int i = 0; i < 2; i++) {
            String company = companies.get(i);
            // Field 1 is saved as the address, field 2 as the contact name and field 3 as the
            // contact number.
            assertFields(backend.get("Employments", ids.get(i)), "companyAddress", company + 1,
                    "companyContactName", company + 2, "companyContactNumber", company + 3);
        }
    }

    /** Each form refuses to go on while a field is empty: it shows its alert and opens nothing. */
    @Test
    public void formsRefuseEmptyFields() throws Exception {
        // Opened without extras; only the two names are typed and every picker is left empty.
        Fillin1Activity f1 = open(Fillin1Activity.class, new Intent());
        type(f1, R.id.fillin1_chinese_name_textview, "张三");
        type(f1, R.id.fillin1_english_name_textview, "San Zhang");
        // refused expects the alert at once, because these checks run before any server call.
        refused(f1, "下一步", "请填写所有信息！");
        Fillin2Activity f2 = open(Fillin2Activity.class, new Intent());
        type(f2, R.id.fillin2_school_name_textview, "北京大学");
        refused(f2, "下一步", "请填写所有信息！");
        // A translation that comes back empty leaves its field empty.
        Fillin2EnglishActivity english = open(Fillin2EnglishActivity.class, new Intent().putStringArrayListExtra("INFOS_KEY",
                new ArrayList<>(Arrays.asList("北京大学", "计算机", "无", "", "英语"))));
        translated(english, R.id.fillin2_english_school_name_textview, R.id.fillin2_english_language_textview);
        refused(english, "下一步", "请填写所有信息！");
        // An empty employment array; the dates are not picked, so the form refuses.
        EmploymentDetailActivity detail = open(EmploymentDetailActivity.class, new Intent().putExtra("EMPLOYMENTS_KEY", "[]"));
        type(detail, R.id.employment_detail_company_name_textview, "甲公司");
        type(detail, R.id.employment_detail_position_textview, "工程师");
        type(detail, R.id.employment_detail_description_textview, "开发");
        refused(detail, "确认", "请填写全部信息");
        EmploymentDetailEnglishActivity employment = open(EmploymentDetailEnglishActivity.class,
                new Intent().putStringArrayListExtra("INFOS_KEY", new ArrayList<>(Arrays.asList("甲公司", "", "开发"))));
        translated(employment, R.id.employment_detail_english_company_name_textview,
                R.id.employment_detail_english_description_textview);
        refused(employment, "确认", "请填写全部信息");
        // Without a chosen photo, each photo screen refuses to go on.
        refused(open(Fillin21Activity.class, new Intent()), "下一步", "请选择二寸照片");
        refused(open(Fillin22Activity.class, new Intent()), "下一步", "请选择二寸照片");
        Fillin23Activity f23 = open(Fillin23Activity.class, new Intent());
        type(f23, R.id.fillin23_professional_training_text_field, "厨师培训");
        refused(f23, "下一步", "请填写所有信息");
        Fillin24EngActivity f24 = open(Fillin24EngActivity.class, new Intent().putStringArrayListExtra("INFOS_KEY",
                new ArrayList<>(Arrays.asList("厨师培训", "舞蹈", ""))));
        translated(f24, R.id.fillin24_english_professional_training_text_field, R.id.fillin24_english_hobby_text_field);
        refused(f24, "下一步", "请填写所有信息");
        // Fillin34 before (or without) the employments it asks about saves nothing.
        refused(open(Fillin34Activity.class, new Intent()), "提交", "出现错误，请稍后再试");
    }

    /** Each translating screen opens at once and fills its fields when the (here slow) translation service answers. */
    @Test
    public void translatingScreensOpenBeforeTheTranslationsArrive() throws Exception {
        // Holds every translation response back until the test counts the latch down.
        CountDownLatch answer = new CountDownLatch(1);
        // Port 0 lets the system pick a free port; the chosen port is read back when the service
        // URL is set.
        HttpServer service = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        service.createContext("/", exchange -> {
            try {
                // Waits at most 2 seconds, then answers anyway, so a screen that blocks on the
                // translation fails the empty-field check instead of hanging.
                answer.await(2, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
                // answer now
            }
            // Every request gets the same single result, so each field ends up showing Translated.
            byte[] body = "{\"trans_result\":[{\"dst\":\"Translated\"}]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // A thread per exchange lets the three screens' held requests wait together instead of
        // queueing behind one another.
        service.setExecutor(Executors.newCachedThreadPool());
        service.start();
        // Points the app's translation client at this local service.
        TransApi.setServiceUrl("http://127.0.0.1:" + service.getAddress().getPort() + "/");
        try {
            ArrayList<String> five = new ArrayList<>(Arrays.asList("北京大学", "计算机", "无", "没有", "英语"));
            ArrayList<String> three = new ArrayList<>(Arrays.asList("甲", "乙", "丙"));
            // Each screen is fully set up while every response is still held back.
            Activity[] screens = {open(Fillin2EnglishActivity.class, new Intent().putStringArrayListExtra("INFOS_KEY", five)),
                    open(EmploymentDetailEnglishActivity.class, new Intent().putStringArrayListExtra("INFOS_KEY", three)),
                    open(Fillin24EngActivity.class, new Intent().putStringArrayListExtra("INFOS_KEY", three))};
            int[] fields = {R.id.fillin2_english_language_textview, R.id.employment_detail_english_description_textview,
                    R.id.fillin24_english_specialty_text_field};
            // Empty fields here show each screen finished opening before any translation arrived.
            for (int i = 0; i < screens.length; i++) {
                assertEquals("", text(screens[i], fields[i]));
            }
            // Releases all held responses at once.
            answer.countDown();
            for (int i = 0; i < screens.length; i++) {
                // Copied into locals so the lambda can capture them.
                Activity screen = screens[i];
                int field = fields[i];
                Backend.waitFor(() -> text(screen, field).equals("Translated"));
            }
        } finally {
            // Stops the service right away, whether or not the assertions passed.
            service.stop(0);
        }
    }

    /** Job 21 with more employments than fit on the screen: each recycled field keeps to its own section. */
    @Test
    public void recycledFieldsSaveUnderTheirOwnEmployment() throws Exception {
        String uid = user.getObjectId();
        // The stage-5 application lets the employments be saved; its stage is not checked here.
        backend.create("Applications", new JSONObject().put("userId", uid).put("projectId", "p" + n)
                .put("projectType", "job").put("applicationStage", "5").put("isValid", true));
        List<String> ids = new ArrayList<>();
        // Six employments take 24 rows, more than the one-row viewport below can show.
        for (int i = 0; i < 6; i++) {
            ids.add(backend.create("Employments", new JSONObject().put("userId", uid).put("companyName", "公司" + i + n)));
        }
        Fillin34Activity f34 = open(Fillin34Activity.class, new Intent());
        RecyclerView rv = f34.findViewById(R.id.fillin34_recycler_view);
        Backend.waitFor(() -> rv.getAdapter() != null);
        // A screen of one row that keeps no rows aside: each field scrolled off is bound again further down.
        rv.setItemViewCacheSize(0);
        // Each step scrolls one row into the 30-pixel viewport and lays it out, so the visible row
        // is the one just bound.
        for (int position = 0; position < 24; position++) {
            rv.scrollToPosition(position);
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 30);
            // Positions divisible by 4 are section headers; each input gets its own position
            // number as its text.
            if (position % 4 != 0) {
                ((TextView) row(rv, position).findViewById(R.id.fillin34_input_textfield)).setText(String.valueOf(position));
            }
        }
        click(f34, "提交");
        Backend.waitFor(() -> DONE.equals(message(ShadowDialog.getLatestDialog())));
        // For section 2 the address is 9, the contact name 10 and the number 11, and 9 / 4 gives
        // section 2.
        HashSet<Integer> sections = new HashSet<>();
        for (String id : ids) {
            JSONObject saved = backend.get("Employments", id);
            int address = Integer.parseInt(saved.getString("companyAddress"));
            assertFields(saved, "companyContactName", String.valueOf(address + 1), "companyContactNumber", String.valueOf(address + 2));
            sections.add(address / 4);
        }
        // Six distinct sections mean no employment got another section's values after a row was
        // recycled.
        assertEquals(6, sections.size());
    }

    /** Error paths: a refused employment save is reported, not shown as success; a photo save that fails can be sent again. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // ImageView.setImageURI decodes the cropped photo
    public void failedSavesAreReportedAndCanBeRetried() throws Exception {
        // The picture and provider are set up here for the photo screens used at the end of this
        // test.
        MediaStoreStandIn.picture = file("photo.png", Base64.getDecoder().decode(PNG));
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        backend.create("Employments", new JSONObject().put("userId", user.getObjectId()).put("companyName", "旧公司" + n)
                .put("position", "店员").put("description", "收银").put("startTime", "Jan 1,2015").put("endTime", "Jan 1,2016"));
        // Opened directly, without the hub, since only its submit is under test.
        EmploymentListActivity list = open(EmploymentListActivity.class, new Intent());
        RecyclerView rows = list.findViewById(R.id.employment_list_recycler_view);
        Backend.waitFor(() -> titles(rows).equals(Arrays.asList("旧公司" + n)));
        // From here the server refuses new Employments rows; Backend puts the class's permissions
        // back at cleanup.
        backend.refuseCreate("Employments");
        // The refused save must end in the error alert and must not open another screen.
        reported(list, "提交", "出现错误，请稍后再试");

        // With the user's sessions ended, the photo screens' saves fail on the server.
        backend.endSessions(user.getObjectId());
        for (Class<? extends Activity> type : Arrays.asList(Fillin21Activity.class, Fillin22Activity.class)) {
            Activity form = open(type, new Intent());
            pickPhoto(form);
            reported(form, "下一步", "发生未知错误，请稍后再试");
            // The button stays enabled after the failure, so the photo can be sent again.
            assertTrue(button(form, "下一步").isEnabled());
        }
    }

    // --- the device's part ---

    /** A 1x1 PNG. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    /** The device's MediaStore: knows the one picture by its path, as _id 7, and serves its bytes. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Shared between the test and the provider instance Robolectric creates; it must be set
         * before the provider is registered.
         */
        static File picture;

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as started; it has nothing to set up.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A lookup by the picture's path gets one row with _id 7; any other lookup gets an
            // empty cursor.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.ImageColumns._ID});
            if (args != null && picture.getPath().equals(args[0])) {
                cursor.addRow(new Object[] {7L});
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The app must open the content URI built from the _id that query returned.
            assertEquals("7", uri.getLastPathSegment());
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * Inserts, deletes and updates change nothing and report nothing changed.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static File file(String name, byte[] bytes) throws Exception {
        // Written into the app's cache directory, replacing any earlier file with the same name.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Picks a photo through the cropper and goes on. */
    private static <T extends Activity> T crop(Activity form, Class<T> nextType) throws Exception {
        pickPhoto(form);
        click(form, "下一步");
        return next(form, nextType);
    }

    /** Picks a photo through the cropper (its result as CropImageActivity returns it). */
    private static void pickPhoto(Activity form) throws Exception {
        click(form, "选择照片");
        // The cropper is never run; its result is handed straight back to the form.
        Intent cropper = started(form);
        assertEquals(CropImageActivity.class.getName(), cropper.getComponent().getClassName());
        // The result carries the cropped image's URI under the extra name the cropper uses.
        shadowOf(form).receiveResult(cropper, Activity.RESULT_OK, new Intent()
                .putExtra("CROP_IMAGE_EXTRA_RESULT_URI", Uri.fromFile(MediaStoreStandIn.picture)));
    }

    private static void pickImage(Activity form) throws Exception {
        click(form, "选择图片");
        // The picker's result holds the picture's file URI as its data.
        shadowOf(form).receiveResult(started(form), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(MediaStoreStandIn.picture)));
        assertEquals(1, all(form.getWindow().getDecorView(), GridView.class).get(0).getAdapter().getCount());
    }

    // --- screens ---

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start, resume and visible, so its views and
        // first callbacks are ready.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The Intent the app started last (waiting for Parse's callbacks). */
    private static Intent started(Activity from) throws Exception {
        // A one-element array lets the lambda keep the Intent it polled.
        Intent[] intent = new Intent[1];
        // Each call takes the next queued Intent off the screen's started list, so a later call
        // sees only a newer one.
        Backend.waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** The screen `from` opened, built with the Intent it sent. */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent intent = started(from);
        // Fails if the screen opened something other than the expected type.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** Passes a finished screen's result back to the one that started it for a result. */
    private static void handBack(Activity finished, Activity caller) {
        // The screen must already have called finish before its result is delivered.
        assertTrue(finished.isFinishing());
        // Robolectric matches the Intent the finished screen was started with to the caller's
        // request, which supplies the request code.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        // Runs the work the caller queued while handling the result.
        idle();
    }

    /** Types the company and position, confirms, accepts the English screen and returns to the list. */
    private static void confirm(Activity list, EmploymentDetailActivity detail, String company, String position)
            throws Exception {
        type(detail, R.id.employment_detail_company_name_textview, company);
        type(detail, R.id.employment_detail_position_textview, position);
        // Confirming opens the English screen with the typed answers as its input.
        click(detail, "确认");
        EmploymentDetailEnglishActivity english = next(detail, EmploymentDetailEnglishActivity.class);
        translated(english, R.id.employment_detail_english_company_name_textview,
                R.id.employment_detail_english_position_textview, R.id.employment_detail_english_description_textview);
        assertEquals(company, text(english, R.id.employment_detail_english_company_name_textview));
        click(english, "确认");
        // The English screen's result goes back first, since the detail screen finishes only after
        // it receives that result.
        handBack(english, detail);
        handBack(detail, list);
    }

    /** Waits until the translation stand-in's answers have filled these fields. */
    private static void translated(Activity screen, int... fields) throws Exception {
        // Passes once no listed field is empty.
        Backend.waitFor(() -> Arrays.stream(fields).noneMatch(id -> text(screen, id).isEmpty()));
    }

    /** Taps the button and waits for a new alert with that message; the screen opens nothing. */
    private static void reported(Activity form, String button, String alert) throws Exception {
        // Remembered so an older alert with the same message cannot end the wait.
        Dialog before = ShadowDialog.getLatestDialog();
        click(form, button);
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != before && alert.equals(message(ShadowDialog.getLatestDialog())));
        // A reported failure must not open another screen.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    private static void refused(Activity form, String button, String alert) {
        click(form, button);
        // The alert must already be showing after the click, with no wait for the server.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(alert, message(dialog));
        // Dismissed so the next form's alert is not hidden behind it.
        dialog.dismiss();
        idle();
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    // --- views and dialogs ---

    private static void idle() {
        // Runs every task queued on the main looper, such as posted callbacks and dialog changes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, String label) {
        // performClick returns true only when a click listener ran, so a label with no listener
        // fails the test.
        assertTrue(button(activity, label).performClick());
        idle();
    }

    private static View button(Activity activity, String label) {
        // Searches the whole window depth first; buttons are TextViews, and a hidden view with the
        // same label is skipped.
        return all(activity.getWindow().getDecorView(), TextView.class).stream()
                .filter(v -> label.contentEquals(v.getText()) && v.isShown()).findFirst()
                .orElseThrow(() -> new AssertionError("no button " + label));
    }

    private static Dialog tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
        // The dialog the tap opened is the latest one, and it must be showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void pickRow(Dialog dialog, int list, int row) {
        // The list index picks among the dialog's ListViews; the row number serves as both
        // position and id, with no view passed.
        all(dialog.getWindow().getDecorView(), ListView.class).get(list).performItemClick(null, row, row);
        idle();
    }

    private static void pickNumber(Activity activity, int id, int value) {
        Dialog dialog = tap(activity, id);
        // Sets the first NumberPicker in the dialog, then confirms with the positive button.
        all(dialog.getWindow().getDecorView(), NumberPicker.class).get(0).setValue(value);
        press(dialog);
    }

    private static void pickDate(Activity activity, int id, int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) tap(activity, id);
        // The month is zero-based, as DatePicker uses.
        dialog.updateDate(year, month, day);
        press(dialog);
    }

    private static void press(Dialog dialog) {
        // The app shows both support-library and framework alert dialogs; DatePickerDialog is a
        // framework one.
        int ok = DialogInterface.BUTTON_POSITIVE;
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(ok)
                : ((android.app.AlertDialog) dialog).getButton(ok)).performClick();
        idle();
        // The positive button must close the dialog.
        assertFalse(dialog.isShowing());
    }

    private static String message(Dialog dialog) {
        // Null when there is no dialog or it has no message view, so callers can compare with
        // equals without a null check.
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The root is added before its children, giving depth-first order.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    private static void layout(RecyclerView rv) {
        // An exact 1080 by 4000 pixel measure and layout, tall enough to bind every row the tests
        // create.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
    }

    private static View row(RecyclerView rv, int position) {
        // The position must be bound by a previous layout; otherwise there is no holder and the
        // lookup fails.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> titles(RecyclerView rows) {
        // Lays the list out again so rows that arrived since the last poll are bound.
        layout(rows);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(rows, i).findViewById(R.id.employment_list_holder_title)).getText().toString());
        }
        return titles;
    }

    private static void tapRow(RecyclerView rows, String title) {
        // A missing title gives -1, and the row lookup then fails.
        int position = titles(rows).indexOf(title);
        row(rows, position).performClick();
        idle();
    }

    private static void assertFields(JSONObject actual, String... keysAndValues) throws Exception {
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Reads the arguments as key and value pairs; the key is also the assertion's message.
            assertEquals(keysAndValues[i], keysAndValues[i + 1], actual.getString(keysAndValues[i]));
        }
    }
}
