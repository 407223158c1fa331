package app.messaging;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.capacitorjs.plugins.pushnotifications.PushNotificationsPlugin;
import com.talratix.pos.TalraTixDevicePlugin;

@RunWith(RobolectricTestRunner.class)
public class NotificationParamsTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void loadPluginClassesReadsTheAppsPluginList() throws Exception {
    NotificationParams params = new NotificationParams(0, context.getAssets());
    assertEquals(
        Arrays.asList(PushNotificationsPlugin.class, TalraTixDevicePlugin.class),
        params.loadPluginClasses());
  }
}
