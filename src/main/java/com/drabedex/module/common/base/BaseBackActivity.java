/*
 * Base screen with a toolbar whose back icon finishes the activity. onCreate inflates
 * getLayoutId(), binds the toolbar views by id, sets the title from getTitleRes() and hides the
 * search icon and left text. It then calls initViews and initData in that order, so subclass code
 * sees the view fields already bound.
 */
package com.drabedex.module.common.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.module.common.R;

public abstract class BaseBackActivity extends BaseActivity {

    public abstract int getLayoutId();

    @StringRes
    protected abstract int getTitleRes();

    public abstract void initViews();

    public abstract void initData();

    public Context context;
    public ImageView backButton;
    public TextView titleView;
    public ImageView searchButton;
    public TextView searchTextView;
    public TextView leftTextView;


    /**
     * Call only after onCreate has bound the views; it also hides the search text, which onCreate
     * leaves visible.
     */
    public void showTitle(String name){
        leftTextView.setVisibility(View.GONE);
        searchTextView.setVisibility(View.GONE);
        titleView.setText(name);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the toolbar ids looked up below, or those fields stay null.
        setContentView(getLayoutId());
        context = this;
        backButton = findViewById(R.id.iv_toolbar_back);
        titleView = findViewById(R.id.tv_toolbar_title);
        searchButton = findViewById(R.id.iv_toolbar_search);
        searchTextView = findViewById(R.id.tv_toolbar_search);
        leftTextView = findViewById(R.id.tv_toolbar_left);
        titleView.setText(getTitleRes());
        searchButton.setVisibility(View.GONE);
        leftTextView.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        initViews();
        initData();
    }

}
