package com.taltavik.game.switches;

import com.taltavik.game.player.PlayableCharacter;
import com.taltavik.player.Player;
import com.taltavik.switches.ActionInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ActionInfo sent by a pet to the player, with its params given as JSON text.
 */
public class SwitchEvent extends ActionInfo
{
	public SwitchEvent(int delay, Player target, PlayableCharacter source, String json) throws JSONException
	{
		// The text is parsed here, so malformed JSON throws from the constructor.
		super(delay, target, source, new JSONObject(json));
	}
}
