package com.jalrorel.mostit;

import static org.junit.Assert.*;

import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void home() {
        ThumbnailActivity a = Robolectric.buildActivity(ThumbnailActivity.class).setup().get();
        assertEquals("ToDo List", ((TextView) a.findViewById(R.id.category1)).getText().toString());
        System.out.println("SD " + ThumbnailActivity.SD_PATH);
    }
}
