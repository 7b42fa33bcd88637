/*
 * Collects the first page of a user's personal details, prefills it from the current Parse user's
 * "fillinInfo11" map, and saves it back to that map before opening Fillin2Activity. onCreate posts
 * MSG_LOAD_DATA to mHandler, which parses the province.json asset on a worker thread into the
 * three option lists. isLoaded turns true only once MSG_LOAD_SUCCESS comes back, so the city
 * picker does nothing until then. The other selector methods open pickers that write the choice
 * straight into the tapped button's text. nextButtonClicked reads every field back from those
 * views, treating empty text or the placeholder text as unfilled.
 */
package com.example.josh.chuangxing.Personal.Fillin.Fillin1;

import adil.dev.lib.materialnumberpicker.dialog.GenderPickerDialog;
import adil.dev.lib.materialnumberpicker.dialog.NumberPickerDialog;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.example.josh.chuangxing.Personal.Fillin.Bean.GetJsonDataUtil;
import com.example.josh.chuangxing.Personal.Fillin.Bean.JsonBean;
import com.example.josh.chuangxing.Personal.Fillin.CountryPicker.Country;
import com.example.josh.chuangxing.Personal.Fillin.CountryPicker.CountryPicker;
import com.example.josh.chuangxing.Personal.Fillin.CountryPicker.OnPick;
import com.example.josh.chuangxing.R;
import com.google.gson.Gson;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Implements OnDateSetListener itself so the birthday dialog can pass this activity as its
 * listener.
 */
