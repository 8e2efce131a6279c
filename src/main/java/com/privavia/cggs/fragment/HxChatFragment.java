/*
 * Group discussion screen built on the chat SDK. onActivityCreated reads the chat type and group
 * id from the host's Intent, opens the conversation and binds MessageAdapter, which reads the
 * conversation's messages live. While the fragment is resumed, a receiver with priority 5
 * refreshes the list when a new message belongs to this conversation, and stops the broadcast when
 * the page is visible. refresh is the one place that repaints, scrolls to the last message and
 * marks messages read; it runs on resume, on becoming visible, after sending, and from the send
 * callback by way of the UI thread.
 */
package com.privavia.cggs.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.privavia.cggs.activity.R;

import java.util.List;

/**
 * 小组讨论区（环信群聊）：显示群消息，发送文字消息。未加入小组时显示提示并隐藏输入栏
 */
public class HxChatFragment extends Fragment implements View.OnClickListener {

	/**
	 * The default chat type when the Intent carries none.
	 */
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;

	private ListView listView;
	private View noJoinLayout;
	private View barBottom;
	private EditText mEditTextContent;

	private int chatType;
	private String toChatUsername;
	private EMConversation conversation;
	private MessageAdapter adapter;
	private NewMessageBroadcastReceiver receiver;

	/**
	 * Remembered so that a setIsJoinLayout call made before the view exists still takes effect
	 * once onActivityCreated runs showJoinLayout.
	 */
	private boolean isJoin = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_hxchat, container, false);
		listView = (ListView) view.findViewById(R.id.list);
		noJoinLayout = view.findViewById(R.id.no_join_layout);
		barBottom = view.findViewById(R.id.bar_bottom);
		mEditTextContent = (EditText) view.findViewById(R.id.et_sendmessage);
		view.findViewById(R.id.btn_send).setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Intent intent = getActivity().getIntent();
		chatType = intent.getIntExtra("chatType", CHATTYPE_SINGLE);
		// Without a groupId there is no conversation: the list stays empty and sending does
		// nothing.
		toChatUsername = intent.getStringExtra("groupId");
		if (toChatUsername != null) {
			conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		}
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		showJoinLayout();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new receiver on each resume, paired with unregistering in onPause, so broadcasts only
		// reach the fragment while it is resumed.
		receiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// 高于UserGroupActivity的优先级3，先收到新消息
		intentFilter.setPriority(5);
		getActivity().registerReceiver(receiver, intentFilter);
		refresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(receiver);
		receiver = null;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// In a pager the visibility can change without a new onResume, so this refresh marks
		// messages read when the page is swiped into view.
		if (isVisibleToUser && isResumed()) {
			refresh();
		}
	}

	/**
	 * 是否已加入小组：未加入时显示提示，隐藏输入栏。视图未创建时先记下，创建后再显示
	 */
	public void setIsJoinLayout(boolean isJoin) {
		this.isJoin = isJoin;
		showJoinLayout();
	}

	private void showJoinLayout() {
		// Null before onCreateView; the stored flag is applied later.
		if (noJoinLayout == null) {
			return;
		}
		noJoinLayout.setVisibility(isJoin ? View.GONE : View.VISIBLE);
		barBottom.setVisibility(isJoin ? View.VISIBLE : View.GONE);
	}

	/**
	 * 返回键：没有要关闭的面板，交给Activity处理
	 */
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			String content = mEditTextContent.getText().toString();
			sendText(content);
			break;
		default:
			break;
		}
	}

	/**
	 * 发送文字消息
	 */
	private void sendText(String content) {
		// Blank or whitespace-only text is dropped, and the field keeps its content.
		if (TextUtils.isEmpty(content.trim()) || toChatUsername == null) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// Any other chat type keeps the SDK's default chat type.
		if (chatType == CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.addBody(new TextMessageBody(content));
		message.setReceipt(toChatUsername);
		// Both outcomes repaint so the message's new state shows; the callbacks go through
		// refreshOnUiThread because refresh touches views.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				refreshOnUiThread();
			}

			@Override
			public void onError(int code, String message) {
				refreshOnUiThread();
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		// Cleared and repainted at once, without waiting for the callback.
		mEditTextContent.setText("");
		refresh();
	}

	private void refreshOnUiThread() {
		// The callback can arrive after the fragment has been detached, when getActivity returns
		// null.
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		});
	}

	/**
	 * 刷新消息列表；讨论区正在显示时把本会话的消息记为已读
	 */
	private void refresh() {
		// Guards calls that arrive before onActivityCreated has built the adapter.
		if (adapter == null) {
			return;
		}
		if (conversation != null && getUserVisibleHint()) {
			conversation.resetUnreadMsgCount();
		}
		adapter.notifyDataSetChanged();
		// Jumps to the newest message; with 0 messages the jump is skipped.
		if (adapter.getCount() > 0) {
			listView.setSelection(adapter.getCount() - 1);
		}
	}

	/**
	 * 新消息广播：本小组的消息刷新列表；讨论区正在显示时终止广播
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String msgId = intent.getStringExtra("msgid");
			if (conversation == null || msgId == null) {
				return;
			}
			// Only messages already in this conversation count; a message for another group has an
			// id that is not found here, so the broadcast passes on to receivers of lower
			// priority.
			for (EMMessage message : conversation.getAllMessages()) {
				if (msgId.equals(message.getMsgId())) {
					refresh();
					if (getUserVisibleHint()) {
						// In an ordered broadcast this keeps lower-priority receivers from also
						// handling a message that is being read here.
						abortBroadcast();
					}
					return;
				}
			}
		}
	}

	/**
	 * 消息列表：自己发的用row_sent_message，收到的用row_received_message
	 */
	private class MessageAdapter extends BaseAdapter {

		private List<EMMessage> messages() {
			return conversation.getAllMessages();
		}

		@Override
		public int getCount() {
			// Returns 0 without a conversation, so ListView never calls getItem or getView, which
			// both read the conversation directly.
			return conversation == null ? 0 : messages().size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// With two row types, the ListView only hands a sent row to a sent message and a
			// received row to a received one; getView relies on this when it reuses convertView
			// without checking its layout.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).direct == EMMessage.Direct.SEND ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = getItem(position);
			boolean sent = message.direct == EMMessage.Direct.SEND;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						sent ? R.layout.row_sent_message : R.layout.row_received_message, parent, false);
			}
			TextView contentTxt = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			// Every message is read as text, so its body has to be a TextMessageBody.
			contentTxt.setText(((TextMessageBody) message.getBody()).getMessage());
			// Only received rows show the sender.
			if (!sent) {
				((TextView) convertView.findViewById(R.id.tv_userid)).setText(message.getFrom());
			}
			return convertView;
		}
	}
}
