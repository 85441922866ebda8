package se.gov.melrolia.message;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import se.gov.melrolia.BaseActivity;
import se.gov.melrolia.R;
import se.gov.melrolia.logout.LogoutTimerService;
import se.gov.melrolia.services.MMRestServiceBase;
import se.gov.melrolia.services.MessagesRestService;
import se.gov.melrolia.util.DialogUtils;

public class MessageActivity extends BaseActivity implements MessagesRestService.RestSetMessageReadCallback,
		MessagesRestService.RestGetMessageCallback {

	private static final String LOGTAG = "MessageActivity";
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	static MessagesRestService.GetMessageResult lastResult = null;
	private Button attachmentButton;
	static String messageId;
	private LogoutReceiver logoutReceiver;
	MessagesRestService restService = null;
	LogoutTimerService logoutTimerService;
	private ServiceConnection logoutServiceConnection = new LogoutTimerConnection(this);
	private ServiceConnection restServiceConnection = new RestServiceConnection(this);

	private String buildSupportInfoHtml(MessagesRestService.SupportInfo supportInfo) {
		String supportInfoHtml = "";
		if (supportInfo != null) {
			supportInfoHtml = "<hr><i style=\"font-size:12px\">";
			supportInfoHtml += buildTextHtml(supportInfo.getText());
			supportInfoHtml += buildPhoneHtml(supportInfo.getPhoneNumber());
			supportInfoHtml += buildEmailHtml(supportInfo.getEmail());
			supportInfoHtml += buildUrlHtml(supportInfo.getUrl());
			supportInfoHtml += "<br>";
			supportInfoHtml += buildLogoHtml(supportInfo.getLogo());
			supportInfoHtml += "</i><br><br>";
		}
		return supportInfoHtml;
	}

	private void showMessage(MessagesRestService.GetMessageResult result) {

		TextView senderNameTextView = (TextView) findViewById(R.id.sender_name_textview);
		TextView subjectTextView = (TextView) findViewById(R.id.subject_textview);
		TextView dateTextView = (TextView) findViewById(R.id.date_textview);
        WebView messageWebView = (WebView) findViewById(R.id.body_webview);
		ImageView forwardImageView = (ImageView) findViewById(R.id.forward_imageview);
		View separatorView = findViewById(R.id.separatorView);
		Button attachmentButton = (Button) findViewById(R.id.attachment_button);

		subjectTextView.setText(result.getMessage().getSubject());
        dateTextView.setText(dateTimeFormat.format(result.getMessage().getArrived()));
		senderNameTextView.setText(result.getMessage().getSenderName());
		separatorView.setVisibility(View.VISIBLE);
        messageWebView.loadDataWithBaseURL(null, toHtmlLineBreaks(buildForwardHeader(result) + result.getMessage().getBody()) +
                        buildForwardHistory(result) + buildSupportInfoHtml(result.getMessage().getSupportInfo()),
                "text/html", "UTF-8", null);

		if (result.getMessage().isReceivedAsForward()) {
			forwardImageView.setVisibility(ImageView.VISIBLE);
		} else {
			forwardImageView.setVisibility(ImageView.GONE);
		}

		if (result.getMessage().getAttachments() != null && (result.getMessage().isAttachment() || result.getMessage().getAttachments().size() > 0)) {
			attachmentButton.setVisibility(View.VISIBLE);
			if (result.getMessage().getAttachments().size() == 1) {
				attachmentButton.setText(getString(R.string.message_attachment_singular));
			} else {
				attachmentButton.setText(getString(R.string.message_attachment_plural) + " (" + result.getMessage().getAttachments().size() + " st)");
			}
		} else {
			attachmentButton.setVisibility(View.INVISIBLE);
		}

	}

	private String buildForwardHeader(MessagesRestService.GetMessageResult result) {
		if (result.getMessage().isReceivedAsForward() && result.getMessage().getForwardMessages() != null && !result.getMessage().getForwardMessages().isEmpty()) {
			return result.getMessage().getForwardMessages().get(0).getBody() + "<hr><strong>" + escapeHtml(result.getMessage().getForwardMessages().get(0).getRecipientName()) +
					"</strong><br>" + dateFormat.format(result.getMessage().getForwardMessages().get(0).getForwardDate()) + "<hr>";
		}
		return "";
	}

	private String buildPhoneHtml(String phone) {
		if (phone != null && !phone.isEmpty()) {
			String escapedPhone = escapeHtml(phone);
			return getString(R.string.message_contact_info_telephone) + " <a href=\"tel:" + escapedPhone + "\">" + escapedPhone + "</a><br>";
		}
		return "";
	}

	private String buildForwardHistory(MessagesRestService.GetMessageResult result) {
		String forwardHistory = "";
		if (!result.getMessage().isReceivedAsForward() && result.getMessage().getForwardMessages() != null && !result.getMessage().getForwardMessages().isEmpty() && result.getMessage().getForwardMessages().size() > 0) {
			for (MessagesRestService.ForwardMessage forwardMessage : result.getMessage().getForwardMessages()) {
				if (forwardMessage != null) {
					if (forwardMessage.getForwardDate() != null) {
						forwardHistory += "<hr><strong>Historik:</strong><br>Meddelandet vidarebefodrades " + dateFormat.format(forwardMessage.getForwardDate()) + " till " + escapeHtml(forwardMessage.getRecipientName()) + ", " + escapeHtml(forwardMessage.getRecipientId()) + "<br>";
						forwardHistory += forwardMessage.getBody();
					}
				}
			}
		}
		return forwardHistory;
	}

	private String buildEmailHtml(String email) {
		String emailHtml = "";
		if (email != null && !email.isEmpty()) {
			String escapedEmail = escapeHtml(email);
			emailHtml= getString(R.string.message_contact_info_email) + " <a href=\"mailto:" + escapedEmail + "\">" + escapedEmail + "</a><br>";
		}
		return emailHtml;
	}

	private String buildUrlHtml(String url) {
		String urlHtml = "";
		if (url != null && !url.isEmpty()) {
			String escapedUrl = escapeHtml(url);
			urlHtml= getString(R.string.message_contact_info_url) + " <a href=\"" + escapedUrl + "\">" + escapedUrl + "</a><br><br>";
		}
		return urlHtml;
	}

	private String buildLogoHtml(String logo) {
		String logoHtml = "";
		if (logo != null && !logo.isEmpty()) {
			logoHtml = "<img width=\"100\" src=\"" + escapeHtml(logo) + "\"><br>";
		}
		return logoHtml;
	}



	private String buildTextHtml(String text) {
		String textHtml = "";
		if (text != null && !text.isEmpty()) {
            textHtml= escapeHtml(text) + "<br>";
		}
		return textHtml;
	}

	private static String escapeHtml(String value) {
		return value == null ? "null" : TextUtils.htmlEncode(value);
	}

    private String toHtmlLineBreaks(String string) {
        return string.replaceAll("(\r\n|\n)", "<br />");
    }

    public void bindAttachmentButton() {
		attachmentButton = (Button) findViewById(R.id.attachment_button);
		attachmentButton.setOnClickListener(new AttachmentsClickListener(this));
	}

	/**
	 * Callback for getMessage().
	 * @param result The getMessage result from the REST service.
	 */
	@Override
	public void getMessageResult(MessagesRestService.GetMessageResult result) {
		DialogUtils.showProgress(false, getApplicationContext(), findViewById(R.id.message_progress_status), findViewById(R.id.message_layout));

		if (result != null && result.getMessage() != null) {
			MessageActivity.lastResult = result;
			Log.d(LOGTAG, "Got a valid messageresult:" + result);
			showMessage(result);
		} else if (result != null && result.getResult().equals(MMRestServiceBase.RestServiceResult.LOGIN_TIMEOUT)) {
			Log.e(LOGTAG, "Got login timeout");
			DialogUtils.showLoginTimeoutDialog(this);
		} else if (result != null && result.getResult().equals(MMRestServiceBase.RestServiceResult.GENERAL_FAIL)) {
			Log.e(LOGTAG, "Got general fail");
			DialogUtils.showErrorMessage(this, result.getErrorMessage(), null);
			finish();
		}
	}

	public void registerLogoutReceiver() {
		logoutReceiver = new LogoutReceiver(this);
		LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, new IntentFilter("logout"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.d(LOGTAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		bindAttachmentButton();
		enableHomeUp();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String id = extras.getString("secureMessageId");
			if (id != null && !id.isEmpty()) {
				messageId = id;
			}
		}

		DialogUtils.showProgress(true, getApplicationContext(), findViewById(R.id.message_progress_status), findViewById(R.id.message_layout));

		Log.d(LOGTAG, "secureMessageId of message to be displayed: " + messageId);

		Intent restService  = new Intent(this, MessagesRestService.class);
		bindService(restService, restServiceConnection, BIND_AUTO_CREATE);

		Intent logoutService  = new Intent(this, LogoutTimerService.class);
		bindService(logoutService, logoutServiceConnection, BIND_AUTO_CREATE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_message_activity, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		Log.d(LOGTAG, "onDestroy");
		super.onDestroy();
		unbindService(restServiceConnection);
		unbindService(logoutServiceConnection);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.action_logout:
				Log.d(LOGTAG, "Logout clicked!");
				logoutTimerService.logout();
				DialogUtils.openLoginActivity(this);
				return true;
			case R.id.menu_item_mark_as_unread:
				Log.d(LOGTAG, "Mark as unread clicked!");
				restService.setMessageUnread(getInitialUser(), MessageActivity.messageId, this);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		registerLogoutReceiver();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (logoutReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
		}
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		Log.d(LOGTAG, "onUserInteraction");
		if(!isFinishing() && logoutTimerService != null){
			logoutTimerService.restartTimer();
		}
	}

	/**
	 * Callback for setMessageUnread().
	 * @param result The result from the REST service.
	 */
	@Override
	public void setMessageReadResult(String result) {
		Log.d(LOGTAG, "setMessageReadResult result: " + result);
		Intent intent = new Intent();
		intent.setData(null);
		setResult(RESULT_OK, intent);
		finish();
	}



}
