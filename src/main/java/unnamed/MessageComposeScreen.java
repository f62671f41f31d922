/*
 * Text composer whose behaviour depends on the static messageType, set before construction. Type 9
 * sends to target's uid, 17 sends to MessageListScreen.selectedMessage's account, and 42 sends a
 * post. The form holds the input field at index 0, send at 1 and reset at 2. Selecting the field
 * opens an input mode for the type and passes in the current text through
 * SettingsScreen.pendingText. A valid send encodes the text, disables the send button and moves to
 * nextState.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class MessageComposeScreen
        extends MenuScreen {
    public static int messageType;
    /**
     * State to enter after a send or on action 98; the caller sets it, e.g. MessageScreen sets 16
     * before opening a reply.
     */
    public static int nextState;
    

    private ItemTable form;
    public static UserInfo target;

    public InputField input;
    private Button sendButton,
            resetButton;

    public MessageComposeScreen() {
        font = DefaultFonts.font;
        int y = super.y + 6;
        Item label;
        String prompt = "";
        // Only types 9, 17 and 42 get a prompt, and any other type leaves it empty; type 9 reads
        // target, so target must be set.
        if(messageType==9){
        	prompt = "你想对" + target.userName + "讲:";
        }else if(messageType==17){
        	prompt = "回复:";
        }else if(messageType==42){
        	prompt = "我说:";
        }
        
        (label = new Item(prompt)).align = 0;
        label.x = super.x + 6;
        label.y = y;
        label.height = font.getHeight();
        label.font = font;
        label.width = font.stringWidth(label.label);
        addItem(label);
        y += font.getHeight() + 6;

        (form = new ItemTable()).gapX = 6;
        form.gapY = 6;
        form.circular = false;
        // The form fills the space below the label: with super.y 20 and font height 16, y is 26 +
        // 22 = 48 and the form height is height - 28.
        form.setBounds(0, y, width, height - y + super.y);
        form.setWidth(menuWidth);
        form.scrollable = true;

        (input = new InputField(form.innerWidth, height >> 1)).x = super
                .x;
        input.y = y;
        form.addItem(input);

        sendButton = new Button("发送", font);
        form.addItem(sendButton);
        resetButton = new Button("重置", font);
        form.addItem(resetButton);
        // Places reset 20 px right of send, on the same row.
        resetButton.x = super.x + sendButton.width + 20;
        resetButton.y = sendButton.y;
        form.select(0);
        addItem(form);
    }

    public final void onAction(Object source, int actionId) {
        super.onAction(source, actionId);
        if (source == form) {
            if (form.selectedIndex == 0) {
                SettingsScreen.pendingText = input.label;
                if(messageType==9){
                	// Input modes 11, 13 and 14 go with types 9, 17 and 42; any other type does
                	// nothing here.
                	Game.getInstance().openInput((byte) 11);
                	return;
                }else if(messageType==17){
                	Game.getInstance().openInput((byte) 13);
                	return;
                }else if(messageType==42){
                	Game.getInstance().openInput((byte) 14);
                	return;
                }
            }
            
            else if (form.selectedIndex == 1) {
            	// The button stays disabled after the first send, so a repeated FIRE cannot send
            	// twice from this screen.
            	if(!sendButton.enabled)
                    return;
                // Rejects null, empty or whitespace-only text before the special-character check.
                if (input.label == null
                        || "".equals(input.label.trim())) {
                    Game.showMessage("不能为空!");
                    return;
                }

                //判断是否含有非法字符
                if(Resources.containsSpecial(input.label)){
                    Game.showMessage(
                            "含有特殊字符");
                    return;
                }
                if(messageType==9){
                    // pendingMessage brackets the send call, which runs on this thread before the
                    // state changes.
                    GameCanvas.pendingMessage = "sending...begin";
                    sendButton.enabled = false;		
                    Game.sendMessage(target.uid, Resources.encode(input.label));		
                    GameCanvas.pendingMessage = "sending...end";
                    Game.screen.pendingState = nextState;		
                    return;
                }else if(messageType==17){
                	GameCanvas.pendingMessage = "sending...begin";
                    sendButton.enabled = false;
                    Game.sendMessage(MessageListScreen.selectedMessage.account, Resources.encode(input.label));
                    GameCanvas.pendingMessage = "sending...end";
                    Game.screen.pendingState = nextState;
                    return;
                }else if(messageType==42){
                	GameCanvas.pendingMessage = "sending...begin";
                    sendButton.enabled = false;
                    Game.sendPost(Resources.encode(input.label));
                    GameCanvas.pendingMessage = "sending...end";
                    Game.screen.pendingState = nextState;
                    return;
                }
                
            } 
            
            else if (form.selectedIndex == 2)// 当按下重置按钮时的事件响应
                input.setText("");
        }
    }

    public final void handleKey() {
        super.handleKey();
        // Actions 98 and 99 set the next state or go back, but do not stop the focus handling
        // below.
        if (GameCanvas.pressedAction == 98)
            Game.screen.pendingState = nextState;
        else if (GameCanvas.pressedAction == 99)
            Game.goBack();


        // With a button selected, only UP, the sideways move between the two buttons and FIRE act,
        // and every other key is swallowed; with the input selected, keys go to the form.
        if (form.focused) {
            if (form.selectedIndex == 1) {
                switch (GameCanvas.pressedAction) {
                    case Canvas.UP:

                    	form.select(0);
                        return;

                    case Canvas.RIGHT:

                    	form.select(2);
                        return;

                    case Canvas.FIRE:
                        form.handleKey();
                        break;
                }
                return;
            } else if (form.selectedIndex == 2) {
                switch (GameCanvas.pressedAction) {
                    case Canvas.UP:

                    	form.select(0);
                        return;

                    case Canvas.LEFT:

                    	form.select(1);
                        return;

                    case Canvas.FIRE:
                        form.handleKey();
                        break;
                }
                return;
            } 
            else {
            	form.handleKey();
                form.focused = true;
            }
        }
    }
}
