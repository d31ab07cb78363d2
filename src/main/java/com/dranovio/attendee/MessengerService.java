package com.dranovio.attendee;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.dranovio.attendee.models.ChatMessage;
import com.dranovio.attendee.models.MessageTyping;
import com.dranovio.attendee.models.MyConnections;
import com.dranovio.attendee.provider.AppContract;
import com.dranovio.attendee.util.UIUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.socket.client.Ack;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

/**
 * Chat service. Screens bind to it and talk to it through Messengers; it carries their requests to
 * the chat server over the app's socket.io socket (AttendeeLifeCycle.mSocket), keeps the
 * ChatMessage and ChatList tables up to date with what arrives, and answers every screen that
 * registered a reply Messenger.
 *
 * Requests (Message.what, data in the Bundle): 100 register the reply Messenger; 111 send the
 * ChatMessage in "rec"; 112 send the MessageTyping in "rec"; 113 mark the conversation read ("rec"
 * the other attendee's uid, "conId" the connection uid); 116 ask for the users online; 117 join
 * the chat room "chatListId".
 * Replies (Message.what, Message.obj): 111 a ChatMessage arrived; 112 a MessageTyping arrived; 115
 * statuses of sent messages changed; 116 the users online changed (see AttendeeApp.isUserOnline).
 *
 * Socket events; the chat server relays each one to the socket of data.target:
 * "join" {userId} when connected; "joinRoom" {room, userId}; "message" {chatId, room, source,
 * target, text, sentDate}, acknowledged by the server when taken; "delivered" {chatId, room,
 * source, target} sent back by the receiving app; "seen" {room, source, target} when read;
 * "typing" {room, source, target, status}; "onlineUsers" acknowledged with an array of user ids;
 * "userOnline" and "userOffline" {userId} from the server.
 */
public class MessengerService extends Service {

	private static final String TAG = "MessengerService";

	public static final int MSG_CONNECTION = 100;
	public static final int MSG_CHAT_MESSAGE = 111;
	public static final int MSG_TYPING = 112;
	public static final int MSG_READ_STATUS = 113;
	public static final int MSG_STATUS_CHANGED = 115;
	public static final int MSG_ONLINE_USERS = 116;
	public static final int MSG_JOIN_ROOM = 117;

	private final Messenger mMessenger = new Messenger(new IncomingHandler());
	/** Reply Messengers of the screens; used from the main thread and the socket thread. */
	private final List<Messenger> mClients = new ArrayList<Messenger>();
	private Socket mSocket;
	private ContentResolver mContentResolver;

