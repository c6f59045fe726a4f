/*
 * Feedback form. It checks that the content is not blank, shows a progress dialog, sends the
 * content and contact through SystemHandler.suggest, and closes the dialog when the reply comes.
 * On state 1 it thanks the user and finishes the host activity; otherwise it shows the server's
 * message. Contact may be empty and is sent as typed.
 */
package com.lanlavel.deskmate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanlavel.common.MyStringUtil;
import com.lanlavel.core.SystemHandler;
import com.lanlavel.library.exception.HttpException;
import com.lanlavel.library.http.RequestCallBack;
import com.lanlavel.library.http.ResponseInfo;
import com.lanlavel.models.ResultData;

/**
 * 意见反馈：内容必填，联系方式可选
 */
public class SuggestFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_suggest, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final EditText content = (EditText) view.findViewById(R.id.suggest_content);
		final EditText contact = (EditText) view.findViewById(R.id.suggest_contact);
		view.findViewById(R.id.suggest_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank content stops here with a toast and sends no request.
				if (MyStringUtil.isBlank(content.getText().toString())) {
					openToast(getContent(), "请填写您的意见");
					return;
				}
				// Closed in the request callback, the only place in this fragment that calls
				// closeDialog.
				openDialog("", "提交中...");
				SystemHandler.suggest(content.getText().toString(), contact.getText().toString(), new RequestCallBack<ResultData>() {
					@Override
					public void onComplete(HttpException error, String msg, ResponseInfo<ResultData> responseInfo) {
						closeDialog();
						ResultData result = responseInfo.result;
						if (result.getState() == 1) {
							openToast(getContent(), "感谢您的反馈");
							// Finishing the host activity removes the form once the feedback is
							// accepted.
							getContent().finish();
						} else {
							// On failure msg holds the server's explanation, and its toString is
							// what the user sees.
							openToast(getContent(), result.getMsg().toString());
						}
					}
				});
			}
		});
	}
}
