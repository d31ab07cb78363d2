package com.dranovio.attendee;

import android.os.Bundle;
import android.view.MenuItem;

import com.dranovio.attendee.fragments.ChatConversationFragment;

/**
 * Chat with one connection. It hosts ChatConversationFragment, which reads the starter's extras
 * "ReceiverUID", "ConUID" and "token" from this activity's intent, and provides the toolbar title
 * (toolbar_textview) and the typing indicator (typingStatusTxt) that the fragment fills.
 */
public class ChatConversationActivity extends CSAMenuActivity {

	@Override
	public int getChildLayout() {
		return R.layout.chat_conversation_activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle("");
		}
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.chat_conversation_container, new ChatConversationFragment()).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
