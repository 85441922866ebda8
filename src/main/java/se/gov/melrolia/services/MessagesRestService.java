/*
 * Wraps a Retrofit client for the message endpoints and turns each asynchronous reply into one
 * call on a small per-operation callback interface. onCreate builds the client once, with a Gson
 * converter that parses dates through DateDeserializer and, in mock mode, a client that redirects
 * requests; the public methods forward to it. Failures become result objects whose error fields
 * are filled by parseErrorCodes, so callers inspect the result instead of handling exceptions. The
 * nested classes are the Gson shapes of the replies, and activities reach the instance through
 * RestBinder.
 */
package se.gov.melrolia.services;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import org.a.a.a.a_2;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

import se.gov.melrolia.services.mock.MockServer;
import se.gov.melrolia.util.DateDeserializer;

/**
 * Bound service that fetches messages and attachments over REST; clients reach it through the
 * binder returned by onBind. Every callback is invoked once, on failure with the parsed error
 * codes.
 */
public class MessagesRestService extends MMRestServiceBase {

    private static final String LOG_TAG = "MessagesRestService";

    /**
     * Built in onCreate. Every request method dereferences it, so none of them may run before the
     * service is created.
     */
    private MessagesRestClient mRest;
    /**
     * A single binder per service instance. Its getService returns this outer instance.
     */
    private IBinder mBinder = new RestBinder();

    /**
     * pageId, start and limit are sent unchanged as the page, start and limit query parameters.
     */
    public void getMessages(String recipientId, int pageId, int start, int limit, final RestGetMessagesCallback callback) {
        Log.d(LOG_TAG, "getMessages, recipientId:" + recipientId + " page:" + pageId + " start:" + start + " limit:" + limit);
        mRest.getMessages(recipientId, pageId, start, limit, new Callback<GetMessagesResult>() {
            @Override
            public void failure(RetrofitError error) {
                Log.d(LOG_TAG, "getMessages fail:" + error);
                GetMessagesResult result = new GetMessagesResult();
                // The result stays empty apart from what parseErrorCodes sets, so its
                // getMessages() returns null; callers use that to tell a failure from a success.
                parseErrorCodes(error, result);
                callback.getMessagesResult(result);
            }

            @Override
            public void success(GetMessagesResult result, Response response) {
                // The Gson-filled result is passed on as it is. Its messages field is null if the
                // reply lacks that field.
                callback.getMessagesResult(result);
            }
        });
    }

    public void getMessage(String recipientId, String secureMessageId, final RestGetMessageCallback callback) {
        Log.d(LOG_TAG, "getMessage, recipientId:" + recipientId + " secureMessageId:" + secureMessageId);
        mRest.getMessage(recipientId, secureMessageId, new Callback<GetMessageResult>() {
            @Override
            public void failure(RetrofitError error) {
                Log.d(LOG_TAG, "getMessage fail:" + error);
                GetMessageResult result = new GetMessageResult();
                parseErrorCodes(error, result);
                callback.getMessageResult(result);
            }

            @Override
            public void success(GetMessageResult result, Response response) {
                callback.getMessageResult(result);
            }
        });
    }

    public void setMessageUnread(String recipientId, String secureMessageId, final RestSetMessageReadCallback callback) {
        Log.d(LOG_TAG, "setMessageUnread, recipientId:" + recipientId + " secureMessageId:" + secureMessageId);
        mRest.setMessageUnread(recipientId, secureMessageId, new Callback<Response>() {
            @Override
            public void failure(RetrofitError error) {
                Log.d(LOG_TAG, "setMessageUnread fail:" + error);
                // A failure reports null instead of a result object, and no error codes are
                // parsed.
                callback.setMessageReadResult(null);
            }

            @Override
            public void success(Response result, Response response) {
                callback.setMessageReadResult(response.getBody().toString());
            }
        });
    }

