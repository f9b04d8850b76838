// Stand-in for Umeng's feedback FeedbackFragment (com.umeng.fb, not served; the feedback service is
// not rebuilt). A conversation of typed messages kept on the device (SharedPreferences, one entry
// per conversation id) and shown in order; nothing is sent anywhere.
package com.umeng.fb.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;

public class FeedbackFragment extends Fragment {
    private static final String ARGUMENT_CONVERSATION_ID = "conversation_id";
    private static final String PREFERENCES_NAME = "umeng_feedback";
    private static final String DEFAULT_CONVERSATION = "default";

    private LinearLayout messageList;
    private ScrollView messageScroll;

    public static FeedbackFragment newInstance(String conversationId) {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARGUMENT_CONVERSATION_ID, conversationId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        messageScroll = new ScrollView(context);
        messageList = new LinearLayout(context);
        messageList.setOrientation(LinearLayout.VERTICAL);
        messageScroll.addView(messageList);
        root.addView(messageScroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputRow = new LinearLayout(context);
        final EditText input = new EditText(context);
        input.setHint("请输入您的意见或建议");
        inputRow.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = input.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    JSONArray messages = readMessages();
                    messages.put(text);
                    // Each message is only appended to the conversation stored on this device,
                    // unlike Umeng's feedback fragment, which sends it to Umeng's feedback
                    // service.
                    preferences().edit().putString(conversationId(), messages.toString()).apply();
                    input.setText("");
                    refresh();
                }
            }
        });
        inputRow.addView(send);
        root.addView(inputRow);

        refresh();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        messageList = null;
        messageScroll = null;
    }

    /** Shows the conversation's stored messages again. */
    public void refresh() {
        if (messageList == null) {
            return;
        }
        messageList.removeAllViews();
        JSONArray messages = readMessages();
        for (int i = 0; i < messages.length(); i++) {
            TextView message = new TextView(messageList.getContext());
            message.setText(messages.optString(i));
            messageList.addView(message);
        }
        messageScroll.post(new Runnable() {
            @Override
            public void run() {
                messageScroll.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    private String conversationId() {
        String id = getArguments() == null ? null : getArguments().getString(ARGUMENT_CONVERSATION_ID);
        return TextUtils.isEmpty(id) ? DEFAULT_CONVERSATION : id;
    }

    private SharedPreferences preferences() {
        return getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private JSONArray readMessages() {
        try {
            return new JSONArray(preferences().getString(conversationId(), "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
