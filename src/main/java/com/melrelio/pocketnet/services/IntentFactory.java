/*
 * Builds a new Intent on each call with the action string of the given IntentAction, optionally
 * adding one Serializable extra keyed by the field's name.
 */
package com.melrelio.pocketnet.services;

import android.content.Intent;

import com.melrelio.pocketnet.enums.IntentAction;
import com.melrelio.pocketnet.enums.IntentActionField;

import java.io.Serializable;

public class IntentFactory {

	private IntentFactory() {}
	
	public static Intent getIntent(IntentAction action) {
		Intent intent = new Intent();
		intent.setAction(action.getActionClass());
		return intent;
	}
	
	public static Intent getIntent(IntentAction action, IntentActionField actionField, Serializable actionFieldValue) {
		Intent intent = new Intent();
		intent.setAction(action.getActionClass());
		// With a null field, the value is dropped and no extra is added.
		if (actionField != null) {
			intent.putExtra(actionField.getFieldName(), actionFieldValue);	
		}
		return intent;
	}
	
}
