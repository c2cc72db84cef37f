package com.quasania.locker.lock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quasania.locker.R;

/**
 * A digit pad: 1-9 in three rows, then delete, 0 and OK. Each key is reported to the
 * PasswordListener set with setListener; a long press on delete clears the whole entry.
 */
public class PasswordView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

	private String password = "";
	private PasswordListener listener;
	private final LinearLayout lastRow;
	private final Button deleteButton;
	private final Button okButton;
	private boolean tactileFeedback = true;

	public PasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout row = null;
		for (int i = 1; i <= 9; i++) {
			if (i % 3 == 1) {
				row = addRow();
			}
			addButton(row, String.valueOf(i));
		}
		lastRow = addRow();
		deleteButton = addButton(lastRow, context.getString(R.string.password_delete));
		addButton(lastRow, "0");
		okButton = addButton(lastRow, context.getString(R.string.ok));
		deleteButton.setOnLongClickListener(this);
	}

	private LinearLayout addRow() {
		LinearLayout row = new LinearLayout(getContext());
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return row;
	}

	private Button addButton(LinearLayout row, String text) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(this);
		row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	public void setListener(PasswordListener listener) {
		this.listener = listener;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void clearPassword() {
		password = "";
	}

	public void setOkButtonVisibility(int visibility) {
		okButton.setVisibility(visibility);
	}

	public void setTactileFeedbackEnabled(boolean enabled) {
		tactileFeedback = enabled;
	}

	/**
	 * true puts OK on the left of 0 and delete on its right.
	 */
	public void setSwitchButtons(boolean switched) {
		lastRow.removeView(deleteButton);
		lastRow.removeView(okButton);
		lastRow.addView(switched ? okButton : deleteButton, 0);
		lastRow.addView(switched ? deleteButton : okButton);
	}

	/**
	 * A digit is appended and reported; delete drops the last digit, and reports a reset once the
	 * entry is empty; OK reports a hold.
	 */
	@Override
	public void onClick(View view) {
		if (tactileFeedback) {
			view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
		listener.onUserActivity();
		if (view == okButton) {
			listener.onPasswordHold();
		} else if (view == deleteButton) {
			if (password.length() > 0) {
				password = password.substring(0, password.length() - 1);
				if (password.length() == 0) {
					listener.onPasswordReset();
				} else {
					listener.onPasswordInput(password);
				}
			}
		} else {
			password += ((Button) view).getText();
			listener.onPasswordInput(password);
		}
	}

	@Override
	public boolean onLongClick(View view) {
		clearPassword();
		listener.onUserActivity();
		listener.onPasswordCancel();
		return true;
	}
}
