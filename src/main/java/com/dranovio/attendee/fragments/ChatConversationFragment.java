/*
 * Shows one chat conversation: it works out the receiver from the hosting activity's intent
 * extras, falling back to the local connection list and user profiles, and finishes the activity
 * when no receiver profile can be found. Stored messages for the conversation are loaded through a
 * CursorLoader and drawn in a RecyclerView with a date header at each new day. Outgoing text is
 * written to the content provider in one batch and then forwarded to a bound MessengerService.
 * Typing, read and join-room events also go to the service through passDataToService, which drops
 * them until the service has connected. Replies from the service arrive on HandlerReplyMsg, which
 * updates the typing label, the online dot and the list. The conversation key (listId) is derived
 * from SENDER_UID and CON_UID each time it is needed, so both must be set before the loader or any
 * send runs.
 */
package com.dranovio.attendee.fragments;

import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.AttendeeAppConstants;
import com.dranovio.attendee.MessengerService;
import com.dranovio.attendee.R;
import com.dranovio.attendee.models.AttendeeDBHelper;
import com.dranovio.attendee.models.ChatMessage;
import com.dranovio.attendee.models.MessageTyping;
import com.dranovio.attendee.models.MyConnections;
import com.dranovio.attendee.provider.AppContract;
import com.dranovio.attendee.ui.AttendeeButton;
import com.dranovio.attendee.ui.FontAwesomeTextView;
import com.dranovio.attendee.util.DateUtils;
import com.dranovio.attendee.util.UIUtil;
import com.dranovio.attendee.webservices.ConnectionListWebAction;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as its own LoaderCallbacks; loader id -1 is the only loader it creates, and that loader is
 * keyed on the current listId.
 */
public class ChatConversationFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {


    RecyclerView chatListView;
    ChatAdapter mChatAdapter;
    EditText sendMsgEditText;
    Button msgSendButton;
    Messenger msgService;
    boolean isBound;
    boolean mBindRequested;
    /**
     * Collects messages sent from this screen and those pushed by the service; the adapter draws
     * its rows from chatCursor, not from this list.
     */
    ArrayList<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
    /**
     * True from the first keystroke of a burst until the typing timeout runs; it keeps a status 1
     * typing event from being sent on every keystroke.
     */
    private boolean mTyping = false;
    /**
     * Bound to the looper of the thread that constructs the fragment; it runs the typing timeout
     * and the delayed read, typing and label-hiding tasks posted by HandlerReplyMsg.
     */
    private Handler mTypingHandler=new Handler();
    /**
     * Milliseconds without text changes after which a status 0 typing event is sent.
     */
    private static final int TYPING_TIMER_LENGTH = 600;
    private ContentResolver mContentResolver;

    /**
     * These three are static, so every new instance overwrites them in onCreate and all instances
     * share them. Each instance saves its own values in onPause and puts them back in onStart.
     */
    public static String RECEIVER_UID = null;
    public static String RECEIVER_TOKEN = null;
    /**
     * Overwritten in onCreate from the ConUID extra, so this initial value only holds before the
     * first onCreate of any instance.
     */
    public static String CON_UID = "15634321";
    /**
     * onStart restores from these only when mConUid is non-null, so a first start, or a pause
     * taken while CON_UID was null, leaves the statics as they are.
     */
    private String mReceiverUid, mReceiverToken, mConUid;
    /**
     * Read once at construction and read again in onCreate.
     */
    public String SENDER_UID = AttendeeApp.getAttendeeUid();
    /**
     * Static, so pending operations are shared by every instance; the send click fills it, applies
     * it and clears it within the same call.
     */
    static ArrayList<ContentProviderOperation> batch = new ArrayList<>();
    TextView chatInfoText;
    AttendeeButton chatTitleText;
    TextView typingStatusTxt;
    /**
     * sdf gives the 12-hour time under each bubble and dateHeaderFormat the header text; both are
     * created in onActivityCreated, so rows must not be bound before then.
     */
    SimpleDateFormat sdf, dateHeaderFormat;
    RelativeLayout bottomLayout;
    /**
     * Set when the connection exists but is not APPROVED; it goes with a hidden input bar and
     * stops MSG_ONLINE_USERS from updating the title dot.
     */
    boolean disableChat;
    /**
     * isBound becomes true only when the service connects. onStop unbinds whenever bindService was called.
     */
    ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            isBound = false;
            msgService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            isBound = true;
            msgService = new Messenger(service); // This is service's messenger

