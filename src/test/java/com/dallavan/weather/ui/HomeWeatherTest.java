package com.dallavan.weather.ui;

import com.dallavan.weather.AppTestBase;
import com.weather.nabilbnh.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomeWeatherTest extends AppTestBase {
    @Test
    public void permissionRefusedUsesIpLocation() {
        pastFirstLaunch();
        MainActivity activity = launch().get();
        answerPermission(false);
        pump(() -> text(activity, R.id.text_temperature).length() > 0);
        assertEquals("Hanoi, Vietnam", text(activity, R.id.text_location));
        System.out.println(texts(activity.findViewById(R.id.layout_main)));
    }
}
