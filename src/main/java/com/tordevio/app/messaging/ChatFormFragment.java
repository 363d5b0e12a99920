/*
 * Shows a chat input and send button that stay hidden until show() supplies a chat form, and
 * passes non-empty text to the host activity's listener. Whether the send button is enabled is
 * worked out again on every text change and on each setSendEnabled call. That check uses the
 * trimmed length, the send flag, whether a form is set, and the form's "max_length" metadata. The
 * same limit is installed as an input filter both when the view is created and when show() runs,
 * so it lands whichever of the two happens second. hide() clears the form, so the next validation
 * disables sending.
 */
package com.tordevio.app.messaging;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.tordevio.app.R;
import com.tordevio.sdk.messaging.forms.FormVersion;
import com.google.gson.JsonElement;

import java.util.Map;

/**
 * A simple {@link Fragment} subclass. Activities that contain this fragment
 * must implement the
 * {@link com.tordevio.app.messaging.ChatFormFragment.OnFragmentInteractionListener}
 * interface to handle interaction events.
 */
public class ChatFormFragment extends Fragment {
    protected static final String PROP_MAX_LENGTH = "max_length";

    protected OnFragmentInteractionListener mListener;
    /**
     * Starts true, so a view created before any show() call begins as GONE.
     */
    protected boolean mIsHidden = true;
    protected View mRootView;
    protected EditText mChatField;
    protected Button mSendButton;
    protected FormVersion mChatForm;
    protected boolean mSendEnabled = true;

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String chatMessage);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View v = inflater.inflate(R.layout.fragment_chat_form, container, false);
    	mRootView = v;
    	mChatField = (EditText)v.findViewById(R.id.input_chat_message);
    	mSendButton = (Button)v.findViewById(R.id.button_send_chat);
    	
    	// This only has an effect if show() has already supplied a form. Otherwise getMaxLength()
    	// returns -1 and show() installs the filter later.
    	applyMaxLength();
    	
    	v.findViewById(R.id.button_send_chat).setOnClickListener(new View.OnClickListener() {
    	    @Override
    		public void onClick(View v) {
    	        if (mListener != null) {
    	            String chatText = mChatField.getText().toString();
    	            // The raw, untrimmed text is sent. Only an entirely empty field is skipped
    	            // here, while validate() already disables the button for text that is only
    	            // whitespace.
    	            if (chatText.length() > 0) {
    	                mListener.onFragmentInteraction(chatText);
    	            }
    	        }
    	    }
    	});
    	
    	mChatField.addTextChangedListener(new TextWatcher() {
    	    @Override
    		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    	    
    	    @Override
    		public void onTextChanged(CharSequence s, int start, int before, int count) {
    	    	// Runs on every edit, so the button state follows the text as it is typed.
    	    	validate();
    	    }
        
            @Override
    		public void afterTextChanged(Editable s) {}
    	});
    	
    	// Applies a show() or hide() call that arrived before the view existed, because those
    	// calls only record the state when mRootView is null.
    	if (mIsHidden) {
    	    mRootView.setVisibility(View.GONE);
    	} else {
    	    mRootView.setVisibility(View.VISIBLE);
    	}

    	return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener. If it does not, attaching fails with
            // a ClassCastException that names the activity.
            mListener = (OnFragmentInteractionListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void show(FormVersion chatForm) {
        mIsHidden = false;
        mChatForm = chatForm;
        
        applyMaxLength();
        
        if (mRootView != null) {
            mRootView.setVisibility(View.VISIBLE);
        }
    }

    /** Limits the chat field to the form's max length, once both the form and the field exist. */
    private void applyMaxLength() {
        int maxLen = getMaxLength();
        if (maxLen > -1 && mChatField != null) {
            InputFilter[] fArray = new InputFilter[1];
            fArray[0] = new InputFilter.LengthFilter(maxLen);
            mChatField.setFilters(fArray);
        }
    }

    public void hide() {
        mIsHidden = true;
        // Once the form is cleared, validate() disables the button and getMaxLength() returns -1.
        // Any length filter already set on the field stays in place.
        mChatForm = null;
        if (mRootView != null) {
            mRootView.setVisibility(View.GONE);
        }
    }

    public void clearChat() {
        // Needs onCreateView to have run first, since mChatField is null until then.
        mChatField.setText("");
    }


    public void setSendEnabled(boolean enabled) {
        mSendEnabled = enabled;
        if (mChatField != null) {
            validate();
        }
    }


    /**
     * Returns -1 when there is no form or its chat field metadata has no "max_length" key. For
     * example, metadata {"max_length": 160} gives 160.
     */
    protected int getMaxLength() {
        if (mChatForm != null) {
            Map<String, JsonElement> metadata = mChatForm.getChatField().getMetadataJson();

            if (metadata != null && metadata.containsKey(PROP_MAX_LENGTH)) {
                return metadata.get(PROP_MAX_LENGTH).getAsInt();
            }
        }

        return -1;
    }
    
    /**
     * Needs both views to exist. setSendEnabled checks for this, and the text watcher only fires
     * after onCreateView.
     */
    protected void validate() {
    	int maxLen = getMaxLength();
    	
    	int length = mChatField.getText().toString().trim().length();
    	// Uses the trimmed length. With a limit of 160, text of 161 trimmed characters disables
    	// the button, and "   " trims to 0 and also disables it. A length of -1 means there is no
    	// limit.
    	if (!mSendEnabled || length <= 0 || mChatForm == null || (maxLen != -1 && length > maxLen)) {
    	    mSendButton.setEnabled(false);
    	} else {
    	    mSendButton.setEnabled(true);
    	}
    }
}
