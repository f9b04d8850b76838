/*
 * Report form screen with title, content and contact inputs. initViews binds the three fields and
 * the submit button by id, and initData attaches the submit listener that validates them.
 * getLayoutId and getTitleRes supply the layout and title resources.
 */
package com.drabedex.module.me;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drabedex.module.common.base.BaseBackActivity;
import com.drabedex.module.common.util.StringUtils;
import com.drabedex.module.common.util.ToastUtils;

public class ReporAppActivity extends BaseBackActivity {
    EditText titleEdit, contentEdit, contactEdit;
    Button submitButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in field order and stop at the first empty field, which takes focus
                // and gets its own prompt toast; only when all three are filled is the success
                // toast shown.
                if(StringUtils.isEmpty(titleEdit.getText().toString())){
                    titleEdit.requestFocus();
                    ToastUtils.show("请输入举报标题...");
                    return;
                }
                if(StringUtils.isEmpty(contentEdit.getText().toString())){
                    contentEdit.requestFocus();
                    ToastUtils.show("请输入举报内容...");
                    return;
                }
                if(StringUtils.isEmpty(contactEdit.getText().toString())){
                    contactEdit.requestFocus();
                    ToastUtils.show("请输入联系人...");
                    return;
                }
                ToastUtils.show("提交成功，查看进度请联系客服...");
            }
        });
    }

    /**
     * initData dereferences these fields, so they must be assigned before it runs.
     */
    @Override
    public void initViews( ) {
        titleEdit=findViewById(R.id.et_1);
        contentEdit=findViewById(R.id.et_2);
        contactEdit=findViewById(R.id.et_3);
        submitButton=findViewById(R.id.ok_btn);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_repor_app;
    }

    @Override
    protected int getTitleRes() {
        return R.string.me_my_repor_app_title;
    }
}