    /**
     * The raw response body becomes the result's document.
     */
    public void getAttachment(String recipientId, String attachmentId, final RestGetAttachmentCallback callback) {
        Log.d(LOG_TAG, "getAttachment, recipientId:" + recipientId + " attachmentId:" + attachmentId);
        mRest.getAttachment(recipientId, attachmentId, new Callback<Response>() {
            @Override
            public void failure(RetrofitError error) {
                Log.d(LOG_TAG, "getAttachment fail:" + error);
                GetAttachmentResult result = new GetAttachmentResult();
                parseErrorCodes(error, result);
                callback.getAttachmentResult(result);
            }

            @Override
            public void success(Response result, Response response) {
                GetAttachmentResult attachmentResult = new GetAttachmentResult();
                try {
                    attachmentResult.document = a_2.toByteArray(response.getBody().in());
                } catch (IOException e) {
                    // A read failure passes null as the error to parseErrorCodes and leaves
                    // document null; the callback below still runs exactly once.
                    parseErrorCodes(null, attachmentResult);
                }
                callback.getAttachmentResult(attachmentResult);
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(LOG_TAG, "onBind");
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (mRest == null) {
            Log.d(LOG_TAG, "onCreate, RestAdapter was null, creating new");

            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
            Gson gson = gsonBuilder.create();

            RestAdapter.Builder builder = new RestAdapter.Builder();
            // This must run before build(). In mock mode it installs the redirecting client;
            // otherwise the builder keeps its default client.
            MockServer.mockItMaybe(this, builder);

            // endPoint comes from the base class. HEADERS logging writes the request and response
            // headers to the log, but not the bodies.
            mRest = builder.setConverter(new GsonConverter(gson)).setEndpoint(endPoint).setLogLevel(RestAdapter.LogLevel.HEADERS).build().create(MessagesRestClient.class);
        }
    }

    /**
     * A Retrofit 1 interface. Each method whose last parameter is a Callback runs asynchronously
     * and reports on that callback, and each path is appended to endPoint.
     */
    public interface MessagesRestClient {

        @GET("/message/messages")
        void getMessages(@Query("recipientId") String recipientId, @Query("page") int pageId, @Query("start") int start, @Query("limit") int limit, Callback<GetMessagesResult> cb);

        @GET("/message/message")
        void getMessage(@Query("recipientId") String recipientId, @Query("secureMessageId") String secureMessageId, Callback<GetMessageResult> cb);

        /**
         * These values are sent as a form-encoded POST body, not as query parameters.
         */
        @FormUrlEncoded
        @POST("/message/setUnread")
        void setMessageUnread(@Field("recipientId") String recipientId, @Field("secureMessageId") String secureMessageId, Callback<Response> cb);

        /**
         * Typed as a raw Response so that the binary body bypasses the Gson converter.
         */
        @GET("/message/attachment")
        void getAttachment(@Query("recipientId") String recipientId, @Query("attachmentId") String attachmentId, Callback<Response> cb);
    }

    /**
     * The Gson shape of one message. Any field missing from the JSON keeps its Java default, null
     * or false.
     */
    public static class Message {

        @SerializedName(value = "secureMessageId")
        private String secureMessageId;

        @SerializedName(value = "subject")
        private String subject;

        @SerializedName(value = "senderName")
        private String senderName;

        @SerializedName(value = "arrived")
        private Date arrived;

        @SerializedName(value = "body")
        private String body;

        @SerializedName(value = "read")
        private boolean read;

        @SerializedName(value = "receivedAsForward")
        private boolean receivedAsForward;

        /**
         * A flag supplied by the server, read separately from the attachments list.
         */
        @SerializedName(value = "attachment")
        private boolean attachment;

        @SerializedName(value = "attachments")
        private ArrayList<Attachment> attachments;

        @SerializedName(value = "forwardMessages")
        private List<ForwardMessage> forwardMessages;

        @SerializedName(value = "supportInfo")
        private SupportInfo supportInfo;

        public String getSecureMessageId() {
            return secureMessageId;
        }

        public String getSubject() {
            return subject;
        }

        public String getSenderName() {
            return senderName;
        }

        public Date getArrived() {
            return arrived;
        }

        public String getBody() {
            return body;
        }

        public boolean isRead() {
            return read;
        }

        public boolean isReceivedAsForward() {
            return receivedAsForward;
        }

        public boolean isAttachment() {
            return attachment;
        }

        public ArrayList<Attachment> getAttachments() {
            return attachments;
        }

        public List<ForwardMessage> getForwardMessages() {
            return forwardMessages;
        }

        public SupportInfo getSupportInfo() {
            return supportInfo;
        }
    }

    /**
     * Serializable, so an attachment can be passed as an Intent or Bundle extra.
     */
    public static class Attachment implements Serializable {

        @SerializedName(value = "id")
        private String id;

        @SerializedName(value = "fileName")
        private String fileName;

        @SerializedName(value = "contentType")
        private String contentType;

        @SerializedName(value = "size")
        private long size;

        public String getId() {
            return id;
        }

        public String getFileName() {
            return fileName;
        }

        public String getContentType() {
            return contentType;
        }

        /**
         * Rounded up, so a file of a few bytes shows as 1 kB.
         */
        public long getSizeInKb() {
            // For example, size 1 gives (1 + 1023) / 1024 = 1, 1024 gives 1, 1025 gives 2, and 0
            // gives 0.
            return (size + 1023) / 1024;
        }
    }

    public static class ForwardMessage {

        @SerializedName(value = "body")
        private String body;

        @SerializedName(value = "recipientName")
        private String recipientName;

        @SerializedName(value = "recipientId")
        private String recipientId;

        @SerializedName(value = "forwardDate")
        private Date forwardDate;

        public String getBody() {
            return body;
        }

        public String getRecipientName() {
            return recipientName;
        }

        public String getRecipientId() {
            return recipientId;
        }

        public Date getForwardDate() {
            return forwardDate;
        }
    }

    public static class SupportInfo {

        @SerializedName(value = "text")
        private String text;

        @SerializedName(value = "phoneNumber")
        private String phoneNumber;

        @SerializedName(value = "email")
        private String email;

        @SerializedName(value = "url")
        private String url;

        @SerializedName(value = "logo")
        private String logo;

        public String getText() {
            return text;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getEmail() {
            return email;
        }

        public String getUrl() {
            return url;
        }

        public String getLogo() {
            return logo;
        }
    }

    /**
     * messages is null both when the request failed and when the reply had no messages field. The
     * result code and error message come from RestServiceResultBase.
     */
    public class GetMessagesResult extends RestServiceResultBase {

        @SerializedName(value = "messages")
        private List<Message> messages;

        public List<Message> getMessages() {
            return messages;
        }
    }

    public class GetMessageResult extends RestServiceResultBase {

        @SerializedName(value = "message")
        private Message message;

        public Message getMessage() {
            return message;
        }
    }

    public class GetAttachmentResult extends RestServiceResultBase {

        /**
         * Has no SerializedName and is not filled from JSON. It is set only in getAttachment's
         * success handler.
         */
        private byte[] document;

        public byte[] getDocument() {
            return document;
        }
    }

    /**
     * A local binder, so clients in the same process get the service object itself.
     */
    public class RestBinder extends Binder {

        public MessagesRestService getService() {
            return MessagesRestService.this;
        }
    }

    public interface RestGetMessagesCallback {
        public void getMessagesResult(GetMessagesResult result);
    }

    public interface RestGetMessageCallback {
        public void getMessageResult(GetMessageResult result);
    }

    /**
     * Receives a string on success and null on failure.
     */
    public interface RestSetMessageReadCallback {
        public void setMessageReadResult(String result);
    }

    public interface RestGetAttachmentCallback {
        public void getAttachmentResult(GetAttachmentResult result);
    }
}
