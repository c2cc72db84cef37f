/*
 * Lets the user set a security email, or replace one, and stores it in LockPreferences. Two fields
 * drive the screen: stage picks which inputs are visible, and buttonState picks what the single
 * button does. In stateIdle a press only shows the inputs through updateViewsForStage; in
 * stateEditing a press validates them through submitEmail. When a submit succeeds, stage becomes
 * stageModify and updateViewsForStage shows the masked new address, hides the entry fields and
 * goes back to idle, so the next press starts another round.
 */
package com.quasania.locker.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quasania.locker.LockerActivity;
import com.quasania.locker.R;
import com.quasania.locker.prefs.LockPreferences;
import com.quasania.util.ButtonFlat;

import java.util.regex.Pattern;

public class SetSecurityEmailActivity extends LockerActivity implements View.OnClickListener {

	private EditText	currentEmailInput;
	private EditText	newEmailInput;
	private EditText	confirmEmailInput;
	private ButtonFlat	setEmailButton;

	/**
	 * Holds the stored address unmasked; a replacement is allowed only when the user types this
	 * exact string.
	 */
	private String		savedEmail;
	private boolean		hasEmail		= false;

	private LockPreferences		prefs;
	private ImageView backButton;
	/**
	 * Stage values 100–102 differ from the button-state values 200–201, so the two switches never
	 * share a case.
	 */
	private final int	stageNoEmail	= 100;
	private final int	stageHasEmail	= 101;
	private final int	stageModify		= 102;
	private int			stage;

	private final int	stateIdle		= 200;
	private final int	stateEditing	= 201;
	private int			buttonState;

	private void setupTitleBar() {
		backButton = (ImageView) findViewById( R.id.customized_asUp );
		TextView titleView = (TextView) findViewById( R.id.customized_title );
		titleView.setText( R.string.activity_title_set_email );
		View rightLayout = findViewById( R.id.right_ly );
		rightLayout.setVisibility( View.GONE );

		backButton.setVisibility( View.VISIBLE );
		backButton.setOnClickListener( this );
	}
	
	/**
	 * Clears the text so the hint becomes visible and uses the error color; passing "" as the hint
	 * wipes a field's message.
	 */
	private void showHintError( EditText inputView, String hint ) {
		inputView.setText( "" );
		inputView.setHint( hint );
		inputView.setHintTextColor( getResources().getColor( R.color.patch_err_shadow ) );
	}

	public static boolean isValidEmail( String email ) {
		final Pattern emailPattern = Pattern
				.compile( "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$" );
		return emailPattern.matcher( email.trim() ).matches();
	}

	private String maskEmail( String email ) {
		// a***@mail.example
		return new StringBuffer().append( email )
				.replace( 1, email.indexOf( "@" ), "***" ).toString();
	}

	private void initViews() {
		savedEmail = prefs.getString( R.string.pref_key_security_email );

		setEmailButton = (ButtonFlat) findViewById( R.id.btn_set_email );

		currentEmailInput = (EditText) findViewById( R.id.edt_current_email );
		newEmailInput = (EditText) findViewById( R.id.edt_new_email );
		confirmEmailInput = (EditText) findViewById( R.id.edt_confirm_new_email );

		setEmailButton.setOnClickListener( this );

		// A null or empty preference counts as having no email.
		if ( (savedEmail != null) && !"".equals( savedEmail ) ) {
			hasEmail = true;
			stage = stageHasEmail;
			String resultString = maskEmail( savedEmail );

			currentEmailInput.setText( resultString );
			// The masked address is shown disabled; the first button press clears it and enables
			// it for typing the full current address.
			currentEmailInput.setEnabled( false );
			setEmailButton.setText( getString( R.string.pref_def_email_modify_button ) );
		} else {
			this.showHintError( currentEmailInput, this.getString(R.string.pref_def_email_hint) );
			currentEmailInput.setVisibility( View.GONE );

			setEmailButton.setText( getString( R.string.pref_def_email_set_button ) );
			stage = stageNoEmail;
		}

		// Both branches start idle, so the first press only shows the input fields.
		buttonState = stateIdle;
	}

