/*
 * Screen that inflates its content layout, then looks up the vertical layout inside it and sets
 * that layout as the activity's content view.
 */
package com.example.josh.chuangxing.InfoList;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import com.example.josh.chuangxing.R;

public class InfoContentActivity extends AppCompatActivity {

    LinearLayout verticalLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_content);

        verticalLayout = findViewById(R.id.content_vertical_layout);
        setContentView(verticalLayout);
    }
}
