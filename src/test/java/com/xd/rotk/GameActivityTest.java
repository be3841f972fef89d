package com.xd.rotk;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;

import com.soldevel.passport.model.PassportHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GameActivityTest extends GameTestBase {

	@Test
	public void launchCapsTheMusicAndSetsUpThePassport() throws Exception {
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);

		game = Start.launch();

		assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("YOUR_APP_ID", PassportHelper.model(game).m_appid);
	}
}
