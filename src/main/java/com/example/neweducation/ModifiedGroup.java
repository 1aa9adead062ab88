/*
 * Lets the user enter new text for a chat group. On the confirm button, if MyData.isNull accepts
 * the field, it returns result code 1 with the text under "data" and closes.
 */
package com.example.neweducation;

import android.content.Intent;
import android.widget.EditText;

import com.wxample.data.MyData;

public class ModifiedGroup extends BaseActivity {
    EditText content;

    @Override
    protected void setView() {
        setContentViewBase(R.layout.modified);
        content = (EditText) findViewByIdBase(R.id.content);
        findViewByIdBase(R.id.oncl).setOnClickListener(this);
    }

    @Override
    protected void init() {

        setTitle(getString(R.string.chat_modified));

    }

    @Override
    protected void onClickBase(int id) {
        switch (id) {
            case R.id.oncl:
                // Without accepted input the screen stays open and no result is set.
                if (MyData.isNull(this, new EditText[]{content})) {
                    setResult(1, new Intent().putExtra("data", content.getText().toString()));
                    finish();
                }
                break;
        }
    }
}