	@Override
	public void onCreate() {
		super.onCreate();
		mContentResolver = getContentResolver();
		mSocket = AttendeeApp.getSocketConnection();
		mSocket.on(Socket.EVENT_CONNECT, onConnect);
		mSocket.on("message", onMessage);
		mSocket.on("delivered", onDelivered);
		mSocket.on("seen", onSeen);
		mSocket.on("typing", onTyping);
		mSocket.on("userOnline", onUserOnline);
		mSocket.on("userOffline", onUserOffline);
		AttendeeApp.addObserver(chatEventsReceiver, new IntentFilter("com.dranovio.attendee.CHAT_EVENTS"));
		// The socket may have connected before the listeners were added.
		if (mSocket.connected()) {
			joinChat();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	@Override
	public void onDestroy() {
		mSocket.off(Socket.EVENT_CONNECT, onConnect);
		mSocket.off("message", onMessage);
		mSocket.off("delivered", onDelivered);
		mSocket.off("seen", onSeen);
		mSocket.off("typing", onTyping);
		mSocket.off("userOnline", onUserOnline);
		mSocket.off("userOffline", onUserOffline);
		AttendeeApp.removeObserver(chatEventsReceiver);
		super.onDestroy();
	}

	private class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.replyTo != null) {
				synchronized (mClients) {
					if (!mClients.contains(msg.replyTo)) {
						mClients.add(msg.replyTo);
					}
				}
			}
			Bundle data = msg.getData();
			data.setClassLoader(ChatMessage.class.getClassLoader());
			switch (msg.what) {
				case MSG_CONNECTION:
					// Registration only.
					break;
				case MSG_CHAT_MESSAGE:
					ChatMessage chatMessage = data.getParcelable("rec");
					if (chatMessage != null) {
						sendChatMessage(chatMessage);
					}
					break;
				case MSG_TYPING:
					MessageTyping typing = data.getParcelable("rec");
					if (typing != null && mSocket.connected()) {
						JSONObject typingJson = new JSONObject();
						put(typingJson, "room", typing.room);
						put(typingJson, "source", typing.source);
						put(typingJson, "target", typing.target);
						put(typingJson, "status", typing.status);
						mSocket.emit("typing", typingJson);
					}
					break;
				case MSG_READ_STATUS:
					markConversationRead(data.getString("rec"), data.getString("conId"));
					break;
				case MSG_ONLINE_USERS:
					requestOnlineUsers();
					break;
				case MSG_JOIN_ROOM:
					String room = data.getString("chatListId");
					if (!TextUtils.isEmpty(room) && mSocket.connected()) {
						JSONObject roomJson = new JSONObject();
						put(roomJson, "room", room);
						put(roomJson, "userId", getMyUserId());
						mSocket.emit("joinRoom", roomJson);
					}
					break;
				default:
					super.handleMessage(msg);
			}
		}
	}

	private String getMyUserId() {
		return UIUtil.getUserId(AttendeeApp.getAttendeeUid());
	}

	/**
	 * The user's own list id of the conversation with the sender of an event: built from the
	 * connection with that attendee, as the conversation screen builds it. The room the sender
	 * named is used when no such connection is known.
	 */
	private String getLocalListId(String sourceUserId, String room) {
		MyConnections connection = MyConnections.findMyConnectionsByConnectionUid(UIUtil.stripUserId(sourceUserId));
		if (connection != null && !TextUtils.isEmpty(connection.getUid())) {
			return UIUtil.getChatListId(AttendeeApp.getAttendeeUid(), connection.getUid());
		}
		return room;
	}

	private static void put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			Log.e(TAG, "JSON " + key, e);
		}
	}

	/**
	 * Sends reply what with obj to every registered screen. Screens that are gone are dropped.
	 */
	private void replyToClients(int what, Object obj) {
		synchronized (mClients) {
			for (int i = mClients.size() - 1; i >= 0; i--) {
				try {
					Message reply = Message.obtain(null, what);
					reply.obj = obj;
					mClients.get(i).send(reply);
				} catch (RemoteException e) {
					mClients.remove(i);
				}
			}
		}
	}

	/**
	 * The screen has already stored the message as a DRAFT that needs syncing. Once the server
	 * acknowledges it, it becomes SENT. Offline, it stays a draft and is sent on the next connect.
	 */
	private void sendChatMessage(ChatMessage chatMessage) {
		if (mSocket.connected()) {
			emitChatMessage(chatMessage.chatId, chatMessage.listId, chatMessage.source, chatMessage.target,
					chatMessage.message, chatMessage.sentDate);
		}
	}

	private void emitChatMessage(final String chatId, String room, String source, String target, String text, long sentDate) {
		JSONObject json = new JSONObject();
		put(json, "chatId", chatId);
		put(json, "room", room);
		put(json, "source", source);
		put(json, "target", target);
		put(json, "text", text);
		put(json, "sentDate", sentDate);
		mSocket.emit("message", new Object[]{json}, new Ack() {
			@Override
			public void call(Object... args) {
				ContentValues values = new ContentValues();
				values.put("status", AttendeeAppConstants.DELIVERY_STATUS.SENT.ordinal());
				// A delivery or read report may already have moved the status further.
				mContentResolver.update(AppContract.ChatMessage.CONTENT_URI, values, "chatId=? AND status<?",
						new String[]{chatId, String.valueOf(AttendeeAppConstants.DELIVERY_STATUS.SENT.ordinal())});
				ContentValues synced = new ContentValues();
				synced.put("needsToSync", 0);
				mContentResolver.update(AppContract.ChatMessage.CONTENT_URI, synced, "chatId=?", new String[]{chatId});
				mContentResolver.notifyChange(AppContract.ChatMessage.CONTENT_URI, null, false);
				replyToClients(MSG_STATUS_CHANGED, null);
			}
		});
	}

	/**
	 * Sends the user's own messages that were written while offline.
	 */
	private void sendDrafts() {
		Cursor cursor = mContentResolver.query(AppContract.ChatMessage.CONTENT_URI, ChatMessage.PROJECTION,
				"needsToSync=? AND isMine=?", new String[]{"1", "1"}, "sentDate");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				emitChatMessage(cursor.getString(cursor.getColumnIndex("chatId")),
						cursor.getString(cursor.getColumnIndex("listId")),
						cursor.getString(cursor.getColumnIndex("fromUserId")),
						cursor.getString(cursor.getColumnIndex("toUserId")),
						cursor.getString(cursor.getColumnIndex("message")),
						cursor.getLong(cursor.getColumnIndex("sentDate")));
			}
			cursor.close();
		}
	}

	/**
	 * Marks the other attendee's delivered messages in the conversation as SEEN and tells the
	 * other side.
	 */
	private void markConversationRead(String receiverUid, String conUid) {
		if (TextUtils.isEmpty(receiverUid) || TextUtils.isEmpty(conUid)) {
			return;
		}
		String listId = UIUtil.getChatListId(AttendeeApp.getAttendeeUid(), conUid);
		ContentValues values = new ContentValues();
		values.put("status", AttendeeAppConstants.DELIVERY_STATUS.SEEN.ordinal());
		int updated = mContentResolver.update(AppContract.ChatMessage.CONTENT_URI, values, "listId=? AND isMine=? AND status=?",
				new String[]{listId, "0", String.valueOf(AttendeeAppConstants.DELIVERY_STATUS.DELIVERED.ordinal())});
		if (updated > 0) {
			mContentResolver.notifyChange(AppContract.ChatMessage.CONTENT_URI, null, false);
			if (mSocket.connected()) {
				JSONObject json = new JSONObject();
				put(json, "room", listId);
				put(json, "source", getMyUserId());
				put(json, "target", UIUtil.getUserId(receiverUid));
				mSocket.emit("seen", json);
			}
		}
	}

	private void requestOnlineUsers() {
		if (!mSocket.connected()) {
			return;
		}
		mSocket.emit("onlineUsers", new Object[]{}, new Ack() {
			@Override
			public void call(Object... args) {
				List<String> users = new ArrayList<String>();
				if (args.length > 0 && args[0] instanceof JSONArray) {
					JSONArray array = (JSONArray) args[0];
					for (int i = 0; i < array.length(); i++) {
						users.add(array.optString(i));
					}
				}
				AttendeeApp.setOnlineUsers(users);
				replyToClients(MSG_ONLINE_USERS, null);
			}
		});
	}

	private void joinChat() {
		JSONObject json = new JSONObject();
		put(json, "userId", getMyUserId());
		mSocket.emit("join", json);
		sendDrafts();
		requestOnlineUsers();
	}

	private final Emitter.Listener onConnect = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			joinChat();
		}
	};

	/**
	 * Stores an incoming message as DELIVERED in its conversation, opens the conversation in the
	 * chat list, confirms delivery to the sender and passes the message to the screens.
	 */
	private final Emitter.Listener onMessage = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			if (args.length == 0 || !(args[0] instanceof JSONObject)) {
				return;
			}
			JSONObject json = (JSONObject) args[0];
			String chatId = json.optString("chatId");
			String source = json.optString("source");
			if (TextUtils.isEmpty(chatId) || TextUtils.isEmpty(json.optString("room"))) {
				return;
			}
			String room = getLocalListId(source, json.optString("room"));
			ChatMessage chatMessage = new ChatMessage(chatId, source, json.optString("target"), json.optString("text"),
					AttendeeAppConstants.DELIVERY_STATUS.DELIVERED.ordinal(), json.optLong("sentDate"), room);
			chatMessage.isMine = 0;
			chatMessage.needToSync = 0;
			chatMessage.setReceivedDate(System.currentTimeMillis());

			Cursor existing = mContentResolver.query(AppContract.ChatMessage.CONTENT_URI, new String[]{"chatId"},
					"chatId=?", new String[]{chatId}, null);
			boolean known = existing != null && existing.getCount() > 0;
			if (existing != null) {
				existing.close();
			}
			if (!known) {
				ContentValues listValues = new ContentValues();
				listValues.put("listId", room);
				listValues.put("createDate", chatMessage.receivedDate);
				listValues.put("status", 1);
				if (mContentResolver.update(AppContract.ChatList.buildUpdateUri(room), listValues, null, null) == 0) {
					mContentResolver.insert(AppContract.ChatList.CONTENT_URI, listValues);
				}

				ContentValues values = new ContentValues();
				values.put("chatId", chatMessage.chatId);
				values.put("listId", chatMessage.listId);
				values.put("fromUserId", chatMessage.source);
				values.put("toUserId", chatMessage.target);
				values.put("isMine", chatMessage.isMine);
				values.put("message", chatMessage.message);
				values.put("sentDate", chatMessage.sentDate);
				values.put("receivedDate", chatMessage.receivedDate);
				values.put("status", chatMessage.status);
				values.put("needsToSync", chatMessage.needToSync);
				mContentResolver.insert(AppContract.ChatMessage.CONTENT_URI, values);
				mContentResolver.notifyChange(AppContract.ChatList.CONTENT_URI, null, false);
				mContentResolver.notifyChange(AppContract.ChatMessage.CONTENT_URI, null, false);
			}

			JSONObject delivered = new JSONObject();
			put(delivered, "chatId", chatId);
			put(delivered, "room", json.optString("room"));
			put(delivered, "source", getMyUserId());
			put(delivered, "target", source);
			mSocket.emit("delivered", delivered);

			if (!known) {
				replyToClients(MSG_CHAT_MESSAGE, chatMessage);
			}
		}
	};

	/**
	 * The other side received one of the user's messages.
	 */
	private final Emitter.Listener onDelivered = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			if (args.length == 0 || !(args[0] instanceof JSONObject)) {
				return;
			}
			ContentValues values = new ContentValues();
			values.put("status", AttendeeAppConstants.DELIVERY_STATUS.DELIVERED.ordinal());
			values.put("needsToSync", 0);
			mContentResolver.update(AppContract.ChatMessage.CONTENT_URI, values, "chatId=? AND isMine=? AND status<?",
					new String[]{((JSONObject) args[0]).optString("chatId"), "1",
							String.valueOf(AttendeeAppConstants.DELIVERY_STATUS.DELIVERED.ordinal())});
			mContentResolver.notifyChange(AppContract.ChatMessage.CONTENT_URI, null, false);
			replyToClients(MSG_STATUS_CHANGED, null);
		}
	};

	/**
	 * The other side has read the conversation: all of the user's messages in it that the server
	 * has taken become SEEN.
	 */
	private final Emitter.Listener onSeen = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			if (args.length == 0 || !(args[0] instanceof JSONObject)) {
				return;
			}
			JSONObject json = (JSONObject) args[0];
			ContentValues values = new ContentValues();
			values.put("status", AttendeeAppConstants.DELIVERY_STATUS.SEEN.ordinal());
			values.put("needsToSync", 0);
			mContentResolver.update(AppContract.ChatMessage.CONTENT_URI, values, "listId=? AND isMine=? AND needsToSync=?",
					new String[]{getLocalListId(json.optString("source"), json.optString("room")), "1", "0"});
			mContentResolver.notifyChange(AppContract.ChatMessage.CONTENT_URI, null, false);
			replyToClients(MSG_STATUS_CHANGED, null);
		}
	};

	private final Emitter.Listener onTyping = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			if (args.length == 0 || !(args[0] instanceof JSONObject)) {
				return;
			}
			JSONObject json = (JSONObject) args[0];
			replyToClients(MSG_TYPING, new MessageTyping(json.optString("source"), json.optString("target"),
					json.optInt("status"), json.optString("room")));
		}
	};

	private final Emitter.Listener onUserOnline = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			if (args.length > 0 && args[0] instanceof JSONObject) {
				AttendeeApp.addOnlineUser(((JSONObject) args[0]).optString("userId"));
				replyToClients(MSG_ONLINE_USERS, null);
			}
		}
	};

	private final Emitter.Listener onUserOffline = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			if (args.length > 0 && args[0] instanceof JSONObject) {
				AttendeeApp.removeOnlineUser(((JSONObject) args[0]).optString("userId"));
				replyToClients(MSG_ONLINE_USERS, null);
			}
		}
	};

	/**
	 * ConnectionListWebAction broadcasts CHAT_EVENTS after the connections changed; the presence
	 * of the new set of connections is asked for again.
	 */
	private final BroadcastReceiver chatEventsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			requestOnlineUsers();
		}
	};
}
