/*
 * Holds one chat message and carries it between Android components as a Parcelable. The public
 * constructor builds an outgoing message: isMine and needToSync are set to 1, and the conversation
 * uid becomes both listId and room. When a message is read back from a Parcel, the written listId
 * and room strings are skipped and both are rebuilt from source and target via
 * UIUtil.getChatListId. PROJECTION names database columns, some of which differ from the field
 * names, such as fromUserId for source and needsToSync for needToSync.
 */
package com.dranovio.attendee.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dranovio.attendee.util.UIUtil;

public class ChatMessage implements Parcelable {

    public static String[] PROJECTION = {
        "_id",
        "chatId",
        "listId",
        "fromUserId",
        "toUserId",
        "message",
        "status",
        "isMine",
        "needsToSync",
        "sentDate",
        "receivedDate"

    };

    public String chatId;
    public String listId;
    public String target;
    public String source;
    public String message;
    public int status;
    public long sentDate;
    public long receivedDate;
    public int isMine;
    public int needToSync;
    public String room;

    /**
     * receivedDate stays at 0 until setReceivedDate is called.
     */
    public ChatMessage(String chatId, String from, String to, String message, int status, long sentDate, String ConUid) {
        this.chatId = chatId;
        listId = ConUid;
        room = ConUid;
        source = from;
        target = to;
        this.message = message;
        this.sentDate = sentDate;
        this.status = status;
        needToSync = 1;
        isMine = 1;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getNeedToSync() {
        return needToSync;
    }

    public void setNeedToSync(int needToSync) {
        this.needToSync = needToSync;
    }

    protected ChatMessage(Parcel in) {
        this.chatId = in.readString();
        this.source = in.readString();
        this.target = in.readString();
        this.message = in.readString();
        // Skips the listId string so the reads stay aligned with writeToParcel; listId is derived
        // on the next line instead.
        in.readString();
        this.listId = UIUtil.getChatListId(this.source, this.target);
        this.status = in.readInt();
        this.isMine = in.readInt();
        this.sentDate = in.readLong();
        this.receivedDate = in.readLong();
        this.needToSync = in.readInt();
        // Skips the written room, which is rebuilt from source and target below.
        in.readString();
        this.room = UIUtil.getChatListId(this.source, this.target);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's reads, string by string and int by
        // int.
        dest.writeString(this.chatId);
        dest.writeString(this.source);
        dest.writeString(this.target);
        dest.writeString(this.message);
        dest.writeString(this.listId);
        dest.writeInt(this.status);
        dest.writeInt(this.isMine);
        dest.writeLong(this.sentDate);
        dest.writeLong(this.receivedDate);
        dest.writeInt(this.needToSync);
        dest.writeString(this.room);
    }

    public static final Parcelable.Creator<ChatMessage> CREATOR = new Parcelable.Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel in) {
            return new ChatMessage(in);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };

    public long getReceivedDate() {
        return receivedDate;
    }

    public void setReceivedDate(long receivedDate) {
        this.receivedDate = receivedDate;
    }
}
