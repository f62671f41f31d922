package unnamed;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * MicroEmulator started in the test JVM, once: a 240x320 screen, RMS in memory, the JAD's
 * properties in {@link #props}, page requests recorded in {@link #urls}.
 */
public final class Emu {
   public static final Map<String, String> props = new HashMap<>();
   public static final List<String> urls = new ArrayList<>();
   public static volatile boolean destroyed;
   private static DisplayComponent displayComponent;
   private static boolean started;
   private static MIDlet running;

   private Emu() {
   }

   public static synchronized void init() {
      if (started) {
         return;
      }
      started = true;
      EmulatorContext ctx = new EmulatorContext() {
         final DisplayComponent dc = new NoUiDisplayComponent();
         final InputMethod im = new J2SEInputMethod();
         final DeviceDisplay dd = new J2SEDeviceDisplay(this);
         final FontManager fm = new J2SEFontManager();

         public DisplayComponent getDisplayComponent() { return dc; }
         public InputMethod getDeviceInputMethod() { return im; }
         public DeviceDisplay getDeviceDisplay() { return dd; }
         public FontManager getDeviceFontManager() { return fm; }
         public InputStream getResourceAsStream(String name) { return Emu.class.getResourceAsStream(name); }
         public boolean platformRequest(String url) { urls.add(url); return false; }
      };
      displayComponent = ctx.getDisplayComponent();
      Common common = new Common(ctx) {
         public String getAppProperty(String key) { return props.get(key); }
         public void notifyDestroyed(MIDletContext c) { destroyed = true; }
         public boolean platformRequest(String url) { urls.add(url); return false; }
      };
      props.put("Upload-URL", "http://127.0.0.1:1/ScoreUpload.aspx");
      props.put("Gateway-Enabled", "false");
      props.put("Community-URL", "http://127.0.0.1:1/");
      common.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320")),
            new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
      MIDletBridge.setCurrentMIDlet(new MIDlet() {
         protected void startApp() { }
         protected void pauseApp() { }
         protected void destroyApp(boolean b) { }
      });
   }

   /** Points the game's server settings at a stand-in server on this machine. */
   public static void useServer(int port) {
      init();
      props.put("Upload-URL", "http://127.0.0.1:" + port + "/ScoreUpload.aspx");
      props.put("Community-URL", "http://127.0.0.1:" + port + "/");
   }

   /** Ends the running MIDlet, if any, then starts a new CarMidlet as the phone does, and returns it. */
   public static MIDlet start() {
      init();
      stop();
      destroyed = false;
      urls.clear();
      try {
         // Each MIDlet gets a context of its own, as a phone's fresh start would.
         MIDletBridge.setThreadMIDletContext(null);
         MIDlet m = (MIDlet) Class.forName("com.sinovoice.game.CarMidlet").getDeclaredConstructor().newInstance();
         MIDletBridge.setCurrentMIDlet(m);
         MIDletBridge.getMIDletAccess(m).startApp();
         running = m;
         return m;
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   /** Ends the running MIDlet as the phone would (destroyApp), so its frame loop stops. */
   public static void stop() {
      if (running != null) {
         try {
            if (!destroyed && MIDletBridge.getMIDletContext(running) != null) {
               MIDletBridge.getMIDletAccess(running).destroyApp(true);
            }
         } catch (Exception e) {
            throw new RuntimeException(e);
         }
         running = null;
         sleep(250);
      }
   }

   public static DisplayAccess display() {
      return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
   }

   public static Displayable current() {
      return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
   }

   /** Presses and releases a key, then gives the frame loop time to see it. */
   public static void key(int code) {
      display().keyPressed(code);
      // Held past two 100 ms frames, so a loop that samples the key each frame sees it.
      sleep(220);
      if (destroyed) {
         return;
      }
      display().keyReleased(code);
      sleep(120);
   }

   public static void keys(int... codes) {
      for (int c : codes) {
         key(c);
      }
   }

   /** The screen as the phone shows it, as 0xAARRGGBB pixels. */
   public static int[] screen() {
      org.microemu.device.MutableImage img = displayComponent.getDisplayImage();
      int w = img.getWidth(), h = img.getHeight();
      int[] px = new int[w * h];
      img.getRGB(px, 0, w, 0, 0, w, h);
      return px;
   }

   public static void sleep(long ms) {
      try {
         Thread.sleep(ms);
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
      }
   }

   /** Waits until the condition holds; fails the test after the time-out. */
   public static void waitFor(String what, long timeoutMs, BooleanSupplier cond) {
      long end = System.currentTimeMillis() + timeoutMs;
      while (!cond.getAsBoolean()) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("timed out waiting for " + what);
         }
         sleep(50);
      }
   }
}
