/*
 * Shows the resource library layout with the title hidden; tapping the left image closes the
 * screen.
 */
package com.example.neweducation;

public class ResourceLibrary extends BaseActivity{

	@Override
	protected void setView() {
		// 初始化界面
				setContentViewBase(R.layout.resource_library);
				findViewByIdBase(R.id.left_image).setOnClickListener(this);
	}

	@Override
	protected void init() {
		// 初始化数据
		setHideTitle();
	}

	@Override
	protected void onClickBase(int id) {
		// 监听事件
		switch (id) {
		case R.id.left_image:
			finish();
			break;
		}
	}

}
