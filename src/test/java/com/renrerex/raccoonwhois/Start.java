package com.renrerex.raccoonwhois;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part of the start command: opens MainActivity under Robolectric, looks up the domain
 * given as -Ddomain and prints the text that the screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws InterruptedException {
        System.out.println(lookUp(System.getProperty("domain", "")));
    }

    /** Types the domain, presses the launch button and waits up to 20 s for the lookup to end. */
    static String lookUp(String domain) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.domainEditText)).setText(domain);
        activity.findViewById(R.id.launchButton).performClick();
        // Tasks run one after another, so this runs once the lookup's background part is done.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(R.id.responseTextView)).getText().toString();
    }
}
