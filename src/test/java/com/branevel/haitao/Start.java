package com.branevel.haitao;

import com.branevel.haitao.activity.MainActivity;
import com.branevel.haitao.fragment.HomeFragment;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: runs the server's replacement on port 8686 (or -Dport=N), launches the app's
 * SplashActivity under Robolectric, skips the welcome screen, and prints the texts on each screen
 * and writes target/start.png, the shop home.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		AppDriver driver = new AppDriver(Integer.getInteger("port", 8686));
		// the QQ user signed in on this device, for a QQ login
		Tencent.account = new JSONObject().put("openid", "QQ0001").put("nickname", "QQ用户")
				.put("figureurl_qq_1", driver.server.getRootUrl() + "/Public/images/avatar1.png").put("gender", "男");
		final MainActivity main = driver.launch();
		System.out.println("[start] welcome screen: " + AppDriver.texts(main.getWindow().getDecorView()));
		main.findViewById(R.id.tiaoguo_skip_layout).performClick();
		AppDriver.waitFor("the shop home", () -> main.mStacks.get(main.mCurrentTab).lastElement() instanceof HomeFragment
				&& main.findViewById(R.id.home_filter_listview) != null
				&& ((android.widget.ListView) main.findViewById(R.id.home_filter_listview)).getCount() > 0);
		final long shown = System.currentTimeMillis();
		AppDriver.waitFor("the images", () -> System.currentTimeMillis() > shown + 1500);
		System.out.println("[start] shop home: " + AppDriver.texts(main.getWindow().getDecorView()));
		File shot = new File("target/start.png");
		AppDriver.screenshot(main, shot);
		System.out.println("[start] screenshot: " + shot.getAbsolutePath());
		driver.stop();
	}
}
