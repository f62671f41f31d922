/*
 * Search form in a fixed, non-scrolling table, with phone and nickname fields and a search button.
 * Activating form entry 0 or 1 jumps to screen 3 or 6. Entry 2 shows the loading indicator and
 * starts SearchThread, which reads both fields and sets the next pending state.
 */
package unnamed;

public final class FriendSearchScreen extends MenuScreen {
   private ItemTable form;
   public CaptionedField phoneField;
   public CaptionedField nicknameField;
   private Button searchButton;

   public FriendSearchScreen() {
      this.addLabel("搜索", 25, this.y, 10);
      this.form = new ItemTable();
      this.form.setBounds(this.x, this.y + 25, this.width, this.height - 25);
      this.form.scrollable = false;
      this.form.gapX = 6;
      this.form.gapY = 8;
      this.font = DefaultFonts.font;
      // The fields get four fifths of the form width: a 240-wide form gives (240 << 2) / 5 = 192.
      int fieldWidth = ((this.form.width << 2) / 5);
      this.phoneField = new CaptionedField("手机号码：", this.font, fieldWidth);
      // The phone field is sized to fit an 11-digit sample.
      this.phoneField.setWidth(this.font.stringWidth("12332123432"));
      this.nicknameField = new CaptionedField("昵称：", this.font, fieldWidth);
      CaptionedField nickname = this.nicknameField;
      // The nickname caption takes the phone field's label width and ends 5 pixels before its own
      // right edge, so both captions share one width.
      int labelWidth = this.phoneField.labelWidth;
      if(nickname.caption != null) {
         nickname.labelX = nickname.width - 5 - labelWidth;
         nickname.labelWidth = labelWidth;
      } else {
         nickname.labelX = nickname.width - labelWidth - 5;
         nickname.labelWidth = labelWidth;
      }

      // The nickname field is sized to fit eight wide characters.
      this.nicknameField.setWidth(this.font.stringWidth("啊啊啊啊啊啊啊啊"));
      this.searchButton = new Button("搜索", this.font);
      this.form.addItem(this.phoneField);
      this.form.addItem(this.nicknameField);
      this.form.addItem(this.searchButton);
      this.form.focusItem(this.searchButton);
      this.form.select(0);
      this.addItem(this.form);
   }

   public final void onAction(Object source, int index) {
      super.onAction(source, index);
      if(source == this.form) {
         switch(index) {
         case 0:
            Game.getInstance().go((byte)3);
            break;
         case 1:
            Game.getInstance().go((byte)6);
            break;
         case 2:
            Game.showLoading();
            new SearchThread(this).start();
         }
      }

   }

   public final void handleKey() {
      super.handleKey();
      if(GameCanvas.pressedAction == 98) {
         Game.screen.pendingState = 5;
      } else if(GameCanvas.pressedAction == 99) {
         Game.goBack();
      }

      this.form.handleKey();
   }
}
