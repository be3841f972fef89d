/*
 * Launches the game on a device without Google Play services and checks three things: the music
 * volume is halved, the passport gets the app id, and the init request goes out.
 */
package com.xd.rotk;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;

import com.soldevel.passport.model.PassportHelper;
import com.soldevel.passport.server.PassportServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GameActivityTest extends GameTestBase {

	/** This device lacks Google Play services, so it has no advertising id. */
	@Override
	protected void installPlayServices() {
	}

	@Test
	public void launchCapsTheMusicAndSetsUpThePassport() throws Exception {
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);

		game = Start.launch();

		// Music starts at its maximum so that the halving shows; with a maximum of 15, integer
		// division leaves 7.
		assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("YOUR_APP_ID", PassportHelper.model(game).m_appid);
		// The init request is sent in the background, so the test waits for the server to record
		// it.
		await(() -> PassportServer.requests.contains("/api/init"));
	}
}
