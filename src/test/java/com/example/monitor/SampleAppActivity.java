/*
 * Builds its whole screen as one large cyan text view in onCreate, so code that embeds it has a
 * plain, easily seen view to show.
 */
package com.example.monitor;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

/** Stands for the installed app whose activity ApplicationPlayer embeds: one cyan screen with its name. */
public class SampleAppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Sample app");
        text.setTextSize(40);
        text.setBackgroundColor(Color.CYAN);
        setContentView(text);
    }
}
