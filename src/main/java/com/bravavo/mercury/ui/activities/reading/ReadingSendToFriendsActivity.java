/*
 * Sends shared text to email recipients the user picks. onCreate reads the share intent into a
 * ReadingShareItem holding one ShareMessage. It then binds the views, sets up the recipient chip
 * field with an autocomplete adapter of saved recipients, and shows the sender and subject. The
 * send menu item collects the valid addresses and saves them as future suggestions. It then fills
 * in the note, sender and recipients on the item, queues it with ReadingSendQueue and closes the
 * screen.
 */
package com.bravavo.mercury.ui.activities.reading;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bravavo.image.loader.ImageLoader;
import com.bravavo.mercury.R;
import com.bravavo.mercury.model.adapters.RecipientAdapter;
import com.bravavo.mercury.model.items.Recipient;
import com.bravavo.mercury.model.items.ReadingShareItem;
import com.bravavo.mercury.model.items.ShareMessage;
import com.bravavo.mercury.ui.activities.base.BaseActivity2;
import com.bravavo.mercury.ui.widget.ChipMultiAutoCompleteTextView;
import com.bravavo.mercury.utils.DensityUtils;
import com.bravavo.mercury.utils.reading.RecipientResolver;
import com.bravavo.mercury.utils.sync.CloudApi;
import com.bravavo.mercury.utils.sync.ReadingSendQueue;

import java.util.ArrayList;

public class ReadingSendToFriendsActivity extends BaseActivity2 {

	private View dropDownAnchor;
	private EditText messageInput;
	/**
	 * Built in readIntent before the views are bound; bindLabels and sendToFriends both read it.
	 */
	private ReadingShareItem shareItem;
	private TextView senderLabel;
	private TextView subjectLabel;
    private ChipMultiAutoCompleteTextView recipientsInput;

    /**
     * Each address becomes a Recipient tied to the current cloud user id, so two addresses give
     * two Recipients with the same user id. A null array gives an empty list.
     */
    private ArrayList<Recipient> buildRecipients(String[] recipientEmails) {
    	ArrayList<Recipient> recipients = new ArrayList<Recipient>();
    	if (recipientEmails == null) { return recipients; }
		for (int i = 0; i < recipientEmails.length; i++) {
			Recipient recipient = new Recipient();
			recipient.setUserId(CloudApi.getUserId());
			recipient.setEmail(recipientEmails[i]);
			recipients.add(recipient);
		}
		return recipients;
	}

	private void bindLabels() {
		// Runs after readIntent, so shareItem already exists here.
		senderLabel.setText(shareItem.getSender());
		subjectLabel.setText(shareItem.getSubject());
	}
    
    private void setupInputListeners() {
    	recipientsInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
    		
			@Override
    		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    			// The Next key moves focus to the message field and turns typed text into chips.
    			// Other actions return false and keep their default handling.
    			if (actionId == EditorInfo.IME_ACTION_NEXT) {
    				messageInput.setSelected(true);
    				messageInput.requestFocus();
    				recipientsInput.refreshChips();
    				return true;
    			}
				return false;
    		}
    	});
    	
    	recipientsInput.requestFocus();
    	// Leaving the recipient field by any route, not just the Next key, turns typed text into
    	// chips.
    	recipientsInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					recipientsInput.refreshChips();
				}
			}
		});
    }
    
    private void findViews() {
        recipientsInput = (ChipMultiAutoCompleteTextView) findViewById(R.id.send_to);
        dropDownAnchor = findViewById(R.id.dropdown_anchor);
        messageInput = (EditText) findViewById(R.id.message);
        senderLabel = (TextView) findViewById(R.id.sender);
        subjectLabel = (TextView) findViewById(R.id.subject);
    }
    
    private void readIntent() {
    	Intent intent = getIntent();
    	String msg = intent.getStringExtra(Intent.EXTRA_TEXT);
    	String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
    	if (TextUtils.isEmpty(msg)) {
            finish();
        }
        shareItem = new ReadingShareItem();
        shareItem.setUserId(CloudApi.getUserId());
        shareItem.setSubject(subject);
        shareItem.setBody(msg);
        
        // The message carries the same body and subject as the item, with type and priority both
        // 0.
        ShareMessage shareMessage = new ShareMessage(this);
        shareMessage.setBody(msg);
        shareMessage.setType(0);
        shareMessage.setPriority(0);
        shareMessage.setSubject(subject);
        shareItem.addMessage(shareMessage);
    }

    private void sendToFriends() {
        // Only addresses the chip field accepts as valid are sent. With none, nothing is queued
        // and the screen stays open.
        String[] recipients = recipientsInput.getValidMails();
        
        if (recipients == null || recipients.length == 0) {
            return;
        }
        recipientsInput.refreshChips();
        String notes = messageInput.getText().toString();
        
		// Saved before queuing so the addresses appear in the suggestion adapter the next time
		// this screen opens.
		RecipientResolver.saveRecipients(this, buildRecipients(recipients));
    	
        shareItem.setNote(notes);
        shareItem.setSender(CloudApi.getDomain());
        shareItem.setRecipients(recipients);
        shareItem.setUserId(CloudApi.getUserId());
        
    	// Once the item is handed to the queue, the screen closes without waiting for a send
    	// result.
    	ReadingSendQueue.getInstance().enqueue(shareItem);
        finish();
    }
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_to_friends);
		// The intent is read before the views are found, so shareItem is ready when bindLabels
		// runs at the end.
		readIntent();
		findViews();
        // Before Lollipop, the drop-down background is taken from the theme attribute
        // drop_down_bg.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            recipientsInput.setDropDownBackgroundResource(ImageLoader.resolveAttr(this, R.attr.drop_down_bg));
        }
        recipientsInput.setDropDownAnchor(R.id.dropdown_anchor);
        recipientsInput.setDropDownVerticalOffset(1);
        recipientsInput.setAdapter(new RecipientAdapter(this, RecipientResolver.loadRecipients(this, CloudApi.getUserId())));
		// Posted so it runs after layout, when the anchor has a measured width; read directly in
		// onCreate, the width would still be 0.
		dropDownAnchor.post(new Runnable() {
			
			@Override
			public void run() {
				recipientsInput.setDropDownWidth(dropDownAnchor.getWidth());
				// The drop-down may be as tall as the screen, and the anchor view sets where it
				// opens.
				recipientsInput.setDropDownHeight(DensityUtils.getScreenHeight(ReadingSendToFriendsActivity.this));
			}
		});
		setupInputListeners();
		bindLabels();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.send_to, menu);
        return true;
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_send:
            sendToFriends();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
