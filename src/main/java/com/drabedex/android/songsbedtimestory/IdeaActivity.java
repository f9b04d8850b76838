/*
 * Screen hosting a feedback fragment with a back button. onCreate sets the layout, then reuses the
 * fragment already in the container or creates one from the "conversation_id" extra. It then calls
 * initViews, initInputMethod and initListeners in that order, since the listener setup needs
 * backImageView from initViews. A new intent only refreshes the existing fragment.
 */
package com.drabedex.android.songsbedtimestory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import com.umeng.fb.fragment.FeedbackFragment;

public class IdeaActivity extends AbsCommonActivity {

	private InputMethodManager inputMethodManager;
	Button hiddenButton;
	Context activityContext;
	ImageView backImageView;
    private FeedbackFragment feedbackFragment;

	@Override
	protected void initViews() {
		hiddenButton = findViewById(R.id.hidden_keyboard);
		hiddenButton.setVisibility(View.GONE);
		backImageView = findViewById(R.id.back);
		
	}

	@Override
	protected void initInputMethod() {
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	@Override
	protected void initListeners() {
		backImageView.setOnClickListener(new IdeaBackClickListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avtivity_idea);

		feedbackFragment = (FeedbackFragment) getSupportFragmentManager().findFragmentById(R.id.feedback_fragment_container);
		// After the activity is recreated the fragment manager restores the fragment itself, so a
		// new one is added only when none is found; this avoids stacking duplicates.
		if (feedbackFragment == null) {
			feedbackFragment = FeedbackFragment.newInstance(getIntent().getStringExtra("conversation_id"));
			getSupportFragmentManager().beginTransaction().add(R.id.feedback_fragment_container, feedbackFragment).commit();
		}
		activityContext = this;
		// 获取控件
		initViews();

		initInputMethod();

		initListeners();
	}

	// 收到新的 Intent 时刷新反馈
	@Override
	protected void onNewIntent(Intent intent) {
		// feedbackFragment is always set in onCreate before this can run. setIntent is not called,
		// so getIntent still returns the first intent.
		feedbackFragment.refresh();
	}
}