public class Fillin1Activity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Held so the anonymous SaveCallback in nextButtonClicked can name the activity when building
     * its Intent.
     */
    Fillin1Activity thisActivity = this;
    /**
     * Cached in onCreate and written by the city picker callback; the prefill in onCreate reaches
     * the same view through a separate lookup.
     */
    private Button citySelectionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fillin1);
        citySelectionButton = findViewById(R.id.fillin1_city_selection_button);
        // Starts the asset parse before the prefill, so city data loads while the rest of the
        // screen is filled; the parse itself runs off the main thread.
        mHandler.sendEmptyMessage(MSG_LOAD_DATA);


        ParseUser user = ParseUser.getCurrentUser();
        // Prefills only when an earlier save exists. Each value is cast to CharSequence, which
        // matches the strings nextButtonClicked stores under the same keys.
        if(user.has("fillinInfo11")) {
            Map myInfo = user.getMap("fillinInfo11");
            TextView chineseNameTextView = findViewById(R.id.fillin1_chinese_name_textview);
            chineseNameTextView.setText((CharSequence) myInfo.get("中文姓名"));
            TextView englishNameTextView = findViewById(R.id.fillin1_english_name_textview);
            englishNameTextView.setText((CharSequence) myInfo.get("英文姓名"));
            Button city = findViewById(R.id.fillin1_city_selection_button);
            city.setText((CharSequence) myInfo.get("现居地"));
            Button height = findViewById(R.id.fillin1_height_selection_button);
            height.setText((CharSequence) myInfo.get("身高"));
            Button age = findViewById(R.id.fillin1_age_selection_button);
            age.setText((CharSequence) myInfo.get("年龄"));
            Button gender = findViewById(R.id.fillin1_gender_selection_button);
            gender.setText((CharSequence) myInfo.get("性别"));
            Button country = findViewById(R.id.fillin1_get_country_button);
            country.setText((CharSequence) myInfo.get("国籍"));
            Button weight = findViewById(R.id.fillin1_weight_selection_button);
            weight.setText((CharSequence) myInfo.get("体重"));
            Button birthday = findViewById(R.id.fillin1_birthday_selection_button);
            birthday.setText((CharSequence) myInfo.get("出生日期"));
        }
    }

    /**
     * Bound as a click handler. Until isLoaded is set by MSG_LOAD_SUCCESS it does nothing, so
     * early taps are dropped rather than queued.
     */
    public void getCitySelector(View view) {
        if(isLoaded) {
            OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                // The three indexes address the nested lists in parallel. options2Items.get(p)
                // holds province p's cities and options3Items.get(p).get(c) holds that city's
                // areas, so the text is province + city + area with no separator. Each area list
                // holds just an empty string, so the result is the province name followed directly
                // by the city name.
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    //返回的分别是三个级别的选中位置
                    String tx = options1Items.get(options1).getPickerViewText()
                            + options2Items.get(options1).get(option2)
                            + options3Items.get(options1).get(option2).get(options3);
                    citySelectionButton.setText(tx);
                }
            })
                    .setTitleText("城市选择")
                    .setDividerColor(Color.BLACK)
                    .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                    .setContentTextSize(20)
                    .build();

            // Passing all three lists gives a linked three-column picker; the lists must share the
            // outer shape that initJsonData builds.
            pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
            pvOptions.show();
        }
    }

    /**
     * Filled by initJsonData on the worker thread: provinces, then each province's city names,
     * then each city's area names.
     */
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    /**
     * Set on the first MSG_LOAD_DATA and never cleared, so a repeated load message starts no
     * second parse.
     */
    private Thread thread;
    private static final int MSG_LOAD_DATA = 1;
    private static final int MSG_LOAD_SUCCESS = 2;
    private static final int MSG_LOAD_FAILED = 3;
    /**
     * Set to true on the main thread when MSG_LOAD_SUCCESS is handled; it gates getCitySelector.
     */
    private boolean isLoaded = false;

    /**
     * Runs on the thread that created it, the main thread here. The Toasts and finish() in its
     * cases therefore run on the UI thread, while the parse runs on the worker thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_LOAD_DATA:
                    if (thread == null) {//如果已创建就不再重新创建子线程了

                        Toast.makeText(Fillin1Activity.this, "正在准备数据", Toast.LENGTH_SHORT).show();
                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // 写子线程中的操作,解析省市区数据
                                initJsonData();
                            }
                        });
                        thread.start();
                    }
                    break;

                case MSG_LOAD_SUCCESS:
                    Toast.makeText(Fillin1Activity.this, "数据准备完成", Toast.LENGTH_SHORT).show();
                    isLoaded = true;
                    break;

                // A parse failure ends the screen instead of leaving a city picker with no data.
                case MSG_LOAD_FAILED:
                    Toast.makeText(Fillin1Activity.this, "数据准备失败", Toast.LENGTH_SHORT).show();
                    Fillin1Activity.this.finish();
                    break;

            }
        }
    };
    /**
     * Runs on the worker thread. Builds the second- and third-level lists from each province's
     * city list and gives every city a one-element area list holding an empty string. For example,
     * a province with 3 cities adds a 3-entry name list to options2Items and a list of three [""]
     * lists to options3Items. It ends by posting MSG_LOAD_SUCCESS.
     */
    private void initJsonData() {//解析数据

        String JsonData = new GetJsonDataUtil().getJson(this,"province.json");//获取assets目录下的json文件数据

        ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体

        /**
         * 添加省份数据
         */
        options1Items = jsonBean;

        for (int i=0;i<jsonBean.size();i++){//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            for (int c=0; c<jsonBean.get(i).getCityList().size(); c++){//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                CityList.add(CityName);//添加城市

                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                // 地区级为空占位
                City_AreaList.add("");
                // The placeholder keeps the third column non-empty, so
                // options3Items.get(p).get(c).get(0) exists for every city.
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(CityList);

            /**
             * 添加地区数据
             */
            options3Items.add(Province_AreaList);
        }
        // Posted from the worker thread; the handler acts on it on the main thread.
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
    }


    /**
     * Reads the text as a JSON array and maps each element through Gson into a JsonBean. Any
     * exception during conversion is caught; MSG_LOAD_FAILED is then posted and the entries
     * converted so far are returned, possibly an empty list.
     */
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
        }
        return detail;
    }

    /**
     * Bound as a click handler, so view is the tapped button, and it receives the choice. Offers
     * 140 to 210 and adds a cm suffix, so 175 becomes "175cm"; nextButtonClicked saves that text
     * as is.
     */
    public void getHeightSelector(View view) {
        final Button button = (Button) view;
        NumberPickerDialog numberPickerDialog = new NumberPickerDialog(this, 140, 210, new NumberPickerDialog.NumberPickerCallBack() {
            @Override
            public void onSelectingValue(int value) {
                Toast.makeText(Fillin1Activity.this, "Selected " + String.valueOf(value), Toast.LENGTH_SHORT).show();
                button.setText(String.valueOf(value) + "cm");
            }
        });
        numberPickerDialog.show();
    }

    public void getAgeSelector(View view) {
        final Button button = (Button) view;
        // Same pattern as height, with a range of 18 to 40 and no unit suffix.
        NumberPickerDialog numberPickerDialog = new NumberPickerDialog(this, 18, 40, new NumberPickerDialog.NumberPickerCallBack() {
            @Override
            public void onSelectingValue(int value) {
                Toast.makeText(Fillin1Activity.this, "Selected " + String.valueOf(value), Toast.LENGTH_SHORT).show();
                button.setText(String.valueOf(value));
            }
        });
        numberPickerDialog.show();
    }

    public void getGenderSelector(View view) {
        final Button button = (Button) view;
        // Writes the picked gender string into the tapped button.
        GenderPickerDialog genderPickerDialog = new GenderPickerDialog(this);
        genderPickerDialog.setOnSelectingGender(new GenderPickerDialog.OnGenderSelectListener() {
            @Override
            public void onSelectingGender(String sex) {
                button.setText(String.valueOf(sex));
            }
        });
        genderPickerDialog.show();
    }

    public void getCountrySelector(View view) {
        final Button button = (Button) view;
        // Opens the country picker as a fragment dialog tagged "country"; the picked country's
        // name becomes the button text.
        CountryPicker country_picker = CountryPicker.newInstance(null,new OnPick(){
            @Override
            public void onPick(Country country) {
                button.setText(country.name);
            }
        });
        country_picker.show(getSupportFragmentManager(),"country");
    }

    public void getWeightSelector(View view) {
        final Button button = (Button) view;
        // Offers 30 to 140 and appends kg, so 65 becomes "65kg".
        NumberPickerDialog numberPickerDialog = new NumberPickerDialog(this, 30, 140, new NumberPickerDialog.NumberPickerCallBack() {
            @Override
            public void onSelectingValue(int value) {
                Toast.makeText(Fillin1Activity.this, "Selected " + String.valueOf(value), Toast.LENGTH_SHORT).show();
                button.setText(String.valueOf(value) + "kg");
            }
        });
        numberPickerDialog.show();
    }

    public void getBirthdaySelector(View view) {
        // Opens on 1 January 2000; the month argument is zero-based, so 0 is January. The activity
        // itself receives the result in onDateSet.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, this, 2000, 0, 1);
        datePickerDialog.show();
    }

    /**
     * Formats the date as month abbreviation, space, day, comma, year. For example, year 2000,
     * month 0, day 1 gives "Jan 1,2000", with no space after the comma.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        Button button = findViewById(R.id.fillin1_birthday_selection_button);
        button.setText(getMonthFromNum(month) + " " + String.valueOf(day) + "," + String.valueOf(year));
    }

    /**
     * Maps DatePicker's zero-based month to a three-letter abbreviation; any value outside 0 to 11
     * returns an empty string.
     */
    private String getMonthFromNum(int month){
        if(month == 0) {
            return "Jan";
        }
        if(month == 1) {
            return "Feb";
        }
        if(month == 2) {
            return "Mar";
        }
        if(month == 3) {
            return "Apr";
        }
        if(month == 4) {
            return "May";
        }
        if(month == 5) {
            return "Jun";
        }
        if(month == 6) {
            return "Jul";
        }
        if(month == 7) {
            return "Aug";
        }
        if(month == 8) {
            return "Sep";
        }
        if(month == 9) {
            return "Oct";
        }
        if(month == 10) {
            return "Nov";
        }
        if(month == 11) {
            return "Dec";
        }
        return "";
    }

    /**
     * Checks the nine fields in screen order and stops at the first unfilled one with one generic
     * alert. Text views count as unfilled when empty, and picker buttons when their text still
     * equals the placeholder. Only after all nine pass does it replace the user's fillinInfo11 map
     * and save.
     */
    public void nextButtonClicked(View view) {
        HashMap<String, String> hashMap = new HashMap<>();
        TextView chineseNameTextView = findViewById(R.id.fillin1_chinese_name_textview);
        if(chineseNameTextView.getText().toString().equals("")) {
            getOneButtonAlert("请填写所有信息！");
            return;
        } else {
            hashMap.put("中文姓名", chineseNameTextView.getText().toString());
        }
        TextView englishNameTextView = findViewById(R.id.fillin1_english_name_textview);
        if(englishNameTextView.getText().toString().equals("")) {
            getOneButtonAlert("请填写所有信息！");
            return;
        } else {
            hashMap.put("英文姓名", englishNameTextView.getText().toString());
        }
        Button citySelection = findViewById(R.id.fillin1_city_selection_button);
        if(citySelection.getText().toString().equals("点击选择")) {
            getOneButtonAlert("请填写所有信息！");
            return;
        } else {
            hashMap.put("现居地", citySelection.getText().toString());
        }
        Button heightSelection = findViewById(R.id.fillin1_height_selection_button);
        if(heightSelection.getText().toString().equals("点击选择")) {
            getOneButtonAlert("请填写所有信息！");
            return;
        } else {
            hashMap.put("身高", heightSelection.getText().toString());
        }
        Button ageSelection = findViewById(R.id.fillin1_age_selection_button);
        if(ageSelection.getText().toString().equals("点击选择")) {
            getOneButtonAlert("请填写所有信息！");
            return;
        } else {
            hashMap.put("年龄", ageSelection.getText().toString());
        }
        Button genderSelection = findViewById(R.id.fillin1_gender_selection_button);
        if(genderSelection.getText().toString().equals("点击选择")) {
            getOneButtonAlert("请填写所有信息！");
            return;
        } else {
            hashMap.put("性别", genderSelection.getText().toString());
        }
        Button countrySelection = findViewById(R.id.fillin1_get_country_button);
        if(countrySelection.getText().toString().equals("点击选择")) {
            getOneButtonAlert("请填写所有信息！");
            return;
        } else {
            hashMap.put("国籍", countrySelection.getText().toString());
        }
        Button weightSelection = findViewById(R.id.fillin1_weight_selection_button);
        if(weightSelection.getText().toString().equals("点击选择")) {
            getOneButtonAlert("请填写所有信息！");
            return;
        } else {
            hashMap.put("体重", weightSelection.getText().toString());
        }
        Button birthdaySelection = findViewById(R.id.fillin1_birthday_selection_button);
        if(birthdaySelection.getText().toString().equals("点击选择")) {
            getOneButtonAlert("请填写所有信息！");
            return;
        } else {
            hashMap.put("出生日期", birthdaySelection.getText().toString());
        }
        ParseUser user = ParseUser.getCurrentUser();
        // put replaces the whole stored map, so each key is written together; this is why every
        // field is checked before this point.
        user.put("fillinInfo11", hashMap);
        // The save runs in the background; its callback decides whether to move on.
        ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // Moves on only after the save succeeds. On failure an alert shows and the user
                // stays on this screen.
                if(e == null) {
                    Intent intent = new Intent(thisActivity, Fillin2Activity.class);
                    startActivity(intent);
                } else {
                    getOneButtonAlert("出现错误，请稍后再试");
                }
            }
        });

    }

    /**
     * Shows a cancellable dialog with one neutral button that only dismisses it; used for both
     * validation and save errors.
     */
    private void getOneButtonAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setNeutralButton("好的",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request code 111 with RESULT_OK. It rebuilds a Country from the JSON string
        // extra "country" and shows its name on the country button.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            Country country = Country.fromJson(data.getStringExtra("country"));
            Button countrySelection = findViewById(R.id.fillin1_get_country_button);
            countrySelection.setText(country.name);
        }

    }

}
