/*
 * On the first startApp, copies each JAD setting that isn't blank into Config and Game, then
 * creates the GameContext, shows it and runs it on its own thread. Later startApp calls only show
 * the same context again, and pause and destroy silence its sound.
 */
package com.sinovoice.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Config;
import unnamed.Game;
import unnamed.GameContext;

/**
 * The MIDlet. It points the settings at the servers named in the JAD (Upload-URL,
 * Gateway-Enabled, Community-URL), builds the GameContext, shows it and starts its frame loop.
 */
public class CarMidlet extends MIDlet {
   public static CarMidlet instance;
   /** The running GameContext. */
   public GameContext context;

   protected void startApp() {
      // A null context marks the first start, so a resume after pauseApp keeps the running loop
      // instead of starting a second thread.
      if (this.context == null) {
         instance = this;
         String value = getAppProperty("Upload-URL");
         if (value != null && value.trim().length() > 0) {
            Config.uploadUrl = value.trim();
         }
         value = getAppProperty("Gateway-Enabled");
         if (value != null && value.trim().length() > 0) {
            // Any trimmed value other than "true" in any letter case, such as "yes", turns the
            // gateway off.
            Config.enabled = "true".equals(value.trim().toLowerCase());
         }
         value = getAppProperty("Community-URL");
         if (value != null && value.trim().length() > 0) {
            Game.serverUrl = value.trim();
         }
         this.context = new GameContext();
         Display.getDisplay(this).setCurrent(this.context);
         new Thread(this.context).start();
      } else {
         Display.getDisplay(this).setCurrent(this.context);
      }
   }

   protected void pauseApp() {
      if (this.context != null) {
         this.context.sound.stop();
      }
   }

   protected void destroyApp(boolean unconditional) {
      if (this.context != null) {
         this.context.stop();
         this.context.sound.stop();
      }
   }
}
