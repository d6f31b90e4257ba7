package com.renrerex.raccoonwhois;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the request screen, starts a WhoisTask for the typed domain on each click and shows its
 * reply below.
 */
public class MainActivity extends Activity
        implements RequestFragment.OnBeginRequestListener, WhoisTask.OnResponseListener {

    private RequestFragment mRequestFragment;
    private WhoisTask mWhoisTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mRequestFragment = (RequestFragment) getFragmentManager().findFragmentById(R.id.requestFragment);
        mRequestFragment.setListener(this);
    }

    @Override
    public void OnBeginRequest() {
        // While the last lookup runs, a click starts no second one.
        if (mWhoisTask != null && mWhoisTask.isWorking) {
            return;
        }
        String domain = mRequestFragment.getDomain();
        mWhoisTask = new WhoisTask(domain, !domain.matches("\\p{ASCII}*"), getAssets());
        mWhoisTask.setListener(this);
        mWhoisTask.execute();
    }

    @Override
    public void OnResponse(String responseText) {
        ((TextView) findViewById(R.id.responseTextView)).setText(responseText);
    }
}
