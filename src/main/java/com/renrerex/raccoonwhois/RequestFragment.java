/*
 * Shows a domain field and a launch button; a click on the button calls the listener given to
 * setListener, which reads the typed text back through getDomain.
 */
package com.renrerex.raccoonwhois;

import android.app.Fragment;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

public class RequestFragment extends Fragment implements View.OnClickListener {

    private Button mLaunchButton;
    private EditText mDomainEditText;
    private TextInputLayout mDomainTextLayout;
    private OnBeginRequestListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The views are bound here, so getDomain needs onCreateView to have run first.
        View view = inflater.inflate(R.layout.fragment_request, container, false);
        mLaunchButton = view.findViewById(R.id.launchButton);
        mLaunchButton.setOnClickListener(this);
        mDomainEditText = view.findViewById(R.id.domainEditText);
        mDomainTextLayout = view.findViewById(R.id.domainTextLayout);
        return view;
    }

    /**
     * Returns the text as typed, with no trimming or checks.
     */
    public String getDomain() {
        return mDomainEditText.getText().toString();
    }

    public void setListener(OnBeginRequestListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (view == mLaunchButton) {
            // With no listener set, a click does nothing.
            if (mListener != null)
                mListener.OnBeginRequest();
        }
    }

    /**
     * The callback carries no domain; the receiver reads it through getDomain.
     */
    public interface OnBeginRequestListener {
        void OnBeginRequest();
    }
}
