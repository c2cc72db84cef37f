/*
 * Copies lock settings from LockPreferences into one Serializable object. The constructor reads
 * general options, then background and animation options, then password and pattern options. Last,
 * it derives lockType and recoverySuffix from values it has already read, so those two reflect the
 * preferences and not later changes to the public fields. Animation preference strings become anim
 * resource ids through animationResId.
 */
package com.quasania.locker.lock;

import android.content.Context;

import com.quasania.locker.R;
import com.quasania.locker.prefs.LockPreferences;

import java.io.Serializable;

/**
 * Values are read from preferences once, at construction. Later preference changes are not seen.
 * active, lockMode, languageIndex, patternStealth and patternSize can still be changed
 * afterwards.
 */
public class LockConfig implements Serializable {

	public final String background;
	public boolean active = true;
    public int lockMode;
    public int languageIndex;
	public final String orientation;
    public final Boolean vibrate;
    public final String lockMessage;
    
    public final int animShowRes;
    public final int animShowMillis;
    public final int animHideRes;
    public final int animHideMillis;
    
    // password & pattern
    
    public String password;
    public final boolean switchButtons;

    public String pattern;
    public boolean patternStealth;
    public final boolean patternHideError;
    public int patternSize;
    public final int patternColor;

    /**
     * 1 pattern lock, 2 password lock, 0 none.
     */
    public final int lockType;
    /**
     * The stored pattern as printable cell digits, for the recovery mail.
     */
    public final String recoverySuffix;
    
    private boolean prefsEnabled = true;
    
	public LockConfig(Context context) {
		LockPreferences prefs = new LockPreferences(context);

		// general options
		
		this.lockMode = prefs.getLockMode();
		this.languageIndex = prefs.getLanguageIndex();
		this.orientation = prefs.getString(R.string.pref_key_orientation);
		this.vibrate = prefs.getBoolean(R.string.pref_key_vibrate,
				R.bool.pref_def_vibrate);
		this.lockMessage = prefs.getString(R.string.pref_key_lock_message);

		// lock view options

		if (prefsEnabled) {
			background = prefs.getStringWithDefault(R.string.pref_key_background,
					R.string.pref_def_background);
			// animationResId is asked for an enter animation (true) here and an exit animation
			// (false) for animHideRes; an unknown type yields 0.
			animShowRes = animationResId(
					context,
					prefs.getStringWithDefault(R.string.pref_key_anim_show_type,
							R.string.pref_def_anim_show_type), true);
			animShowMillis = prefs.getIntWithDefault(R.string.pref_key_anim_show_millis,
					R.string.pref_def_anim_show_millis);
			animHideRes = animationResId(
					context,
					prefs.getStringWithDefault(R.string.pref_key_anim_hide_type,
							R.string.pref_def_anim_hide_type), false);
			animHideMillis = prefs.getIntWithDefault(R.string.pref_key_anim_hide_millis,
					R.string.pref_def_anim_hide_millis);
			
		} else {
			
			background = context
					.getString(R.string.pref_def_background);
			animShowRes = animationResId(context,
					context.getString(R.string.pref_def_anim_show_type), true);
			animShowMillis = Integer.parseInt(context
					.getString(R.string.pref_def_anim_show_millis));
			animHideRes = animationResId(context,
					context.getString(R.string.pref_def_anim_hide_type), false);
			animHideMillis = Integer.parseInt(context
					.getString(R.string.pref_def_anim_hide_millis));
			
		}
		
		// password options

		this.password = prefs.getString(R.string.pref_key_password);
		this.switchButtons = prefs.getBoolean(R.string.pref_key_switch_buttons, R.bool.pref_def_switch_buttons);

		// pattern options

		this.pattern = prefs.getString(R.string.pref_key_pattern);
		this.patternStealth = prefs.getBoolean(R.string.pref_key_pattern_stealth, R.bool.pref_def_pattern_stealth);
		this.patternHideError = prefs.getBoolean(R.string.pref_key_pattern_hide_error, R.bool.pref_def_pattern_error_stealth);
        this.patternSize = prefs.getIntWithDefault(R.string.pref_key_pattern_size, R.string.pref_def_pattern_size);
		
		this.patternColor = patternDrawableId(context, prefsEnabled,
				prefs.getString(R.string.pref_key_pattern_color));

		// Maps lockMode to lockType: lockMode 2 gives 1, lockMode 1 gives 2, any other value gives
		// 0. It uses the constructor-time lockMode, so later changes to the public lockMode field
		// do not update lockType.
		this.lockType = lockMode == 2 ? 1 : (lockMode == 1 ? 2 : 0);
		StringBuilder digits = new StringBuilder();
		// A null pattern leaves recoverySuffix empty.
		if (pattern != null) {
			for (char cell : pattern.toCharArray()) {
				// Appends each char's numeric code in decimal with no separator: chars with codes
				// 1, 12 and 5 give "1125", so the result does not mark where one code ends.
				digits.append((int) cell);
			}
		}
		this.recoverySuffix = digits.toString();
	}

	/**
	 * Compares animType in turn with the string resource values for slide left, slide right and
	 * fade, and returns the matching in or out resource; null or an unmatched string returns 0.
	 */
	private static int animationResId(Context context, String animType, boolean in) {
		if (animType != null) {
			if (animType.equals(context
					.getString(R.string.pref_val_anim_slide_left))) {
				return in ? R.anim.slide_in_left : R.anim.slide_out_left;
			}
			
			if (animType.equals(context
					.getString(R.string.pref_val_anim_slide_right))) {
				return in ? R.anim.slide_in_right : R.anim.slide_out_right;
			}
			
			if (animType.equals(context
					.getString(R.string.pref_val_anim_fade))) {
				return in ? R.anim.fade_in : R.anim.fade_out;
			}			
		} 
		
		return (0);
	}
	
	// the pattern drawable is currently the same for every color setting
	private static int patternDrawableId(Context context, boolean prefsEnabled,
			String color) {
		return R.drawable.pattern_circle_white;
	}
}
