package cn.syterix.bobo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

import cn.syterix.bobo.activity.BBActivityGuide;
import cn.syterix.bobo.activity.BBActivityWelcome;

public class WelcomeTest extends BBTestBase {

	@Test
	public void firstStartOpensTheGuide() throws Exception {
		BBActivityWelcome welcome = launch(BBActivityWelcome.class);
		Intent next = waitForStarted(welcome);
		assertEquals(BBActivityGuide.class.getName(), next.getComponent().getClassName());
	}
}
