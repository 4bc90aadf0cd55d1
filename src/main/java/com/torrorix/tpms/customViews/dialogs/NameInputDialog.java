/*
 * Builds and shows a text-entry AlertDialog from the dialog_name_input layout and passes a
 * non-empty entry to a TextOutputListener. showDialog creates a fresh dialog on each call and must
 * run before the other methods, which use the views and mDialog it assigns. The OK button's colour
 * follows whether the field has text.
 */
package com.torrorix.tpms.customViews.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.torrorix.tpms.R;
import com.torrorix.tpms.interfaces.TextOutputListener;

public class NameInputDialog implements View.OnClickListener{
	private AlertDialog mDialog;
	private EditText edit;
	private TextView okBtn;
	private TextView titleTV;
	public TextOutputListener textOutputListener;
	public void showDialog(Context context, String title, String currentText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialog);
		View nameDialogView = View.inflate(context, R.layout.dialog_name_input, null);
		builder.setView(nameDialogView);
		TextView cancelBtn = nameDialogView.findViewById(R.id.btn_cancel);
		okBtn = nameDialogView.findViewById(R.id.btn_agreed);
		edit = nameDialogView.findViewById(R.id.edit_text);
		titleTV = nameDialogView.findViewById(R.id.dialog_title);
		titleTV.setText(title);
		// The initial text is set before the watcher is attached, so it does not call textChanged
		// while mDialog is still null; textChanged runs explicitly after show instead.
		if (currentText != null){
			edit.setText(currentText);
			edit.setSelection(currentText.length());
		}
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				textChanged();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// new Handler() binds to the calling thread's Looper, so showDialog must be called on a
		// thread that has one. The keyboard is requested shortly after the dialog appears.
		new Handler().postDelayed(new Runnable(){
			public void run() {
				showSoftInputFromWindow(edit);
			}

		}, 300);
		cancelBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		mDialog = builder.show();
		textChanged();
	}
	public void setCanceledOnTouchOutside(boolean cancel){
		if (mDialog != null) {
			mDialog.setCanceledOnTouchOutside(cancel);
		}
	}
	public void setTitle(String title){
		titleTV.setText(title);
	}
	/**
	 * Only recolours the OK button; a click with empty text is ignored in onClick rather than
	 * blocked here.
	 */
	public void textChanged(){
		String editStr = edit.getText().toString();
		if (editStr.length() > 0){
			okBtn.setTextColor(mDialog.getContext().getColor(R.color.common_dark_color));
		}else {
			okBtn.setTextColor(mDialog.getContext().getColor(R.color.half_dark_color));
		}
	}
	public void showSoftInputFromWindow(EditText editText) {  
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);
	}
	public void dismissDialog() {
		mDialog.dismiss();
	}
	/**
	 * Must be called after showDialog, and name must not be null because length() is read from it.
	 */
	public void setCurrentText(String name){
		edit.setText(name);
		edit.setSelection(name.length());
	}
	@Override  
	public void onClick(View v) {  
		// Any click that is not on the cancel button is treated as OK.
		if (v.getId() == R.id.btn_cancel){
			dismissDialog();
		}else {
			String name = edit.getText().toString();
			if (name != null && name.length() != 0 ){
				if (this.textOutputListener != null){
					this.textOutputListener.didOutputText(name);
				}
				dismissDialog();
			}
		}
	}

}