	private boolean submitEmail() {
		boolean success = false;

		// New and confirm values are trimmed, but the current-email text below is not, so it must
		// match savedEmail exactly, including case and spaces.
		String newEmailCandi = newEmailInput.getText().toString().trim();
		String confirmEmailCandi = confirmEmailInput.getText().toString().trim();

		if ( hasEmail ) {
			// begin to replace existing email ...
			String confirmEmail = currentEmailInput.getText().toString();

			if ( "".equals( confirmEmail ) || !confirmEmail.equals( savedEmail ) ) {
				// current email mismatched
				showHintError( currentEmailInput,
						getString( R.string.pref_def_email_confirm_notice ) );
			} else {
				// new email is not allowed to be left blank
				if ( ("".equals( newEmailCandi )) || !newEmailCandi.equals( confirmEmailCandi ) ) {
					// A blank new email is reported before a mismatch, and the message goes on
					// whichever field caused the failure.
					if ( "".equals( newEmailCandi ) ) {
						showHintError( newEmailInput,
								getString( R.string.pref_def_email_hint_new_not_null ) );
						newEmailInput.setText( "" );
					} else {
						showHintError( confirmEmailInput,
								getString( R.string.pref_def_email_set_new_failed ) );
						confirmEmailInput.setText( "" );
					}

				} else {
					// if email set successfully update the preference and
					// set the flag to TRUE,
					// meanwhile we also lock the current activity for
					// editing
					if ( isValidEmail( newEmailCandi ) ) {
						// Stored only after the current address matched, the two new entries
						// matched, and the format passed isValidEmail.
						prefs.put( R.string.pref_key_security_email, newEmailCandi );
						hasEmail = true;
						stage = stageHasEmail;
						savedEmail = newEmailInput.getText()
								.toString()
								.trim();
						success = true;
					} else {
						showHintError( newEmailInput,
								getString( R.string.pref_def_email_wrong_format ) );
						showHintError( confirmEmailInput,
								getString( R.string.pref_def_email_wrong_format ) );
						newEmailInput.setText( "" );
						confirmEmailInput.setText( "" );
					}
				}
			}

		} else {
			// begin to set up a new email ...
			if ( !newEmailCandi.equals( confirmEmailCandi ) ) {
				showHintError( newEmailInput, getString( R.string.pref_def_email_not_match ) );
				showHintError( confirmEmailInput, "" );
			} else if ( !isValidEmail( newEmailCandi ) ) {
				showHintError( newEmailInput, getString( R.string.pref_def_email_wrong_format ) );
				showHintError( confirmEmailInput, "" );
			} else if ( !isValidEmail( confirmEmailCandi ) ) {
				showHintError( confirmEmailInput, getString( R.string.pref_def_email_wrong_format ) );
				showHintError( confirmEmailInput, "" );
			} else {
				// if email set successfully update the preference and set
				// the flag to TRUE,
				// meanwhile we also lock the current activity for editing
				prefs.put( R.string.pref_key_security_email, newEmailCandi );
				hasEmail = true;
				stage = stageHasEmail;
				savedEmail = newEmailInput.getText().toString().trim();
				success = true;
			}

		}
		// The stageHasEmail set in the success branches is overwritten here, and
		// updateViewsForStage then sets it back once the screen is redrawn.
		if ( success == true ) {
			stage = stageModify;
			prefs.put( R.string.pref_key_has_security_email, Boolean.valueOf( true ) );
			updateViewsForStage();
		}
		// Commit runs after every submit, whether it succeeded or failed.
		prefs.commit();
		return false;
	}

	private void updateViewsForStage() {
		switch ( stage ) {
		case stageNoEmail:
			// With no saved email there is nothing to verify, so only the new and confirm fields
			// are shown.
			currentEmailInput.setVisibility( View.GONE );
			newEmailInput.setVisibility( View.VISIBLE );
			confirmEmailInput.setVisibility( View.VISIBLE );

			buttonState = stateEditing;
			break;

		case stageHasEmail:
			currentEmailInput.setVisibility( View.VISIBLE );
			newEmailInput.setVisibility( View.VISIBLE );
			confirmEmailInput.setVisibility( View.VISIBLE );

			// The masked address becomes a grey hint over empty text, so the user must type the
			// full address rather than edit the mask.
			String showEmailStr = maskEmail( savedEmail );

			currentEmailInput.setText( "" );
			currentEmailInput.setHint( showEmailStr );
			currentEmailInput.setHintTextColor( Color.GRAY );
			currentEmailInput.setEnabled( true );

			buttonState = stateEditing;
			break;

		case stageModify:
			// The new address is read before the fields are cleared a few lines below; in the
			// other order, maskEmail would get an empty string.
			String str = newEmailInput.getText().toString().trim();
			currentEmailInput.setText( maskEmail( str ) );
			currentEmailInput.setVisibility( View.VISIBLE );
			currentEmailInput.setEnabled( false );
			setEmailButton.setText( getString( R.string.pref_def_email_modify_button ) );

			newEmailInput.setText( "" );
			confirmEmailInput.setText( "" );
			newEmailInput.setVisibility( View.GONE );
			confirmEmailInput.setVisibility( View.GONE );

			buttonState = stateIdle;
			// Going back to stageHasEmail makes the next press show the verification fields again
			// instead of repeating this step.
			stage = stageHasEmail;
			break;
		}
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {

		super.onCreate( savedInstanceState );
		
		setContentView( R.layout.customized_actionbar );
		// Created before initViews, which reads the saved email through it.
		prefs = new LockPreferences(getApplicationContext());
		
		setupTitleBar();
		RelativeLayout container = (RelativeLayout) this.findViewById( R.id.customized_container );
		container.setBackgroundColor( getResources().getColor(R.color.backgorund_third_level_color) );
		ScrollView contentLayout = (ScrollView) LayoutInflater.from( this ).inflate( R.layout.activity_set_email, null );
		container.addView( contentLayout );
		
		initViews();
	}

	@Override
	public void onBackPressed() {
		// RESULT_OK is returned whether or not an email was saved.
		setResult( RESULT_OK );
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick( View v ) {
		if ( v.getId() == R.id.btn_set_email ) {
			// Idle presses only reveal inputs; editing presses validate and possibly save.
			switch ( buttonState ) {
			case stateIdle:
				updateViewsForStage();
				break;
			case stateEditing:
				submitEmail();
				break;

			}
		} else if ( v.getId() == R.id.customized_asUp ) {
			finish();
		}

	}
}
