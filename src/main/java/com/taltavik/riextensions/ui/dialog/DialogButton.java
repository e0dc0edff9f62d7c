package com.taltavik.riextensions.ui.dialog;

import com.taltavik.riextensions.pushmessage.PushMessageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server dialog's button: {"text": .., "actions": [..]}. Its actions are the push message actions.
 */
public class DialogButton {
	public String text;
	JSONArray actions;

	public DialogButton(JSONObject button) throws JSONException {
		// A button without "text" throws JSONException. "actions" may be missing, and then
		// pressing the button does nothing.
		text = button.getString("text");
		actions = button.optJSONArray("actions");
	}

	public void performActions() {
		if (actions != null)
			PushMessageManager.doActions(actions, false);
	}
}
