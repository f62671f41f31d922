/*
 * Shows a story scene in one of two modes chosen by the interview flag, which must be set before
 * init runs. init picks the text and a picture for the screen's current stage, which must be at
 * least 1 because tables are read at currentStage - 1. It hands the text to a ScrollingText box
 * that tick and paint then drive each frame. In interview mode, reaching the last stage changes
 * the background, adds a soft key bar and lets only key -7 leave; in every other case any key
 * moves the screen on.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DramaScene extends Panel {
    /**
     * Selects dialogue mode or caption mode; paint, init and keyPressed all branch on it, so
     * changing it between init and paint mixes one mode's picture position with the other's text.
     */
    public boolean interview;
    private Image icon;
    private String[] captions;
    private String[] dialogues;
    private ScrollingText dialogBox;

    public DramaScene(GameContext context) {
        super(context);
    }

    public final void paint(Graphics g) {
        TraceLog.log.append("L39");
        // Background 21 is used only for an interview at or past the last stage; the same test
        // gates the soft key bar below and the key -7 rule in keyPressed.
        if (this.interview && super.screen.currentStage >= super.screen.lastStage) {
            super.screen.drawBackground(g, 21);
        } else {
            super.screen.drawBackground(g, 0);
        }
        int[] pX = new int[2];
        pX[0] = 57;
        pX[1] = 65;
        int pY = 8;
        // Only the x position differs by mode: 57 for captions and 65 for interviews, both at y 8.
        if (!this.interview) {
            g.drawImage(this.icon, pX[0], pY, 0);
        } else {
            g.drawImage(this.icon, pX[1], pY, 0);
        }
        if (this.interview && super.screen.currentStage >= super.screen.lastStage) {
            super.screen.softKeyBar.draw(g, (byte) -1, (byte) -1, (byte) 1);
        }
        TraceLog.log.append("L52");
        this.dialogBox.paint(g);
        TraceLog.log.append("L54");
    }

    /**
     * Drops the picture, text box and text arrays; init rebuilds every one of them.
     */
    public final void dispose() {
        this.icon = null;
        this.dialogBox = null;
        this.captions = null;
        this.dialogues = null;
    }

    public final void init() {
        super.screen.overlay = null;
        if (this.interview) {
            this.dialogues = new String[18];
            this.dialogues[0] = "#采访日志/呆呆：请问你为什么携带炸弹？/飞鸡：鸡生蛋，炸弹也是蛋。";
            this.dialogues[1] = "#采访日志/呆呆：在轨道旁边飞翔什么感觉？/蝴蝶：我想，我比缆车更结实一点吧？";
            this.dialogues[2] = "#采访日志/呆呆：熊猫应该是在地上生活吧？/熊猫：所以俺下来了。";
            this.dialogues[3] = "#采访日志/呆呆：一只猴子吊着另外四只很累啊。/猴子：叽叽，所以缆车借用下，叽叽！";
            this.dialogues[4] = "#采访日志/呆呆：对于龟兔赛跑你有什么看法？/乌龟：兔子算什么？连快门都抓不住我~~~~~";
            this.dialogues[5] = "#采访日志/呆呆：撞到缆车后你会有什么反应？/兔子：要是缆车没坏，就再撞它一下。";
            this.dialogues[6] = "#采访日志/呆呆：你的嘴太危险了！/河马：我只是在剔牙，对，只是剔牙。";
            this.dialogues[7] = "#采访日志/呆呆：缆车旅行时总会碰到怪物吗？/主人：对啊，除非我的剪刀坏了。";
            this.dialogues[8] = "#采访日志/呆呆：你是唯一在轨道上阻挡我的。/蝙蝠：我只是比其他人更盼望得到采访。";
            this.dialogues[9] = "#采访日志/呆呆：你一直在兜圈子，不是吗？/蛇：对，因为这是我的“圆”则。";
            this.dialogues[10] = "#采访日志/呆呆：躲在箱子里吓人一点也不好玩。/长颈鹿：谁玩了？我是来真的。";
            this.dialogues[11] = "#采访日志/呆呆：你可以不发射刺吗？/刺猬：很遗憾，我也希望能发射炮弹……";
            this.dialogues[12] = "#采访日志/呆呆：上帝创造缆车，魔鬼创造车祸……/主人：我只是有一把剪纸刀~~~~";
            this.dialogues[13] = "#采访日志/呆呆：请不要阻挡我的路线，危险！/蜜蜂：正要说你呢！";
            this.dialogues[14] = "#采访日志/呆呆：你们怎么还在这里？/蜜蜂：这正是我们想说的！";
            this.dialogues[15] = "#采访日志/呆呆：不要对我说“坚持就是胜利”。/主人：没错！我是对怪物们这么说的。";
            this.dialogues[16] = "终于，终于胜利返航啦！带着主人的噩梦，哦不，是伟大的梦想，我终于活着回来啦……";
            this.dialogues[17] = "采访日志/呆呆：哈！你跳这么高想说什么？/青蛙：我奉主人的命令来撞你的缆车，呱！";
            // The picture name for stage N comes from DramaTables.iconNames at N - 1, and the
            // dialogue comes from DramaTables.dialogueIds at the same index.
            this.icon = GraphicsUtil.loadImage(new StringBuffer().append("/dramaIcon/").append(DramaTables.iconNames[super.screen.currentStage - 1]).append(".png").toString());
            // The interview box uses 160 and 140 as its second and fourth values, while the
            // caption box uses 180 and 120; both pairs add up to 300.
            int[] bounds = new int[4];
            bounds[0] = super.screen.textLeft;
            bounds[1] = 160;
            bounds[2] = super.screen.textWidth;
            bounds[3] = 140;
            this.dialogBox = new ScrollingText();
            // Dialogue ids in the table start at 17
            this.dialogBox.setText(this.dialogues[(DramaTables.dialogueIds[super.screen.currentStage - 1]) - 17], bounds, true);
        } else {
            this.captions = new String[5];
            this.captions[0] = "   好想坐缆车呀，剪个小人儿做个旅游的游戏吧。它叫呆呆。不过游戏嘛，就是猫吃鱼，狗吃肉，奥特曼打小怪兽~~~";
            this.captions[1] = "   嗯~~~~野外的空气果然比较新鲜！整个人都精神了许多啊！好湛蓝的天空，好广阔的大地，好，好囧的青蛙……";
            this.captions[2] = "   咦？下面好像是东方明珠哇，这不是上海吗？果然是繁华的城市啊，连乌龟都跑得那么快（- -b）！";
            this.captions[3] = "   出国旅游嘛，总要看世界奇迹——那当然是复活节岛的巨人雕像啦！不过我还是觉得那条在空中飞舞的蛇更奇迹一点……";
            this.captions[4] = "   宇宙飞船？星星？原来太空中还有大河马啊！这都是什么啊？宇宙果然很神奇啊！主人你太恶搞啦！";
            // One caption id chooses both the picture and the text. For example, id 2 loads
            // /dramaIcon/drama12.png and captions[2], so each id must lie in 0 to 4.
            int id = DramaTables.captionIds[super.screen.currentStage - 1];
            this.icon = GraphicsUtil.loadImage(new StringBuffer().append("/dramaIcon/drama1").append(id).append(".png").toString());
            this.dialogBox = new ScrollingText();
            int[] bounds = new int[4];
            bounds[0] = super.screen.textLeft;
            bounds[1] = 180;
            bounds[2] = super.screen.textWidth;
            bounds[3] = 120;
            this.dialogBox.setText(this.captions[id], bounds, true);
        }
    }

    /**
     * Caption mode goes to state 8 on any key. An interview before the last stage goes to state 16
     * on any key. At or past the last stage, only key -7 leads to state 13 and all other keys are
     * ignored.
     */
    public final void keyPressed(int key) {
        if (!this.interview) {
            super.screen.setState(8);
        } else {
            if (super.screen.currentStage >= super.screen.lastStage) {
                if (key == -7) {
                    super.screen.setState(13);
                }
            } else {
                super.screen.setState(16);
            }
        }
    }

    /**
     * The null check is needed because dispose may already have cleared the text box.
     */
    public final void tick() {
        TraceLog.log.append(new StringBuffer().append("L145").append(this.dialogBox == null).toString());
        if (this.dialogBox != null) {
            this.dialogBox.tick();
        }
    }
}