            // isBound is set before this call because passDataToService sends nothing while it is
            // false; a placeholder ChatMessage is sent with MSG_CONNECTION as the first message
            // after binding.
            sendMessage(new ChatMessage("1213", "Test", "Test", "connection", 0, 0, ""), MessengerService.MSG_CONNECTION);
            // This will send a message to the Service
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the application context's resolver, which the send click uses for the batch write
        // and the change notification.
        mContentResolver = AttendeeApp.getContext().getContentResolver();
        SENDER_UID = AttendeeApp.getAttendeeUid();
        // The intent extras overwrite the shared statics; any of them may be null, and
        // onActivityCreated handles that by falling back to stored data or finishing.
        RECEIVER_UID = getActivity().getIntent().getStringExtra("ReceiverUID");
        CON_UID = getActivity().getIntent().getStringExtra("ConUID");
        RECEIVER_TOKEN = getActivity().getIntent().getStringExtra("token");
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public ChatConversationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_conversation, container, false);
        chatListView = (RecyclerView) view.findViewById(R.id.chatListView);
        sendMsgEditText = (EditText) view.findViewById(R.id.sendMsgEditText);
        msgSendButton = (Button) view.findViewById(R.id.msgSendButton);
        chatInfoText = (TextView) view.findViewById(R.id.chatInfoText);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.bottomLayout);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // mConUid is only filled by onPause, so this restore runs when the fragment comes back to
        // the foreground and puts back this instance's receiver if another instance changed the
        // statics meanwhile.
        if (mConUid != null) {
            RECEIVER_UID = mReceiverUid;
            RECEIVER_TOKEN = mReceiverToken;
            CON_UID = mConUid;
        }
        // The result records whether a bind was requested, which onStop uses to decide whether to
        // unbind; isBound stays false until onServiceConnected.
        mBindRequested = getActivity().bindService(new Intent(getActivity(), MessengerService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Connects to the chat server only when attendee chat is on and a user id exists, then
        // reloads the message list on every resume.
        if (AttendeeApp.isAttendeeChatEnabled() && AttendeeApp.getAttendeeUid() != null)
            AttendeeApp.ConnectChatServer();
        reloadCursorLoader();
    }

    @Override
    public void onPause() {
        super.onPause();
        mReceiverUid = RECEIVER_UID;
        mReceiverToken = RECEIVER_TOKEN;
        mConUid = CON_UID;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unbinds only if onStart's bindService returned true. isBound is cleared here because
        // onServiceDisconnected is not called on a normal unbind, so later sends are dropped
        // instead of going to the old messenger.
        if (mBindRequested) {
            getActivity().unbindService(connection);
            mBindRequested = false;
            isBound = false;
        }
    }

    /**
     * Profile row of the receiver; opened in onActivityCreated and closed in onDestroy.
     */
    Cursor receiverCursor;
    /**
     * Photo URL read from that row; when it is empty, receiver bubbles keep the image from their
     * layout.
     */
    String receiverImageUrl;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

            if (TextUtils.isEmpty(CON_UID)) {//con_uid must be available.
                getActivity().finish();
                return;
            }
            // Without a receiver uid, the receiver is taken from the stored connection for
            // CON_UID; if that connection or its uid is missing, the activity finishes.
            if (TextUtils.isEmpty(RECEIVER_UID)) {
                MyConnections con = MyConnections.findMyConnectionsByUid(CON_UID);
                if (con != null && con.getUid() != null) {
                    RECEIVER_UID = con.getConnectionUid();
                } else {
                    getActivity().finish();
                    return;
                }
            }
            // Looks up the receiver profile by uid first, then by token. If neither lookup returns
            // a row, a connection list web action is started and the activity finishes, so the
            // code below only runs with a non-null profile cursor that has rows.
            receiverCursor = AttendeeDBHelper.findUserProfileByUID(RECEIVER_UID);
            if (receiverCursor == null || receiverCursor != null && receiverCursor.getCount() == 0) {
                if (TextUtils.isEmpty(RECEIVER_TOKEN)) {
                    getActivity().finish();
                    return;
                } else {
                    // Closes the empty uid cursor before it is replaced by the token lookup.
                    if (receiverCursor != null)
                        receiverCursor.close();
                    receiverCursor = AttendeeDBHelper.findUserProfileByToken(RECEIVER_TOKEN);
                    if (receiverCursor == null || receiverCursor != null && receiverCursor.getCount() == 0) {
                        new ConnectionListWebAction().execute();
                        getActivity().finish();
                        return;
                    }
                }
            }
            // The title view and the typing label belong to the activity's layout, not to this
            // fragment's view.
            chatTitleText = (AttendeeButton) getActivity().findViewById(R.id.toolbar_textview);
            // Green dot when AttendeeApp reports the receiver's user id online, red otherwise;
            // MSG_ONLINE_USERS repeats this check later.
            if (AttendeeApp.isUserOnline(UIUtil.getUserId(RECEIVER_UID)))
                chatTitleText.setDrawableLeft(getResources().getString(R.string.fa_circle), getContext(), getResources().getColor(R.color.dark_green), 14);
            else
                chatTitleText.setDrawableLeft(getResources().getString(R.string.fa_circle), getContext(), getResources().getColor(R.color.red), 14);
            chatTitleText.setTextColor(Color.WHITE);
            String firstName = "", lastName = "", uid = "",token="";
            // If reading any column throws, the fields keep their empty defaults, a connection
            // list web action is started, and the screen still opens.
            try {
                firstName = receiverCursor.getString(receiverCursor.getColumnIndex("name_first"));
                lastName = receiverCursor.getString(receiverCursor.getColumnIndex("name_last"));
                receiverImageUrl = receiverCursor.getString(receiverCursor.getColumnIndex("comm_photo_url"));
                uid = receiverCursor.getString(receiverCursor.getColumnIndex("uid"));
                token = receiverCursor.getString(receiverCursor.getColumnIndex("token"));
            } catch (Exception ex) {
                new ConnectionListWebAction().execute();
            }
            // Joins first and last name with one space only when both are present: "Ana" and "Lee"
            // give "Ana Lee", "Ana" and "" give "Ana", "" and "Lee" give "Lee".
            if (receiverCursor != null) {
                String name = "";
                if (!TextUtils.isEmpty(firstName))
                    name = firstName;
                if (!TextUtils.isEmpty(lastName)) {
                    if (!TextUtils.isEmpty(name))
                        name += " ";
                    name += lastName;
                }
                chatTitleText.setText(name);
            } else
                chatTitleText.setText(RECEIVER_UID);
            typingStatusTxt = (TextView) getActivity().findViewById(R.id.typingStatusTxt);
            // hh:mm a gives a 12-hour time with an AM/PM marker; the header format gives the full
            // month name, day, a comma and a four-digit year, with no space after the comma.
            sdf = new SimpleDateFormat("hh:mm a");
            dateHeaderFormat = new SimpleDateFormat("MMMM d,yyyy");
            chatListView.setHasFixedSize(true);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            // Stacking from the end keeps a short conversation next to the input bar instead of at
            // the top.
            mLayoutManager.setStackFromEnd(true);
            chatListView.setLayoutManager(mLayoutManager);
            msgSendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blank input is ignored. Each sent message gets an id of UIUtil's chat
                    // message id, an underscore and the current time in milliseconds; it starts as
                    // DRAFT and is flagged for sync, so setMessageStatus draws the draft symbol
                    // for it.
                    if (!TextUtils.isEmpty(sendMsgEditText.getText())) {
                        ChatMessage msg = new ChatMessage(UIUtil.getChatMessageId() + "_" + System.currentTimeMillis(), UIUtil.getUserId(SENDER_UID), UIUtil.getUserId(RECEIVER_UID), sendMsgEditText.getText().toString(), AttendeeAppConstants.DELIVERY_STATUS.DRAFT.ordinal(), System.currentTimeMillis(), UIUtil.getChatListId(SENDER_UID, CON_UID));
                        msg.setNeedToSync(1);
                        chatMessages.add(msg);
                        // First queues an update that stamps the conversation's list row with the
                        // new message time and status 1, then the message insert; both go to the
                        // provider in one applyBatch call.
                        ContentValues uValues = new ContentValues();
                        uValues.put("listId", msg.listId);
                        uValues.put("createDate", msg.sentDate);
                        uValues.put("status", 1);
                        batch.add(ContentProviderOperation.newUpdate(AppContract.ChatList.buildUpdateUri(msg.listId)).withValues(uValues).build());

                        ContentValues values = new ContentValues();
                        values.put("chatId", msg.chatId);
                        values.put("listId", msg.listId);
                        values.put("fromUserId", msg.source);
                        values.put("toUserId", msg.target);
                        values.put("isMine", msg.isMine);
                        values.put("message", msg.message);
                        values.put("sentDate", msg.sentDate);
                        values.put("receivedDate", msg.sentDate);
                        values.put("status", msg.status);
                        values.put("needsToSync", msg.needToSync);
                        batch.add(ContentProviderOperation.newInsert(AppContract.ChatMessage.CONTENT_URI).withValues(values).build());
                        if (batch.size() > 0) {
                            try {
                                // A failed batch is only logged: the batch is still cleared, the
                                // change is still notified and the message still goes to the
                                // service.
                                mContentResolver.applyBatch("com.dranovio.csattendee.e837a", batch);
                            } catch (RemoteException | OperationApplicationException e) {
                                e.printStackTrace();
                            }
                            batch.clear();
                            // Notifying the message URI lets loaders watching it reload;
                            // reloadCursorLoader below also restarts this fragment's loader
                            // directly.
                            mContentResolver.notifyChange(AppContract.ChatMessage.CONTENT_URI, null, false);
                        }
                        // The service gets the message only after the local write; if the service
                        // is not bound, passDataToService drops it, while the stored row with
                        // needsToSync 1 remains.
                        sendMessage(msg, MessengerService.MSG_CHAT_MESSAGE);
                        sendMsgEditText.setText("");
                        reloadCursorLoader();
                    }
                }
            });
            sendMsgEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The first keystroke of a burst sends status 1; each keystroke then pushes
                    // the timeout back, so status 0 goes out 600 ms after the last change. Typing
                    // five keys 200 ms apart sends one start, and one stop 600 ms after the fifth
                    // key.
                    if (!mTyping) {
                        mTyping = true;
                        MessageTyping msgTyp = new MessageTyping(UIUtil.getUserId(SENDER_UID), UIUtil.getUserId(RECEIVER_UID), 1, UIUtil.getChatListId(SENDER_UID, CON_UID));
                        sendTypingStatus(msgTyp, MessengerService.MSG_TYPING);
                    }

                    mTypingHandler.removeCallbacks(onTypingTimeout);
                    mTypingHandler.postDelayed(onTypingTimeout, TYPING_TIMER_LENGTH);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // Looks up the connection by the profile's uid, or by its token when the uid is empty,
            // to decide whether this chat may send.
            MyConnections connections = null;
            if (!TextUtils.isEmpty(uid))
                connections = MyConnections.findMyConnectionsByConnectionUid(uid);
            else
                connections = MyConnections.findMyConnectionsByToken(token);

            // A connection whose status is not APPROVED hides the input bar and sets disableChat;
            // when the uid lookup found nothing, a token lookup is tried as well.
            if (connections != null && !connections.getStatus().equals(UIUtil.ConnectionStatus.APPROVED.name())) {
                bottomLayout.setVisibility(View.GONE);
                disableChat = true;
            } else if(connections == null){
                connections = MyConnections.findMyConnectionsByToken(token);
                if(connections != null && !connections.getStatus().equals(UIUtil.ConnectionStatus.APPROVED.name())) {
                    bottomLayout.setVisibility(View.GONE);
                    disableChat = true;
                }
            }

            // The input bar is also hidden when general chat is on but attendee chat is off; this
            // does not set disableChat, so the title dot keeps updating.
            if (!AttendeeApp.isAttendeeChatEnabled() && AttendeeApp.isChatEnabled())
                bottomLayout.setVisibility(View.GONE);

            // Starts with no cursor, so getItemCount returns 0 until onLoadFinished hands over the
            // query result.
            mChatAdapter = new ChatAdapter(null);
            chatListView.setAdapter(mChatAdapter);


            // Restarts loader -1 if it exists and is not reset, otherwise creates it;
            // reloadCursorLoader repeats the same logic.
            if (!getActivity().isFinishing()) {
                Loader<Cursor> loader = getLoaderManager().getLoader(-1);
                if (loader != null && !loader.isReset())
                    getLoaderManager().restartLoader(-1, null, this);
                else
                    getLoaderManager().initLoader(-1, null, this);
            }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects only rows of this conversation's listId, computed from SENDER_UID and CON_UID
        // when the loader is created, ordered by receivedDate ascending so the newest message
        // comes last.
        return new CursorLoader(getActivity(),
                AppContract.ChatMessage.CONTENT_URI, ChatMessage.PROJECTION, "listId=?", new String[]{UIUtil.getChatListId(SENDER_UID, CON_UID)}, "receivedDate");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Each new result marks the conversation read and joins its chat room on the service; both
        // are dropped if the service has not connected yet.
        mChatAdapter.changeCursor(data);
        sendMessageReadStatus();
        sendJoinChatRoomEvent();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor when the loader resets, so the adapter reports no rows.
        mChatAdapter.changeCursor(null);
    }

    /**
     * Used after a send and on every resume; restartLoader discards the old load, so
     * onCreateLoader runs again with the current CON_UID.
     */
    private void reloadCursorLoader() {
        if (!getActivity().isFinishing()) {
            Loader<Cursor> loader = getLoaderManager().getLoader(-1);
            if (loader != null && !loader.isReset())
                getLoaderManager().restartLoader(-1, null, this);
            else
                getLoaderManager().initLoader(-1, null, this);
        }
    }

    /**
     * Shows the info label when there are no rows; when there are rows it hides the label and
     * makes the list visible.
     */
    private void updateNotAvailableLabelVisibility(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            chatInfoText.setVisibility(View.GONE);
            chatListView.setVisibility(View.VISIBLE);
        } else {
            chatInfoText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adapter over the message cursor; each row's view type comes from isMine and from whether the
     * row starts a new day, and the time types add a date header.
     */
    public class ChatAdapter extends RecyclerView.Adapter {
        /**
         * Set by changeCursor, which swaps the reference without closing the previous cursor.
         */
        public Cursor chatCursor;
        private int SOURCE_VIEW_TYPE = 1;
        private int SOURCE_VIEW_TYPE_TIME = 2;
        private int TARGET_VIEW_TYPE = 3;
        private int TARGET_VIEW_TYPE_TIME = 4;

        public ChatAdapter(Cursor cursor) {
            chatCursor = cursor;
        }

        public Cursor getCursor() {
            return chatCursor;
        }

        /**
         * Scrolls to the last row (count - 1) after each swap so the newest message is in view,
         * then updates the empty-state label.
         */
        public void changeCursor(Cursor c) {
            chatCursor = c;
            notifyDataSetChanged();
            if (chatCursor != null) {
                chatListView.scrollToPosition(chatCursor.getCount() - 1);
            }
            updateNotAvailableLabelVisibility(chatCursor);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // The final else covers TARGET_VIEW_TYPE and any other value.
            if (viewType == SOURCE_VIEW_TYPE) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_source_view_item, parent, false);
                holder = new userViewHolder(view);
            } else if (viewType == SOURCE_VIEW_TYPE_TIME) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_source_time_view_item, parent, false);
                holder = new userWithTimeViewHolder(view);
            } else if (viewType == TARGET_VIEW_TYPE_TIME) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_target_time_view_item, parent, false);
                holder = new opponentUserWithTimeViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_target_view_item, parent, false);
                holder = new opponentUserViewHolder(view);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // Rows the cursor cannot move to are left unbound. The time-header holders are tested
            // before their base classes because instanceof also matches a subclass.
            if (chatCursor.moveToPosition(position)) {
                String message = chatCursor.getString(chatCursor.getColumnIndex("message"));
                long sentDate = chatCursor.getLong(chatCursor.getColumnIndex("sentDate"));
                long receivedDate = chatCursor.getLong(chatCursor.getColumnIndex("receivedDate"));
                int status = chatCursor.getInt(chatCursor.getColumnIndex("status"));

                if (holder instanceof userWithTimeViewHolder) {
                    ((userWithTimeViewHolder) holder).msg.setText(message);
                    ((userWithTimeViewHolder) holder).msgDate.setText(sdf.format(new Date(sentDate)));
                    // The header reads Today for messages sent on the current day, otherwise the
                    // formatted date.
                    if (DateUtils.isSameDay(new Date(sentDate), new Date(System.currentTimeMillis())))
                        ((userWithTimeViewHolder) holder).dateHeader.setText("Today");
                    else
                        ((userWithTimeViewHolder) holder).dateHeader.setText(dateHeaderFormat.format(new Date(sentDate)));
                    setMessageStatus(((userWithTimeViewHolder) holder).msgStatus, status);
                } else if (holder instanceof userViewHolder) {
                    ((userViewHolder) holder).msg.setText(message);
                    ((userViewHolder) holder).msgDate.setText(sdf.format(new Date(sentDate)));
                    setMessageStatus(((userViewHolder) holder).msgStatus, status);
                } else if (holder instanceof opponentUserWithTimeViewHolder) {
                    // Only receiver rows load a photo: it is fetched with Ion and drawn as a
                    // circle. The cast to opponentUserViewHolder works because the time holder
                    // extends it.
                    if (!TextUtils.isEmpty(receiverImageUrl)) {
                        Ion.with(getContext()).load(receiverImageUrl).asBitmap().setCallback(new FutureCallback<Bitmap>() {
                            @Override
                            public void onCompleted(Exception e, Bitmap bm) {
                                RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(getResources(), bm);
                                // The radius is half the smaller of the drawable's minimum width
                                // and height, for example 40 for 96 by 80.
                                roundDrawable.setCornerRadius(Math.min(roundDrawable.getMinimumWidth(), roundDrawable.getMinimumHeight()) / 2.0f);
                                ((opponentUserViewHolder) holder).chatUserImg.setImageDrawable(roundDrawable);
                            }
                        });
                    }
                    ((opponentUserWithTimeViewHolder) holder).msg.setText(message);
                    ((opponentUserWithTimeViewHolder) holder).msgDate.setText(sdf.format(new Date(sentDate)));

                    if (DateUtils.isSameDay(new Date(sentDate), new Date(System.currentTimeMillis())))
                        ((opponentUserWithTimeViewHolder) holder).dateHeader.setText("Today");
                    else
                        ((opponentUserWithTimeViewHolder) holder).dateHeader.setText(dateHeaderFormat.format(new Date(sentDate)));

                    ((opponentUserWithTimeViewHolder) holder).msgStatus.setVisibility(View.GONE);
                } else if (holder instanceof opponentUserViewHolder) {
                    if (!TextUtils.isEmpty(receiverImageUrl)) {
                        Ion.with(getContext()).load(receiverImageUrl).asBitmap().setCallback(new FutureCallback<Bitmap>() {
                            @Override
                            public void onCompleted(Exception e, Bitmap bm) {
                                RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(getResources(), bm);
                                roundDrawable.setCornerRadius(Math.min(roundDrawable.getMinimumWidth(), roundDrawable.getMinimumHeight()) / 2.0f);
                                ((opponentUserViewHolder) holder).chatUserImg.setImageDrawable(roundDrawable);
                            }
                        });
                    }
                    ((opponentUserViewHolder) holder).msg.setText(message);
                    ((opponentUserViewHolder) holder).msgDate.setText(sdf.format(new Date(sentDate)));

                    ((opponentUserViewHolder) holder).msgStatus.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Maps DELIVERY_STATUS ordinals to a symbol and color: DRAFT and SENT are light gray with
         * different symbols, DELIVERED reuses the sent symbol in icon_color, and any other value
         * gets the delivered symbol in session_hasfee.
         */
        private void setMessageStatus(FontAwesomeTextView msgStatus, int status) {
            if (status == AttendeeAppConstants.DELIVERY_STATUS.DRAFT.ordinal()) {
                msgStatus.setSymbol(getString(R.string.message_draft));
                msgStatus.setTextColor(getResources().getColor(R.color.light_gray));
            } else if (status == AttendeeAppConstants.DELIVERY_STATUS.SENT.ordinal()) {
                msgStatus.setSymbol(getString(R.string.message_sent));
                msgStatus.setTextColor(getResources().getColor(R.color.light_gray));
            } else if (status == AttendeeAppConstants.DELIVERY_STATUS.DELIVERED.ordinal()) {
                msgStatus.setSymbol(getString(R.string.message_sent));
                msgStatus.setTextColor(getResources().getColor(R.color.icon_color));
            } else {
                msgStatus.setSymbol(getString(R.string.message_delivered));
                msgStatus.setTextColor(getResources().getColor(R.color.session_hasfee));
            }
        }

        @Override
        public int getItemCount() {
            // No cursor means no rows.
            return chatCursor == null ? 0 : chatCursor.getCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Uses receivedDate, falling back to sentDate when it is 0, for this row and the row
            // above, then moves the cursor back to this position because onBindViewHolder uses the
            // same cursor. Row 0 gets a time type; a later row gets one when its day differs from
            // the previous row's, so rows at 23:50 and 00:10 the next day give the second row a
            // header.
            if (chatCursor.moveToPosition(position)) {
                String sourcenumber = chatCursor.getString(chatCursor.getColumnIndex("fromUserId"));
                long sentDate = chatCursor.getLong(chatCursor.getColumnIndex("receivedDate"));
                long oldDate = 0;
                if (sentDate == 0)
                    sentDate = chatCursor.getLong(chatCursor.getColumnIndex("sentDate"));
                int isMine = chatCursor.getInt(chatCursor.getColumnIndex("isMine"));
                if ((position - 1) >= 0) {
                    if (chatCursor.moveToPosition(position - 1)) {
                        oldDate = chatCursor.getLong(chatCursor.getColumnIndex("receivedDate"));
                        if (oldDate == 0)
                            oldDate = chatCursor.getLong(chatCursor.getColumnIndex("sentDate"));
                        chatCursor.moveToPosition(position);
                    }
                }
                if (isMine == 1) {
                    if ((position - 1) < 0) {
                        return SOURCE_VIEW_TYPE_TIME;
                    } else if ((position - 1) >= 0 && !DateUtils.isSameDay(new Date(sentDate), new Date(oldDate))) {
                        return SOURCE_VIEW_TYPE_TIME;
                    }
                    return SOURCE_VIEW_TYPE;
                } else {
                    if ((position - 1) < 0) {
                        return TARGET_VIEW_TYPE_TIME;
                    } else if ((position - 1) >= 0 && !DateUtils.isSameDay(new Date(sentDate), new Date(oldDate))) {
                        return TARGET_VIEW_TYPE_TIME;
                    }
                    return TARGET_VIEW_TYPE;
                }
            }
            // A position the cursor cannot reach falls back to the plain sender type.
            return SOURCE_VIEW_TYPE;
        }

        /**
         * Holder for the user's own message without a date header.
         */
        public class userViewHolder extends RecyclerView.ViewHolder {
            public View base;
            public TextView msg, msgDate;
            public FontAwesomeTextView msgStatus;

            public userViewHolder(View v) {
                super(v);
                base = v;
                msg = (TextView) v.findViewById(R.id.chatUserMsg);
                msgDate = (TextView) v.findViewById(R.id.chatMsgDate);
                msgStatus = (FontAwesomeTextView) v.findViewById(R.id.chatMessageStatus);
            }
        }

        /**
         * Adds the date header view; the inherited views are looked up again by the same ids.
         */
        public class userWithTimeViewHolder extends userViewHolder {
            public TextView dateHeader;

            public userWithTimeViewHolder(View v) {
                super(v);
                base = v;
                msg = (TextView) v.findViewById(R.id.chatUserMsg);
                msgDate = (TextView) v.findViewById(R.id.chatMsgDate);
                dateHeader = (TextView) v.findViewById(R.id.chatMsgDateHeader);
                msgStatus = (FontAwesomeTextView) v.findViewById(R.id.chatMessageStatus);
            }
        }

        /**
         * Holder for the receiver's message; it adds the avatar image that the Ion callback fills.
         */
        public class opponentUserViewHolder extends RecyclerView.ViewHolder {
            public View base;
            public TextView msg, msgDate;
            public ImageView chatUserImg;
            public FontAwesomeTextView msgStatus;

            public opponentUserViewHolder(View v) {
                super(v);
                base = v;
                msg = (TextView) v.findViewById(R.id.chatUserMsg);
                msgDate = (TextView) v.findViewById(R.id.chatMsgDate);
                chatUserImg = (ImageView) v.findViewById(R.id.chatUserImg);
                msgStatus = (FontAwesomeTextView) v.findViewById(R.id.chatMessageStatus);
            }
        }

        /**
         * Receiver holder with a date header; the time-type receiver rows use it.
         */
        public class opponentUserWithTimeViewHolder extends opponentUserViewHolder {
            public TextView dateHeader;

            public opponentUserWithTimeViewHolder(View v) {
                super(v);
                base = v;
                msg = (TextView) v.findViewById(R.id.chatUserMsg);
                msgDate = (TextView) v.findViewById(R.id.chatMsgDate);
                chatUserImg = (ImageView) v.findViewById(R.id.chatUserImg);
                dateHeader = (TextView) v.findViewById(R.id.chatMsgDateHeader);
                msgStatus = (FontAwesomeTextView) v.findViewById(R.id.chatMessageStatus);
            }
        }
    }

    /**
     * Wraps the message as a parcelable under the key rec, the same key used for typing events.
     */
    public void sendMessage(ChatMessage chatMessage, int type) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("rec", chatMessage);
        passDataToService(bundle, type);

    }

    /**
     * Called after every load and one second after each message pushed by the service.
     */
    public void sendMessageReadStatus() {
        Bundle bundle = new Bundle();
        bundle.putString("rec", RECEIVER_UID);
        bundle.putString("conId", CON_UID);
        passDataToService(bundle, MessengerService.MSG_READ_STATUS);
    }

    /**
     * The room is named by the same listId the loader queries.
     */
    public void sendJoinChatRoomEvent() {
        Bundle bundle = new Bundle();
        bundle.putString("chatListId", UIUtil.getChatListId(SENDER_UID, CON_UID));
        passDataToService(bundle, MessengerService.MSG_JOIN_ROOM);
    }

    /**
     * Sends only while bound, so before onServiceConnected or after onStop the call does nothing.
     * arg1 and arg2 are both 1, and replyTo lets the service answer on HandlerReplyMsg.
     */
    public void passDataToService(Bundle bundle, int type) {
        if (isBound) {
            try {
                Message message = Message.obtain(null, type, 1, 1);
                message.replyTo = replyMessenger;
                message.setData(bundle);
                msgService.send(message); // Send the message

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends status 0 only if a status 1 went out for the current burst, then resets mTyping so the
     * next keystroke starts a new burst.
     */
    private Runnable onTypingTimeout = new Runnable() {
        @Override
        public void run() {
            if (!mTyping)
                return;

            mTyping = false;
            MessageTyping msgTyp = new MessageTyping(UIUtil.getUserId(SENDER_UID), UIUtil.getUserId(RECEIVER_UID), 0, UIUtil.getChatListId(SENDER_UID, CON_UID));
            sendTypingStatus(msgTyp, MessengerService.MSG_TYPING);
        }
    };

    private void sendTypingStatus(MessageTyping messageTyping, int type) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("rec", messageTyping);
        passDataToService(bundle, type);
    }

    /**
     * Passed as replyTo on every message, so all service replies reach HandlerReplyMsg.
     */
    Messenger replyMessenger = new Messenger(new HandlerReplyMsg());


    /**
     * Runs on the looper of the thread that builds the fragment; replies that arrive when the
     * fragment has no activity or is not added are ignored.
     */
    class HandlerReplyMsg extends Handler {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (getActivity() != null && isAdded()) {
                switch (message.what) {
                    case MessengerService.MSG_CHAT_MESSAGE:
                        // A pushed message is appended and the list scrolled to it; one second
                        // later the conversation is marked read and a typing stop is sent.
                        ChatMessage chmsg = (ChatMessage) message.obj;
                        chatMessages.add(chmsg);
                        mChatAdapter.notifyDataSetChanged();
                        chatListView.invalidate();
                        chatListView.scrollToPosition(chatMessages.size() - 1);
                        mTypingHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendMessageReadStatus();
                                MessageTyping msgTyp = new MessageTyping(UIUtil.getUserId(SENDER_UID), UIUtil.getUserId(RECEIVER_UID), 0, UIUtil.getChatListId(SENDER_UID, CON_UID));
                                sendTypingStatus(msgTyp, MessengerService.MSG_TYPING);
                            }
                        }, 1000);
                        break;
                    case MessengerService.MSG_TYPING:
                        MessageTyping typMsg = (MessageTyping) message.obj;
                        // Shows the typing label only for a status 1 event from someone other than
                        // this user and hides it two seconds later; any other typing event hides
                        // it at once.
                        if (typMsg.status == 1 && !typMsg.source.equals(SENDER_UID)) {
                            typingStatusTxt.setVisibility(View.VISIBLE);
                            mTypingHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    typingStatusTxt.setVisibility(View.GONE);
                                }
                            }, 2000);
                        } else
                            typingStatusTxt.setVisibility(View.GONE);
                        break;
                    // Redraws the rows so the status symbols follow the cursor's current values.
                    case MessengerService.MSG_STATUS_CHANGED:
                        mChatAdapter.notifyDataSetChanged();
                        chatListView.invalidate();
                        break;
                    // Refreshes the title dot unless the chat is disabled.
                    case MessengerService.MSG_ONLINE_USERS:
                        if (!disableChat) {
                            if (AttendeeApp.isUserOnline(UIUtil.getUserId(RECEIVER_UID)))
                                chatTitleText.setDrawableLeft(getResources().getString(R.string.fa_circle), getContext(), getResources().getColor(R.color.dark_green), 14);
                            else
                                chatTitleText.setDrawableLeft(getResources().getString(R.string.fa_circle), getContext(), getResources().getColor(R.color.red), 14);
                            chatTitleText.setTextColor(Color.WHITE);
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the profile cursor opened in onActivityCreated.
        if (receiverCursor != null)
            receiverCursor.close();
    }
}
