/*
 * Fills the screen's ListView with five Item_info rows, each a string resource title paired with a
 * drawable, and hands them to Info_adapter for display.
 */
package com.syrolia.portadadeportivapro;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import java.util.Arrays;

/**
 * Lists the papers the app shows, each with its picture, through Info_adapter.
 */
public class Information extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, which otherwise finds no list.
        setContentView(R.layout.activity_information);

        ListView list = findViewById(R.id.list);
        // Row order fixes adapter positions: position 3 is the fourth section title with its
        // drawable.
        list.setAdapter(new Info_adapter(this, Arrays.asList(
                new Item_info(getString(R.string.title_section1), R.drawable.mundodeportivo),
                new Item_info(getString(R.string.title_section2), R.drawable.as),
                new Item_info(getString(R.string.title_section3), R.drawable.sport),
                new Item_info(getString(R.string.title_section4), R.drawable.marca),
                new Item_info(getString(R.string.title_section5), R.drawable.superdeporte))));
    }
}
